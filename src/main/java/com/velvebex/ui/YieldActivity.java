/*
 * Shows a plant's yield history as day, month, year or total charts and, for a plant that is
 * connected or connecting, a swipeable set of live views. The selection is held in static state
 * (selectedCalendar, graphType, chartType) that outlives one activity instance. Buttons, the date
 * dialog and horizontal swipes change that state, then run setSelectedDate,
 * refreshDatePickerButton and loadGraph in that order. loadGraph either builds the live flipper
 * and starts its polling, draws from the shared _valuesAllMap cache, or starts a YieldTask to
 * fetch. A repeating fifteen-minute timer and window-focus changes refetch the newest day, and
 * autoCheck keeps later loads of that day on the cache until the timer clears it.
 */
package com.velvebex.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.ui.AppEOLHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/**
 * Activity for showing yield details
 */
@SuppressLint("ClickableViewAccessibility")
public class YieldActivity extends AppCompatActivity implements OnDateChangedListener{

    /**
     * Key of the selected plant into _valuesAllMap and the YieldTask calls; setSelectedDate
     * refreshes it from the plant, so it only holds a value after that has run.
     */
    public static String plantObjectID;
    /**
     * These three copy selectedCalendar in the deprecated Date convention (day of month,
     * zero-based month, full year); every path that changes the calendar recopies them, and the
     * swipe bound checks and the newest-day tests compare these fields rather than the calendar.
     */
    public static int selectedDay;
    public static int selectedMonth;
    public static int selectedYear;
    /**
     * Date parts of the plant's newest received data, parsed in onCreate and initDate; they stay 0
     * when that string is null or fails to parse, and they drive both the forward swipe limit and
     * the newest-day refresh tests.
     */
    private int newestYear;
    private int newestMonth;
    private int newestDay;
    /**
     * Always formatted with the DAY formatter, whatever graphType is; refreshDatePickerButton and
     * initDate parse it back with the current type's formatter, and it is handed to YieldTask and
     * YieldTaskTotal.
     */
    public static String selectedFullDate;
    /**
     * Read in onCreate without a null check, so initDate or some other caller must set it before
     * the activity is created.
     */
    public static GraphType graphType;
    /**
     * Picks the generation or consumption series; vertical swipes switch it, and because it is
     * static the choice carries over to later instances.
     */
    public static ChartView chartType = ChartView.GENERATION;
    /**
     * Chart data cache keyed first by plant object ID, then by graph type; loadGraph draws from it
     * when the selected date has a non-NaN generation value and otherwise passes it to YieldTask
     * to be filled.
     */
    public static LinkedHashMap<String,LinkedHashMap<GraphType, GraphViewData>> _valuesAllMap = new LinkedHashMap<>();
    /**
     * Shared selected date; it persists between launches, and initDate moves it back to the newest
     * data day.
     */
    public static Calendar selectedCalendar = Calendar.getInstance();
    private ApplicationHandler appHandler;
    private DatePicker datePicker;
    /**
     * Lower bound for date selection; it stays at the construction time, and the commissioning
     * year, month and day fields stay 0, when the plant has no commissioning date.
     */
    private Date commissioningDate = new Date();
    private int commissioningYear;
    private int commissioningMonth;
    private int commissioningDay;
    /**
     * Upper bound for date selection; it falls back to the construction time when the plant's
     * newest-data string is missing or unparsable.
     */
    private Date newestDate = new Date();
    private String newestDateStr = "";
    /**
     * Set after a fresh fetch of the newest day in DAY or MULTI view while the window has focus;
     * while set, focus changes do not refetch and loadGraph draws that day from the cache, until
     * the timer's onFinish clears it.
     */
    private static boolean autoCheck = false;
    /**
     * Created once in onStart and cancelled only in onDestroy, so it keeps running while the
     * activity is stopped.
     */
    private CountDownTimer fifteenMinsTimer = null;
    private RadioButton btnLive = null;
    private RadioButton btnDay = null;
    private RadioButton btnMonth = null;
    private RadioButton btnYear = null;
    private RadioButton btnTotal = null;
    /**
     * Starts true and is cleared only in onCreate for portrait, where the plant header views are
     * filled; setGraphButton only changes the title text when it is false.
     */
    private boolean isLandscapeMode = true;
    private Plant selectedPlant;
    /**
     * Holds firstView and secondView; history swipes fill the layout not in view and then call
     * showNext to animate it in.
     */
    private ViewFlipper historyDataViewFlipper = null;
    private RelativeLayout firstView = null;
    private RelativeLayout secondView = null;
    /**
     * Records which of firstView and secondView getRelativeLayoutforGraphChart treats as current:
     * false means firstView, true means secondView.
     */
    private boolean parentRelativeLayoutUsed = false;


    private static final String DEBUG_TAG = "Gestures";
    private SimpleDateFormat formatterParse;
    private User user;
    public int heightDisplay;
    public int widthDisplay;
    /**
     * Static flag set by a long press; while it holds, onTouchEvent moves the data cursor and
     * onScroll ignores swipes, and ACTION_UP clears it.
     */
    public static  boolean longPressedMode =false; 
    /**
     * Three-character month labels filled by initDate for index 0 (first month) to 11.
     */
    public static String [] monthArray= new String[12];
    /**
     * Data last drawn; the legend button only opens its dialog when this map has an entry for the
     * current graph type.
     */
    private LinkedHashMap<GraphType, GraphViewData> _valuesMap;
    private ImageView ivPlantImage;
    /**
     * History chart now shown; the data-cursor helpers act on it alongside the two live graphs.
     */
    private GraphView currentGraphView = null;
    private ImageButton legendShowButton;
    /**
     * Fixed IDs for views built in code; the date label gets ID_TV_DATE so its graph container can
     * be placed below it.
     */
    private final static int ID_TV_DATE = 101;
    private final static int ID_LL_PAGE_INDICATOR = 102;
    /**
     * Page indicator dots get this base plus their index, so with three pages they are 103, 104
     * and 105, clear of the two IDs above.
     */
    private final static int ID_IV_INDICATOR_BASE = 103;
    private EnergyBalanceBlockController energyBalanceBlockViewCtrl;
    private EnergyBalance energyBalance;
    private ViewFlipper liveDataViewFlipper = null;
    private RelativeLayout liveDataWrapperLayout = null;
    private GraphView liveDataGraphConsumption = null;
    private GraphView liveDataGraphGeneration = null;
    /**
     * Index of the displayed live page, kept within 0 to liveDataViewCnt - 1 by the swipe handlers
     * and saved across recreation.
     */
    private int liveDataViewNo = 0;
    /**
     * Page count for the indicator dots and the swipe bounds; no code here changes it except
     * restoring saved state.
     */
    private int liveDataViewCnt = 3;
    private static final String STR_LIVE_DATA_VIEW_NO = "liveDataViewNo";
    private static final String STR_LIVE_DATA_VIEW_CNT = "liveDataViewCnt";
    /**
     * Set true on ACTION_DOWN and false after the first accepted scroll, so one touch moves at
     * most one step.
     */
    private boolean scrollEnabled;
    /**
     * Taken from the intent extra on a fresh start; loadGraph uses it once to open the last live
     * page and then clears it.
     */
    private boolean startLiveDataChart = false;
    /**
     * True between onStart and onStop; showYieldDateButton does nothing outside that span.
     */
    private boolean activityIsShown = false;
    private Button datePckrBtn;
    /**
     * Created in onCreate and passed to every live view and graph so their animations post to the
     * main thread.
     */
    private Handler animationHandler;
    /**
     * Runs before onCreate, so the selected fields are filled from the shared calendar early; the
     * plant is only taken here when an activity is in the foreground, and onCreate fetches it
     * again regardless.
     */
    public YieldActivity () {
        appHandler =  ApplicationHandler.getInstance();
        if (appHandler.getForegroundActivityContext() != null) {
            selectedPlant = appHandler.getSelectedPlant();
        }

        this.user = User.getInstance();
        // Parses the plant's newest-data string, which is expected in month/day/year order.
        this.formatterParse = new SimpleDateFormat("MM/dd/yyyy");
        selectedDay =  selectedCalendar.getTime().getDate();
        selectedMonth =  selectedCalendar.getTime().getMonth();
        // Date.getYear() counts years from 1900, so 1900 is added; Date.getMonth() is zero-based
        // and is kept that way.
        selectedYear =  selectedCalendar.getTime().getYear() + 1900;
        setLongPressedMode(false);
        parentRelativeLayoutUsed = false;
    }
    
    public static boolean isInLongPressedMode() {
        return longPressedMode;
    }

    public static void setLongPressedMode(boolean longPressed) {
        longPressedMode = longPressed;
    }
    
    /**
     * Tints the heading layout through AppearanceManager; onCreate calls it after the content view
     * is set.
     */
    void activateAppearance() {
        // colored elements
        AppearanceManager.shared().applyToolbarColor(this, R.id.headingLayout);
    }
    
    /*
     * Create Activity with saved instance state. Restore old instance when
     * activity being killed by calling onSaveInstanceState
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation; onBackPressed(View) plays the mirror pair when leaving.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        appHandler = ApplicationHandler.getInstance();
        selectedPlant = appHandler.getSelectedPlant();
        // After recreation the live page position comes from the bundle; only a fresh start reads
        // the startLiveDataChart extra.
        if (savedInstanceState != null) {
            liveDataViewNo = savedInstanceState.getInt(STR_LIVE_DATA_VIEW_NO, 0);
            liveDataViewCnt = savedInstanceState.getInt(STR_LIVE_DATA_VIEW_CNT, 3);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	startLiveDataChart = extras.getBoolean("startLiveDataChart", false);
            }
         }
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        animationHandler = new Handler();
        final Configuration configuration = getResources().getConfiguration();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // heightDisplay sets the swipe start threshold: gestures beginning in the top third of the
        // screen are ignored.
        heightDisplay = displaymetrics.heightPixels;
        widthDisplay = displaymetrics.widthPixels;
        try {
            // On a ParseException the newest fields keep their previous values, which are 0 on a
            // first creation.
            if (selectedPlant != null && selectedPlant.getNewestDataReceived() != null) {
                newestDate = formatterParse.parse(selectedPlant.getNewestDataReceived());
                newestYear = newestDate.getYear() + 1900;
                newestMonth = newestDate.getMonth();
                newestDay = newestDate.getDate();

            }

        } catch (ParseException e) {
        }

        // Without a commissioning date the year, month and day stay 0, so the backward swipe
        // checks accept any earlier date.
        if (selectedPlant != null && selectedPlant.getPlantCommissioningDate() != null) {
            commissioningDate = selectedPlant.getPlantCommissioningDate();
            commissioningYear = commissioningDate.getYear() + 1900;
            commissioningMonth = commissioningDate.getMonth();
            commissioningDay = commissioningDate.getDate();
        }
        setContentView(R.layout.yieldactivity);

        // Fed from onTouchEvent; MyGestureListener turns long presses and scrolls into cursor
        // moves and date or page steps.
        gestureScanner = new GestureDetector(this, new MyGestureListener());

        historyDataViewFlipper = (ViewFlipper) findViewById(R.id.vf);
        firstView = (RelativeLayout) findViewById(R.id.graphView);
        secondView = (RelativeLayout) findViewById(R.id.graphView1);

        datePckrBtn =  (Button) findViewById(R.id.btn_Yield_Screen_date_Time);

        // Initial label; refreshDatePickerButton replaces it further down with the
        // display-formatted date.
        datePckrBtn.setText(graphType.getSelectedFormattedDate(selectedCalendar));

        legendShowButton = (ImageButton) findViewById(R.id.btnLegendInfo);
        legendShowButton.setOnClickListener(mButtonsOnClickListener);

        // The plant name, location and image views are only filled in portrait; any exception here
        // is swallowed so a missing view does not stop creation.
        if( configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscapeMode = false;
            try {
                if (selectedPlant != null) {
                    TextView tvPlantName = (TextView) findViewById(R.id.tvYieldPlantName);
                    if( !CommonHelper.isBlankOrNull( selectedPlant.getPlantName() ) ) {
                        tvPlantName.setText(selectedPlant.getPlantName());
                    }
                    TextView tvPlantLocation = (TextView) findViewById(R.id.tvYieldPlantLocation);
                    if( !CommonHelper.isBlankOrNull( selectedPlant.getPlantLocation() ) ) {
                        tvPlantLocation.setText(selectedPlant.getPlantLocation());
                    }
                    ivPlantImage = (ImageView) findViewById(R.id.imgYieldPlant);

                    ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantYieldRotate);
                    // The progress bar stands in until a bitmap is present; updatePlantImages
                    // repeats this check on every onStart.
                    if (selectedPlant.getBmp() != null) {
                        ivPlantImage.setImageBitmap(selectedPlant.getBmp());
                        ivPlantImage.setVisibility(View.VISIBLE);
                        progressPlantImage.setVisibility(View.INVISIBLE);// invisible
                    } else {
                        ivPlantImage.setVisibility(View.INVISIBLE);
                        progressPlantImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Order matters: the button listeners need datePckrBtn, refreshDatePickerButton parses the
        // selectedFullDate that setSelectedDate writes, and loadGraph comes last.
        setGraphButton();

        setSelectedDate();

        refreshDatePickerButton();

        activateAppearance();
        // Passing true reuses and clears the current layout, so no flip animation runs on first
        // display.
        loadGraph(getRelativeLayoutforGraphChart(true));
    }


    /**
     * @param autoCheckVal
     *            the autoCheck to set
     */
    public static void setAutoCheck(boolean autoCheckVal) {
        // Lets other code reset or force the newest-day refresh flag shared by all instances.
        autoCheck = autoCheckVal;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the screen visible before loadGraph can be triggered by the timer or focus
        // changes.
        activityIsShown = true;
        // Only creates the timer if none exists, so returning from onStop does not restart the
        // fifteen-minute period.
        if( fifteenMinsTimer == null  ) {
            startFifteenMinutesTimer();
        }
        //set reference to this activity
        appHandler.setForegroundActivityContext(this);
        // Later code reads these back: showPageIndicator, addLiveDataGraph, drawOnCanvas and
        // updateYieldSumOnTextView use the foreground context, and refreshDatePickerButton uses
        // the current activity for its formatter.
        appHandler.setCurrentActivity( this );
        updatePlantImages();
        refreshVisibilityLegendBtn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops live polling and animation while hidden; the timer keeps running until onDestroy.
        activityIsShown = false;
        stopLiveDataDisplaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	// Cancelling and clearing the timer ends the self-restarting cycle from
    	// startFifteenMinutesTimer.
    	if (fifteenMinsTimer != null) {
    		fifteenMinsTimer.cancel();
    		fifteenMinsTimer = null;
    	}
        stopLiveDataDisplaying();
    }

    @Override
    protected void onResume() {
        // Live polling is not restarted directly here; startLiveDataDisplaying is handed to
        // AppEOLHelper as the callback for its promotion dialog.
        super.onResume();
        AppEOLHelper.showEnergyAppPromotionDialog(this, this::startLiveDataDisplaying, false);
    }


    /**
     * Resets the shared selection to the newest data day in DAY view, or a live view for a plant
     * that is connected or connecting, and returns a label for it: "Total" for total and live
     * types, otherwise the formatted date, or an empty string if nothing was ever formatted.
     */
    public  String  initDate()
    {
        setLongPressedMode(false);

        graphType = GraphType.DAY;
        appHandler.setGraphType(graphType);
        try {
            if (selectedPlant != null && selectedPlant.getNewestDataReceived() != null) {
                newestDate = formatterParse.parse(selectedPlant.getNewestDataReceived());
                newestYear = newestDate.getYear() + 1900;
                newestMonth = newestDate.getMonth();
                newestDay = newestDate.getDate();

                // Midnight of the newest day, so later comparisons against newestDate are not
                // thrown off by the time of day.
                selectedCalendar.set(newestYear, newestMonth, newestDay,0,0,0);

                // For a connected or connecting plant the live view wins: SPEEDOMETER when neither
                // the external supply meter nor the grid feed-in meter exists, ENERGYBALANCE
                // otherwise.
                if( selectedPlant.isWebConnectionEstablished() || selectedPlant.getConnectionState().equals(Plant.ConState.CONNECTING)  ) {
                    if (!selectedPlant.isMeterExternalSupplyAvailable() && !selectedPlant.isMeterGridFeedInAvailable() ) {
                        graphType = GraphType.SPEEDOMETER;
                    } else {
                        graphType = GraphType.ENERGYBALANCE;
                        // default graph view is ENERGYBALANCE

                    }
                }
            }

        } catch (ParseException e) {
        }

        // Writes selectedFullDate, which the date label branch below parses.
        setSelectedDate();

        if(graphType.equals(GraphType.TOTAL)||graphType.equals(GraphType.ENERGYBALANCE) || graphType.equals(GraphType.SPEEDOMETER)){
            this.newestDateStr = "Total";
        }else{
            try {
                this.newestDateStr = graphType.getDisplayFormatter(appHandler.getCurrentActivity()).format(
                        graphType.getFormatter().parse(selectedFullDate));
            } catch (ParseException e) {
            }
        }

        // Each month is built by parsing "1900-" plus its one-based number with the MONTH
        // formatter, so i = 0 parses "1900-1", then the display formatter's text is cut to its
        // first three characters.
        for(int i =0;i<=11;i++)
        {
            try {

                monthArray[i]=  AppConstants.GraphType.MONTH.getDisplayFormatter(appHandler.getCurrentActivity()).format(
                        AppConstants.GraphType.MONTH.getFormatter().parse("1900-"+(i+1))).substring(0,3);

            } catch (ParseException ex) {

            }
        }

        return newestDateStr;
    }

    /**
     * @param graphType
     * @param viewId (R.id.btnXXXYield)
     * @return boolean true if viewId changes related graphType
     */
    static private boolean doesButtonPressChangeGraphType(GraphType graphType, int viewId) {
        // Returns true when viewId is not the button of the current type; for any type not listed
        // it returns false, so taps then do nothing at all.
        switch (graphType) {
            case TOTAL:
                return (R.id.btnTotalYield != viewId);
            case YEAR:
                return (R.id.btnYearYield != viewId);
            case MONTH:
                return (R.id.btnMonthYield != viewId);
            case DAY:
                return (R.id.btnDayYield != viewId);
            case ENERGYBALANCE:
            case SPEEDOMETER:
                return (R.id.btnLiveYield != viewId);
            default:
                return false;
        }
    }

    /**
     * Shared by the four period buttons, the live button and the legend button; every accepted tap
     * ends with the same sync, refresh and reload sequence.
     */
    private OnClickListener mButtonsOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // optimize: if the related graph type already is active, return
            if (! doesButtonPressChangeGraphType(graphType, v.getId()) ) {
                return;
            }

            // The legend button's ID never matches a period button, so for the listed types the
            // check above always lets it through.
            int id = v.getId();
            if (id == R.id.btnDayYield) {
                graphType = GraphType.DAY;
                // Day and month views cannot start after the newest data, so a later selection
                // carried over from the year or total view is pulled back to newestDate.
                if (selectedCalendar.getTime().compareTo(newestDate) > 0) {
                    selectedCalendar.setTime(newestDate);
                }
            } else if (id == R.id.btnLiveYield) {
                // Unlike initDate, this also checks the plant's availability flag, choosing
                // SPEEDOMETER only when that flag holds and both meters are absent.
                if (selectedPlant.isSunnyHomeManagerAvailable() && !selectedPlant.isMeterExternalSupplyAvailable() &&!selectedPlant.isMeterGridFeedInAvailable()  ) {
                    graphType = GraphType.SPEEDOMETER;
                } else {
                    graphType = GraphType.ENERGYBALANCE;
                }
            } else if (id == R.id.btnMonthYield) {
                graphType = GraphType.MONTH;
                if (selectedCalendar.getTime().compareTo(newestDate) > 0) {
                    selectedCalendar.setTime(newestDate);
                }
            } else if (id == R.id.btnYearYield) {
                graphType = GraphType.YEAR;
            } else if (id == R.id.btnTotalYield) {
                graphType = GraphType.TOTAL;
            } else if (id == R.id.btnLegendInfo) {
                // The dialog needs data for the current type; before any chart has been drawn it
                // is not shown, yet the reload below still runs.
                if( _valuesMap != null && _valuesMap.get( graphType ) != null  ) {
                    final Dialog dialog = new Dialog(YieldActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.graphview_legend);

                    DataValueView.showPopUpLegend(getApplicationContext(), dialog, graphType.getSelectedTotalDate(selectedCalendar), graphType,
                            selectedPlant, _valuesMap);

                }
            }

            setSelectedDate();

            refreshDatePickerButton();

            loadGraph(getRelativeLayoutforGraphChart(true));
        }
    };

    /**
     * Wires the period buttons, the live button and the date button, then marks the button that
     * matches graphType.
     */
    private void setGraphButton() {
        btnDay = (RadioButton) findViewById(R.id.btnDayYield);
        btnMonth = (RadioButton) findViewById(R.id.btnMonthYield);
        btnYear = (RadioButton) findViewById(R.id.btnYearYield);
        btnTotal = (RadioButton) findViewById(R.id.btnTotalYield);
        btnDay.setOnClickListener(mButtonsOnClickListener);
        btnMonth.setOnClickListener(mButtonsOnClickListener);
        btnYear.setOnClickListener(mButtonsOnClickListener);
        btnTotal.setOnClickListener(mButtonsOnClickListener);

        btnLive = (RadioButton) findViewById(R.id.btnLiveYield);
        // The live button is only shown and wired when the plant's availability check passes for a
        // non-guest user; in portrait the title changes to the live wording as well.
        if (selectedPlant.isSunnyHomeManagerAvailable() && !User.getInstance().isGuestUser() ) {
            btnLive.setVisibility(View.VISIBLE);
            btnLive.setOnClickListener(mButtonsOnClickListener);
            if( !isLandscapeMode ) {
                TextView tvYieldTitle = (TextView) findViewById(R.id.tvYieldTitle);
                tvYieldTitle.setText( getResources().getString( R.string.text_yieldScreen_title_live) );
                   }
        }

        datePckrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The total view has no date to pick.
                if (graphType != GraphType.TOTAL) {
                    showDatePickerDialog();
                }
            }
        });

        updateButtonCheckedState(graphType);
    }

    /**
     * With true, clears and returns the layout that parentRelativeLayoutUsed marks as current;
     * with false, clears and returns the other one and flips the flag. Example: flag false, a
     * swipe asks for false, secondView is cleared, the flag becomes true, and showNext then brings
     * it into view.
     */
    private RelativeLayout getRelativeLayoutforGraphChart(boolean getsCurrentRelativeLayout)
    {
        if(!parentRelativeLayoutUsed){

            if(getsCurrentRelativeLayout)
            {
                firstView.removeAllViews();
                return firstView;
            }else{
                secondView.removeAllViews();
                parentRelativeLayoutUsed = true;
                return secondView;
            }
        }else{
            if(getsCurrentRelativeLayout)
            {
                secondView.removeAllViews();
                return secondView;
            }else{
                firstView.removeAllViews();
                parentRelativeLayoutUsed = false;
                return firstView;
            }
        }
    }

    /**
     * Exactly one button ends up checked for each listed type; the live button covers both
     * SPEEDOMETER and ENERGYBALANCE.
     */
    private void updateButtonCheckedState(final GraphType graphType) {
        btnDay.setChecked( graphType == GraphType.DAY );
        btnMonth.setChecked( graphType == GraphType.MONTH );
        btnYear.setChecked( graphType == GraphType.YEAR );
        btnTotal.setChecked( graphType == GraphType.TOTAL );
        btnLive.setChecked( graphType == GraphType.SPEEDOMETER || graphType == GraphType.ENERGYBALANCE );
    }

    /**
     * Copies graphType to the application handler and mirrors selectedCalendar into the static
     * fields other code reads; call it after every change to graphType or the calendar and before
     * refreshDatePickerButton.
     */
    private void setSelectedDate() {
        appHandler.setGraphType(graphType);
        plantObjectID = selectedPlant.getObjectID();
        selectedDay = selectedCalendar.getTime().getDate();
        selectedMonth = selectedCalendar.getTime().getMonth();
        selectedYear = selectedCalendar.getTime().getYear() + 1900;
        selectedFullDate = GraphType.DAY.getFormatter().format(selectedCalendar.getTime());
    }

    /**
     * Hides the date controls for total and live types; otherwise shows them and sets the label by
     * parsing selectedFullDate with graphType's own formatter, leaving the label unchanged if that
     * parse fails.
     */
    private void refreshDatePickerButton() {
        View ll_Yield_date_Time = findViewById(R.id.ll_Yield_date_Time);
        if (graphType.equals(GraphType.TOTAL)||graphType.equals(GraphType.ENERGYBALANCE)|| graphType.equals(GraphType.SPEEDOMETER)) {
            datePckrBtn.setVisibility(View.GONE);
            ll_Yield_date_Time.setVisibility(View.GONE);
        } else {
            try {
            	datePckrBtn.setVisibility(View.VISIBLE);
            	ll_Yield_date_Time.setVisibility(View.VISIBLE);
                datePckrBtn.setText(graphType.getDisplayFormatter(appHandler.getCurrentActivity()).format(
                    graphType.getFormatter().parse(selectedFullDate)));
            } catch (ParseException e) {
            }
        }
        updateButtonCheckedState(graphType);
    }

    private void showDatePickerDialog() {

        // Built from the mirrored fields, so setSelectedDate or onDateChanged must have run since
        // the calendar last changed.
        Calendar cal = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);

        // The dialog's result is clamped by onDateChanged before the usual sync, refresh and
        // reload on the current layout.
        final YieldDatePicker.CallBack listener = (year, month, day) -> {
            onDateChanged(null, year, month, day);
            setSelectedDate();
            refreshDatePickerButton();
            loadGraph(getRelativeLayoutforGraphChart(true));
        };

        // Commissioning date, then newest data date, are handed to the dialog as the range ends.
        Calendar minCal = GregorianCalendar.getInstance();
        minCal.setTime(commissioningDate);

        Calendar maxCal = GregorianCalendar.getInstance();
        maxCal.setTime(newestDate);

        // The dialog receives the graph type, presumably to limit which date parts can be picked,
        // along with the commissioning and newest dates as its range.
        YieldDatePicker.showDialog(
                this,
                graphType,
                cal,
                minCal,
                maxCal,
                listener
        );
    }

    /**
     * Invoked when the user change the date.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Clamps the picked date into the range from commissioningDate to newestDate one part at a
        // time; the first branch that matches decides. Example: commissioning in year Y, month
        // index 4, day 10; picking Y, 4, 3 raises only the day to 10, while picking any year
        // before Y takes the whole commissioning date.
        if (year < commissioningDate.getYear() + 1900) {
            year = commissioningDate.getYear() + 1900;
            monthOfYear = commissioningDate.getMonth();
            dayOfMonth = commissioningDate.getDate();

        } else if (year == commissioningDate.getYear() + 1900 && monthOfYear < commissioningDate.getMonth()) {
            monthOfYear = commissioningDate.getMonth();
            dayOfMonth = commissioningDate.getDate();
        } else if (year == commissioningDate.getYear() + 1900 && monthOfYear == commissioningDate.getMonth()
                && dayOfMonth < commissioningDate.getDate()) {
            dayOfMonth = commissioningDate.getDate();
        } else if(year > newestDate.getYear() + 1900 ){
            year = newestDate.getYear()+1900;
            monthOfYear = newestDate.getMonth();
            dayOfMonth = newestDate.getDate();

        } else if( year == newestDate.getYear() + 1900 && monthOfYear > newestDate.getMonth() ){
            monthOfYear = newestDate.getMonth();
            dayOfMonth = newestDate.getDate();
        } else if( year == newestDate.getYear() + 1900 && monthOfYear == newestDate.getMonth()
            && dayOfMonth > newestDate.getDate() ){
            dayOfMonth = newestDate.getDate();
        }
        // set keeps the calendar's time of day, which stays midnight after initDate.
        selectedCalendar.set(year , monthOfYear , dayOfMonth );
        selectedDay =  selectedCalendar.getTime().getDate();
        selectedMonth =  selectedCalendar.getTime().getMonth();
        selectedYear =  selectedCalendar.getTime().getYear() + 1900;
    }

    /**
     * Fifteen-minute countdown that restarts itself in onFinish, giving a repeating refresh until
     * onDestroy cancels it.
     */
    public void startFifteenMinutesTimer() {
        if (fifteenMinsTimer != null) {
        	fifteenMinsTimer.cancel();
        	fifteenMinsTimer = null;
        }
        // Ticks every five minutes but onTick does nothing; only onFinish matters.
        fifteenMinsTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS * 15, DateUtils.MINUTE_IN_MILLIS * 5) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets the reload below, and the next focus gain, fetch
                // fresh data for the newest day.
                autoCheck = false;
                if (     selectedDay == newestDay
                        && selectedMonth == newestMonth
                        && selectedYear == newestYear
                        && graphType.equals(GraphType.DAY)
                        && YieldActivity.this.hasWindowFocus()) {
                    loadGraph(getRelativeLayoutforGraphChart(true));
                }
                // Restarting the same timer object gives the next fifteen-minute period.
                fifteenMinsTimer.start();

            }
        };

        fifteenMinsTimer.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus on the newest day in DAY view reloads it; loadGraph then fetches and
        // sets autoCheck, so further focus changes wait for the timer.
        if (hasFocus && !autoCheck && selectedDay == newestDay
                && selectedMonth == newestMonth
                && selectedYear == newestYear
                && graphType.equals(GraphType.DAY)) {
            loadGraph(getRelativeLayoutforGraphChart(true));
        }
    }

    /**
     * Called from loadGraph's history branch; the visibility check means the first load from
     * onCreate, which comes before onStart, leaves the controls as refreshDatePickerButton set
     * them.
     */
    void showYieldDateButton( boolean show ) {
        if( activityIsShown ) {
            View ll_Yield_date_Time = findViewById(R.id.ll_Yield_date_Time);
            if( ll_Yield_date_Time != null ) {
                ll_Yield_date_Time.setVisibility( show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills relLayout with either the live flipper or a history chart for the current selection;
     * callers pass the layout from getRelativeLayoutforGraphChart, which has already been cleared.
     */
    public void loadGraph(RelativeLayout relLayout) {
        refreshVisibilityLegendBtn();
        // The live views shown so far are replaced or hidden now, so their polling and animation
        // stop before the fields are pointed at new views.
        stopLiveDataDisplaying();
        // The live branch needs a live type and a plant that is connected or connecting; a live
        // type without connection falls through to the history branch.
        if ( (graphType.equals(GraphType.ENERGYBALANCE) || graphType.equals(GraphType.SPEEDOMETER) ) &&
                ( appHandler.getSelectedPlant().isWebConnectionEstablished() ||
                        appHandler.getSelectedPlant().getConnectionState().equals( Plant.ConState.CONNECTING) )) {
            if(liveDataWrapperLayout != null) {
                liveDataWrapperLayout.removeAllViews();
            }
            if(liveDataViewFlipper != null) {
                liveDataViewFlipper.removeAllViews();
            }
            // A new wrapper and flipper are built on every call, and their children come in a
            // fixed order: the block view first, then SPEEDOMETER adds the speedometer and
            // generation graph, while ENERGYBALANCE adds the energy balance, generation graph and
            // consumption graph.
            liveDataWrapperLayout = new RelativeLayout(getApplicationContext());
            liveDataViewFlipper = new ViewFlipper(getApplicationContext());
            showDateSelectButton(false);
            addEnergyBalanceBlock(liveDataViewFlipper);
            switch (graphType) {
                case SPEEDOMETER:
                    addSpeedometer(liveDataViewFlipper);
                    addLiveDataGraph(liveDataViewFlipper, ChartView.GENERATION);
                    break;
                case ENERGYBALANCE:
                    addEnergyBalance(liveDataViewFlipper);
                    addLiveDataGraph(liveDataViewFlipper, ChartView.GENERATION);
                    addLiveDataGraph(liveDataViewFlipper, ChartView.CONSUMPTION);
                    break;
                default:
                    break;
            }
            // An out-of-range saved index leaves the flipper on its first child. With the default
            // count of 3, startLiveDataChart opens index 2, which is the generation graph in both
            // layouts.
            if (liveDataViewNo >= 0 && liveDataViewNo < liveDataViewCnt) {
            	// when requested, start with the last view (live data graph)
            	if (startLiveDataChart) {
            		liveDataViewNo = liveDataViewCnt - 1;
            		startLiveDataChart = false;
            	}
                liveDataViewFlipper.setDisplayedChild(liveDataViewNo);
            }
            // The indicator row is added after the flipper in showPageIndicator, so it is drawn
            // above it at the bottom.
            liveDataWrapperLayout.addView(liveDataViewFlipper, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            relLayout.addView(liveDataWrapperLayout);
            showPageIndicator(liveDataViewCnt);
            showActivePageIndicator(liveDataViewNo, liveDataViewCnt);
            startLiveDataDisplaying();
        } else {
            showYieldDateButton(true);
            // The cached path needs an entry for this plant and type, a generation map, and a
            // non-NaN generation value for the selected date; any gap starts a YieldTask instead.
            if (_valuesAllMap != null) {
                if (_valuesAllMap.get(plantObjectID) != null && _valuesAllMap.get(plantObjectID).get(graphType) != null
                        && _valuesAllMap.get(plantObjectID).get(graphType).get_pvGenerationMap() != null &&
                        !Float.isNaN(_valuesAllMap.get(plantObjectID).get(graphType).get_pvGenerationData(graphType.getSelectedFormattedDate(selectedCalendar)))) {
                    // Even with data cached, a fetch is forced when the newest day is shown in DAY
                    // or MULTI view with focus and autoCheck clear; in every other case the cached
                    // map is drawn at once.
                    if ( !((!autoCheck && selectedDay == newestDay
                            && selectedMonth == newestMonth
                            && selectedYear == newestYear
                            && graphType.equals(GraphType.DAY))
                            && YieldActivity.this.hasWindowFocus()) &&
                            !((!autoCheck && selectedDay == newestDay
                                    && selectedMonth == newestMonth
                                    && selectedYear == newestYear
                                    && graphType.equals(GraphType.MULTI))
                                    && YieldActivity.this.hasWindowFocus())) {
                        _valuesMap = _valuesAllMap.get(plantObjectID);
                        GraphView view = drawOnCanvas(_valuesMap, chartType);
                        if (view != null) {
                            relLayout.addView(view);
                        }
                        currentGraphView = view;
                    } else {

                        // YieldTask receives the target layout and the cache, so results are not
                        // drawn here.
                        YieldTask yieldTask = new YieldTask(this, relLayout, _valuesAllMap, graphType.getSelectedFormattedDate(selectedCalendar),
                                selectedFullDate, plantObjectID, graphType, chartType, selectedPlant, appHandler);
                        yieldTask.execute();

                        // Setting autoCheck after a newest-day fetch keeps later loads of that day
                        // on the cache until the timer clears it.
                        if (selectedDay == newestDay
                                && selectedMonth == newestMonth
                                && selectedYear == newestYear
                                && graphType.equals(GraphType.DAY)
                                && YieldActivity.this.hasWindowFocus()) {
                            autoCheck = true;
                        }
                        if (selectedDay == newestDay
                                && selectedMonth == newestMonth
                                && selectedYear == newestYear
                                && graphType.equals(GraphType.MULTI)
                                && YieldActivity.this.hasWindowFocus()) {
                            autoCheck = true;
                        }
                    }
                } else {
                    YieldTask yieldTask = new YieldTask(this, relLayout, _valuesAllMap, graphType.getSelectedFormattedDate(selectedCalendar),
                            selectedFullDate, plantObjectID, graphType, chartType, selectedPlant, appHandler);
                    yieldTask.execute();

                    if (selectedDay == newestDay
                            && selectedMonth == newestMonth
                            && selectedYear == newestYear
                            && graphType.equals(GraphType.DAY)
                            && YieldActivity.this.hasWindowFocus()) {
                        autoCheck = true;
                    }
                    if (selectedDay == newestDay
                            && selectedMonth == newestMonth
                            && selectedYear == newestYear
                            && graphType.equals(GraphType.MULTI)
                            && YieldActivity.this.hasWindowFocus()) {
                        autoCheck = true;
                    }
                }
            }
        }
    }

    /**
     * Unlike showYieldDateButton, this applies whether or not the activity is shown.
     */
    private void showDateSelectButton(boolean buttonsVisibility) {
        LinearLayout liDateSelect = (LinearLayout) findViewById(R.id.ll_Yield_date_Time);
        if (liDateSelect != null) {
            liDateSelect.setVisibility( buttonsVisibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets other code register the chart it has drawn so the data cursor helpers reach it.
     */
    public void setCurrentGraphView(GraphView graphView) {
        currentGraphView = graphView;
    }

    /**
     * Shows the legend button only for history types on a plant whose availability check passes
     * and which has at least one of the two meters; it reads the plant from the application
     * handler, not the field.
     */
    private void refreshVisibilityLegendBtn() {
        Plant selectedPlant = appHandler.getSelectedPlant();
        if( legendShowButton != null ) {
            if (graphType == GraphType.ENERGYBALANCE || graphType == GraphType.SPEEDOMETER ||
                    !selectedPlant.isSunnyHomeManagerAvailable() ||
                    (!selectedPlant.isMeterExternalSupplyAvailable() && !selectedPlant.isMeterGridFeedInAvailable())) {
                legendShowButton.setVisibility(View.GONE);
            } else {
                legendShowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one dot per page with IDs from ID_IV_INDICATOR_BASE upward; showActivePageIndicator
     * finds them by those IDs, so this must run first.
     */
    private void showPageIndicator(int viewCnt) {
        LinearLayout llPageIndicator = new LinearLayout(appHandler.getForegroundActivityContext());
        llPageIndicator.setId(ID_LL_PAGE_INDICATOR);
        llPageIndicator.setOrientation(LinearLayout.HORIZONTAL);
        llPageIndicator.setGravity(Gravity.CENTER);
        for (int i = 0; i < viewCnt; i++) {
            ImageView iv = new ImageView(appHandler.getForegroundActivityContext());
            iv.setBackgroundResource(R.drawable.pageindicator_norm2);
            iv.setId(ID_IV_INDICATOR_BASE + i);
            llPageIndicator.addView(iv);
        }
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        liveDataWrapperLayout.addView(llPageIndicator, layoutParams );
    }

    /**
     * Any earlier controller is stopped before it is replaced, so only the new block view's
     * controller can run; startLiveDataDisplaying starts it later.
     */
    private void addEnergyBalanceBlock(ViewFlipper viewFlipper) {
        if (energyBalanceBlockViewCtrl != null) energyBalanceBlockViewCtrl.stop();

        EnergyBalanceBlockNewView energyBalanceBlockView = new EnergyBalanceBlockNewView(this);
        energyBalanceBlockViewCtrl = new EnergyBalanceBlockController(energyBalanceBlockView, this);

        RelativeLayout relLayout = new RelativeLayout(getApplicationContext());
        relLayout.setGravity(Gravity.CENTER);
        relLayout.addView(energyBalanceBlockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewFlipper.addView(relLayout, relLayoutParams);
    }

    /**
     * Replaces the energyBalance field, which stopLiveDataDisplaying and startLiveDataDisplaying
     * act on.
     */
    private void addEnergyBalance(ViewFlipper viewFlipper) {
        energyBalance = new EnergyBalance(this, animationHandler, getResources().getConfiguration().orientation);
        RelativeLayout relLayout = new RelativeLayout(getApplicationContext());
        relLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relLayout.addView(energyBalance, layoutParams);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewFlipper.addView(relLayout, relLayoutParams);

    }

    /**
     * The speedometer is not kept in a field, so the start and stop helpers do not reach it.
     */
    private void addSpeedometer(ViewFlipper viewFlipper) {
        Speedometer speedometer = new Speedometer(this, animationHandler, selectedPlant, getResources().getConfiguration().orientation);
        RelativeLayout relLayout = new RelativeLayout(getApplicationContext());
        relLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relLayout.addView(speedometer, layoutParams);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewFlipper.addView(relLayout, relLayoutParams);

    }

    // For dynamic data
    private void addLiveDataGraph(ViewFlipper viewFlipper, ChartView chartView) {
        // Every live graph page gets a label with today's date in the locale format; ID_TV_DATE is
        // reused on each, which works because the BELOW rule only looks at siblings in the same
        // RelativeLayout.
        TextView tvDate = new TextView(appHandler.getForegroundActivityContext());
        tvDate.setGravity(Gravity.CENTER);
        tvDate.setId(ID_TV_DATE);
        tvDate.setText(new SimpleDateFormat(CommonHelper.getLocaleDateFormat()).format(Calendar.getInstance().getTime()));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension( R.dimen.text_size_button_text ) );
        tvDate.setTextColor( getResources().getColor( R.color.color_grey ) );

        tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);
        RelativeLayout.LayoutParams relLayoutParamsViewBelowFirstView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in pixels.
        relLayoutParamsViewBelowFirstView.setMargins(30, 30, 20, 30);

        RelativeLayout.LayoutParams relLayoutParamsViewSecondView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relLayoutParamsViewSecondView.addRule(RelativeLayout.BELOW, ID_TV_DATE);

        RelativeLayout relLayout = new RelativeLayout(appHandler.getForegroundActivityContext());
        relLayout.addView(tvDate, relLayoutParamsViewBelowFirstView);

        LinearLayout lLayout = new LinearLayout(appHandler.getForegroundActivityContext());
        // Consumption goes to its own field; any other chart view fills the generation field,
        // replacing the previous one.
        if (chartView == ChartView.CONSUMPTION) {
            liveDataGraphConsumption =  new GraphView(getApplicationContext(), animationHandler, chartView);
            lLayout.addView(liveDataGraphConsumption);
        } else {
            liveDataGraphGeneration =  new GraphView(getApplicationContext(), animationHandler, chartView);
            lLayout.addView(liveDataGraphGeneration);
        }

        relLayout.addView(lLayout, relLayoutParamsViewSecondView);
        viewFlipper.addView(relLayout);
    }

    /**
     * Fills tvTotalYield with the plant's overall total, fetching it first when the cached value
     * is NaN or zero; demo accounts leave the view untouched.
     */
    public void startYieldTaskTotal(TextView tvTotalYield)
    {
        if(!user.isUserIsDemoAccount())
        {
            double total = selectedPlant.getTotalYieldOverall();
            if( Double.isNaN(total) || ( total == 0.0 ) ) {
                final TextView tv = tvTotalYield;
                // The callback moves the text update to the UI thread, so the task may call it
                // from a background thread.
                YieldTaskTotal yieldTaskTotal = new YieldTaskTotal(tvTotalYield, _valuesAllMap, GraphType.TOTAL, selectedFullDate,
                        plantObjectID, selectedPlant, appHandler, result
                                -> YieldActivity.this.runOnUiThread(() -> {
                        	updateYieldSumOnTextView(tv);
                        }));

                yieldTaskTotal.execute();
            } else {
            	updateYieldSumOnTextView(tvTotalYield);
            }
        }
    }

    /**
     * Formats as "label: value" with the watt value scaled by CommonHelper.
     */
    private void updateYieldSumOnTextView(TextView tv) {
		double totalYieldOverall = this.selectedPlant.getTotalYieldOverall();
		tv.setText(String.format("%s: %s",
		appHandler.getForegroundActivityContext().getString(R.string.text_plantoverview_total_yield),
		CommonHelper.formattedAndScaledStringFromWattValue(totalYieldOverall)));
	}

    /**
     * Also stores the map as _valuesMap, which the legend dialog later reads.
     */
    public GraphView drawOnCanvas( LinkedHashMap<GraphType, GraphViewData> valuesMap, ChartView chartView ) {
        _valuesMap = valuesMap;
        // show graphView
        return new GraphView(appHandler.getForegroundActivityContext(), valuesMap, selectedPlant.isSunnyHomeManagerAvailable(), chartView);
    }

    /**
     * initDate resets the shared selection so the next launch starts at the newest data day, then
     * live updates stop before finishing.
     */
    public void onBackPressed( View v) {
        initDate();
        stopLiveDataDisplaying();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    @Override
    public void onBackPressed() {
        // The default handling runs first, then the shared reset and exit animation from the
        // overload.
        super.onBackPressed();
         onBackPressed(null);
    }

    /**
     * Steps selectedCalendar by one unit of the current period; other types leave it alone.
     * Calendar.add carries across boundaries, so one day back from the first of a month gives the
     * last day of the previous month. selectedFullDate is left for setSelectedDate.
     */
    private void addToCalendar( int amount ) {
        switch( graphType) {
            case DAY :
                selectedCalendar.add(Calendar.DATE, amount );
                break;
            case MONTH :
                selectedCalendar.add(Calendar.MONTH, amount );
                break;
            case YEAR :
                selectedCalendar.add(Calendar.YEAR, amount );
                break;
            default :
                break;
        }
        selectedDay =  selectedCalendar.getTime().getDate();
        selectedMonth =  selectedCalendar.getTime().getMonth();
        selectedYear =  selectedCalendar.getTime().getYear() + 1900;
    }

    /**
     * Applies to whichever of the history chart and the two live graphs exist.
     */
    private void showDataCursorOnAllCharts( boolean yieldGraphShowDateCursor ) {
        if( currentGraphView != null ) {
            currentGraphView.setShowingDataCursor(yieldGraphShowDateCursor);
        }
        if( liveDataGraphConsumption != null ) {
            liveDataGraphConsumption.setShowingDataCursor(yieldGraphShowDateCursor);
        }
        if( liveDataGraphGeneration != null ) {
            liveDataGraphGeneration.setShowingDataCursor(yieldGraphShowDateCursor);
        }
    }
    /**
     * x is the touch position in screen pixels, handed unchanged to each chart.
     */
    private void updateDataCursorsOnAllCharts( float x ) {
        if( currentGraphView != null ) {
            currentGraphView.updateDataCursorAtPosition(x);
        }
        if( liveDataGraphConsumption != null ) {
            liveDataGraphConsumption.updateDataCursorAtPosition(x);
        }
        if( liveDataGraphGeneration != null ) {
            liveDataGraphGeneration.updateDataCursorAtPosition(x);
        }
    }

    /**
     * Assigned in onCreate; onTouchEvent passes every touch to it.
     */
    private GestureDetector gestureScanner;

    class MyGestureListener implements OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Enters long-press mode and places the cursor on every chart; the move and up events in
         * onTouchEvent then drag and hide it.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            setLongPressedMode(true);
            float x=e.getX();
            updateDataCursorsOnAllCharts(x);
        }

        /**
         * distanceX and distanceY are the movement since the previous onScroll call, so each test
         * below looks at one step of the finger, not the whole drag.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            final boolean liveGraphGestureEnabled =
                    graphType == GraphType.ENERGYBALANCE || graphType == GraphType.SPEEDOMETER;
            // Vertical swipes in live mode only count on the last page.
            final boolean actLiveView = liveGraphGestureEnabled &&
                    liveDataViewNo == liveDataViewCnt - 1;
            if (!liveGraphGestureEnabled) {
                if( !isInLongPressedMode() && scrollEnabled) {

                    // Only gestures that start below the top third count: on a 1920-pixel-high
                    // screen, e1 must lie below 640.
                    if (e1.getY() > heightDisplay / 3) {
                        scrollEnabled = false;

                        try {
                            // A mainly horizontal rightward finger movement of more than 10 pixels
                            // in one step goes back one period; any exception in this block is
                            // swallowed.
                            if (e2.getX() > e1.getX() &&  Math.abs(distanceX) > 10 && (Math.abs(distanceX) > Math.abs(distanceY))) // left
                            // scroll
                            {
                                if(!graphType.equals(GraphType.TOTAL))
                                {
                                    // The calendar is stepped first and stepped back if the result
                                    // falls before commissioning. Example for DAY: commissioning
                                    // in year Y, month 4, day 10; stepping back to Y, 4, 9 fails
                                    // all three tests, so addToCalendar(+1) restores day 10.
                                    addToCalendar(-1);
                                    boolean setDate = false;

                                    switch( graphType) {
                                        case DAY :
                                            if ((selectedYear >= commissioningYear
                                                    && selectedMonth >= commissioningMonth
                                                    && selectedDay >= commissioningDay)
                                                    || (selectedYear >= commissioningYear
                                                    && selectedMonth > commissioningMonth)
                                                    || (selectedYear > commissioningYear)) {
                                                setDate = true;
                                            }
                                            break;
                                        case MONTH :
                                            setDate =
                                                    (selectedYear >= commissioningYear
                                                            && selectedMonth >= commissioningMonth ) ||
                                                            (selectedYear > commissioningYear );
                                            break;
                                        case YEAR :
                                            setDate=
                                                    (selectedYear >= commissioningYear);
                                            break;
                                        default :
                                            break;
                                    }
                                    // false asks for the layout not in view, which is filled and
                                    // then brought in by the flip animation.
                                    if (setDate) {
                                        setSelectedDate();
                                        refreshDatePickerButton();
                                        loadGraph(getRelativeLayoutforGraphChart(false));

                                        animateLeftInRightOut( historyDataViewFlipper);
                                    } else {
                                        addToCalendar(+1);
                                    }
                                }
                            } else if (e1.getX() > e2.getX() && Math.abs(distanceX) > 10 && (Math.abs(distanceX) > Math.abs(distanceY))) // right
                            // scroll
                            {
                                if(!graphType.equals(GraphType.TOTAL))
                                {

                                    // The forward step is undone when it passes the newest data.
                                    // Example for DAY: newest day is year N, month 6, day 15;
                                    // stepping to N, 6, 16 fails all three tests and
                                    // addToCalendar(-1) returns to the 15th.
                                    addToCalendar(+1);
                                    boolean setDate = false;

                                    switch( graphType) {
                                        case DAY :
                                            if( (selectedYear <= newestYear   && selectedMonth <= newestMonth  && selectedDay <= newestDay)  ||
                                                    (selectedYear <= newestYear && selectedMonth < newestMonth) ||
                                                    (selectedYear < newestYear)  ) {
                                                setDate = true;
                                            }
                                            break;
                                        case MONTH :
                                            setDate = (selectedYear <= newestYear && selectedMonth <= newestMonth ) ||
                                                    (selectedYear < newestYear );
                                            break;
                                        case YEAR :
                                            setDate=( selectedYear <= newestYear );
                                            break;
                                        default :
                                            break;
                                    }
                                    if (setDate) {
                                        setSelectedDate();
                                        refreshDatePickerButton();
                                        loadGraph(getRelativeLayoutforGraphChart(false));
                                        animateRightInLeftOut(historyDataViewFlipper);
                                    } else {
                                        addToCalendar(-1);
                                    }
                                }
                            } else if (e1.getY() > e2.getY() && Math.abs(distanceY) > 10 && (Math.abs(distanceY) > Math.abs(distanceX))) // downwards
                            // scroll
                            {
                                // Vertical swipes only switch series when the plant's availability
                                // check passes and it has at least one meter; finger up selects
                                // generation, finger down selects consumption, each reloaded into
                                // the other layout.
                                if (selectedPlant.isSunnyHomeManagerAvailable() &&
                                        ( selectedPlant.isMeterExternalSupplyAvailable() || selectedPlant.isMeterGridFeedInAvailable() ) &&
                                        chartType != ChartView.GENERATION ) {
                                    chartType = ChartView.GENERATION;
                                    setSelectedDate();
                                    loadGraph(getRelativeLayoutforGraphChart(false));
                                    historyDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_in));
                                    historyDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.top_out));
                                    historyDataViewFlipper.showNext();
                                }
                            } else if (e2.getY() > e1.getY() && Math.abs(distanceY) > 10 && (Math.abs(distanceY) > Math.abs(distanceX))) // upwards
                            // scroll
                            {
                                if (selectedPlant.isSunnyHomeManagerAvailable() &&
                                        ( selectedPlant.isMeterExternalSupplyAvailable() || selectedPlant.isMeterGridFeedInAvailable() ) &&
                                        chartType != ChartView.CONSUMPTION ) {
                                    chartType = ChartView.CONSUMPTION;
                                    setSelectedDate();
                                    loadGraph(getRelativeLayoutforGraphChart(false));

                                    historyDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.top_in));
                                    historyDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_out));
                                    historyDataViewFlipper.showNext();
                                }

                            }

                        } catch (Exception e) {
                            // nothing
                        }

                    }

                }
            } else {
                // In live mode horizontal swipes move between flipper pages within 0 to
                // liveDataViewCnt - 1, with no date change.
                if(!isInLongPressedMode() && scrollEnabled) {
                    if (e1.getY() > heightDisplay / 3) {
                        scrollEnabled = false;
                        if ( e1.getX() - e2.getX() > 10 && Math.abs(distanceX) > 10) {  // move to next data view: left
                            if (liveDataViewNo < (liveDataViewCnt - 1)) {
                                liveDataViewNo++;
                                liveDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.chart_right_in));
                                liveDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.chart_left_out));
                                liveDataViewFlipper.setDisplayedChild(liveDataViewNo);
                                liveDataViewFlipper.invalidate();
                            }
                        } else if ( e2.getX() - e1.getX() > 10 && Math.abs(distanceX) > 10) {  // move to prev data view: right
                            if (liveDataViewNo > 0) {
                                liveDataViewNo--;
                                liveDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.chart_left_in));
                                liveDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.chart_right_out));
                                liveDataViewFlipper.setDisplayedChild(liveDataViewNo);
                                liveDataViewFlipper.invalidate();
                            }
                        }  else if (e1.getY() > e2.getY() && actLiveView && Math.abs(distanceY) > 10 && (Math.abs(distanceY) > Math.abs(distanceX)))  // downwards
                        {
                            if (selectedPlant.isSunnyHomeManagerAvailable() &&
                                    ( selectedPlant.isMeterExternalSupplyAvailable() || selectedPlant.isMeterGridFeedInAvailable() ) &&
                                    chartType != ChartView.GENERATION && liveDataViewNo == liveDataViewCnt - 1) {
                                chartType = ChartView.GENERATION;
                                if (liveDataGraphGeneration != null) {
                                    liveDataGraphGeneration.invalidate();
                                }
                                liveDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.bottom_in));
                                liveDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.top_out));
                                liveDataViewFlipper.setDisplayedChild(2);
                                liveDataViewFlipper.invalidate();
                            }
                        } else if (e2.getY() > e1.getY() && actLiveView && Math.abs(distanceY) > 10 && (Math.abs(distanceY) > Math.abs(distanceX)))  // upwards
                        {
                            if (selectedPlant.isSunnyHomeManagerAvailable() &&
                                    ( selectedPlant.isMeterExternalSupplyAvailable() || selectedPlant.isMeterGridFeedInAvailable() ) &&
                                    chartType != ChartView.CONSUMPTION && liveDataViewNo == liveDataViewCnt - 1) {
                                chartType = ChartView.CONSUMPTION;
                                if (liveDataGraphConsumption != null) {
                                    liveDataGraphConsumption.invalidate();
                                }
                                liveDataViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.top_in));
                                liveDataViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.bottom_out));
                                liveDataViewFlipper.setDisplayedChild(3);
                                liveDataViewFlipper.invalidate();
                            }
                        }
                        // Returning true marks the scroll as consumed, so onTouchEvent skips the
                        // default handling.
                        showActivePageIndicator(liveDataViewNo, liveDataViewCnt);
                        return true;
                    }
                }
            }
            // Reached when the gesture was ignored or handled by the history branch.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    };

    /**
     * Long-press handling runs before the detector: ACTION_DOWN re-arms one scroll step, and while
     * the long-press flag is set, moves drag the cursor and lifting the finger clears the flag and
     * hides the cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final int action=me.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if(!isInLongPressedMode()) {
               scrollEnabled = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isInLongPressedMode()) {
                        updateDataCursorsOnAllCharts(me.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
            if (isInLongPressedMode()) {
                setLongPressedMode(false);
                showDataCursorOnAllCharts(false);
            }
            break;
        default:
            break;
        }
        if(gestureScanner.onTouchEvent(me))
            return true;
        return super.onTouchEvent(me);
    }

    /**
     * Portrait only: asks the application handler to download plant images and shows the bitmap if
     * the plant already has one; with no bitmap both the image and progress bar end up invisible.
     */
    public void updatePlantImages() {
    	// To update the plant image for portrait mode
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            appHandler.downloadPlantImagesIfNeeded( null, null);
            ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantYieldRotate);
            if (selectedPlant.getBmp() != null) {
                progressPlantImage.setVisibility(View.INVISIBLE);// invisible
                ivPlantImage.setImageBitmap(selectedPlant.getBmp());
                ivPlantImage.setVisibility(View.VISIBLE);
            } else {
                ivPlantImage.setVisibility(View.INVISIBLE);
                progressPlantImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops everything startLiveDataDisplaying started; loadGraph calls it before replacing the
     * live views so the old ones do not keep polling.
     */
    private void stopLiveDataDisplaying() {
        if (energyBalance != null) {
            energyBalance.stop();
        }
        if (energyBalanceBlockViewCtrl != null) {
            energyBalanceBlockViewCtrl.stop();
        }
        if (liveDataGraphConsumption != null) {
            liveDataGraphConsumption.stopDataPulling();
        }
        if (liveDataGraphGeneration != null) {
            liveDataGraphGeneration.stopDataPulling();
        }
    }

    /**
     * Acts only on the live views loadGraph last built; fields still null are skipped.
     */
    private void startLiveDataDisplaying() {
        if (liveDataGraphGeneration != null) {
            liveDataGraphGeneration.startDataPulling();
        }
        if (liveDataGraphConsumption != null) {
            liveDataGraphConsumption.startDataPulling();
        }
        if (energyBalanceBlockViewCtrl != null) {
            energyBalanceBlockViewCtrl.start();
        }
        if (energyBalance != null) {
            energyBalance.start();
        }
    }

    /**
     * Highlights the dot at activeViewNo and resets the rest; dots it cannot find are skipped.
     */
    private void showActivePageIndicator(final int activeViewNo, final int liveDataViewCnt) {
        ImageView indicator;
        for (int i = 0; i < liveDataViewCnt; i++) {
            indicator = (ImageView) findViewById(ID_IV_INDICATOR_BASE + i);
            if (indicator != null) {
                if (i == activeViewNo) {
                    indicator.setBackgroundResource(R.drawable.pageindicator_active2);
                } else { // deactivate
                    indicator.setBackgroundResource(R.drawable.pageindicator_norm2);
                }
            }
        }
    }

    /**
     * Previous-period swipe animation; showNext brings in the layout just filled.
     */
    private void animateLeftInRightOut(ViewFlipper viewFlipper) {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.chart_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.chart_right_out));
        viewFlipper.showNext();
    }

    /**
     * Next-period swipe animation.
     */
    private void animateRightInLeftOut(ViewFlipper viewFlipper) {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.chart_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.chart_left_out));
        viewFlipper.showNext();
    }

    /**
     * Saves the live page position so recreation, such as a rotation, reopens the same page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STR_LIVE_DATA_VIEW_NO, liveDataViewNo);
        outState.putInt(STR_LIVE_DATA_VIEW_CNT, liveDataViewCnt);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onStart, so it overwrites the values onCreate read; a missing key yields 0 here
     * rather than onCreate's default of 3.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        liveDataViewNo = savedInstanceState.getInt(STR_LIVE_DATA_VIEW_NO);
        liveDataViewCnt = savedInstanceState.getInt(STR_LIVE_DATA_VIEW_CNT);
    }
}
