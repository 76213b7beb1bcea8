package com.velvebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvebex.apphandler.ApplicationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EnergyBalanceBlockView View internal java script and bind data
 */
public class EnergyBalanceBlockNewView extends WebView {
    private static final String URL_HTML_FILE="file:///android_asset/www/blockdisplay.html";
    static final int HTML_PAGE_WIDTH_WITHOUT_SLIDER = 375;  // The HTML page is designed so that it contains pixel exact on this width
    static final int HTML_PAGE_WIDTH_WITH_SLIDER = 700;          // The HTML page is designed so that it contains pixel exact on this width
    static final int HTML_PAGE_HEIGHT_WITHOUT_BATTERY = 270; // The HTML page is designed so that it contains pixel exact on this height
    static final int HTML_PAGE_HEIGHT_WITH_BATTERY = 393; // The HTML page is designed so that it contains pixel exact on this height
    static final long LAYOUT_TIME_IGNORE_DIFF = 1000;

    private boolean bShowBattery=false;
    private boolean bGridFeedIn;
    private boolean bBatteryCharging;
    private boolean isReady=false;
    private float lastViewportWidth = 0;
    private ParameterBlock lastValues = new ParameterBlock();

    final boolean FORCE_BATTERY_VISIBILITY = false;
    final boolean FORCE_BATTERY_VISIBILITY_VALUE = false;
    /**
     * Scripts sent before the page has finished loading wait here and are run in order once it is
     * ready.
     */
    final List<String> listOfDelayedJavaScriptExecutions = new CopyOnWriteArrayList<>();

    /**
     * Debounces layout changes: each restart cancels the pending run, so onLayoutChangeFinished
     * runs once, 400 ms after the last trigger.
     */
    final OneShotTimer adjustViewportTriggerTimer = new OneShotTimer(this::onLayoutChangeFinished,200*2);

    /**
     * Constructor
     * @param context
     */
    public EnergyBalanceBlockNewView(Context context) {
        super(context);
        // The view stays hidden until the first viewport width has been applied in
        // onLayoutChangeFinished.
        setVisibility(INVISIBLE);
        // The context must be an Activity; any other Context fails this cast.
        initAll((Activity)context );
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public EnergyBalanceBlockNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
        initAll((Activity)context );
    }

    /**
     * Initialize WebView
     * @param context
     */
    private void initAll( Activity context) {
        // Check if init is possible
        if (context==null) return;

        // Add view resize handler to calculate the viewport something frequently
        addOnLayoutChangeListener( (View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)-> {
            if( top-bottom==0 ) return; // ignore dispersion on measure 1px ->0px ->1px
            // Changes before the page has loaded are dropped. onPageFinished restarts the timer
            // itself, so the first viewport is still computed.
            if( isReady==false ) return;    // ignore all changes until first HTML finish
            // A layout with unchanged bounds does not push the pending viewport update further
            // out.
            if (top == oldTop && right == oldRight && bottom == oldBottom && left == oldLeft) return;
            adjustViewportTriggerTimer.restart();
        });

        // Set security and Debuggable
        if (context!=null && (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            // Remote inspection of the page is turned on only for debuggable builds.
            setWebContentsDebuggingEnabled(true);
        }

        // Set Autozoom config
        WebSettings settings = getSettings();
        // Wide viewport plus overview mode make the page honour its viewport width and zoom it to
        // the view width, which is what setViewportWidth relies on.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Every update to the page is a javascript: URL, so this must be on.
        getSettings().setJavaScriptEnabled(true);
        setPadding(0, 0, 0, 0);

        // Load intern HTML file
        loadUrl(URL_HTML_FILE);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Register web client with onPageFinishedLoading
        WebViewClient webclient=new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // isReady must be set first, or executeDelayedJavaScripts drops out. Scripts
                // queued before loading run before displayInit, then texts and values follow.
                isReady=true;
                reinitDisplay();
                refreshAllTexts();
                executeDelayedJavaScripts();
                // Resends the last known values so a reloaded page is not left empty.
                updatesValues( lastValues );
                // Computes the viewport once after loading, even if no layout change follows.
                adjustViewportTriggerTimer.restart();
            }
        };

        setWebViewClient(webclient);
    }




    void onLayoutChangeFinished() {
        // Calculate the best fitting viewport
        int newViewportWidth=findBestHTMLViewportWidth();
        setViewportWidth(newViewportWidth);
        // A width of -1 (no size yet) is ignored by setViewportWidth, but the view is still made
        // visible. The delay gives the page time to apply the new viewport first.
        ApplicationHandler.executeOnMainThreadDelayed( ()-> setVisibility(VISIBLE), 200);
    }



    /*
	 * Functions for async JavaScript result transfer
     */
    public void executeJavascript( String scriptSrc ){
        // Every script goes through the queue, so order is kept whether or not the page is ready.
        listOfDelayedJavaScriptExecutions.add(scriptSrc);
        executeDelayedJavaScripts();
    }


    /**
     * Execute pending JavaScripts which where no used before
     */
    private void executeDelayedJavaScripts() {
        if(isReady==false) return; // ignore cause the host not ready
        // Execute pending send
        synchronized (listOfDelayedJavaScriptExecutions) {
            for (; listOfDelayedJavaScriptExecutions.size()>0;) {
                // Runs the queue first-in first-out. remove(s) drops the first equal entry, which
                // is the one just run, so duplicate scripts are each run once.
                String s= listOfDelayedJavaScriptExecutions.get(0);
                loadUrl("javascript:"+s);
                listOfDelayedJavaScriptExecutions.remove(s);
            }
        }
    }


    /**
	 * Set the viewport width to fit the html content in the current WebView size
	 * @param newViewportWidth The intern width of the HTML document. This without scrollbars.
	 */
    void setViewportWidth(float newViewportWidth ) {
        // An unchanged width is not sent again. A negative width means the view has no size yet.
        if( newViewportWidth==lastViewportWidth ) return;
        if( newViewportWidth<0 ) return;
        lastViewportWidth=newViewportWidth;
        // With a width of 595 this sends setViewportContent('width=595').
        executeJavascript(String.format("setViewportContent('width=%.0f')", newViewportWidth));
    }


    /**
     * Derive the view height from the width so that the HTML page keeps its aspect ratio
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fix the height by the content width
        super.onMeasure(widthMeasureSpec, calculateViewHeightFromWidth(widthMeasureSpec, heightMeasureSpec));
    }


    /**
     * Calculate the view height out of the new width
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @return viewHeight
     */
    private int calculateViewHeightFromWidth(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);  // calculate original view width
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int visibleContentWidth = isInLandscapeMode()?HTML_PAGE_WIDTH_WITH_SLIDER:HTML_PAGE_WIDTH_WITHOUT_SLIDER;
        int visibleContentHeight = bShowBattery ? HTML_PAGE_HEIGHT_WITH_BATTERY : HTML_PAGE_HEIGHT_WITHOUT_BATTERY;
        // Keeps the page aspect ratio. In portrait without battery, a width of 750 gives 750 * 270
        // / 375 = 540, capped at the offered height.
        int desiredHeight = Math.min((int)( widthSize * (visibleContentHeight / (float) visibleContentWidth )), heightSize);

        // Only an AT_MOST height is replaced; EXACTLY and UNSPECIFIED heights pass through
        // unchanged.
        if (heightMode == View.MeasureSpec.AT_MOST) return View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);
        else return View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
    }


    /**
     * Returns if the current fragment is in landscapemode
     * @return is in landscapemode
     */
    boolean isInLandscapeMode() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }



    /**
     * This mehod return the best matching HTML viewport
     * @return viewport width, or -1 if the view has no size yet
     */
    private int findBestHTMLViewportWidth() {
        final int viewWidth=getWidth();
        final int viewHeight=getHeight();
        if( viewHeight!=0 && viewWidth!=0 ) {
            float htmlWidth = isInLandscapeMode() ? HTML_PAGE_WIDTH_WITH_SLIDER : HTML_PAGE_WIDTH_WITHOUT_SLIDER;
            float htmlHeight = bShowBattery ? HTML_PAGE_HEIGHT_WITH_BATTERY : HTML_PAGE_HEIGHT_WITHOUT_BATTERY;
            // Widens the viewport in steps of 20 until the scaled page height is below the view
            // height. For a 1080x500 view in portrait without battery: 575 gives 507.1, 595 gives
            // 490.1, so 595 is returned.
            for(; ((float) viewWidth / htmlWidth) * htmlHeight >= viewHeight; htmlWidth += 20);
            return (int) htmlWidth;
        } else return -1;
    }



    /**
     * Update the texts of the application
     */
    public void refreshAllTexts() {
        // The order must match the positional array the page's setAllTexts expects. Two labels
        // depend on bGridFeedIn and bBatteryCharging.
        ArrayList<String> texts=new ArrayList<>();
        texts.add( getResources().getString(R.string.text_current_status_pvpowergeneration) );
        texts.add( getResources().getString( R.string.text_yieldScreen_consumption_total2) );
        texts.add( getResources().getString( bGridFeedIn?R.string.text_yieldScreen_legend_grid_feedin2:R.string.text_yieldScreen_legend_externalSupply ));
        texts.add( getResources().getString( bBatteryCharging?R.string.text_yieldScreen_legend_batteryCharging:R.string.text_yieldScreen_legend_batteryDischarging ) );
        texts.add( getResources().getString( R.string.text_yieldScreen_legend_batteryState ) );
        texts.add( getResources().getString( R.string.text_yieldScreen_legend_selfSufficiencyQuota) );
        texts.add( getResources().getString( R.string.text_yieldScreen_legend_selfConsumptionRate) );
        StringBuilder sb=new StringBuilder();
        sb.append("setAllTexts([");
        // Backslashes and apostrophes are escaped so that each label stays one string literal.
        for( String text : texts ) sb.append("'").append(text.replace("\\", "\\\\").replace("'", "\\'")).append("',");
        sb.append("])");
        executeJavascript( sb.toString() );
    }


    /**
     * Request reinitialisation of the display from javascript
     */
    public void reinitDisplay() {
        // In this class bGridFeedIn is only assigned here, so the grid label always reads as
        // feed-in.
        bGridFeedIn=true; // Default to feedin
        executeJavascript( String.format("displayInit(%s)", bShowBattery?"true":"false") );
    }



    /**
     * This method change all values at android end from one point and ensure consistens
     * @param values Class "ParameterBock" with all values/new new values. The values are synchronized.
     */
    public void updatesValues(ParameterBlock values ){
        // NaN > 0 is false, so an unknown charge shows the discharging label.
        bBatteryCharging=values.BatteryCharge>0;
        // The argument order must match the keys. BatteryIn takes BatteryCharge and BatteryOut
        // takes BatteryDischarge.
        String jsOnNewValuesStr=String.format("onNewValues({"+
                "\"PV\":%.0f,"+
                "\"FeedIn\":%.0f,"+
                "\"GridConsumption\":%.0f,"+
                "\"DirectConsumption\":%.0f,"+
                "\"SelfConsumption\":%.0f,"+
                "\"SelfSupply\":%.0f,"+
                "\"TotalConsumption\":%.0f,"+
                "\"DirectConsumptionQuote\":%.0f,"+
                "\"SelfConsumptionQuote\":%.0f,"+
                "\"AutarkyQuote\":%.0f,"+
                "\"BatteryIn\":%.0f,"+
                "\"BatteryOut\":%.0f,"+
                "\"BatteryChargeStatus\":%.0f,"+
                "});",values.pv, values.GridFeedin, values.GridConsumption, values.DirectConsumption, values.SelfConsumption, values.SelfSupply, values.TotalConsumption, values.DirectConsumptionQuote,
                values.SelfConsumptionQuote, values.AutarkyQuote, values.BatteryCharge, values.BatteryDischarge, values.BatteryChargeStatus);

        jsOnNewValuesStr=convertCNanTextToJNan(jsOnNewValuesStr); // Replace for JavaScript NaN values
        executeJavascript(jsOnNewValuesStr);
        // Texts are refreshed because the battery label may have changed with bBatteryCharging.
        refreshAllTexts();
        // The block is kept by reference and sent again after every page load.
        lastValues=values;
    }


    /**
     * This method replaces the C "nan" constants with the JavaScript null.
     * @param text Input text.
     * @return New text with "nan" replaced by null.
     */
    private String convertCNanTextToJNan(final String text) {
        return text.replaceAll("nan", "null");
    }



    /**
     * Show or hide the battery part of the display
     * @param show
     */
    public void setShowBattery(boolean show) {
        // Only a real change resets the page, since displayInit rebuilds the display.
        if( show!=bShowBattery ){
            bShowBattery=show;
            reinitDisplay();
        }
    }


    /**
     * This method suspend the render engine and CPU usage.
     * Stop timed updates and changes not transfered to the upper layers.
     */
    public void stop() {
        // WebView settings are changed on the main thread.
        ApplicationHandler.executeOnMainThread( ()-> {
            final WebSettings settings = getSettings();
            if (settings != null) settings.setJavaScriptEnabled(false);
        });
    }



    /**
     * This call start of the render calculation inside the host.
     */
    public void start(){
        ApplicationHandler.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                getSettings().setJavaScriptEnabled(true);
            }
        });
    }


    /**
     * Every field starts as NaN, meaning no value yet. Since NaN never equals NaN, blocks that
     * hold NaN in a compared field are never equal.
     */
    public class ParameterBlock
    {
        public float pv=Float.NaN;
        public float GridFeedin=Float.NaN;
        public float GridConsumption=Float.NaN;
        public float DirectConsumption=Float.NaN;
        public float SelfConsumption=Float.NaN;
        public float SelfSupply=Float.NaN;
        public float TotalConsumption=Float.NaN;
        public float DirectConsumptionQuote=Float.NaN;
        public float SelfConsumptionQuote=Float.NaN;
        public float AutarkyQuote=Float.NaN;
        public float BatteryCharge=Float.NaN;
        public float BatteryDischarge=Float.NaN;
        public float BatteryChargeStatus=Float.NaN;


        @Override
        public boolean equals(Object obj) {
            if( obj instanceof ParameterBlock ){
                final ParameterBlock other=(ParameterBlock)obj;
                // Only six of the fields are compared.
                return pv==other.pv && GridFeedin==other.GridFeedin && GridConsumption==other.GridConsumption && BatteryCharge==other.BatteryCharge && BatteryDischarge==other.BatteryDischarge && BatteryChargeStatus==other.BatteryChargeStatus;
            } else return false;
        }
    }


    /**
     * Ignore touch events
     *
     * @param event
     * @return Return false cause we don't need touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed, so they go to the parent and never reach the page.
        return false;
    }





    /**
     * Debounce timer. The Handler is bound to the looper of the thread that constructs the view.
     */
    protected class OneShotTimer
    {
        Handler handler =new Handler();
        Runnable runnable;
        int milliDelayAfterLastTrigger;


        public OneShotTimer(Runnable runnable, int milliDelayAfterLastTrigger)
        {
            this.runnable =runnable;
            this.milliDelayAfterLastTrigger =milliDelayAfterLastTrigger;
        }

        public OneShotTimer restart()
        {
            // Removing pending runs first collapses repeated restarts into a single run.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, milliDelayAfterLastTrigger);
            return this;
        }
    }



}






// END OF CLASS
