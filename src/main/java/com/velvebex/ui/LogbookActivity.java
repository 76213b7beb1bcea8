/*
 * Shows the logbook as a list of events held by ApplicationHandler and pages through it. Each
 * onStart stores maxEntries on the handler and runs a LogbookTask, whose callback clears the
 * load-next state and calls updateLogbookEvents to rebuild the adapter over the fetched list plus
 * an appended load-next row. Tapping that last row while no fetch runs grows maxEntries by the
 * default step and fetches again, keeping the scroll position. The static loadNextItemClicked flag
 * marks a load-next request in flight and can be read through isLoadNextItemClicked.
 */
package com.velvebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.customadapter.LogbookListItemAdapter;
import com.velvebex.utilities.AppConstants;

import de.telnevio.ui.AppEOLHelper;

import java.util.List;

public class LogbookActivity extends AppCompatActivity {

    private ApplicationHandler appHandler;

    private List<LogbookEvent> logbookList = null;
    private LogbookListItemAdapter logbookAdapter = null;
    private ProgressBar progressbarLogbook = null;
    private ListView lvLogbook = null;
    /**
     * Requested entry count; it starts at the default step and grows by that step with each
     * load-next tap, so after two taps it is three steps.
     */
    private int maxEntries = 0;
    /**
     * First visible row, saved before a load-next fetch and restored by updateLogbookEvents once
     * the new adapter is set.
     */
    private int selectedIndex = 0;

    /**
     * Static, so one value is shared by every instance and outlives a recreated screen.
     */
    private static boolean loadNextItemClicked = false;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        appHandler = ApplicationHandler.getInstance();
        setContentView(R.layout.logbookactivity);

        toolbar = addToolbar();

        maxEntries = AppConstants.LOGBOOK_DEFAULT_MAXENTRIES;
        progressbarLogbook = (ProgressBar) findViewById(R.id.progressBarLogbookRotate);
        // A list retained across a configuration change means data is already there, so the
        // spinner is hidden at once; displayLogbookList then reloads the list from the handler
        // either way.
        logbookList = (List<LogbookEvent>) getLastNonConfigurationInstance();
        if (logbookList != null)
            hideProgressBar();
        displayLogbookList();

        applyAppearance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appHandler.setForegroundActivityContext(this);
        appHandler.setCurrentActivity(this);

        startLogbookTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logbookList != null) {
            logbookList.clear();
            logbookList = null;
        }
    }

    public void onBackPressed(View v) {
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onFilterPressed(MenuItem aItem) {
        final Intent filterIntent = new Intent(this, FilterActivity.class);
        this.startActivityForResult(filterIntent, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also runs finish and the backward slide animation used by the toolbar arrow.
        onBackPressed(null);
    }

    private void displayLogbookList() {
        lvLogbook = (ListView) this.findViewById(R.id.lvLogbookList);
        logbookList = appHandler.getLogbookEventsList();
        if (logbookList != null && !logbookList.isEmpty()) {
            logbookAdapter = new LogbookListItemAdapter(this, logbookList);
            lvLogbook.setAdapter(logbookAdapter);
        }

        lvLogbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the load-next row appended by addLoadNextToLogbookList, so
                // only that row reacts to taps.
                if (position == (logbookList.size() - 1)) {
                    // LogbookTask's static fetching flag is raised in its constructor and lowered
                    // when it finishes, so a tap during a fetch is ignored instead of starting a
                    // second one.
                    if (!LogbookTask.isFetching()) {
                        LogbookActivity.setLoadNextItemClicked(true);
                        logbookAdapter.notifyDataSetChanged();
                        selectedIndex = lvLogbook.getFirstVisiblePosition();
                        maxEntries = maxEntries + AppConstants.LOGBOOK_DEFAULT_MAXENTRIES;
                        startLogbookTask();
                    }
                }
            }
        });
    }

    /**
     * Runs from the task callback. With events it appends the load-next row, binds a fresh
     * adapter, shows the list and scrolls back to selectedIndex; with a null or empty list it
     * hides the list and shows the no-events text. The spinner is hidden in both cases.
     */
    public void updateLogbookEvents() {
        logbookList = appHandler.getLogbookEventsList();
        TextView error = (TextView) this.findViewById(R.id.tvLogbookError);

        if (logbookList != null && !logbookList.isEmpty()) {
            addLoadNextToLogbookList();

            logbookAdapter = new LogbookListItemAdapter(this, logbookList);
            lvLogbook.setAdapter(logbookAdapter);
            logbookAdapter.notifyDataSetChanged();
            lvLogbook.setVisibility(View.VISIBLE);
            error.setVisibility(View.INVISIBLE);
            lvLogbook.setSelection(selectedIndex);
        } else {
            error.setText(appHandler.getCurrentActivity().getString(R.string.text_filter_noevents));
            error.setVisibility(View.VISIBLE);
            lvLogbook.setVisibility(View.INVISIBLE);
        }
        hideProgressBar();
    }

    public void hideProgressBar() {
        progressbarLogbook.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a marker event whose device name carries the load-next label and appends it as the
     * final entry, resetting the flag because the rebuilt list is no longer waiting.
     */
    private void addLoadNextToLogbookList() {
        LogbookEvent loadNextEvent = new LogbookEvent();
        loadNextEvent.setDeviceName(getResources().getString(R.string.text_logbook_loadnext));
        loadNextEvent.setLoadNextItem(true);
        LogbookActivity.setLoadNextItemClicked(false);
        logbookList.add(loadNextEvent);
    }

    private void handleButtonActions() {

    }

    private void startLogbookTask() {
        // The task passes no count to the fetch, so the limit has to be stored on the handler
        // first.
        appHandler.setLogbookMaxEntries(maxEntries);
        final LogbookActivity activity = this;
        // The callback first clears the load-next state on the old adapter, then rebuilds the list
        // from the fetched data.
        new LogbookTask(appHandler, () -> {
            activity.hideLoadNextProgressBar();
            activity.updateLogbookEvents();
        }).execute();
    }

    public void hideLoadNextProgressBar() {
        if (logbookAdapter != null) {
            if (logbookList != null) {
                LogbookActivity.setLoadNextItemClicked(false);
                logbookAdapter.notifyDataSetChanged();
            }
        }
    }

    public static boolean isLoadNextItemClicked() {
        return loadNextItemClicked;
    }

    public static void setLoadNextItemClicked(boolean loadNextItemClicked) {
        LogbookActivity.loadNextItemClicked = loadNextItemClicked;
    }

    private void applyAppearance() {
        AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelLogbook);
    }

    /**
     * Uses an empty title and a back arrow routed to onBackPressed, so the arrow and the device
     * back key close the screen the same way.
     */
    private Toolbar addToolbar() {
        Toolbar toolbar = findViewById(R.id.LogbookToolBar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filtermenu, menu);
        return true;
    }
}
