package com.velvebex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.branding.AppearanceManager;

import de.telnevio.ui.AppEOLHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows the page at the "url" extra in a WebView, under the "title" extra. Both extras are read
 * unconditionally.
 */
public class ImpressumActivity extends Activity {

	private WebView wvImpressumDetail;
	private final String HTML_FONT_SIZE_75_PERCENT = "<style> body {font-size: 0.75em;} </style>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the app handler
		final VelveBexApplication myApp = (VelveBexApplication) getApplicationContext();
		ApplicationHandler appHandler = myApp.getAppHandler();

		appHandler.setForegroundActivityContext(this);
		appHandler.setCurrentActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.impressumactivity);

		// get the impressum detail url and title
		final String url = getIntent().getExtras().getString("url");
		final String title = getIntent().getExtras().getString("title");

		// set the title topbar
		final TextView tvImpressumTitle = (TextView) findViewById(R.id.tvImpressumTitle);
		tvImpressumTitle.setText(title);

		// To display the ProgressBar
		final ProgressBar mProgressView = (ProgressBar) findViewById(R.id.progressBar);

		wvImpressumDetail = (WebView) findViewById(R.id.wv_impressumDetails);
		wvImpressumDetail.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressView.setVisibility(View.INVISIBLE);
			}

			// Returning true stops every navigation, so links inside the page do nothing.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		wvImpressumDetail.setVerticalScrollBarEnabled(true);
		wvImpressumDetail.setHorizontalScrollBarEnabled(false);

		wvImpressumDetail.getSettings().setUserAgentString("Android");
		// The page is fetched separately and then passed in as data, with the smaller-font style
		// added. Loaded with a base URL, so '#' and '%' in the page are not read as URL syntax.
		asyncLoadUrlString(url, htmlContentString -> wvImpressumDetail.loadDataWithBaseURL(null, changeHtmlForSmallerFont(htmlContentString), "text/html", "UTF-8", null));

		AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelImpressum);
	}

	/**
	 * changes the font size in html
	 *
	 * @param htmlContentString
	 * @return html impressum string
	 */
	private String changeHtmlForSmallerFont(String htmlContentString) {
		final StringBuilder completeData = new StringBuilder(htmlContentString);
		// set the font-size to 75% in the webview text
		final int headStartPos = completeData.indexOf("<head>");
		// The style goes in front of the "<head>" tag. A page without that tag, or one starting
		// with it at position 0, is shown unchanged.
		if (headStartPos > 0) {
			completeData.insert(headStartPos, HTML_FONT_SIZE_75_PERCENT);
		}

		return completeData.toString();
	}

	/**
	 * start loading the html data asynchronously
	 *
	 * @param url
	 */
	public void asyncLoadUrlString(String url, final Consumer<String> endHandler) {
		// download impressum data
		final DownloaderTask task = new DownloaderTask();

		task.consumer = result -> endHandler.accept(result);
		task.execute(url);
	}

	/**
	 * loads the data asynchronously
	 */
	class DownloaderTask extends AsyncTask<String, Void, Void> {
		Consumer<String> consumer;
		/**
		 * Stays empty if anything fails, so the consumer then receives "".
		 */
		String htmlString = "";

		@Override
		protected Void doInBackground(String... urls) {

			try {
				final URL urlData = new URL(urls[0]);

				// rest of the code connects to the passed in URL and returns the result
				final URLConnection urlConnection = urlData.openConnection();
				// Waits up to 15 s to connect and up to 5 s for each read.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();

				// get data from stream
				final InputStream inputStream = urlConnection.getInputStream();

				final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				final StringBuilder stringBuilder = new StringBuilder();

				String line;
				// readLine drops line breaks, so each line gets one back.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line).append('\n');
				}

				inputStream.close();
				htmlString = stringBuilder.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The consumer always runs on the UI thread, even after a failure, because it updates
			// the WebView.
			runOnUiThread(() -> consumer.accept(htmlString));

			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wvImpressumDetail.getSettings().setJavaScriptEnabled(false);
	}

	// on back key pressed
	@SuppressWarnings("UnusedParameters")
	public void onBackPressed(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackPressed(null);
	}
}
