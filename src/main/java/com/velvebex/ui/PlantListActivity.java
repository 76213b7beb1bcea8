/*
 * Lists the user's plants; tapping one stores it as the selected plant in the shared
 * ApplicationHandler and opens either a login screen or the overview screen. onCreate sets up the
 * list view, toolbar and account line. Each onResume first shows a promotion dialog, and only its
 * continue callback checks plant properties, rebuilds the list and starts image downloads. A
 * static flag records whether an instance is currently alive, readable by other classes.
 */
package com.velvebex.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.customadapter.PlantListItemAdapter;

import de.telnevio.ui.AppEOLHelper;

import java.util.List;

public class PlantListActivity extends AppCompatActivity {

    private ListView lvPlantList = null;
    private List<Plant> plantList = null;
    private PlantListItemAdapter adapter = null;
    /**
     * Index of the last tapped row, restored as the selection when the list is rebuilt on resume.
     */
    private int lastSelCellListItem;

    private ApplicationHandler appHandler;
    private ListView listView;
    /**
     * Static, so it reflects the latest instance; true until onCreate runs.
     */
    private static boolean destroyed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked alive before the layout is built.
        setActivityDestroyed(false);
        appHandler = ApplicationHandler.getInstance();

        setContentView(R.layout.plantlistactivity);
        setListView((ListView) findViewById(R.id.plantListListView));
        addToolbar();
        setsAccountInfo();
        applyAppearance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this screen with the handler on every start.
        appHandler.setForegroundActivityContext(this);
        appHandler.setCurrentActivity(this);
        YieldActivity.setAutoCheck(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEOLHelper.showEnergyAppPromotionDialog(PlantListActivity.this,
                new AppEOLHelper.ContinueListener() {

                    @Override
                    public void onContinue() {
                        // The list is displayed before the images so the adapter exists when a
                        // download callback calls notifyDataSetChanged.
                        updatePlantPropertiesIfNeeded();
                        displayPlantList();
                        updatePlantImages();
                    }
                }, false);
    }

    private void addToolbar() {
        Toolbar plantListToolBar = findViewById(R.id.plantlistToolBar);
        plantListToolBar.setTitle("");
        plantListToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        plantListToolBar.inflateMenu(R.menu.infomenu);

        // Tints the overflow icon white to match the toolbar.
        plantListToolBar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(plantListToolBar);
        plantListToolBar.setNavigationOnClickListener(v -> onBackPressed());

    }

    private ListView getListView() {
        return listView;
    }

    private void setListView(ListView listView) {
        this.listView = listView;
    }

    private void setListAdapter(BaseAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Only the first plant is checked; if it has no properties yet, a background task fetches
     * them.
     */
    private void updatePlantPropertiesIfNeeded() {
        List<Plant> plantList = appHandler.getList();
        if (plantList != null && !plantList.isEmpty()) {
            Plant plant = plantList.get(0);
            if (appHandler.getPlantPropertiesOfPlant(plant) == null) {
                new PlantPropertiesTask(appHandler).execute();
            }
        }
    }

    private void displayPlantList() {
        lvPlantList = getListView();
        plantList = appHandler.getList();

        // A new adapter over the handler's current list is created on every resume.
        adapter = new PlantListItemAdapter(this, plantList, true);
        setListAdapter(adapter);

        lvPlantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                lastSelCellListItem = i;
                Plant plant = plantList.get(i);
                appHandler.setSelectedPlant(plant);
                // Plants with a home manager need a login first; others go straight to the
                // overview.
                if (plant.isSunnyHomeManagerAvailable()) {
                    // logon required, SunnyHomeManager is available
                    Intent intent = new Intent(PlantListActivity.this, PlantLoginActivity.class);
                    startActivity(intent);
                } else {
                    // logon not required
                    Intent intent = new Intent(PlantListActivity.this, PlantOverviewActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Restores the position of the last tapped row.
        lvPlantList.setSelection(lastSelCellListItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.infomenu, menu);
        return true;
    }

    public boolean onLogoutPressed(MenuItem item) {
        // The user is asked to confirm; the screen closes only when the answer is true.
        appHandler.logoutVelveBexAskUser(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    onBackPressed();
                }
            }
        });
        return true;
    }

    public boolean onPrivacyPolicyPressed(MenuItem item) {
        appHandler.showPrivacyPolicy(this);
        return true;
    }

    public boolean onImprintPressed(MenuItem item) {
        appHandler.showImprint(this);
        return true;
    }

    public boolean onConfigurationPressed(MenuItem item) {
        // Returns false, so the item is not handled here; it is hidden anyway in
        // onPrepareOptionsMenu.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the configuration entry every time the menu is prepared.
        menu.findItem(R.id.menuConfiguration).setVisible(false);
        return true;
    }

    private void setsAccountInfo() {

        User user = User.getInstance();

        TextView accountInfo = findViewById(R.id.tvAccountInfo);
        String account = getResources().getString(R.string.text_plantlist_account);
        String accountName = getResources().getString(R.string.text_plantlist_account_guest);

        // Demo accounts keep the guest name; others show the username.
        if (!user.isUserIsDemoAccount()) {
            accountName = user.getUsername();
        }

        // A null username leaves the account line empty.
        account = accountName != null ? String.format("%s %s", account, accountName) : "";
        accountInfo.setText(account);
    }

    public void updatePlantImages() {

        plantList = appHandler.getList();

        // Each downloaded plant image refreshes the list on the UI thread; no error handler is
        // passed.
        appHandler.downloadPlantImagesIfNeeded(
                plant -> PlantListActivity.this.runOnUiThread(() -> adapter.notifyDataSetChanged()),
                // handle error
                null);

    }

    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the activity after the default back handling.
        finish();
    }


    protected void onDestroy() {
        super.onDestroy();
        setActivityDestroyed(true);
        // Clears the logout task's fetching flag when this screen goes away.
        LogoutTask.setFetching(false);
    }

    private void applyAppearance(){
        AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantList);
    }

    public static boolean isActivityDestroyed() {
        return destroyed;
    }

    public static void setActivityDestroyed(boolean destroyed) {
        PlantListActivity.destroyed = destroyed;
    }
}
