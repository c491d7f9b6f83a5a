/*
 * Shows a month calendar in two flipping grids and lets the user mark or clear menstruation days
 * and view the parameters stored for a day. Day state lives in the items map, keyed by date
 * strings: fillItems rebuilds it from the global map in Globals merged with a generated prognosis
 * map, and calendarUpdater hands it to the shared CalendarAdapter. A grid tap loads that day into
 * the gallery through AllParameters, and a double tap opens the quick menu, whose rows call
 * putMenu or deleteMenu. Those changes reach Globals through saveDay or direct map writes followed
 * by saveGlobalState. onCreate and onActivityResult build the adapter; onResume then resets the
 * view to the current month and starts MyReaderService, whose result reloads the items.
 */
package application.womancalendarlite.android.activities.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import application.WomanCalendarLite.R;
import application.womancalendarlite.add.AddContainer;
import application.womancalendarlite.android.activities.helper.UtilConst;
import application.womancalendarlite.android.activities.tabs.BackupState;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.android.googledrive.GoogleClientHelper;
import application.womancalendarlite.android.serialization.MyReaderService;
import application.womancalendarlite.android.serialization.MyResultReceiver;
import application.WomanCalendarLite.support.adapters.CalendarAdapter;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.adapters.MultiAdapter;
import application.WomanCalendarLite.support.calculation.Analysis;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ParameterInterface;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.FastButton;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.AllParameters;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.womancalendarlite.util.PreferencesManager;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Acts as its own gesture listener, so flings on the grids change the month, and as the receiver
 * for MyReaderService results, which arrive only between onResume and onPause.
 */
public class CalendarActivity extends Activity implements GestureDetector.OnGestureListener,
        MyResultReceiver.Receiver {

    /**
     * Request code for the long-press day editor and also the id of the gallery summary dialog;
     * onActivityResult rebuilds the screen whatever the request code.
     */
    static final int GALLERY = 0;
    public static final String curDateExtraMessage = "curDate";
    /**
     * A fling changes the month only when it moves more than 120 px horizontally at more than 200
     * px/s and less than 250 px vertically; see onFling.
     */
    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;
    ParameterInterface inter;
    AlertDialog dialog;
    String currentDateString;
    FastButton fb;
    MyResultReceiver resultReceiver;
    /**
     * -1 means no cell has been chosen yet; grid clicks and long presses set it, and the quick
     * menu reads it as the cell to act on.
     */
    public int selectedPosition = -1;
    int selectedDay = -1;
    TextView title;
    public GestureDetector detector;
    public Gallery gallery;
    /**
     * True when the last clicked cell shows a day of the neighbouring month, which changes how
     * that cell's key is built.
     */
    boolean isAnotherMonth;
    public ImageAdapter adapter1;
    /**
     * Position of the latest touch on a grid, compared against the first tap in onDoubleTap.
     */
    float oldX;
    float oldY;
    /**
     * Background and view of the previously clicked cell, put back on the next click so that only
     * one cell keeps the selection border.
     */
    Drawable oldDrawable;
    View oldTempView;
    public Calendar month;
    private ViewFlipper view;
    GridView gridview;
    GridView gridview0;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    AllParameters allParameters;
    Globals globals;
    /**
     * Together with isChangeOffset this drives setStartOffsetDefault: the initial 100 ms animation
     * start offset stays until its second call and is then set to zero.
     */
    boolean isFirstFlip = true;
    private static final long STARTOFFSET = 100L;
    public Button btnStart;

    public StateForDay day;
    /**
     * Day states keyed by generateString-style date text. fillItems rebuilds it, and the quick
     * menu adds to it directly, so days created there exist here before they are saved.
     */
    private final HashMap<String, StateForDay> items = new HashMap<>();

    private CalendarAdapter adapter;
    public Handler handler;
    /**
     * Date chosen in the month picker; it starts as today.
     */
    public int mMonth;
    private int mYear;
    private int mDay;
    final Activity activity = this;
    Date selectedDate;


    boolean isChangeOffset = false;
    public ImageView home;
    LinearLayout mainL;

    /**
     * Koin resolves these on the first getValue. The preference manager only records a rejected
     * backup, and the container supplies the quick menu layout.
     */
    private final Lazy<PreferencesManager> prefManager = KoinJavaComponent.inject(PreferencesManager.class);
    private final Lazy<AddContainer> addViewContainerLayout = KoinJavaComponent.inject(AddContainer.class);

    /**
     * Returns the live map, not a copy, so changes made by a caller show on the next adapter
     * update.
     */
    public HashMap<String, StateForDay> getItems() {
        return items;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the flipper and its animations come first because setStartOffset needs
        // them, and globals must be set before the month, adapter and grids are built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);

        mainL = findViewById(R.id.mainll);
        detector = new GestureDetector(this, this);


        setFlipper();
        globals = Globals.getInstance();

        month = Calendar.getInstance();

        // A date left in Globals by a long press picks the month shown; it is cleared so that
        // later creations start from today.
        Date selDateTemp = null;
        try {
            selDateTemp = globals.getSelectedDate1();
            if (selDateTemp != null) {

                month.set(Calendar.MONTH, selDateTemp.getMonth());
                globals.setSelectedDate1(null);
            }
        } catch (Exception e) {
            Log.v("exception is : " + e.getMessage());
        }

        setTitle();

        // Runs after the month from Globals is set, so the intent's date extra sets the year,
        // month and day of the Calendar handed to the adapter.
        onNewIntent(getIntent());

        CalendarAdapter currentAdapter = new CalendarAdapter(this, month);
        if (selDateTemp != null) {
            currentAdapter.setSelectedDate(selDateTemp);
        }
        // The adapter is stored in Globals and bound to this activity; the other methods reach it
        // through globals.getAdapter(), and both grids share it.
        globals.setAdapter(currentAdapter);
        currentAdapter.setAdapter(this);
        gallery = findViewById(R.id.gallery1);


        // Tells a tap from a swipe: more than UtilConst.counterForGalleryScrolling move events
        // mark the touch as a scroll, and only a tap that did not scroll opens the summary dialog.
        gallery.setOnTouchListener(new View.OnTouchListener() {
            int counter = 0;
            boolean isCreateDialog;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        counter = 0;
                        isCreateDialog = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        counter += 1;
                        if (counter > UtilConst.counterForGalleryScrolling) {
                            isCreateDialog = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isCreateDialog) {
                            // With no parameters loaded for the day, the up event is left to the
                            // gallery and no dialog opens.
                            if (allParameters.isEmpty()) {
                                return false;
                            }
                            showDialog(GALLERY);
                            // Returning true consumes the up event, so the gallery's own touch
                            // handling does not also run for it.
                            return true;
                        }
                        break;

                }
                return false;
            }
        });

        // Creates the gallery's ImageAdapter and allParameters before the grids can call
        // setGallery on them.
        baseSetGallery();

        /*calendar part*/
        gridview = findViewById(R.id.gridview);

        gridview0 = findViewById(R.id.gridview0);

        // Both flipper pages get the same adapter and listeners, so whichever page is visible
        // behaves the same.
        setGridView(gridview);
        setGridView(gridview0);

        // Created on the main thread; refreshCalendar posts calendarUpdater to it.
        handler = new Handler();

        // The month picker starts from today's date.
        Calendar cal1 = Calendar.getInstance();

        mYear = cal1.get(Calendar.YEAR);
        mMonth = cal1.get(Calendar.MONTH);
        mDay = cal1.get(Calendar.DAY_OF_MONTH);

        setonButtonsListeners();

        fb = new FastButton(this);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Instead of restoring this activity's state, the activity closes and starts the tab host
        // activity again, which rebuilds the screen from scratch.
        finish();
        Intent intent = new Intent(getApplicationContext(), CalendarTabActivity.class);
        activity.startActivity(intent);
    }


    /**
     * The previous and next buttons flip one month along the same path as a swipe. The home image
     * shows a pressed drawable while it is touched, and its click returns to the current month.
     */
    void setonButtonsListeners(){
        Button prev = findViewById(R.id.prev_button);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prevMonthLeafThrough();
            }
        });
        Button next = findViewById(R.id.next_button);
        next.setOnClickListener(v -> nextMonthLeafThrough());

        home = findViewById(R.id.home);
        home.setOnClickListener(homeListener);

        home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    home.setImageResource(R.drawable.home_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    home.setImageResource(R.drawable.home);
                }
                // Returning false lets the click listener still receive the tap.
                return false;
            }
        });

        Button templatesBtn = findViewById(R.id.question);
        templatesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createQuestionDialog();
            }
        });
    }

    /**
     * Help dialog under a centered title.
     */
    void createQuestionDialog(){
        Builder bld = createDialogAndSetParametersDependsFromSDK();
        Resources res = getResources();
        TextView tv = getTitleView(res.getString(R.string.help));
        createHelpDialog(bld, res, tv);
    }

    /**
     * Rows come from help_array, with the icon at the same index in help_drawable_array. The typed
     * array is recycled only when the dialog is dismissed, because the adapter reads it while rows
     * are drawn.
     */
    void createHelpDialog(Builder bld, final Resources res, TextView tv) {
        String[] texts = res.getStringArray(R.array.help_array);
        TypedArray icons = getResources().obtainTypedArray(R.array.help_drawable_array);

        setBuilderTitle(bld, tv);

        ListAdapter adapter = createHelpAdapter(texts, icons, R.layout.help_item);

        bld.setPositiveButton(res.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        bld.setAdapter(adapter, null);
        bld.setOnDismissListener(d -> icons.recycle());
        bld.create();
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            bld.show();
        }

    }

    /**
     * Centered title view with 10 px padding and text size 20, used as the custom title of the
     * dialogs.
     */
    TextView getTitleView(String title) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    /**
     * Row adapter for the help list. Rows are inflated once and reused through a ViewHolder tag;
     * an icon is set only when the typed array holds a resource at that position, otherwise the
     * row keeps its layout's image.
     */
    ListAdapter createHelpAdapter(final String[] texts, final TypedArray icons, final int listItem) {
        ListAdapter adapter = new ArrayAdapter<String>(this.getApplicationContext(), listItem, texts) {

            final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;

            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(listItem, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.title = convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(texts[position]);
                int resId = icons.getResourceId(position, -1);

                if (resId != -1) {
                    holder.icon.setImageResource(resId);
                }

                return convertView;
            }


        };
        return adapter;
    }

    /**
     * Shows the month name and year. A tap resets the gallery and opens the month picker, and a
     * touch tints the text until release.
     */
    void setTitle() {
        title = findViewById(R.id.Month);
        String str = getMonthAndYearString(month);
        title.setText(str);
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                baseSetGallery();
                callDatePickerDialog();
            }

        });

        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int c1 = getResources().getColor(R.color.another_day_end_color);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    title.setTextColor(c1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    title.setTextColor(Color.WHITE);
                }

                return false;
            }
        });
    }

    /**
     * The month name comes from a string resource named "m" plus the zero-based month index, so
     * the third month reads resource m2; the year follows after a space as four digits.
     */
    public String getMonthAndYearString(Calendar month) {
        StringBuilder str = new StringBuilder();
        str.append(getStringResourceByName("m" + month.getTime().getMonth())).append(" ");
        str.append(DateFormat.format("yyyy", month));
        return str.toString();
    }

    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        // Resolves the resource id by name at run time; a name with no resource gives id 0, for
        // which getString throws Resources.NotFoundException.
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }


    void callDatePickerDialog() {
        Date selectedDate = globals.getAdapter().getSelectedDate();
        // Opens at day 1 of the adapter's selected month; Date.getYear counts from 1900, hence the
        // added 1900.
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.MyAppTheme, mDateSetListener,
                selectedDate.getYear() + 1900, selectedDate.getMonth(), 1);

        // The picker's day spinner is found through the platform id "day" and hidden. Any failure
        // is printed, and the picker is then shown with all its columns.
        try {
            // hide the day column, only month and year are picked
            dpd.getDatePicker().findViewById(Resources.getSystem().getIdentifier
                    ("day", "id", "android")).setVisibility(View.GONE);

            dpd.getDatePicker().setCalendarViewShown(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        dpd.show();
    }

    void setGridView(GridView grid) {
        // Also stores the shared adapter in the adapter field, which getAdapter, headerUpdate and
        // the quick menu read.
        grid.setAdapter(adapter = globals.getAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {


                // Marks the cell in the adapter, then swaps borders: the old cell gets its saved
                // background back before this cell's background is saved and replaced.
                selectedPosition = position;

                adapter.setSelectedPos(position);
                adapter.refreshDays();
                adapter.notifyDataSetChanged();

                Globals.setDrawableDependsFromApi(oldTempView, oldDrawable);
                oldDrawable = convertView.getBackground();

                oldTempView = convertView;
                try {
                    // The cell's label is its day number; a label that does not parse leaves the
                    // previous selectedDay in place.
                    selectedDay = Integer.parseInt(adapter.days[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isAnotherMonth = adapter.checkForNotCurrentMoth(position, selectedDay);

                // Cells of another month get border_background3, today's cell gets
                // border_background2, and other days get border_background1.
                int resId = isAnotherMonth ? R.drawable.border_background3 :
                        adapter.checkForCurrentDate(position) ? R.drawable.border_background2 : R.drawable.border_background1;
                convertView.setBackgroundResource(resId);

                // Reloads the gallery with the parameters stored for this cell's day.
                setGallery(adapter, isAnotherMonth, position, selectedDay);
            }
        });

        grid.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int pos,
                                           long id) {


                // A long press opens DayParametersSelection for the pressed cell. Its date goes
                // through Globals, and on return onActivityResult uses it to choose the month
                // shown.
                Intent intent = new Intent(getApplicationContext(),
                        DayParametersSelection.class);

                selectedPosition = pos;
                Date selectedDate = globals.getAdapter().getDate(
                        pos);
                globals.setSelectedDate1(selectedDate);

                startActivityForResult(intent, GALLERY);


                return false;

            }
        });


        /*double tap in month rows*/
        grid.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View v, final MotionEvent event) {
                // Records each touch position before the detector sees the event, so onDoubleTap
                // can compare against it; returning false keeps item clicks working.
                oldX = event.getX();
                oldY = event.getY();
                detector.onTouchEvent(event);

                return false;
            }
        });

        // The detector is shared by both grids, so the second setGridView call replaces this
        // listener with an identical one.
        detector.setOnDoubleTapListener(new OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {

                // onDoubleTap receives the down event of the first tap, while oldX and oldY hold
                // the second tap's down. Taps less than 50 px apart on both axes open the quick
                // menu: for example 30 px apart horizontally and 10 px vertically opens it, but 60
                // px horizontally does not.
                float newX = event.getX();
                float newY = event.getY();


                float deltaY = Math.abs(newY - oldY);
                float deltaX = Math.abs(newX - oldX);

                if ((deltaY < 50) && (deltaX < 50)) {
                    createFastDialog();
                }

                return false;
            }
        });
    }

    /**
     * Quick menu for the cell at selectedPosition, treated as a day of the shown month. Unlike
     * createFastDialog, it has no future-day check, it saves the day before showing the dialog,
     * and it uses the caller's title view.
     */
    public void createTodayFastDialog(TextView todayDialog) {
        try {

            currentDateString = adapter.generateString(selectedPosition,
                    false, false);

            if (items.containsKey(currentDateString)) {

                day = items.get(currentDateString);

                /*UPDATE PARAMETERS WHEN CREATE FIRST TIME*/
                if (day != null && day.checkParametersForTrim(true)) {

                    adapter1.initDay(day);
                    allParameters.initDay(day);
                }

            } else {
                // A day not seen yet gets a fresh state, added to items at once.
                day = new StateForDay();

                items.put(currentDateString, day);
            }
            saveDay();

            Builder bld = createDialogAndSetParametersDependsFromSDK();
            Resources res = getResources();

            createFastDialog(bld, res, todayDialog);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the quick menu for the cell at selectedPosition. A day in the future that has no menstruation mark is
     * refused with a toast, and no entry is persisted for it. The new empty day still stays in
     * items.
     */
    public void createFastDialog() {

        try {

            //false - don't check prev month
            boolean isPrevMonth = isAnotherMonth ? adapter.checkForPrevMonth(selectedPosition, selectedDay) : false;

            // For a cell outside the month, the adapter decides whether it belongs to the previous
            // or the next month, and the key is built for that month.
            currentDateString = adapter.generateString(selectedPosition,
                    isAnotherMonth, isPrevMonth);

            Date selectedDate = globals.getAdapter()
                    .getDate(selectedPosition);
            Date todayDate = new Date();


            if (items.containsKey(currentDateString)) {

                day = items.get(currentDateString);

                /*UPDATE PARAMETERS WHEN CREATE FIRST TIME*/
                if (day != null && day.checkParametersForTrim(true)) {

                    adapter1.initDay(day);
                    allParameters.initDay(day);
                }

            } else {

                day = new StateForDay();

                items.put(currentDateString, day);

            }

            // A date later than now with menstruation -1 is refused; a future day that already has
            // a mark still opens the menu, so its mark can be removed.
            if ((selectedDate.getTime() > todayDate.getTime())
                    && (day.getMenstruation() == -1)) {
                String text = getResources().getString(R.string.imp1);
                Toast toast = Toast.makeText(getApplicationContext(),
                        text, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            Builder bld = createDialogAndSetParametersDependsFromSDK();
            Resources res = getResources();

            // getTitleView(res) returns an empty text, so the menu opens without a title.
            createFastDialog(bld, res, getTitleView(res));

        } catch (Exception e) {
            Log.v("exception --- !!!");
            e.printStackTrace();
        }
    }

    /**
     * Writes day under currentDateString into both Globals maps and saves the global state;
     * callers must set day and currentDateString first.
     */
    void saveDay() {
        Globals.getInstance().getWrapper().getGlobalMap()
                .put(currentDateString, day);
        //immediate copy
        Globals.getInstance().getWrapper().getTempMap()
                .put(currentDateString, day);
        Globals.getInstance().saveGlobalState(this);

    }

    public void createFastDialog(Builder bld, final Resources res, TextView tv) {
        String[] texts;
        TypedArray icons;
        final boolean isSetMenstr;

        // Unmarked days get fast_array1 rows, which add marks; marked days get fast_array2 rows,
        // which remove them. isSetMenstr carries this choice to each row's click.
        if (day.getMenstruation() == -1) {

            texts = res.getStringArray(R.array.fast_array1);
            icons = getResources().obtainTypedArray(R.array.fast_drawable_array1);
            isSetMenstr = true;
        } else {
            isSetMenstr = false;
            texts = res.getStringArray(R.array.fast_array2);
            icons = getResources().obtainTypedArray(R.array.fast_drawable_array2);
        }

        // The container's layout is one view reused by every quick menu. A view can have only one
        // parent, so it is detached from the previous dialog before being set again.
        AddContainer view = addViewContainerLayout.getValue();
        LinearLayout llayout = view.getAddContainerLayout();

        if (llayout != null) {

            if (llayout.getParent() != null) {
                ((ViewGroup) llayout.getParent()).removeView(llayout);
            }

            bld.setView(llayout);
        }
        ListView listView = llayout.findViewById(R.id.listView);
        ListAdapter adapter = createListAdapterWithRadio(texts, icons,
                R.layout.list_item4, bld, isSetMenstr);
        listView.setAdapter(adapter);

        if (!tv.getText().toString().isEmpty()) {
            setBuilderTitle(bld, tv);
        }
        // The close button depends on allParameters having a menstruation parameter.
        setCloseButtons(bld, res, allParameters.getMenstruation());
        bld.setOnDismissListener(d -> icons.recycle());

        // The dialog field keeps the latest quick menu so that a row click can dismiss it.
        dialog = bld.create();

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Adds a close button only when a parameter is given. The dialog then cannot be cancelled, so
     * the button is the way out: it rolls the parameter back and returns to the first day of the
     * current month.
     */
    void setCloseButtons(Builder bld, Resources res, ButtonInterface parameter) {
        if (parameter == null) {
            return;
        }
        String closeTitle = res.getString(R.string.close);
        bld.setCancelable(false).setPositiveButton(closeTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                parameter.rollToOldState();
                baseSetGallery();
                setStartOffsetDefault();

                CalendarAdapter adapter = globals.getAdapter();

                Date current = adapter.getCurrentDate();
                current.setDate(1);
                adapter.setSelectedDate(current);
                adapter.setDefaultSelectedPos();


                refreshCalendar();
            }
        });

    }

    /**
     * Quick menu rows. A click greys the row, calls putMenu or deleteMenu with the row position,
     * refreshes and saves through updateCalendar, then dismisses the dialog. Position 0 acts on a
     * whole run of days, and other rows act on the current day only.
     */
    ListAdapter createListAdapterWithRadio(final String[] texts,
                                                  final TypedArray icons, final int listItem,
                                                  final Builder bld, final boolean isSetMenstr) {


        inter = allParameters.getMenstruation();

        ListAdapter adapter = new ArrayAdapter<String>(
                this.getApplicationContext(), listItem, texts) {

            final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            ViewHolder holder;

            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(listItem, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.title = convertView.findViewById(R.id.title);

                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.setBackgroundColor(Color.LTGRAY);
                            if (isSetMenstr) {
                                putMenu(position);
                            } else {
                                deleteMenu(position);
                            }
                            updateCalendar();



                            // Dismisses after 300 ms so the gray press highlight is visible. The
                            // dismiss runs on a background thread, on the dialog whose row was
                            // clicked.
                            final AlertDialog clicked = dialog;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (clicked != null) {
                                        clicked.dismiss();
                                    }

                                }
                            }).start();


                        }
                    });


                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(texts[position]);
                // The icon is taken from the typed array at the row's position, with -1 when none
                // is present.
                holder.icon.setImageResource(icons.getResourceId(position, -1));
                return convertView;
            }
        };

        return adapter;

    }


    /**
     * Collects the run of consecutive marked days around currentDateString: first the start day,
     * then later days while items holds a mark other than -1, then earlier days the same way. With
     * marks on days 10 to 12 and day 11 chosen, the list is 11, 12, 10.
     */
    void setDaysWithMenstruation(ArrayList<Calendar> array) {

        Calendar initMenstruationCalendar = Analysis
                .generateCalendarFromString(currentDateString);

        array.add(initMenstruationCalendar);

        int index = 1;
           /*Check From Top*/
        while (true) {

            // Each step clones the start day, so the offset is added from the start rather than
            // from the previous step.
            Calendar tempCal = (Calendar) initMenstruationCalendar.clone();
            tempCal.add(Calendar.DAY_OF_MONTH, index);

            String curDateKey = generateString(tempCal);

            boolean containsMenstr = items.containsKey(curDateKey)
                    && items.get(curDateKey).getMenstruation() != -1;

            if (containsMenstr) {
                array.add(tempCal);
            } else {
                break;
            }
            index = index + 1;
        }

        index = -1;

           /*Check from bottom*/
        while (true) {

            Calendar tempCal = (Calendar) initMenstruationCalendar.clone();
            tempCal.add(Calendar.DAY_OF_MONTH, index);

            String curDateKey = generateString(tempCal);

            StateForDay day = items.get(curDateKey);
            boolean containsMenstr = items.containsKey(curDateKey)
                    && day != null
                    && day.getMenstruation() != -1;

            if (containsMenstr) {
                array.add(tempCal);
            } else {
                break;
            }
            index = index - 1;
        }

    }

    /**
     * Row 0 clears the whole run in items and in both Globals maps and saves at once. Any other
     * row clears only the current day in memory, which updateCalendar then saves through saveDay.
     */
    void deleteMenu(int pos) {
        boolean isMenstruation = false;
        if (pos == 0) {
            ArrayList<Calendar> array = new ArrayList<>();
            setDaysWithMenstruation(array);

            for (Calendar cal : array) {

                String curDateKey = generateString(cal);


                // Any listed day of the run sets isMenstruation.
                isMenstruation |= fb.ifListContains(curDateKey);

                if (items.containsKey(curDateKey)) {
                    StateForDay day = items.get(curDateKey);

                    if (day != null) {
                        day.setMenstruation(-1);
                    }

                    Globals.getInstance().getWrapper().getGlobalMap()
                            .put(curDateKey, day);
                    //immediate copy
                    Globals.getInstance().getWrapper().getTempMap()
                            .put(curDateKey, day);
                }
            }
            Globals.getInstance().saveGlobalState(this);

        } else {
            if (day != null) {
                day.setMenstruation(-1);
                isMenstruation = fb.ifListContains(currentDateString);
            }
        }

        // FastButton visibility is then refreshed, and the button is reset when any cleared day
        // was in its list.
        if (fb != null) {

            fb.setButtonVisibility();
            if (isMenstruation) {
                fb.resetButton();
            }
        }
    }


    /**
     * Row 0 marks the chosen day and the days after it, for a run length read from the
     * LMENSTRUATION preference, default 4; start day 10 with length 4 marks days 10 to 13. Any
     * other row marks only the current day in memory, which updateCalendar saves later.
     */
    void putMenu(int pos) {
        if (pos == 0) {

            ArrayList<Calendar> array = new ArrayList<>();

            Calendar initMenstruationCalendar = Analysis
                    .generateCalendarFromString(currentDateString);

            array.add(initMenstruationCalendar);

            /*Add necessary values to array*/
            SharedPreferences pref = getSharedPreferences("setting preferences", 0);
            int size = pref.getInt("LMENSTRUATION", 4);

            // With a stored length of 1 or less, only the start day is marked.
            for (int i = 1; i < size; i++) {

                if (initMenstruationCalendar != null) {
                    Calendar tempCal = (Calendar) initMenstruationCalendar.clone();
                    tempCal.add(Calendar.DAY_OF_MONTH, i);
                    array.add(tempCal);
                }
            }

            for (Calendar cal : array) {

                String curDateKey = generateString(cal);
                StateForDay day;

                // Existing days lose their prognosis value and missing days are created in items;
                // every day of the run gets menstruation 3 and is written to both Globals maps.
                boolean isDayContains = items.containsKey(curDateKey);
                if (isDayContains) {
                    day = items.get(curDateKey);

                    if (day != null) {
                        day.setPrognosis(-1);
                    }

                } else {
                    day = new StateForDay();
                    items.put(curDateKey, day);
                }

                if (day != null) {
                    day.setMenstruation(3);


                    Globals.getInstance().getWrapper().getGlobalMap()
                            .put(curDateKey, day);
                    //immediate copy
                    Globals.getInstance().getWrapper().getTempMap()
                            .put(curDateKey, day);
                }

            }
            Globals.getInstance().saveGlobalState(this);
        } else {
            if (day != null) {
                day.setMenstruation(3);
                day.setPrognosis(-1);
            }
        }
    }

    public void updateCalendar() {

        // Order: the gallery is cleared, the selection reset and the calendar refreshed, with the
        // items reload queued on the handler; then the current day is saved and the home screen
        // widget updated.
        baseSetGallery();

        globals.getAdapter().setDefaultSelectedPos();
        refreshCalendar();
        saveDay();


        MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
    }

    /**
     * Each call gives the gallery a new empty ImageAdapter. allParameters is created once, with
     * the ImageAdapter of the first call, and later calls only clear it.
     */
    void baseSetGallery() {
        adapter1 = new ImageAdapter(activity, gallery);
        gallery.setAdapter(adapter1);
        if (allParameters == null) {
            allParameters = new AllParameters(this, adapter1);
        }
        allParameters.clearAllParameters();

    }

    /**
     * Uses the same key rule as createFastDialog. A day is loaded only when items already holds it
     * and its parameters pass the trim check; otherwise the gallery stays empty.
     */
    void setGallery(CalendarAdapter cAdapter, boolean isAnotherMonth,
                           int position, final int selectedDay) {

        baseSetGallery();

        boolean isPrevMonth = isAnotherMonth ? cAdapter
                .checkForPrevMonth(position, selectedDay) : false;

        String curDateKey = cAdapter.generateString(position,
                isAnotherMonth, isPrevMonth);

        if (items.containsKey(curDateKey)) {

            StateForDay day = items.get(curDateKey);

            /*UPDATE PARAMETERS WHEN CREATE FIRST TIME*/
            if (day != null && day.checkParametersForTrim(true)) {

                adapter1.initDay(day);
                allParameters.initDay(day);
            }
        }
    }


    void nextM() {
        // Moving forward slides the pages left, and prevM slides them right.
        view.setInAnimation(slideLeftIn);
        view.setOutAnimation(slideLeftOut);
        view.showNext();
    }


    void prevM() {
        view.setInAnimation(slideRightIn);
        view.setOutAnimation(slideRightOut);
        view.showPrevious();
    }

    public void refreshCalendar() {
        // Cells are redrawn at once, but the items reload runs only when the handler reaches
        // calendarUpdater, so items can still be old when this returns. The title is read from the
        // month field, which is the Calendar handed to the adapter.
        globals.getAdapter().refreshDays();
        globals.getAdapter().notifyDataSetChanged();
        handler.post(calendarUpdater); // generate items (image resource)

        // update title
        String s = getMonthAndYearString(month);
        title.setText(s);
    }

    /**
     * Rebuilds items and gives them to the adapter. It is posted to the handler, so it runs after
     * the message being handled now.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {

            fillItems();
            globals.getAdapter().setItems(items);
            globals.getAdapter().notifyDataSetChanged();

        }
    };



    private final OnDateSetListener mDateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // The picked date becomes the adapter's selected date, with years counted from 1900 as
            // Date expects. The grid is refreshed without a flip animation.
            globals.getAdapter().setDefaultSelectedPos();

            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            @SuppressWarnings("deprecation")
            Date date = new Date(mYear - 1900, mMonth, mDay);
            globals.getAdapter().setSelectedDate(date);

            refreshCalendar();


        }
    };


    /**
     * Order: the animation offset is updated, the gallery cleared and the adapter moved one month,
     * then the cells are redrawn and the flipper animates.
     */
    void nextMonthLeafThrough() {
        setStartOffsetDefault();
        baseSetGallery();

        globals.getAdapter().nextMonth(); // increment month
        refreshCalendar();
        nextM();
    }


    void prevMonthLeafThrough() {
        setStartOffsetDefault();
        baseSetGallery();

        globals.getAdapter().prevMonth(); // decrement month
        refreshCalendar();
        prevM();

    }

    /**
     * Returns to the first day of the current date's month and always animates as a move
     * backwards.
     */
    private final View.OnClickListener homeListener = new View.OnClickListener() {
        public void onClick(View v) {
            baseSetGallery();
            setStartOffsetDefault();

            CalendarAdapter adapter = globals.getAdapter();

            Date current = adapter.getCurrentDate();
            current.setDate(1);
            adapter.setSelectedDate(current);
            adapter.setDefaultSelectedPos();


            refreshCalendar();
            prevM();
        }
    };



    @Override
    public void onNewIntent(Intent intent) {
        // Expects a "date" extra made of three numbers joined by "-": year, month and day.
        // Calendar months are zero-based, so a middle part of 2 sets the third month.
        String date = intent.getStringExtra("date");
        String[] dateArray = date.split("-");
        month.set(Integer.parseInt(dateArray[0]),
                Integer.parseInt(dateArray[1]),
                Integer.parseInt(dateArray[2]));
    }

    /**
     * Loads the four slide animations for the flipper and gives them the initial 100 ms start
     * offset.
     */
    public void setFlipper() {
        view = findViewById(R.id.flipper);
        slideLeftIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_leftin);
        slideLeftOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_leftout);
        slideRightIn = AnimationUtils.loadAnimation(this,
                R.anim.slide_rightin);
        slideRightOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_rightout);

        setStartOffset(STARTOFFSET);
    }

    public void setStartOffset(long offset) {
        slideLeftIn.setStartOffset(offset);
        slideLeftOut.setStartOffset(offset);
        slideRightIn.setStartOffset(offset);
        slideRightOut.setStartOffset(offset);

    }


    /**
     * The first call only sets isChangeOffset. The second sets every start offset to 0 and clears
     * the flag, and later calls do nothing because isFirstFlip stays false.
     */
    public void setStartOffsetDefault() {

        if (isChangeOffset) {
            setStartOffset(0);
            isChangeOffset = false;
        }

        if (isFirstFlip) {
            isChangeOffset = true;
            isFirstFlip = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Movement of more than 250 px vertically is not a month swipe. For example, start x 400,
        // end x 250 and velocity -900: 150 > 120 and 900 > 200, so the next month shows; the same
        // motion the other way shows the previous month.
        if (Math.abs(e1.getY() - e2.getY()) > 250)
            return false;
        if (view == null) {
            Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT).show();
            return false;
        }
        // right to left swipe
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            nextMonthLeafThrough();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            prevMonthLeafThrough();
        }
        // Returns false in every case, so the grids keep their own handling of the events.
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Rebuild order: items emptied, notes copied into the prognosis days, then the two maps
     * combined. An exception leaves items partly filled and is only printed.
     */
    private void fillItems() {
        try {
            items.clear();

            GlobalsCollectionWrapper wrapper = globals.getWrapper();

            HashMap<String, StateForDay> globalCollection = wrapper
                    .getGlobalMap();


            HashMap<String, StateForDay> prognosisCollection = wrapper
                    .generatePrognosisMap();

            preparePrognosisMap(globalCollection, prognosisCollection);

            combineTwoMaps(globalCollection, prognosisCollection);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorded days go in first, then the prognosis map is laid over them. For a key in both
     * maps whose recorded day passes trim(false), the prognosis entry becomes a copy made by
     * StateForDay(globalDay, true), which takes the prognosis value only when the day is unmarked.
     * Because the prognosis map is added last, its entry wins for every shared key.
     */
    void combineTwoMaps(Map<String, StateForDay> globalCollection,
                               HashMap<String, StateForDay> prognosisCollection) {
        StateForDay globalDay;
        StateForDay prognDay;

        items.putAll(globalCollection);

        // iterate over a copy, the prognosis map is changed inside the loop
        Map<String, StateForDay> collection = new HashMap<>(prognosisCollection);

        for (String s : collection.keySet()) {

            if (globalCollection.containsKey(s)) {

                prognDay = prognosisCollection.get(s);

                globalDay = items.get(s);

                if (globalDay != null) {

                    int menstruation = globalDay.getMenstruation();

                    if (globalDay.checkParametersForTrim(false)) {

                        StateForDay day = new StateForDay(globalDay, true);

                        prognosisCollection.put(s, day);

                        if ((menstruation == -1) && (prognDay != null)) {
                            day.setPrognosis(prognDay.getPrognosis());
                        }
                    }
                }
            }
        }
        // add collections on the main copy
        items.putAll(prognosisCollection);
    }

    /**
     * Builds a key from the year, the zero-based month with a leading zero below 10, then the day
     * as it is. Year y, month index 2 and day 5 give y followed by "025".
     */
    public String generateString(Calendar cl) {

        int d = cl.get(Calendar.DAY_OF_MONTH);
        int m = cl.get(Calendar.MONTH);
        int y = cl.get(Calendar.YEAR);

        StringBuilder sb = new StringBuilder();

        sb.append(y);

        if (m < 10) {
            sb.append("0");
        }

        sb.append(m).append(d);

        return sb.toString();
    }

    /**
     * Copies the note and its set flag from each recorded day into the prognosis day with the same
     * key, so notes survive the overlay in combineTwoMaps.
     */
    void preparePrognosisMap(HashMap<String, StateForDay> globalCollection,
                                    HashMap<String, StateForDay> prognosisCollection) {
        StateForDay day;
        StateForDay prognDay;

        // iterate over a copy, the prognosis map is changed inside the loop
        Map<String, StateForDay> collection = new HashMap<>(prognosisCollection);

        for (Map.Entry<String, StateForDay> entry : collection
                .entrySet()) {
            if (globalCollection.containsKey(entry.getKey())) {
                day = globalCollection.get(entry.getKey());
                prognDay = entry.getValue();

                if (day != null) {

                    // combine info
                    prognDay.setNote(day.getNote());
                    prognDay.setNoteSet(day.isNoteSet());
                    prognosisCollection.put(entry.getKey(), prognDay);
                }
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // The GALLERY case builds and shows its dialog itself.
            case GALLERY:

                Builder bld = createDialogAndSetParametersDependsFromSDK();
                Resources res = getResources();

                createGalleryDescriptionDialog(bld, res, getTitleView(res));

                break;
            default:
                return null;
        }
        return null;
    }

    public Builder createDialogAndSetParametersDependsFromSDK() {

        // Every dialog of this screen uses DialogTheme.
        return new Builder(this, R.style.DialogTheme);

    }

    TextView getTitleView(Resources res) {


        TextView tv = new TextView(this);
        tv.setText("");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    /**
     * Lists the models of the selected day's parameters under the title from the "selected"
     * string, with a neutral close button.
     */
    void createGalleryDescriptionDialog(Builder bld, Resources res, TextView tv) {
        tv.setText(getString(R.string.selected));

        View selDay = getLayoutInflater().inflate(
                R.layout.selectedialog, null);

        bld.setView(selDay);

        ListView lv = selDay.findViewById(R.id.multiList);

        MultiAdapter multiAdapter = new MultiAdapter(this,
                getMultiModel(res));

        lv.setAdapter(multiAdapter);

        String closeTitle = res.getString(R.string.close);

        setBuilderTitle(bld, tv);

        bld.setNeutralButton(closeTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        bld.create().show();
    }

    void setBuilderTitle(Builder bld, TextView tv) {
        bld.setCustomTitle(tv);
    }

    /**
     * Each parameter that has models adds a divider and then its models; parameters without models
     * are left out.
     */
    private List<Model2> getMultiModel(Resources res) {
        List<Model2> list = new ArrayList<>();
        List<GalleryDialogInterface> extraList = allParameters
                .getListForGalleryDialog();


        for (GalleryDialogInterface parametr : extraList) {
            fillListByParameter(list, parametr);
        }
        return list;
    }

    void fillListByParameter(List<Model2> list,
                                    GalleryDialogInterface parameter) {

        if (parameter.getModels().size() > 0) {
            list.add(parameter.getTitleDivider());
            list.addAll(parameter.getModels());
        }
    }

    public void putToItems(String key, StateForDay savedDay) {
        // Adds only to items, not to Globals, so the entry is gone after the next fillItems unless
        // it is stored elsewhere.
        items.put(key, savedDay);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is made on each resume; the rest is posted to the main looper, so it runs
        // after onResume returns.
        resultReceiver = new MyResultReceiver(new Handler());
        resultReceiver.setReceiver(this);

        final Handler handler = new Handler(getMainLooper());

        handler.post(() -> {

            // When Globals asks for a refresh, the flag is cleared, the selection moves to the
            // first day of the selected month, and the calendar is refreshed.
            if (globals.isRefresh()) {
                globals.setRefresh(false);
                Date current = globals.getAdapter()
                        .getSelectedDate();
                current.setDate(1);
                globals.getAdapter().setSelectedDate(current);

                refreshCalendar();

                Calendar month = Calendar.getInstance();

                month.setTime(current);

                getMonthAndYearString(month);
            }

            headerUpdate();


            // The reader service gets the receiver; its result reaches onReceiveResult, which
            // reloads the items.
            Intent intent = new Intent(getApplicationContext(), MyReaderService.class);
            intent.putExtra("RECEIVER", resultReceiver);

            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MyCalendarWidgetActivity.widgetUpdate(getBaseContext());

        });


    }

    /**
     * Widens the top bar to the display width minus 10 px and gives the question layout to the
     * adapter field. It then resets to the first day of the current month like the home button,
     * but without a flip animation. Any failure is printed.
     */
    public void headerUpdate() {

        /*Up part*/
        try {
            LinearLayout topPart = findViewById(R.id.linearLayout1);
            if (topPart != null) {
                topPart.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() - 10;
            }


            LinearLayout questionLayout = findViewById(R.id.questionLayout);
            if (questionLayout != null) {
                adapter.setAdapterQuestionLayout(questionLayout);
                questionLayout.setVisibility(View.VISIBLE);
            }

            baseSetGallery();
            setStartOffsetDefault();

            CalendarAdapter adapter = globals.getAdapter();

            Date current = adapter.getCurrentDate();
            current.setDate(1);
            adapter.setSelectedDate(current);
            adapter.setDefaultSelectedPos();


            refreshCalendar();

            view.refreshDrawableState();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detaching the receiver means service results that arrive while paused run no callback
        // here.
        if (resultReceiver != null) {
            resultReceiver.setReceiver(null);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop ------------- 1 >>>> ");
    }

    /**
     * Rebuilds the adapter, gallery and grids after a child activity returns. It uses the month
     * picked by the long press, if there is one. The Drive consent request with a result other than OK marks
     * the backup as rejected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Repeats the onCreate setup: the month comes from the date left in Globals, then the
        // intent's date; then a new adapter, gallery and grid listeners are set up.
        month = Calendar.getInstance();


        Date selDateTemp = null;
        try {
            selDateTemp = globals.getSelectedDate1();
            if (selDateTemp != null) {

                month.set(Calendar.MONTH, selDateTemp.getMonth());
                globals.setSelectedDate1(null);
            }
        } catch (Exception e) {
            Log.v("exception is : " + e.getMessage());
        }

        setTitle();

        onNewIntent(getIntent());

        CalendarAdapter currentAdapter = new CalendarAdapter(this, month);
        if (selDateTemp != null) {
            currentAdapter.setSelectedDate(selDateTemp);
        }
        globals.setAdapter(currentAdapter);
        currentAdapter.setAdapter(this);

        baseSetGallery();

        setGridView(gridview);

        setGridView(gridview0);

        handler = new Handler();

        // Items are reloaded unless the intent carries refresh set to false; a missing extra
        // counts as true.
        if (getIntent().getBooleanExtra("refresh", true)) {
            handler.post(calendarUpdater);
        }

        // The month picker's default goes back to today.
        Calendar cal1 = Calendar.getInstance();

        mYear = cal1.get(Calendar.YEAR);
        mMonth = cal1.get(Calendar.MONTH);
        mDay = cal1.get(Calendar.DAY_OF_MONTH);
        if(resultCode != RESULT_OK && requestCode == GoogleClientHelper.AUTH_REQUEST_FLAG) {
            prefManager.getValue().setupBackupState(BackupState.REJECTED);
        }
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Each service result reloads items under the same refresh-extra rule as onActivityResult.
        if (getIntent().getBooleanExtra("refresh", true)) {
            handler.post(calendarUpdater);
        }
    }

    /**
     * Returns the adapter field set by setGridView.
     */
    public CalendarAdapter getAdapter() {
        return adapter;
    }

}
