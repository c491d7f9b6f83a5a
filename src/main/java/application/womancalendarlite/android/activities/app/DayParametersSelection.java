/*
 * Lets the user view and edit what is recorded for one calendar day, and step to other days.
 * onCreate reads the selected date, calendar adapter and storage wrapper from Globals and loads
 * the day into an AllParameters instance. Each tile opens a dialog through showDialog, and
 * onCreateDialog builds one bound to a single parameter whose save, delete or close button keeps,
 * clears or rolls back the edit. Every date change first stores the current day with
 * wrapper.setDay, then loads the new one with getDay and enables or blocks the tiles by whether
 * the date is in the future.
 */
package application.womancalendarlite.android.activities.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import application.WomanCalendarLite.R;
import application.womancalendarlite.add.AddContainer;
import application.womancalendarlite.android.activities.helper.UtilConst;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.CalendarAdapter;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.womancalendarlite.support.adapters.InteractiveArrayAdapter;
import application.WomanCalendarLite.support.adapters.MultiAdapter;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ParameterInterface;
import application.womancalendarlite.support.model.Model;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Sorter;
import application.WomanCalendarLite.support.parameters.AllParameters;
import application.WomanCalendarLite.support.parameters.Height;
import application.WomanCalendarLite.support.parameters.IndexOfMass;
import application.WomanCalendarLite.support.parameters.Mood;
import application.WomanCalendarLite.support.parameters.Note;
import application.WomanCalendarLite.support.parameters.Symptoms;
import application.WomanCalendarLite.support.parameters.Temperature;
import application.WomanCalendarLite.support.parameters.Weight;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.valrebex.live.service.repository.user.UserStateRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public class DayParametersSelection extends Activity {

    /**
     * Parameters of the day on screen. The same instance is passed to wrapper.getDay on every load
     * and to wrapper.setDay before every date change, keyed by selectedDateCalendar, and every
     * dialog edits objects taken from it.
     */
    private AllParameters allParameters;
    /**
     * Calendar grid adapter shared through Globals. This activity moves its selection
     * (setSelectedDate, rollDay) and tells it to recompute and redraw, so the calendar reflects
     * edits made here.
     */
    public CalendarAdapter adapter;
    /**
     * Image adapter of the gallery strip. AllParameters and wrapper.getDay both receive it
     * alongside the day's data.
     */
    public ImageAdapter adapter1;
    public Gallery gallery;
    /**
     * Selected day as a Date. It is kept in step with selectedDateCalendar, which is the key for
     * every setDay and getDay call.
     */
    Date selectedDate;
    public Calendar selectedDateCalendar;
    Button prevB, nextB, deleteP, backToCal, endP, note;
    Globals globals;
    GlobalsCollectionWrapper wrapper;
    // for linear layout
    ArrayList<LinearLayout> indicators = new ArrayList<>();
    LinearLayout temperatureLayout, symptomsLayout, flowLayout, weightLayout, moodLayout, sexLayout, pillLayout, mucusLayout, ovulationLayout;
    TextView title;
    /**
     * Radio-list parameter of the most recently built single-choice dialog.
     * createListAdapterWithRadio sets it, and its row click listeners read it at the moment of the
     * click.
     */
    ParameterInterface inter;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and getTitleView. Values 0
     * to 8 also match the order in which setIndicators adds tiles to indicators.
     */
    private final int TEMPERATURE = 0, SYMPTOMS = 1, MENSTRUATION = 2, WEIGHT = 3, MOOD = 4, SEX = 5, PILL = 6, MUCUS = 7, OVULATION = 8, NOTE = 9, GALLERY = 10;
    /**
     * Injected lazily through Koin, so getValue resolves the repository on first use, which
     * happens when an interstitial arrives and the subscription state is checked.
     */
    private final Lazy<UserStateRepository> userStateRepository = KoinJavaComponent.inject(UserStateRepository.class);
    /**
     * Container whose interstitial LiveData is observed for as long as this activity lives.
     */
    private final Lazy<AddContainer> addViewContainerLayout = KoinJavaComponent.inject(AddContainer.class);

    /**
     * The order of steps matters. The title, buttons, tile layouts and image views must exist
     * before setButtonsDependsFromDate touches them, and allParameters must be loaded before any
     * dialog can open.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyAppTheme2);
        // If the layout cannot be set, setup stops here and none of the later views or listeners
        // are created.
        try {
            setContentView(R.layout.day_parameters_selection);
        } catch (Exception NoSuchMethodError) {
            return;
        }
        setAdvertisment();
        // Globals is the shared singleton that carries the selected date, the calendar adapter and
        // the storage wrapper between this screen and the rest of the app.
        globals = Globals.getInstance();
        wrapper = globals.getWrapper();
        selectedDate = globals.getSelectedDate1();
        adapter = globals.getAdapter();
        // Without a calendar adapter the screen cannot move between days. It therefore resets the
        // selection to today and finishes back to the calendar before anything else is built.
        if (adapter == null) {
            setBackToCalendar(true);
            return;
        }
        adapter.setAdapter(this);
        selectedDateCalendar = Calendar.getInstance();
        // selectedDateCalendar is the storage key, so it must be set before setTitle formats it
        // and before getDay reads the day.
        selectedDateCalendar.setTime(selectedDate);
        setTitle();
        setHome();
        setButtons();
        setIndicators();
        setImagesForButtons();
        gallery = (Gallery) findViewById(R.id.gallery1);
        adapter1 = new ImageAdapter(this, gallery);
        gallery.setAdapter(adapter1);
        // Tells a tap from a scroll. ACTION_DOWN resets the move counter, each ACTION_MOVE
        // increments it, and past UtilConst.counterForGalleryScrolling moves the gesture counts as
        // a scroll. Only a tap opens the GALLERY summary on ACTION_UP and consumes that event.
        // Every other event returns false, so the Gallery still scrolls itself.
        gallery.setOnTouchListener(new View.OnTouchListener() {

            boolean isCreateDialog;
            int counter = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        counter = 0;
                        isCreateDialog = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isCreateDialog) {
                            showDialog(GALLERY);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pre-increment means that with a limit of 3, the fourth move event is the
                        // first one to cancel the tap.
                        if (++counter > UtilConst.counterForGalleryScrolling)
                            isCreateDialog = false;
                        break;
                }
                return false;
            }
        });
        allParameters = new AllParameters(this, adapter1);
        // getDay fills allParameters with what is stored for the selected date.
        wrapper.getDay(selectedDateCalendar, allParameters, adapter1);
        // Runs last because it needs the image views and tile layouts looked up above.
        setButtonsDependsFromDate();
        // observeForever is not tied to the lifecycle, so onDestroy has to remove this observer.
        // Otherwise it would keep a reference to this activity.
        addViewContainerLayout.getValue().getInterstitialAdLiveData().observeForever(observer);
    }

    /**
     * Unregisters the interstitial observer added in onCreate. When onCreate returned early the
     * observer was never added, and LiveData.removeObserver then has nothing to remove.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            addViewContainerLayout.getValue().getInterstitialAdLiveData().removeObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with each interstitial the LiveData emits, and at once on registration if it already
     * holds one. The ad is shown over this activity only when the value is non-null and the user
     * has no active subscription. A failure to show is printed and ignored.
     */
    Observer<InterstitialAd> observer = ad -> {
        if (!userStateRepository.getValue().isSubscriptionActive() && ad != null) {
            try {
                ad.show(DayParametersSelection.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void shutOffAd() {
    }

    void turnOnAd() {
    }

    void setAdvertisment() {
        try {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the selected date is not later than the current moment. A selectedDate at midnight
     * today compares earlier than now, so today counts as editable. Any time tomorrow compares
     * later and yields false.
     */
    boolean checkSelectedDate() {
        Date currentDate = new Date();
        return currentDate.compareTo(selectedDate) >= 0;
    }

    /**
     * Looks up the nine tile icon views so setButtonsDependsFromDate can swap their drawables.
     * This must run before that method.
     */
    void setImagesForButtons() {
        temperatureImage = (ImageView) findViewById(R.id.temperatureImage);
        sexImage = (ImageView) findViewById(R.id.sexImage);
        weightImage = (ImageView) findViewById(R.id.weightImage);
        moodImage = (ImageView) findViewById(R.id.moodImage);
        menstrImage = (ImageView) findViewById(R.id.menstrImage);
        pillImage = (ImageView) findViewById(R.id.pillImage);
        symptImage = (ImageView) findViewById(R.id.symptImage);
        ovulImage = (ImageView) findViewById(R.id.ovulImage);
        mucusImage = (ImageView) findViewById(R.id.mucusImage);
    }

    /**
     * Past and present days get the normal icons and enabled tiles, and future days get the
     * _blocked icons and disabled tiles. A disabled view does not get its OnTouchListener called,
     * so the tile listener cannot open a dialog for a future day. Any exception, such as a view
     * not yet looked up, is swallowed and ends the update at that point.
     */
    void setButtonsDependsFromDate() {
        try {
            if (checkSelectedDate()) {
                temperatureImage.setImageResource(R.drawable.bmt);
                sexImage.setImageResource(R.drawable.sex);
                weightImage.setImageResource(R.drawable.weight);
                moodImage.setImageResource(R.drawable.mood);
                menstrImage.setImageResource(R.drawable.menstruation);
                pillImage.setImageResource(R.drawable.pill);
                symptImage.setImageResource(R.drawable.symptoms);
                ovulImage.setImageResource(R.drawable.od);
                mucusImage.setImageResource(R.drawable.mucus);
                temperatureLayout.setEnabled(true);
                sexLayout.setEnabled(true);
                weightLayout.setEnabled(true);
                moodLayout.setEnabled(true);
                flowLayout.setEnabled(true);
                pillLayout.setEnabled(true);
                symptomsLayout.setEnabled(true);
                ovulationLayout.setEnabled(true);
                mucusLayout.setEnabled(true);

            } else {
                temperatureImage.setImageResource(R.drawable.bmt_blocked);
                sexImage.setImageResource(R.drawable.sex_blocked);
                weightImage.setImageResource(R.drawable.weight_blocked);
                moodImage.setImageResource(R.drawable.mood_blocked);
                menstrImage.setImageResource(R.drawable.menstruation_blocked);
                pillImage.setImageResource(R.drawable.pill_blocked);
                symptImage.setImageResource(R.drawable.symptoms_blocked);
                ovulImage.setImageResource(R.drawable.od_blocked);
                mucusImage.setImageResource(R.drawable.mucus_blocked);
                temperatureLayout.setEnabled(false);
                sexLayout.setEnabled(false);
                weightLayout.setEnabled(false);
                moodLayout.setEnabled(false);
                flowLayout.setEnabled(false);
                pillLayout.setEnabled(false);
                symptomsLayout.setEnabled(false);
                ovulationLayout.setEnabled(false);
                mucusLayout.setEnabled(false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Looks up the nine tile layouts, gives each the normal background and adds them to indicators
     * in dialog-id order. One shared touch listener then shows the pressed background on
     * ACTION_DOWN. On ACTION_UP it restores the background and opens the tile's dialog.
     */
    void setIndicators() {
        final Drawable pInd = getResources().getDrawable(R.drawable.indic_pressed);
        final Drawable ind = getResources().getDrawable(R.drawable.indic);
        temperatureLayout = (LinearLayout) findViewById(R.id.temperature); // 0
        temperatureLayout.setBackgroundDrawable(ind);
        indicators.add(temperatureLayout);
        symptomsLayout = (LinearLayout) findViewById(R.id.sympthomes); // 1
        symptomsLayout.setBackgroundDrawable(ind);
        indicators.add(symptomsLayout);
        flowLayout = (LinearLayout) findViewById(R.id.flow); // 2
        flowLayout.setBackgroundDrawable(ind);
        indicators.add(flowLayout);
        weightLayout = (LinearLayout) findViewById(R.id.weight); // 3
        weightLayout.setBackgroundDrawable(ind);
        indicators.add(weightLayout);
        moodLayout = (LinearLayout) findViewById(R.id.mood); // 4
        moodLayout.setBackgroundDrawable(ind);
        indicators.add(moodLayout);
        sexLayout = (LinearLayout) findViewById(R.id.sex); // 5
        sexLayout.setBackgroundDrawable(ind);
        indicators.add(sexLayout);
        // Index 6 in indicators, matching PILL.
        pillLayout = (LinearLayout) findViewById(R.id.pill);
        pillLayout.setBackgroundDrawable(ind);
        indicators.add(pillLayout);
        mucusLayout = (LinearLayout) findViewById(R.id.mucus); // 7
        mucusLayout.setBackgroundDrawable(ind);
        indicators.add(mucusLayout);
        ovulationLayout = (LinearLayout) findViewById(R.id.ovulation); // 8
        ovulationLayout.setBackgroundDrawable(ind);
        indicators.add(ovulationLayout);

        // Returns true for every event so the tile consumes the whole gesture. The ACTION_UP of
        // that gesture is delivered here even if the finger has moved off the tile.
        View.OnTouchListener indTouch = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundDrawable(pInd);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(ind);
                    callAppropriateAction(v.getId());
                }

                return true;
            }
        };

        for (LinearLayout l1 : indicators
                ) {
            l1.setOnTouchListener(indTouch);
        }
    }

    /**
     * Maps a tile's view id to its dialog id, and ids of other views fall through with no effect.
     * Exceptions from showDialog are ignored, so a dialog that fails to build leaves the screen as
     * it was.
     */
    void callAppropriateAction(int id) {
        switch (id) {
            case R.id.flow:
                try {
                    showDialog(MENSTRUATION);
                } catch (Exception e) {
                }
                break;
            case R.id.mood:
                try {
                    showDialog(MOOD);
                } catch (Exception e) {
                }
                break;
            case R.id.mucus:
                try {
                    showDialog(MUCUS);
                } catch (Exception e) {
                }
                break;
            case R.id.ovulation:
                try {
                    showDialog(OVULATION);
                } catch (Exception e) {
                }
                break;
            case R.id.pill:
                try {
                    showDialog(PILL);
                } catch (Exception e) {
                }
                break;
            case R.id.sex:
                try {
                    showDialog(SEX);
                } catch (Exception e) {
                }
                break;
            case R.id.sympthomes:
                try {
                    showDialog(SYMPTOMS);
                } catch (Exception e) {
                }
                break;
            case R.id.temperature:
                try {
                    showDialog(TEMPERATURE);
                } catch (Exception e) {
                }
                break;
            case R.id.weight:
                try {
                    showDialog(WEIGHT);
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * Asks for confirmation before wiping the day. The confirming action sits on the negative
     * button labelled yes, and the positive button only closes. On yes every parameter is cleared,
     * and saveData writes the empty day to storage and refreshes the calendar.
     */
    void deleteParameters() {
        String confirmDeletion = getResources().getString(R.string.confirmDeletion);
        String yes = getResources().getString(R.string.yes);
        String close = getResources().getString(R.string.close);
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(confirmDeletion);
        ab.setPositiveButton(close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        }).setNegativeButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String deleted = getResources().getString(R.string.deleted);
                allParameters.clearAllParameters();
                saveData();
                Toast toast = Toast.makeText(getApplicationContext(), deleted, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        ab.show();
    }

    /**
     * Commits the day on screen. It restores the shared selected date, stores allParameters under
     * selectedDateCalendar, makes the calendar adapter recompute and redraw, and persists the
     * global state. It runs after every save or delete in a dialog; an exception is printed and
     * skips the remaining steps.
     */
    void saveData() {
        try {
            globals.setSelectedDate1(selectedDate);
            wrapper.setDay(selectedDateCalendar, allParameters);
            globals.getAdapter().refreshDays();
            globals.getAdapter().notifyDataSetChanged();
            Globals.getInstance().saveGlobalState(this);
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Stores the day and finishes with RESULT_OK. With home set to true the shared selection
     * resets to today, which onCreate uses when it has no adapter; with false the day being viewed
     * stays selected. An exception before finish is printed, and the activity then does not
     * finish.
     */
    void setBackToCalendar(boolean home) {

        try {
            Intent in = new Intent();
            if (home) {
                globals.setSelectedDate1(new Date());
            } else {
                globals.setSelectedDate1(selectedDate);
            }
            globals.setRefresh(true);
            wrapper.setDay(selectedDateCalendar, allParameters);
            in.putExtra("refresh", false);
            Globals.getInstance().setAddState(false);
            setResult(RESULT_OK, in);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back behaves like the back-to-calendar button, so the day is stored before leaving.
     */
    public void onBackPressed() {
        setBackToCalendar(false);
    }//end method

    /**
     * One listener serves all five buttons and dispatches on the view id. Next and previous move
     * the date by one day, back-to-calendar leaves, delete asks to clear the day and note opens
     * the NOTE dialog.
     */
    void setButtons() {
        View.OnClickListener onClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.next_button:
                        setDateMethod(1);
                        break;
                    case R.id.prev_button:
                        setDateMethod(-1);
                        break;
                    case R.id.backToCalendar:
                        setBackToCalendar(false);
                        break;
                    case R.id.deleteParameters:
                        deleteParameters();
                        break;
                    case R.id.note:
                        showDialog(NOTE);
                        break;
                }
            }
        };
        prevB = (Button) findViewById(R.id.prev_button);
        nextB = (Button) findViewById(R.id.next_button);
        deleteP = (Button) findViewById(R.id.deleteParameters);
        backToCal = (Button) findViewById(R.id.backToCalendar);
        note = (Button) findViewById(R.id.note);
        prevB.setOnClickListener(onClick);
        nextB.setOnClickListener(onClick);
        deleteP.setOnClickListener(onClick);
        backToCal.setOnClickListener(onClick);
        note.setOnClickListener(onClick);
    }

    ImageView home;

    /**
     * The home icon shows its pressed image while touched. On release it goes to
     * adapter.getCurrentDate through setDateMethod(0).
     */
    void setHome() {
        home = (ImageView) findViewById(R.id.home);
        home.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    home.setImageResource(R.drawable.home_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    home.setImageResource(R.drawable.home);
                    setDateMethod(0);
                    globals.setRefresh(true);
                }
                return true;
            }
        });
    }

    /**
     * Changes the day on screen. The current day is stored first because setDay keys on
     * selectedDateCalendar, which is about to change; storing later would file the edits under the
     * new date. With i = 1 it rolls forward and with -1 back. Any other value, such as 0 from the
     * home icon, takes adapter.getCurrentDate and also moves and redraws the calendar selection.
     */
    void setDateMethod(int i) {
        wrapper.setDay(selectedDateCalendar, allParameters);
        switch (i) {
            default:
                selectedDate = adapter.getCurrentDate();
                adapter.setSelectedDate(selectedDate);
                adapter.refreshDays();
                adapter.notifyDataSetChanged();
                break;
            case -1:
                selectedDate = adapter.rollDay(selectedDateCalendar, false);
                break;
            case 1:
                selectedDate = adapter.rollDay(selectedDateCalendar, true);
                break;
        }
        // The calendar is re-synced from the returned Date, so the later getDay and any following
        // setDay use the new key.
        selectedDateCalendar.setTime(selectedDate);
        title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));
        globals.setRefresh(true);
        wrapper.getDay(selectedDateCalendar, allParameters, adapter1);
        setButtonsDependsFromDate();
    }

    /**
     * Shows the selected date as dd/MM/yyyy in a font loaded from assets, and makes the date
     * clickable to open the date picker.
     */
    void setTitle() {
        title = (TextView) findViewById(R.id.date);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/bell.ttf");
        title.setTypeface(typeface);
        title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));

        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });

        // Only tints the text while it is pressed and returns false, so the click listener still
        // receives the tap.
        title.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int anotherdayendcolor = getResources().getColor(R.color.another_day_end_color);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    title.setTextColor(anotherdayendcolor);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    title.setTextColor(Color.WHITE);
                }

                return false;
            }
        });

        // A tap on the date opens the date picker.
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callDatePickerDialog();
            }
        });
    }

    /**
     * Opens a picker preset to the selected day. java.util.Date.getYear counts from 1900, so 1900
     * is added back. getMonth is zero-based like the picker's month and passes unchanged. On API
     * 11 and later the picker is shown without its calendar view.
     */
    void callDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        c.setTime(selectedDateCalendar.getTime());
        Date d = c.getTime();
        DatePickerDialog dpd = new DatePickerDialog(this,
                R.style.MyAppTheme,
                mDateSetListener,
                d.getYear() + 1900,
                d.getMonth(),
                selectedDate.getDate());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DatePicker dp = dpd.getDatePicker();
            dp.setCalendarViewShown(false);
        }

        dpd.show();
    }

    /**
     * Mirrors setDateMethod. The old day is stored under the old key first. The picked year, month
     * and day then become a local-midnight Date, which updates the adapter selection, the calendar
     * key and the title, and the new day is loaded.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    wrapper.setDay(selectedDateCalendar, allParameters);
                    // The deprecated Date constructor takes the year minus 1900 and a zero-based
                    // month, the same offsets DatePicker reports.
                    selectedDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                    adapter.setSelectedDate(selectedDate);
                    selectedDateCalendar.setTime(selectedDate);
                    refreshCalendar();
                    globals.setRefresh(true);
                    wrapper.getDay(selectedDateCalendar, allParameters, adapter1);
                    setButtonsDependsFromDate();
                }
            };

    /**
     * Makes the calendar adapter recompute and redraw, and rewrites the title from
     * selectedDateCalendar.
     */
    public void refreshCalendar() {
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));
    }

    /**
     * On API 11 and later the builder gets the MyAppTheme2 theme through the two-argument
     * constructor, which older platforms lack, so they use the default builder.
     */
    AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, R.style.MyAppTheme2);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        return builder;
    }

    /**
     * Builds a fresh builder and title view, then hands them to the method for the requested id,
     * and each of those shows its own dialog. Returning null means the activity keeps no managed
     * dialog for the id. Each showDialog call therefore runs this method again and reflects the
     * current state of allParameters.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
        Resources resources = getResources();
        TextView title = getTitleView(id, resources);
        switch (id) {
            case GALLERY:
                createGalleryDescriptionDialog(builder, resources, title);
                break;
            case TEMPERATURE:
                createTemperatureDialog(builder, resources, title);
                break;
            case SYMPTOMS:
                createSymptomsDialog(builder, resources, title);
                break;
            case MENSTRUATION:
                createMenstruationDialog(builder, resources, title);
                break;
            case WEIGHT:
                createWeightDialog(builder, resources, title);
                break;
            case MOOD:
                createMoodDialog(builder, resources, title);
                break;
            case SEX:
                createSexDialog(builder, resources, title);
                break;
            case PILL:
                createPillsDialog(builder, resources, title);
                break;
            case MUCUS:
                createMucusDialog(builder, resources, title);
                break;
            case OVULATION:
                createOvulationDialog(builder, resources, title);
                break;
            case NOTE:
                createNoteDialog(builder, resources, title);
                break;
        }
        return null;
    }

    /**
     * Read-only summary opened by tapping the gallery. Every parameter that has entries for the
     * day is listed under its own divider, and the dialog has a single close button that does
     * nothing else.
     */
    void createGalleryDescriptionDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        String s = this.getString(R.string.selected);
        title.setText(s);

        Activity activity = this;

        LayoutInflater inflater = activity.getLayoutInflater();

        View view1 = inflater.inflate(application.WomanCalendarLite.R.layout.selectedialog, null);

        builder.setView(view1);

        ListView lv1 = (ListView) view1.findViewById(application.WomanCalendarLite.R.id.multiList);

        List<Model2> modelList2 = getMultiModel(resources, allParameters);

        MultiAdapter multiAdapter = new MultiAdapter(activity, modelList2);

        lv1.setAdapter(multiAdapter);

        String close = resources.getString(R.string.close);

        setBuilderTitle(builder, title);

        builder.setNeutralButton(close, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True only while a finger is down on the BMI seek bar. It gates onProgressChanged, so
     * progress set from code, such as setProgress(0) below, does not rewrite the BMI texts.
     */
    boolean key;
    ImageView temperatureImage, sexImage, weightImage, moodImage, menstrImage, pillImage, symptImage, ovulImage, mucusImage;

    /**
     * Two-page weight dialog. Page one (layout1) edits weight. Tapping bmi1 moves to page two
     * (layout2), which holds the height field and the BMI result, and tapping bmi2 goes back.
     * Weight and Height bind to the fields, unit radios and plus and minus buttons. Dragging the
     * seek bar previews a BMI and the weight that would produce it.
     */
    void createWeightDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        shutOffAd();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(application.WomanCalendarLite.R.layout.weight_layout,
                (ViewGroup) findViewById(application.WomanCalendarLite.R.id.tempL), true);
        final EditText weightField = (EditText) view.findViewById(application.WomanCalendarLite.R.id.weight_field);
        final EditText heightField = (EditText) view.findViewById(application.WomanCalendarLite.R.id.height_field);
        final TextView bmi3 = (TextView) view.findViewById(application.WomanCalendarLite.R.id.bmi3);
        RadioButton rbC = (RadioButton) view.findViewById(application.WomanCalendarLite.R.id.radio_celsius);
        RadioButton rbF = (RadioButton) view.findViewById(application.WomanCalendarLite.R.id.radio_fah);

        RadioButton rbCm = (RadioButton) view.findViewById(application.WomanCalendarLite.R.id.radio_cm);
        RadioButton rbIn = (RadioButton) view.findViewById(application.WomanCalendarLite.R.id.radio_in);

        ImageButton weightPlus = (ImageButton) view.findViewById(application.WomanCalendarLite.R.id.plus_temp);
        ImageButton weightMinus = (ImageButton) view.findViewById(application.WomanCalendarLite.R.id.minus_temp);

        ImageButton minus2 = (ImageButton) view.findViewById(application.WomanCalendarLite.R.id.minus2);
        ImageButton plus2 = (ImageButton) view.findViewById(application.WomanCalendarLite.R.id.plus2);

        final SeekBar sb = (SeekBar) view.findViewById(application.WomanCalendarLite.R.id.sb1);

        final String weightStr = getResources().getString(R.string.weight);
        final String heightStr = getResources().getString(R.string.height);

        final String message1 = getResources().getString(R.string.message1);
        final TextView bmi1 = (TextView) view.findViewById(application.WomanCalendarLite.R.id.bmi1);
        final TextView bmi2 = (TextView) view.findViewById(application.WomanCalendarLite.R.id.bmi2);
        final TextView description = (TextView) view.findViewById(application.WomanCalendarLite.R.id.description);

        final LinearLayout layout1 = (LinearLayout) view.findViewById(application.WomanCalendarLite.R.id.layout1);
        final LinearLayout layout2 = (LinearLayout) view.findViewById(application.WomanCalendarLite.R.id.layout2);

        final String question = getResources().getString(R.string.question);
        final String unknown = getResources().getString(R.string.unknownV);

        final IndexOfMass indexOfMass = allParameters.getIndexOfMass();
        final Weight weight = allParameters.getWeight();
        final Height height = allParameters.getHeight();
        weight.recoverOldState();
        height.recoverOldState();
        indexOfMass.setSeekBar(sb);

        // Measuring with UNSPECIFIED specs gives the view's natural width before it is shown, and
        // the seek bar thumb is sized from that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int width = view.getMeasuredWidth();

        final Drawable d = getResources().getDrawable(application.WomanCalendarLite.R.drawable.thumbimage);

        final Bitmap thumb = ((BitmapDrawable) d).getBitmap();

        // The thumb is scaled to one twenty-fifth of the measured width and 70 px tall, so a width
        // of 500 px gives a thumb of 20 by 70.
        sb.setThumb(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(thumb, width / 25, 70, true)));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (key) {
                    // Progress maps to BMI in half steps from 15: progress 0 gives 15.0, progress
                    // 13 gives 21.5 and progress 50 gives 40.0. The texts then show that value,
                    // the weight that getWeightFromIndex derives from it, and the description from
                    // getTempDescription for it.
                    double bmi = ((double) progress / 2) + 15;
                    bmi3.setText(getValueBMI(bmi));
                    bmi2.setText(weightStr + ": " + indexOfMass.getWeightFromIndex(bmi));
                    bmi2.setTextColor(getResources().getColor(R.color.blue1));
                    description.setText(indexOfMass.getDescription());
                    description.setTextColor(getResources().getColor(R.color.blue1));
                    description.setText(indexOfMass.getTempDescription(bmi));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Releasing bmi1 does nothing more while Globals.restriction() is true. Otherwise a valid
        // weight (see checkField) switches to the height page and shows the stored weight in its
        // unit. The BMI and an enabled seek bar appear only when checkHeight passes; if not, a
        // question mark, the unknown text and a disabled bar at 0 appear. An invalid weight shows
        // message1 instead.
        bmi1.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        bmi1.setBackgroundResource(application.WomanCalendarLite.R.drawable.bmid);

                        if (Globals.restriction())
                            return true;
                        if (checkField(weightField)) {
                            layout1.
                                    setVisibility(View.GONE);
                            layout2.setVisibility(
                                    View.VISIBLE);
                            title.setText(
                                    heightStr);
                            String

                                    weight2 = weight.getWeightInSelectedUnit();
                            bmi2.setText(weightStr + ": " +

                                    weight2);
                            if (checkHeight(heightField)) {
                                bmi3.setText(indexOfMass.getIndex());
                                description.setText(indexOfMass.getDescription());
                                sb.setEnabled(true);
                            } else {
                                bmi3.setText(question);
                                description.setText(unknown);
                                sb.setProgress(0);
                                sb.setEnabled(false);
                            }

                            heightField.setFocusable(true);
                            heightField.requestFocus();
                        } else {

                            Toast toast = Toast.makeText(getApplicationContext(), message1, Toast.LENGTH_SHORT);

                            toast.
                                    show();
                        }

                        break;
                    case MotionEvent.ACTION_DOWN:
                        bmi1.setBackgroundResource(application.WomanCalendarLite.R.drawable.bmid_pressed);
                        break;
                }
                return true;
            }

        });

        // Releasing bmi2 returns to the weight page, clears key and restores the normal text
        // colours that dragging had switched to blue.
        bmi2.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        key = false;
                        bmi2.setTextColor(getResources().getColor(R.color.number_color));
                        description.setTextColor(getResources().getColor(R.color.number_color));
                        bmi2.setBackgroundResource(application.WomanCalendarLite.R.drawable.bmid);

                        layout1.
                                setVisibility(View.VISIBLE);
                        layout2.setVisibility(
                                View.GONE);
                        title.
                                setText(weightStr);
                        break;

                    case
                            MotionEvent.ACTION_DOWN:
                        bmi2.setBackgroundResource(application.WomanCalendarLite.R.drawable.bmid_pressed);
                        break;
                }
                return true;
            }
        });

        // Returns false so the SeekBar still handles the drag after key has been set.
        sb.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    key = true;
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    key = false;
                return false;
            }
        });

        weight.setViews(weightField, rbC, rbF, weightPlus, weightMinus);
        height.setViews(heightField, rbCm, rbIn, plus2, minus2);

        builder.setCustomTitle(title);
        builder.setView(view);
        // Each button applies to weight and height together, so both are saved, rolled back or
        // cleared as one.
        setCloseButtons(builder, resources, new ButtonInterface() {
            @Override
            public void saveState() {
                weight.saveState();
                height.saveState();
                turnOnAd();
            }

            @Override
            public void rollToOldState() {
                weight.rollToOldState();
                height.rollToOldState();
                turnOnAd();
            }

            @Override
            public void clearParameter() {
                weight.clearParameter();
                height.clearParameter();
                turnOnAd();
            }
        });

        // On API 11 and later the plus and minus buttons get selector drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable d1 = getResources().getDrawable(R.drawable.bminus_selector);
            Drawable d2 = getResources().getDrawable(R.drawable.bplus_selector);
            weightPlus.setImageDrawable(d2);
            weightMinus.setImageDrawable(d1);
            plus2.setImageDrawable(d2);
            minus2.setImageDrawable(d1);
            weightPlus.setImageDrawable(d2);
            weightMinus.setImageDrawable(d1);
        }

        AlertDialog alert = builder.create();
        // The keyboard is requested only once the dialog is showing, because the field needs to be
        // attached to a window for showSoftInput to take effect.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                imm.showSoftInput(weightField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // A dialog is not shown for an activity that is finishing, and any exception thrown by
        // show is ignored.
        if (!isFinishing()) {
            try {
                alert.show();
            } catch (Exception BadTokenException) {
                // nothing
            }
        }

        // Every height edit reruns the page-two logic of a bmi1 tap and resets the text colours,
        // so the BMI, description and seek bar follow typing. While the weight is invalid, each
        // keystroke shows message1 instead.
        heightField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (checkField(weightField)) {
                    layout1.
                            setVisibility(View.GONE);
                    layout2.setVisibility(
                            View.VISIBLE);
                    title.setText(
                            heightStr);
                    String

                            weight2 = weight.getWeightInSelectedUnit();
                    bmi2.setText(weightStr + ": " +

                            weight2);
                    if (checkHeight(heightField)) {
                        bmi3.setText(indexOfMass.getIndex());
                        description.setText(indexOfMass.getDescription());
                        bmi2.setTextColor(getResources().getColor(R.color.number_color));
                        description.setTextColor(getResources().getColor(R.color.number_color));
                        sb.setEnabled(true);
                    } else {
                        bmi3.setText(question);
                        description.setText(unknown);
                        sb.setProgress(0);
                        sb.setEnabled(false);
                    }
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(), message1, Toast.LENGTH_SHORT);

                    toast.
                            show();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * True when the stored weight in kilograms and the stored height in centimetres are both at
     * least 1. Weight 60 with height 0 gives false, and weight 60 with height 165 gives true.
     */
    boolean checkHeight(EditText weight) {
        double value = allParameters.getWeight().getWeightInKilo();
        double value2 = allParameters.getHeight().getHeightInCM();
        return !((value < 1) || (value2 < 1));
    }

    /**
     * Formats a BMI with a comma as the decimal separator, so 21.5 becomes "21,5". Values below 15
     * or above 40 show as open bounds.
     */
    String getValueBMI(double bmi) {
        if (bmi < 15) {
            return " < 15";
        } else if (bmi > 40) {
            return " > 40 ";
        } else {
            return String.valueOf(bmi).replace(".", ",");
        }
    }

    /**
     * Accepts text of at least two characters that parses as a positive number once commas become
     * dots. "7,5" passes as 7.5, "5" fails on length, "0.0" fails as not positive and "ab" fails
     * to parse.
     */
    boolean checkField(EditText weight) {
        String value = weight.getText().toString().replaceAll(",", ".");
        if ((value == null) || (value.length() < 2)) return false;
        double value1 = 0;
        try {
            value1 = Double.parseDouble(value);
        } catch (Exception e) {
            return false;
        }

        if (value1 <= 0) return false;

        return true;
    }

    /**
     * The Note parameter binds to the text field and also serves as the ButtonInterface, so save,
     * delete and close act on it directly. The keyboard opens together with the dialog.
     */
    void createNoteDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        shutOffAd();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(application.WomanCalendarLite.R.layout.note_layout,
                (ViewGroup) findViewById(application.WomanCalendarLite.R.id.tempL), true);
        final EditText weightField = (EditText) view.findViewById(application.WomanCalendarLite.R.id.note_field);

        Note note = allParameters.getNote();
        note.setEditText(weightField);

        builder.setView(view);
        String param = resources.getString(R.string.note);
        title.setText(param);

        builder.setCustomTitle(title);
        setCloseButtons(builder, resources, note);

        AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                imm.showSoftInput(weightField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * The Temperature parameter binds to the value field, the two unit radios and the plus and
     * minus buttons, and it also handles the three dialog buttons itself.
     */
    void createTemperatureDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        shutOffAd();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.temperature_layout,
                (ViewGroup) findViewById(R.id.tempL), true);
        final EditText weightField = (EditText) view.findViewById(R.id.weight_field);
        RadioButton rbC = (RadioButton) view.findViewById(R.id.radio_celsius);
        RadioButton rbF = (RadioButton) view.findViewById(R.id.radio_fah);
        ImageButton plus = (ImageButton) view.findViewById(R.id.plus_temp);
        ImageButton minus = (ImageButton) view.findViewById(R.id.minus_temp);
        Temperature temperature = allParameters.getTemperature();
        temperature.setViews(weightField, rbC, rbF, plus, minus);

        builder.setCustomTitle(title);
        builder.setView(view);
        setCloseButtons(builder, resources, temperature);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable d1 = getResources().getDrawable(R.drawable.bminus_selector);
            Drawable d2 = getResources().getDrawable(R.drawable.bplus_selector);
            plus.setImageDrawable(d2);
            minus.setImageDrawable(d1);
        }

        AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                imm.showSoftInput(weightField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (!isFinishing())
            alert.show();
    }

    /**
     * Each row built by createSymptomsAdapter carries a rating bar that records into the Symptoms
     * parameter. Tapping a row only toasts its index.
     */
    void createSymptomsDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        setBuilderTitle(builder, title);
        setCloseButtons(builder, resources, allParameters.getSymptoms());

        builder.setAdapter(createSymptomsAdapter(application.WomanCalendarLite.R.layout.list_item2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getApplicationContext(), String.valueOf(item), Toast.LENGTH_SHORT).show();
            }
        });

        builder.create();
        if (!isFinishing())
            builder.show();
    }

    /**
     * Multi-select list built from the sorted mood names and icons, with the day's stored moods
     * pre-selected. The Mood parameter goes to InteractiveArrayAdapter and also backs the three
     * buttons.
     */
    void createMoodDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        Activity activity = this;

        LayoutInflater inflater = activity.getLayoutInflater();

        View view1 = inflater.inflate(application.WomanCalendarLite.R.layout.alertdialog_view, null);

        builder.setView(view1);

        ListView lv1 = (ListView) view1.findViewById(application.WomanCalendarLite.R.id.lv);

        Mood mood = allParameters.getMood();

        InteractiveArrayAdapter ia = new InteractiveArrayAdapter(activity, getMoodModel(resources), mood);

        lv1.setAdapter(ia);

        setBuilderTitle(builder, title);

        setCloseButtons(builder, resources, mood);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds a parameter's divider and entries only when it has entries, so the summary shows no
     * header for an empty parameter.
     */
    void fillListByParameter(List<Model2> list, GalleryDialogInterface galleryDialogInterface) {
        if (galleryDialogInterface.getModels().size() > 0) {
            list.add(galleryDialogInterface.getTitleDivider());
            list.addAll(galleryDialogInterface.getModels());
        }
    }

    // model2 list
    private List<Model2> getMultiModel(Resources resources, AllParameters allParameters) {

        // Blocks keep the order of getListForGalleryDialog, each led by its divider, and an empty
        // day gives an empty list.
        List<Model2> list1 = new ArrayList<>();
        List<GalleryDialogInterface> galleryDialogInterfaceList = allParameters.getListForGalleryDialog();

        for (GalleryDialogInterface galleryDialogInterface : galleryDialogInterfaceList
        ) {
            fillListByParameter(list1, galleryDialogInterface);
        }

        return list1;
    }

    // model list
    private List<Model> getMoodModel(Resources
                                             resources) {

        // Names and icons are paired up to the shorter array, so a length mismatch drops the
        // extras. Each index in the stored mood list then marks its row as selected, and those
        // indices are positions in this sorted list.
        List<Model> list = new ArrayList<Model>();

        Sorter sorter = Globals.getInstance().getMoodSorter();

        String[] mood = sorter.getSortedNames();

        Integer[] icons = sorter.getSortedImages();

        int count = mood.length < icons.length ? mood.length : icons.length;

        for (int i = 0; i < count; i++) {
            list.add(get(mood[i], icons[i]));
        }

        Log.v(Mood.LOG_MOOD, "--- first call --- ");
        for (Integer k : allParameters.getMood().getList()) {
            list.get(k).setSelected(true);
        }

        return list;
    }

    // model list
    private List<Model> getPillModel(Resources resources) {
        // Same scheme as getMoodModel, but names and icons come from resource arrays and the
        // selected indices from the Pill parameter.
        List<Model> list = new ArrayList<Model>();

        String[] pill = resources.getStringArray(R.array.pill_array);

        TypedArray icons = resources.obtainTypedArray(R.array.pill_drawable_array);

        int count = pill.length < icons.length() ? pill.length : icons.length();

        for (int i = 0; i < count; i++) {
            list.add(get(pill[i], icons.getResourceId(i, -1)));
        }
        // Recycled here because the models hold plain resource ids and the TypedArray is not read
        // again.
        icons.recycle();

        for (Integer k : allParameters.getPill().getList()) {
            list.get(k).setSelected(true);
        }

        return list;
    }

    private Model get(String s, int drawable) {

        return new Model(s, drawable);
    }

    /**
     * Mucus single-choice list; flag 1 selects the Mucus parameter in createListAdapterWithRadio.
     * The icon TypedArray is read as rows render, so it is recycled only when the dialog is
     * dismissed.
     */
    void createMucusDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        final String[] items = resources.getStringArray(R.array.mucus_array);
        TypedArray icons = getResources().obtainTypedArray(R.array.mucus_drawable_array);

        setBuilderTitle(builder, title);
        setCloseButtons(builder, resources, allParameters.getMucus());
        builder.setOnDismissListener(d -> icons.recycle());

        builder.setAdapter(createListAdapterWithRadio(items, icons, application.WomanCalendarLite.R.layout.list_item3, 1), null);

        builder.create();
        if (!isFinishing())
            builder.show();
    }

    /**
     * Ovulation single-choice list; flag 3 selects the Ovulation parameter, and the icons are
     * recycled on dismiss.
     */
    void createOvulationDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        final String[] items = resources.getStringArray(R.array.ovulation_array);
        TypedArray icons = getResources().obtainTypedArray(R.array.ovulation_drawable_array);
        setBuilderTitle(builder, title);
        setCloseButtons(builder, resources, allParameters.getOvulation());
        builder.setOnDismissListener(d -> icons.recycle());

        builder.setAdapter(createListAdapterWithRadio(items, icons, application.WomanCalendarLite.R.layout.list_item3, 3), null);

        builder.create();
        if (!isFinishing())
            builder.show();
    }

    /**
     * Only the first three names of menstruation_array are offered, since copyOfRange with 0 and 3
     * keeps indices 0, 1 and 2. Flag 0 selects Menstruation.
     */
    void createMenstruationDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        final String[] items = Arrays.copyOfRange(resources.getStringArray(R.array.menstruation_array), 0, 3);
        TypedArray icons = getResources().obtainTypedArray(R.array.menstruation_drawable_array);
        setBuilderTitle(builder, title);
        setCloseButtons(builder, resources, allParameters.getMenstruation());
        builder.setOnDismissListener(d -> icons.recycle());

        builder.setAdapter(createListAdapterWithRadio(items, icons, application.WomanCalendarLite.R.layout.list_item3, 0), null);

        builder.create();
        if (!isFinishing())
            builder.show();
    }

    /**
     * Sex single-choice list; flag 2 selects the Sex parameter, and the icons are recycled on
     * dismiss.
     */
    void createSexDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        final String[] items = resources.getStringArray(R.array.sex_array);
        TypedArray icons = getResources().obtainTypedArray(R.array.sex_drawable_array);

        setBuilderTitle(builder, title);
        setCloseButtons(builder, resources, allParameters.getSex());
        builder.setOnDismissListener(d -> icons.recycle());

        builder.setAdapter(createListAdapterWithRadio(items, icons, application.WomanCalendarLite.R.layout.list_item3, 2), null);

        builder.create();
        if (!isFinishing())
            builder.show();
    }

    /**
     * Pill multi-select list built like the mood dialog, with the Pill parameter backing both the
     * adapter and the buttons.
     */
    void createPillsDialog(AlertDialog.Builder builder, Resources resources, TextView title) {
        Activity activity = this;

        LayoutInflater inflater = activity.getLayoutInflater();

        View view1 = inflater.inflate(application.WomanCalendarLite.R.layout.alertdialog_view, null);

        builder.setView(view1);

        ListView lv1 = (ListView) view1.findViewById(application.WomanCalendarLite.R.id.lv);

        InteractiveArrayAdapter ia = new InteractiveArrayAdapter(activity, getPillModel(resources), allParameters.getPill());

        lv1.setAdapter(ia);

        setBuilderTitle(builder, title);

        setCloseButtons(builder, resources, allParameters.getPill());

        AlertDialog alert = builder.create();
        alert.show();
    }

    // support methods
    void setCloseButtons(AlertDialog.Builder builder, Resources resources, final ButtonInterface bi) {
        // A null parameter leaves the builder without buttons. Otherwise close rolls the parameter
        // back and stores nothing, delete clears it and save keeps it. Both delete and save then
        // run saveData to write the day and refresh the calendar.
        if (bi == null) {
            // no parameter, no buttons
        } else {
            String save = resources.getString(R.string.save);
            String close = resources.getString(R.string.close);
            String delete = resources.getString(R.string.delete);
            // Setting cancelable to false stops back and outside taps from dismissing the dialog,
            // so every exit goes through rollback, clear or save.
            builder.setCancelable(false).setPositiveButton(close, (dialogInterface, i) -> {
                bi.rollToOldState();
                turnOnAd();
            }).setNeutralButton(delete, (dialogInterface, i) -> {
                bi.clearParameter();
                saveData();
                turnOnAd();
            }).setNegativeButton(save, (dialogInterface, i) -> {
                bi.saveState();
                saveData();
                turnOnAd();
            });
        }
    }

    void setBuilderTitle(AlertDialog.Builder builder, TextView textView) {
        builder.setCustomTitle(textView);
    }

    /**
     * Rows show a name, an icon and a rating bar, taken from the sorted symptom names and icons. A
     * row's position is its index in the Symptoms parameter.
     */
    ListAdapter createSymptomsAdapter(final int listItem) {
        Sorter sorter = Globals.getInstance().getSymptomsSorter();
        final String[] items = sorter.getSortedNames();
        final Integer[] icons = sorter.getSortedImages();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (
                        getApplicationContext(), listItem, items)

        {

            class ViewHolder {
                TextView title;
                ImageView icon;
            }

            ViewHolder holder;

            // Rows are recycled through the ViewHolder tag. The rating bar is looked up on every
            // call and gets a new listener bound to the current position, so a recycled row
            // records against the symptom it now shows.
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(listItem, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(items[position]);
                holder.icon.setImageResource(icons[position]);

                RatingBar rb = (RatingBar) convertView
                        .findViewById(R.id.ratingbar);
                final Symptoms s = allParameters.getSymptoms();

                // The listener is set before setRating, so restoring the stored rating also calls
                // addInList with that same value for the position.
                rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        s.addInList(position, rating);
                    }
                });

                rb
                        .setRating((float) s.getElement(position));

                return convertView;
            }
        };
        return adapter;
    }

    /**
     * Builds a single-choice list for one radio parameter chosen by flag: 0 Menstruation, 1 Mucus,
     * 2 Sex, 3 Ovulation and any other value Menstruation. The stored check position is captured
     * once, so the matching row starts checked.
     */
    ListAdapter createListAdapterWithRadio(String[] items, TypedArray icons, final int listItem, int flag) {

        switch (flag) {
            case 0:
                inter = allParameters.getMenstruation();
                break;
            case 1:
                inter = allParameters.getMucus();
                break;
            case 2:
                inter = allParameters.getSex();
                break;

            case 3:
                inter = allParameters.getOvulation();
                break;
            default:
                inter = allParameters.getMenstruation();
                break;
        }

        // Clearing first drops radio buttons from earlier dialogs. The list then holds only this
        // dialog's buttons, in the order their rows are inflated.
        inter.clearList();
        final int chPos = inter.getCheckPosition();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), listItem, items) {

            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            RadioButton rb;

            class ViewHolder {
                TextView title;
                ImageView icon;
            }

            ViewHolder holder;

            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(listItem, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    rb = (RadioButton) convertView.findViewById(R.id.radioB);
                    if (rb != null) {
                        rb.setBackgroundResource(application.WomanCalendarLite.R.drawable.mybuttonbackground);
                    }
                    inter.addInList(rb);

                    // Only freshly inflated rows are registered and pre-checked, and a check
                    // position of -1 means nothing was chosen.
                    if ((chPos == position) && (chPos != -1)) {
                        rb.setChecked(true);
                    }

                    // The listener reads the inter field when clicked, so it acts on whichever
                    // parameter the latest radio dialog selected. The position is fixed when the
                    // row is inflated.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inter.setCheckPosition(position);
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(items[position]);
                holder.icon.setImageResource(icons.getResourceId(position, -1));

                return convertView;
            }
        };
        return adapter;
    }

    /**
     * Builds the dialog heading: the parameter's name with 10 px padding, centred, at 20 sp, with
     * text colour 0xFF888888. GALLERY and NOTE have no case here, so they get empty text, which
     * their dialogs set later.
     */
    TextView getTitleView(int flag, Resources resources) {
        String resource = "";
        switch (flag) {
            case TEMPERATURE:
                resource = resources.getString(R.string.bt);
                break;
            case SYMPTOMS:
                resource = resources.getString(R.string.sympt);
                break;
            case MENSTRUATION:
                resource = resources.getString(R.string.menstr);
                break;
            case WEIGHT:
                resource = resources.getString(R.string.weight);
                break;
            case MOOD:
                resource = resources.getString(R.string.mood);
                break;
            case SEX:
                resource = resources.getString(R.string.sex);
                break;
            case PILL:
                resource = resources.getString(R.string.pill);
                break;
            case MUCUS:
                resource = resources.getString(R.string.cerv_mucus);
                break;
            case OVULATION:
                resource = resources.getString(R.string.ovulation);
                break;

        }

        TextView title = new TextView(this);
        title.setText(resource);
        final int padding = 10;
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTextColor(0xFF888888);
        return title;
    }

    /**
     * Persists the global state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Globals.getInstance().saveGlobalState(this);
    }

    /**
     * Maps each name to the icon id at the same index, sorted by name through TreeMap. A repeated
     * name keeps the icon of its last occurrence, and an index with no icon maps to -1. The caller
     * keeps the TypedArray and is responsible for recycling it.
     */
    public static SortedMap<String, Integer> createMapFromResources(
            String[] strings, TypedArray icons_symptoms) {
        SortedMap<String, Integer> sMap = new TreeMap<String, Integer>();
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            sMap.put(strings[i], icons_symptoms.getResourceId(i, -1));
        }
        return sMap;
    }
}
