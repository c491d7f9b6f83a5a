/*
 * An Android activity for viewing and editing the tracked values of one selected day: temperature,
 * symptoms, flow, weight and height, mood, sex, pills, mucus, ovulation, a note, and a gallery
 * strip. onCreate reads the selected date and the shared calendar adapter from the Globals
 * singleton. It loads that day into an AllParameters holder with wrapper.getDay, then enables or
 * blocks the indicator tiles depending on whether the day lies in the future. A tile tap calls
 * showDialog with one of the id constants, and onCreateDialog hands off to a create*Dialog helper;
 * these wire Save, Close and Delete through setCloseButtons to a ButtonInterface. Moving to
 * another day (prev/next, home, date picker) first stores the current values with wrapper.setDay,
 * then moves selectedDateCalendar and reloads. Back and the back-to-calendar button store the day,
 * set a result and finish.
 */
package application.WomanCalendarLite.android.activities.ParametersSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.googledrive.help.PrefWorker;
import application.WomanCalendarLite.support.adapters.CalendarAdapter;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.adapters.InteractiveArrayAdapter;
import application.WomanCalendarLite.support.adapters.MultiAdapter;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ParameterInterface;
import application.WomanCalendarLite.support.model.Model;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Sorter;
import application.WomanCalendarLite.support.parameters.AllParameters;
import application.WomanCalendarLite.support.parameters.Height;
import application.WomanCalendarLite.support.parameters.IndexOfMass;
import application.WomanCalendarLite.support.parameters.Mood;
import application.WomanCalendarLite.support.parameters.Note;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.support.parameters.Symptoms;
import application.WomanCalendarLite.support.parameters.Temperature;
import application.WomanCalendarLite.support.parameters.Weight;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DayParametersSelection extends Activity {
	public Gallery gallery;
	/**
	 * True only while a finger is down on the BMI seek bar in the weight dialog; onProgressChanged
	 * updates the labels only then, so programmatic setProgress calls leave them untouched.
	 */
	boolean key;
	LinearLayout flowLayout;
	LinearLayout temperatureLayout;
	LinearLayout symptomsLayout;
	LinearLayout weightLayout;
	LinearLayout moodLayout;
	LinearLayout sexLayout;
	LinearLayout pillLayout;
	LinearLayout mucusLayout;
	LinearLayout ovulationLayout;
	Button prevB;
	Button nextB;
	ImageView home;
	Button deleteP;
	Button backToCal;
	Button note;
	public CalendarAdapter adapter;
	public ImageAdapter adapter1;
	TextView title;
	public Calendar selectedDateCalendar;
	Date selectedDate;
	Globals globals;
	GlobalsCollectionWrapper wrapper;
	ParameterInterface inter;
	AdView adView;
	AdView adViewTemp;
	LinearLayout adLayout;
	private AllParameters allParameters;
	ImageView temperatureImage;
	ImageView sexImage;
	ImageView weightImage;
	ImageView moodImage;
	ImageView menstrImage;
	ImageView pillImage;
	ImageView symptImage;
	ImageView ovulImage;
	ImageView mucusImage;
	/**
	 * Filled by setIndicators in the order temperature, symptoms, flow, weight, mood, sex, pill,
	 * mucus, ovulation; each entry gets the same touch listener.
	 */
	ArrayList<LinearLayout> indicators = new ArrayList<LinearLayout>();
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and getTitleView; the
	 * values must stay distinct.
	 */
	private final int TEMPERATURE = 0;
	private final int SYMPTOMS = 1;
	private final int MENSTRUATION = 2;
	private final int WEIGHT = 3;
	private final int MOOD = 4;
	private final int SEX = 5;
	private final int PILL = 6;
	private final int MUCUS = 7;
	private final int OVULATION = 8;
	private final int NOTE = 9;
	private final int GALLERY = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views pick it up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.MyAppTheme2);
		}
		// If inflating the layout throws, onCreate returns at this point and none of the views or
		// globals below are set up.
		try {
			PrefWorker.isExit = true;
			setContentView(R.layout.day_parameters_selection);
		} catch (Exception e) {
			return;
		}
		try {
			Globals.displayInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setAdvertisment();

		globals = Globals.getInstance();
		wrapper = globals.getWrapper();

		// selectedDate and the adapter come from the Globals singleton, which the calling calendar
		// screen is expected to fill before starting this activity.
		selectedDate = globals.getSelectedDate1();
		adapter = globals.getAdapter();
		// Without a calendar adapter the screen cannot roll days, so it leaves at once through
		// setBackToCalendar(true), which stores today's date as the selected date.
		if (adapter == null) {
			setBackToCalendar(true);
		} else {
			adapter.setAdapter(this);
			// selectedDateCalendar mirrors selectedDate and serves as the day key passed to
			// wrapper.getDay and wrapper.setDay throughout.
			selectedDateCalendar = Calendar.getInstance();
			selectedDateCalendar.setTime(selectedDate);

			// Order matters: setIndicators and setImagesForButtons assign the layout and image
			// fields that setButtonsDependsFromDate reads at the end of this block.
			setTitle();
			setHome();
			setButtons();
			setIndicators();
			setImagesForButtons();
			gallery = ((Gallery) findViewById(R.id.gallery1));
			adapter1 = new ImageAdapter(this, gallery);
			gallery.setAdapter(adapter1);
			// A tap without noticeable movement opens the gallery dialog
			gallery.setOnTouchListener(new OnTouchListener() {
				// Counts ACTION_MOVE events since the last ACTION_DOWN; a third move marks the
				// gesture as a scroll rather than a tap.
				int counter = 0;
				boolean isCreateDialog;
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					boolean consumed = true;
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							counter = 0;
							isCreateDialog = true;
							break;
						case MotionEvent.ACTION_UP:
							if (isCreateDialog) {
								showDialog(GALLERY);
								return consumed;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							++counter;
							// Example: DOWN, MOVE, MOVE, UP still opens the dialog (counter is 2),
							// while a third MOVE sets isCreateDialog to false and UP does nothing.
							if (counter > 2) {
								isCreateDialog = false;
							}
							break;
					}
					// Returning false lets the Gallery process the event itself so flinging still
					// works; only the tap-release path above consumes the event.
					return false;
				}
			});

			// AllParameters is created empty, then wrapper.getDay fills it with the stored values
			// for selectedDateCalendar, using adapter1 for the gallery.
			allParameters = new AllParameters(this, adapter1);
			wrapper.getDay(selectedDateCalendar, allParameters, adapter1);
			setButtonsDependsFromDate();
		}
	}

	void setAdvertisment() {
		try {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad);
			// Both fields point at the same banner from Globals; if fetching or adding it throws,
			// the stack trace is printed and the screen runs without an ad.
			adViewTemp = adView = Globals.getMyAdvertisement().getBanner1();
			adLayout.addView(adView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from dialog button handlers, so the 200 ms sleep blocks the UI thread before the
	 * banner is shown again.
	 */
	void turnOnAd() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (adViewTemp != null) {
			adViewTemp.setVisibility(View.VISIBLE);
		}
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the banner and then blocks the calling thread for 150 ms; the text-entry dialogs call
	 * this before building their views.
	 */
	void shutOffAd() {
		if (adViewTemp != null) {
			adViewTemp.setVisibility(View.INVISIBLE);
		}
		if (adView != null) {
			adView.setVisibility(View.INVISIBLE);
		}
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when selectedDate is at or before the current moment. A day stored at midnight
	 * therefore counts as today or past, while any later day gives false. If selectedDate carries
	 * a time of day later than now, even today counts as future.
	 */
	boolean checkSelectedDate() {
		Date curDate = new Date();
		int c = curDate.compareTo(selectedDate);
		return c >= 0;
	}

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
	 * For future days every tile gets its _blocked icon and is disabled. This matters because View
	 * only dispatches to an OnTouchListener while the view is enabled, so disabled tiles stop
	 * opening dialogs.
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

	void setIndicators() {
		// One pressed and one normal drawable are shared by all nine tiles.
		final Drawable dr_pressed = getResources().getDrawable(
				R.drawable.indic_pressed);
		final Drawable dr = getResources().getDrawable(R.drawable.indic);

		temperatureLayout = ((LinearLayout) findViewById(R.id.temperature));
		temperatureLayout.setBackgroundDrawable(dr);
		indicators.add(temperatureLayout);

		symptomsLayout = ((LinearLayout) findViewById(R.id.sympthomes));
		symptomsLayout.setBackgroundDrawable(dr);

		indicators.add(symptomsLayout);

		flowLayout = ((LinearLayout) findViewById(R.id.flow));
		flowLayout.setBackgroundDrawable(dr);
		indicators.add(flowLayout);

		weightLayout = ((LinearLayout) findViewById(R.id.weight));
		weightLayout.setBackgroundDrawable(dr);
		indicators.add(weightLayout);

		moodLayout = ((LinearLayout) findViewById(R.id.mood));
		moodLayout.setBackgroundDrawable(dr);
		indicators.add(moodLayout);

		sexLayout = ((LinearLayout) findViewById(R.id.sex));
		sexLayout.setBackgroundDrawable(dr);
		indicators.add(sexLayout);

		pillLayout = ((LinearLayout) findViewById(R.id.pill));
		pillLayout.setBackgroundDrawable(dr);
		indicators.add(pillLayout);

		mucusLayout = ((LinearLayout) findViewById(R.id.mucus));
		mucusLayout.setBackgroundDrawable(dr);
		indicators.add(mucusLayout);

		ovulationLayout = ((LinearLayout) findViewById(R.id.ovulation));
		ovulationLayout.setBackgroundDrawable(dr);
		indicators.add(ovulationLayout);

		OnTouchListener tl = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed background. UP restores it and opens the dialog for the
				// tile's id; the release position isn't checked, so lifting the finger outside the
				// tile still opens it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(dr_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(dr);
					callAppropriateAction(v.getId());

				}
				// Returning true consumes every event, so no click listener on the tiles would
				// ever run.
				return true;
			}
		};
		for (LinearLayout indicator : indicators) {
			indicator.setOnTouchListener(tl);
		}
	}

	/**
	 * Maps tile view ids to dialog ids; exceptions thrown by showDialog are swallowed so a failed
	 * dialog leaves the screen as it was. The note has its own button and isn't reached from here.
	 */
	void callAppropriateAction(int id) {
		switch (id) {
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
		case R.id.weight:
			try {
				showDialog(WEIGHT);
			} catch (Exception e) {
			}
			break;
		case R.id.mood:
			try {
				showDialog(MOOD);
			} catch (Exception e) {
			}
			break;
		case R.id.flow:
			try {
				showDialog(MENSTRUATION);
			} catch (Exception e) {
			}
			break;
		case R.id.temperature:
			try {
				showDialog(TEMPERATURE);
			} catch (Exception e) {
			}
			break;
		case R.id.sympthomes:
			try {
				showDialog(SYMPTOMS);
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
		}
	}

	void deleteParameters() {
		String confirmDeletion = getResources().getString(
				R.string.confirmDeletion);
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(confirmDeletion);
		// The button labelled with the close text is the positive one and does nothing beyond
		// dismissing; the one labelled yes is the negative button and performs the deletion.
		builder.setPositiveButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).setNegativeButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String deletedMessage = getResources()
						.getString(R.string.deleted);
				// Clears every parameter held in allParameters for the shown day, then reports it
				// with a toast.
				allParameters.clearAllParameters();
				Toast.makeText(getApplicationContext(), deletedMessage,
						Toast.LENGTH_SHORT).show();
			}
		});
		builder.show();
	}

	/**
	 * Fills the global day map with 720 generated days, keyed by generateString. Because the date
	 * is moved back before the first key is built, the range starts at yesterday and today is
	 * never written.
	 */
	void createTestMap() {
		HashMap<String, StateForDay> map = globals.getWrapper().getGlobalMap();
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < 720; i++) {
			cal.add(Calendar.DATE, -1);
			String dateKey = generateString(cal);
			StateForDay day = createDay();
			map.put(dateKey, day);
		}
	}

	/**
	 * Counts createDay calls to space out generated menstruation days.
	 */
	int i = 0;

	/**
	 * Builds a day with fixed sample values; pills and moods share the same list object holding 1
	 * and 2. Trace of i: it starts at 0, so the 29th call is the first to see 28, which sets
	 * menstruation and resets i to 0, and the following ++ leaves 1. After that every 28th call is
	 * marked.
	 */
	StateForDay createDay() {
		StateForDay day = new StateForDay();
		day.setSex(1);
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(1);
		list.add(2);
		day.setPills(list);
		day.setWeight(45);
		day.setSetWeight(true);
		day.setSetHeight(true);
		day.setHeight(170);
		day.setMoods(list);
		day.setTemperature(36.6d);
		day.setOvulation(1);
		day.setMucus(1);
		if (i == 28) {
			day.setMenstruation(1);
			i = 0;
		}
		i++;

		return day;
	}

	/**
	 * Reused by generateString, which clears it on each call, so only the returned String carries
	 * the result.
	 */
	StringBuilder sb = new StringBuilder();

	/**
	 * A null calendar means the current time. The key is year, then the zero-based Calendar.MONTH
	 * padded to two digits, then the day unpadded. Example: month index 2 with day 5 appends "02"
	 * and "5", giving the year followed by "025"; month index 11 with day 30 gives the year
	 * followed by "1130".
	 */
	String generateString(Calendar calendarDate) {
		if (calendarDate == null) {
			calendarDate = Calendar.getInstance();
		}
		int d = calendarDate.get(Calendar.DATE);
		int m = calendarDate.get(Calendar.MONTH);
		int y = calendarDate.get(Calendar.YEAR);
		sb.delete(0, sb.length());
		sb.append(y);
		if (m < 10) {
			sb.append("0");
		}
		sb.append(m);
		sb.append(d);
		return sb.toString();
	}

	/**
	 * With isDefaultDate the calendar screen gets today's date as its selection, otherwise the
	 * date shown here. The current values are stored with wrapper.setDay before RESULT_OK is set
	 * and the activity finishes. If any step throws, the trace is printed and the activity stays
	 * open.
	 */
	void setBackToCalendar(boolean isDefaultDate) {
		try {
			Intent resultIntent = new Intent();
			if (isDefaultDate) {
				globals.setSelectedDate1(new Date());
			} else {
				globals.setSelectedDate1(selectedDate);
			}
			globals.setRefresh(true);
			wrapper.setDay(selectedDateCalendar, allParameters);
			resultIntent.putExtra("refresh", false);

			Globals.getInstance().setAddState(false);
			setResult(RESULT_OK, resultIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setButtons() {
		// One listener serves all five bottom buttons, switching on the clicked view id.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.prev_button:
					setDateMethod(-1);
					break;
				case R.id.next_button:
					setDateMethod(1);
					break;
				case R.id.note:
					showDialog(NOTE);
					break;
				case R.id.deleteParameters:
					deleteParameters();
					break;
				case R.id.backToCalendar:
					setBackToCalendar(false);
					break;

				}
			}
		};

		prevB = (Button) findViewById(R.id.prev_button);
		nextB = (Button) findViewById(R.id.next_button);
		deleteP = (Button) findViewById(R.id.deleteParameters);
		backToCal = (Button) findViewById(R.id.backToCalendar);
		note = (Button) findViewById(R.id.note);
		prevB.setOnClickListener(listener);
		nextB.setOnClickListener(listener);
		deleteP.setOnClickListener(listener);
		backToCal.setOnClickListener(listener);
		note.setOnClickListener(listener);
	}

	/**
	 * Tapping home jumps to the adapter's current date through setDateMethod(0); the press image
	 * is swapped on DOWN and restored on UP.
	 */
	void setHome() {
		home = (ImageView) findViewById(R.id.home);
		home.setOnTouchListener(new OnTouchListener() {
			@Override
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
	 * Switches the shown day: -1 rolls back one day, 1 rolls forward, and any other value jumps to
	 * adapter.getCurrentDate and refreshes the calendar grid.
	 */
	void setDateMethod(int action) {
		// setDay receives selectedDateCalendar, so it must run while that still holds the day
		// being left; moving it below setTime would store the edits under the new day.
		wrapper.setDay(selectedDateCalendar, allParameters);
		switch (action) {
		case -1:
			selectedDate = adapter.rollDay(selectedDateCalendar, false);
			break;
		case 1:
			selectedDate = adapter.rollDay(selectedDateCalendar, true);
			break;
		default:
			selectedDate = adapter.getCurrentDate();
			adapter.setSelectedDate(selectedDate);
			adapter.refreshDays();
			adapter.notifyDataSetChanged();
			break;
		}
		// The calendar, title, loaded parameters and tile gating are all resynced from the new
		// selectedDate, in that order, because getDay and the gating both read
		// selectedDateCalendar and selectedDate.
		selectedDateCalendar.setTime(selectedDate);
		title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));
		globals.setRefresh(true);
		wrapper.getDay(selectedDateCalendar, allParameters, adapter1);
		setButtonsDependsFromDate();
	}

	void setTitle() {
		title = (TextView) findViewById(R.id.date);
		Typeface tfs = Typeface.createFromAsset(getAssets(),
				"fonts/bell.ttf");
		title.setTypeface(tfs);
		title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));
		// A view keeps only one click listener, so this empty one is replaced by the date-picker
		// listener set further down.
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
			}
		});
		// Colours the title while pressed and restores white on release; returning false lets the
		// click listener still fire.
		title.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int colorN = getResources().getColor(
						R.color.another_day_end_color);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					title.setTextColor(colorN);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					title.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callDatePickerDialog();
			}
		});
	}

	/**
	 * The deprecated Date getters need converting: getYear counts from 1900, so 1900 is added, and
	 * getMonth is zero-based like DatePicker. The day comes from selectedDate, which setDateMethod
	 * and the date listener keep equal to selectedDateCalendar.
	 */
	void callDatePickerDialog() {
		Date date = selectedDateCalendar.getTime();
		DatePickerDialog dpd = new DatePickerDialog(this, R.style.MyAppTheme,
				mDateSetListener, date.getYear() + 1900, date.getMonth(),
				selectedDate.getDate());
		// From API 11 the picker hides its calendar view and shows only the spinners.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			dpd.getDatePicker().setCalendarViewShown(false);
		}
		dpd.show();
	}

	/**
	 * Redraws the shared calendar grid and the title from selectedDateCalendar; the caller must
	 * have updated that calendar first.
	 */
	public void refreshCalendar() {
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(DateFormat.format("dd/MM/yyyy", selectedDateCalendar));
	}

	/**
	 * Mirrors the conversion in callDatePickerDialog: year - 1900 for the Date constructor, with
	 * monthOfYear already zero-based. The result is local midnight of the chosen day. The old day
	 * is stored before selectedDate changes, then the grid, title, loaded values and tile gating
	 * are refreshed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			wrapper.setDay(selectedDateCalendar, allParameters);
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
	 * The two-argument builder constructor exists only from API 11, so older devices get the
	 * default dialog theme.
	 */
	AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, R.style.MyAppTheme2);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		return builder;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
		Resources res = getResources();
		TextView tv = getTitleView(id, res);

		switch (id) {
		case TEMPERATURE:
			createTemperatureDialog(builder, res, tv);
			break;
		case SYMPTOMS:
			createSymptomsDialog(builder, res, tv);
			break;
		case MENSTRUATION:
			createMenstruationDialog(builder, res, tv);
			break;
		case WEIGHT:
			createWeightDialog(builder, res, tv);
			break;
		case MOOD:
			createMoodDialog(builder, res, tv);
			break;
		case SEX:
			createSexDialog(builder, res, tv);
			break;
		case PILL:
			createPillsDialog(builder, res, tv);
			break;
		case MUCUS:
			createMucusDialog(builder, res, tv);
			break;
		case OVULATION:
			createOvulationDialog(builder, res, tv);
			break;
		case NOTE:
			createNoteDialog(builder, res, tv);
			break;
		case GALLERY:
			createGalleryDescriptionDialog(builder, res, tv);
			break;
		}
		return null;
	}

	/**
	 * Lists the day's recorded values grouped by parameter, built by getMultiModel. With no
	 * setCloseButtons call the dialog stays cancelable and its only button just dismisses.
	 */
	void createGalleryDescriptionDialog(AlertDialog.Builder builder,
			Resources res, TextView tv) {
		String selectedTitle = getString(R.string.selected);
		tv.setText(selectedTitle);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.selectedialog, null);
		builder.setView(view);
		ListView lv = (ListView) view.findViewById(R.id.multiList);
		ArrayAdapter<Model2> adapter = new MultiAdapter(this,
				getMultiModel(res, allParameters));
		lv.setAdapter(adapter);

		String closeS = res.getString(R.string.close);
		setBuilderTitle(builder, tv);

		builder.setNeutralButton(closeS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog ad = builder.create();
		ad.show();

	}

	/**
	 * Two-panel dialog: l1 holds the weight entry, and l2 holds the height entry plus the BMI seek
	 * bar and readouts. Tapping tw1 moves to l2, tapping tw2 moves back. Weight and Height bind to
	 * the edit fields, unit radio buttons and plus/minus buttons through setViews. The seek bar
	 * previews what weight a chosen BMI would mean.
	 */
	void createWeightDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		// The ad is hidden here and shown again by each ButtonInterface method below, which the
		// dialog's buttons call.
		shutOffAd();
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.weight_layout,
				(ViewGroup) findViewById(R.id.tempL), true);
		final EditText editText = (EditText) layout
				.findViewById(R.id.weight_field);
		final EditText editText2 = (EditText) layout
				.findViewById(R.id.height_field);
		final TextView bmi3 = (TextView) layout.findViewById(R.id.bmi3);
		RadioButton rb1 = (RadioButton) layout
				.findViewById(R.id.radio_celsius);
		RadioButton rb2 = (RadioButton) layout.findViewById(R.id.radio_fah);
		RadioButton rb3 = (RadioButton) layout.findViewById(R.id.radio_cm);
		RadioButton rb4 = (RadioButton) layout.findViewById(R.id.radio_in);
		ImageButton plusB = (ImageButton) layout.findViewById(R.id.plus_temp);
		ImageButton minusB = (ImageButton) layout.findViewById(R.id.minus_temp);
		ImageButton minusB2 = (ImageButton) layout.findViewById(R.id.minus2);
		ImageButton plusB2 = (ImageButton) layout.findViewById(R.id.plus2);
		final SeekBar sb = (SeekBar) layout.findViewById(R.id.sb1);

		final String weightStr = getResources().getString(R.string.weight);
		final String heightStr = getResources().getString(R.string.height);
		final String message = getResources().getString(R.string.message1);
		final String weightLabel = getResources().getString(R.string.weight);
		final TextView tw1 = (TextView) layout.findViewById(R.id.bmi1);
		final TextView tw2 = (TextView) layout.findViewById(R.id.bmi2);
		final TextView tw3 = (TextView) layout.findViewById(R.id.bmi3);
		final TextView tw4 = (TextView) layout.findViewById(R.id.description);
		final LinearLayout l1 = (LinearLayout) layout
				.findViewById(R.id.layout1);
		final LinearLayout l2 = (LinearLayout) layout
				.findViewById(R.id.layout2);
		final String questionS = getResources().getString(R.string.question);
		final String unknownS = getResources().getString(R.string.unknownV);

		final IndexOfMass indexOfMass = allParameters.getIndexOfMass();
		final Weight weight = allParameters.getWeight();
		final Height height = allParameters.getHeight();
		// Both parameters are restored to their old saved state before their views are bound, so
		// the fields open with the last saved values.
		weight.recoverOldState();
		height.recoverOldState();
		indexOfMass.setSeekBar(sb);

		// Measuring with a zero-size UNSPECIFIED spec gives the layout's natural width, which
		// sizes the thumb. Example: a 500 px wide layout gets a 20 x 70 px thumb. The cast
		// requires thumbimage to be a bitmap drawable.
		layout.measure(MeasureSpec.makeMeasureSpec(0, 0),
				MeasureSpec.makeMeasureSpec(0, 0));
		int width = layout.getMeasuredWidth();
		Drawable dr = getResources().getDrawable(R.drawable.thumbimage);
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		Drawable thumb = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(bitmap, width / 25, 70, true));
		sb.setThumb(thumb);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (key) {
					// Each progress step is half a BMI point starting at 15. Example: progress 0
					// gives 15.0, progress 15 gives 22.5, and progress 50 gives 40.0.
					double v = progress / 2.0 + 15.0;
					bmi3.setText(getValueBMI(v));
					tw2.setText(weightLabel + ": "
							+ indexOfMass.getWeightFromIndex(v));
					tw2.setTextColor(getResources().getColor(R.color.blue1));
					tw4.setText(indexOfMass.getDescription());
					tw4.setTextColor(getResources().getColor(R.color.blue1));
					// This tentative description for the dragged value replaces the getDescription
					// text set two lines above.
					tw4.setText(indexOfMass.getTempDescription(v));
				}
			}
		});

		tw1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tw1.setBackgroundResource(R.drawable.bmid_pressed);
					break;
				case MotionEvent.ACTION_UP:
					tw1.setBackgroundResource(R.drawable.bmid);
					// When Globals.restriction() returns true, releasing tw1 only restores its
					// background.
					if (!Globals.restriction()) {
						// The weight field must pass checkField before the height panel opens;
						// otherwise a toast with message1 is shown and the dialog stays on the
						// weight panel.
						boolean b = checkField(editText);
						if (b) {
							l1.setVisibility(View.GONE);
							l2.setVisibility(View.VISIBLE);
							tv.setText(heightStr);

							String w = weight.getWeightInSelectedUnit();
							tw2.setText(weightLabel + ": " + w);

							// The BMI is shown only when both stored weight and height are at
							// least 1. Otherwise the readouts show the question and unknown texts
							// and the seek bar is reset to 0 and disabled.
							boolean indexBool = checkHeight(editText2);

							if (indexBool) {
								tw3.setText(indexOfMass.getIndex());
								tw4.setText(indexOfMass.getDescription());
								sb.setEnabled(true);
							} else {
								tw3.setText(questionS);
								tw4.setText(unknownS);
								sb.setProgress(0);
								sb.setEnabled(false);
							}
							editText2.setFocusable(true);
							editText2.requestFocus();

						} else {
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				return true;
			}
		});

		tw2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tw2.setBackgroundResource(R.drawable.bmid_pressed);
					break;
				case MotionEvent.ACTION_UP:
					// Returning to the weight panel clears key and resets the colours that a
					// seek-bar drag turned blue.
					key = false;
					tw2.setTextColor(getResources().getColor(
							R.color.number_color));
					tw4.setTextColor(getResources().getColor(
							R.color.number_color));
					tw2.setBackgroundResource(R.drawable.bmid);
					l1.setVisibility(View.VISIBLE);
					l2.setVisibility(View.GONE);
					tv.setText(weightStr);
					break;
				}
				return true;
			}
		});

		// Sets key for the duration of a drag; returning false leaves the SeekBar's own dragging
		// intact.
		sb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					key = true;
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					key = false;
				}
				return false;
			}
		});

		weight.setViews(editText, rb1, rb2, plusB, minusB);
		height.setViews(editText2, rb3, rb4, plusB2, minusB2);

		builder.setCustomTitle(tv);
		builder.setView(layout);

		// Groups weight and height so that Save, Close and Delete act on both at once.
		ButtonInterface hwInterface = new ButtonInterface() {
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
		};
		setCloseButtons(builder, res, hwInterface);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 the plus and minus buttons of both rows get selector drawables; the same
			// Drawable instances are shared between rows.
			Drawable minus = getResources().getDrawable(
					R.drawable.bminus_selector);
			Drawable plus = getResources().getDrawable(R.drawable.bplus_selector);
			plusB.setImageDrawable(plus);
			minusB.setImageDrawable(minus);
			plusB2.setImageDrawable(plus);
			minusB2.setImageDrawable(minus);
			plusB.setImageDrawable(plus);
			minusB.setImageDrawable(minus);
		}
		final AlertDialog dialog = builder.create();
		// The keyboard is requested only once the dialog is on screen; flag 1 is
		// InputMethodManager.SHOW_IMPLICIT.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				imm.showSoftInput(editText, 1);
			}
		});
		// A dialog shown while the activity is finishing can fail to attach to a window, so it is
		// skipped then, and any exception from show is swallowed.
		if (!isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}

		// Every edit of the height field reruns the same check as tapping tw1: the weight field is
		// validated, the BMI panel is refreshed, and the BMI readouts are recomputed from the
		// stored values.
		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
            }
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
					int count) {
            }
			@Override
			public void afterTextChanged(Editable editable) {
				boolean b = checkField(editText);
				if (b) {
					l1.setVisibility(View.GONE);
					l2.setVisibility(View.VISIBLE);
					tv.setText(heightStr);
					String w = weight.getWeightInSelectedUnit();
					tw2.setText(weightLabel + ": " + w);
					boolean indexBool = checkHeight(editText2);
					if (indexBool) {
						tw3.setText(indexOfMass.getIndex());
						tw4.setText(indexOfMass.getDescription());
						tw2.setTextColor(getResources()
								.getColor(R.color.number_color));
						tw4.setTextColor(getResources().getColor(
								R.color.number_color));

						sb.setEnabled(true);
					} else {
						tw3.setText(questionS);
						tw4.setText(unknownS);
						sb.setProgress(0);
						sb.setEnabled(false);
					}
				} else {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Decides whether a BMI can be computed by reading the stored weight in kilograms and height
	 * in centimetres from allParameters. It returns false when either is below 1, so an unset 0
	 * reads as unknown.
	 */
	boolean checkHeight(EditText editText) {
		double w = allParameters.getWeight().getWeightInKilo();
		double h = allParameters.getHeight().getHeightInCM();
		if (w < 1.0 || h < 1.0) {
			return false;
		}
		return true;
	}

	/**
	 * Values outside 15..40 become fixed labels; inside the range the number uses a decimal comma,
	 * so 22.5 returns "22,5".
	 */
	String getValueBMI(double value) {
		if (value < 15.0) {
			return " < 15";
		} else if (value > 40.0) {
			return " > 40 ";
		} else {
			String s = String.valueOf(value).replace(".", ",");
			return s;
		}
	}

	/**
	 * Commas become dots before parsing, so "62,5" is read as 62.5. Text shorter than two
	 * characters such as "7" is rejected, as are values at or below zero and anything
	 * Double.parseDouble cannot read.
	 */
	boolean checkField(EditText et) {
		String text = et.getText().toString().replaceAll(",", ".");
		if (text == null || text.length() < 2) {
			return false;
		}
		try {
			double v = Double.parseDouble(text);
			if (v <= 0.0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The Note parameter is both bound to the text field and passed as the ButtonInterface, so
	 * Save, Close and Delete act on it directly.
	 */
	void createNoteDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		shutOffAd();
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.note_layout,
				(ViewGroup) findViewById(R.id.tempL), true);
		EditText editText = (EditText) layout.findViewById(R.id.note_field);
		Note note = allParameters.getNote();
		note.setEditText(editText);
		builder.setView(layout);
		String noteTitle = res.getString(R.string.note);
		tv.setText(noteTitle);
		builder.setCustomTitle(tv);
		setCloseButtons(builder, res, note);
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				imm.showSoftInput(editText, 1);
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Temperature binds the value field, the Celsius/Fahrenheit radio buttons and the plus/minus
	 * buttons, and handles Save, Close and Delete itself.
	 */
	void createTemperatureDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		shutOffAd();
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.temperature_layout,
				(ViewGroup) findViewById(R.id.tempL), true);
		EditText editText = (EditText) layout.findViewById(R.id.weight_field);
		RadioButton rbCel = (RadioButton) layout
				.findViewById(R.id.radio_celsius);
		RadioButton rbFar = (RadioButton) layout.findViewById(R.id.radio_fah);
		ImageButton plusB = (ImageButton) layout.findViewById(R.id.plus_temp);
		ImageButton minusB = (ImageButton) layout.findViewById(R.id.minus_temp);
		Temperature temperature = allParameters.getTemperature();
		temperature.setViews(editText, rbCel, rbFar, plusB, minusB);

		builder.setCustomTitle(tv);
		builder.setView(layout);
		setCloseButtons(builder, res, temperature);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Drawable minus = getResources().getDrawable(
					R.drawable.bminus_selector);
			Drawable plus = getResources().getDrawable(R.drawable.bplus_selector);
			plusB.setImageDrawable(plus);
			minusB.setImageDrawable(minus);
		}

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				imm.showSoftInput(editText, 1);
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Shows the sorted symptom rows with rating bars from createSymptomsAdapter; ratings are
	 * written into Symptoms as they change. The item listener only toasts the tapped row index.
	 */
	void createSymptomsDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getSymptoms());

		ListAdapter lAdapter = createSymptomsAdapter(R.layout.list_item2);

		builder.setAdapter(lAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), String.valueOf(which),
						Toast.LENGTH_SHORT).show();
			}
		});

		builder.create();

		if (!isFinishing()) {
			builder.show();
		}

	}

	/**
	 * InteractiveArrayAdapter receives the Mood parameter along with the row models so that row
	 * selections reach it; saving or rolling back goes through setCloseButtons.
	 */
	void createMoodDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.alertdialog_view, null);
		builder.setView(view);
		Mood mood = allParameters.getMood();
		ArrayAdapter<Model> adapter = new InteractiveArrayAdapter(this,
				getMoodModel(res), mood);
		ListView lw = (ListView) view.findViewById(R.id.lv);
		lw.setAdapter(adapter);
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, mood);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Appends a divider model and then the parameter's models, but only if it has at least one
	 * model, so parameters without recorded values leave no header.
	 */
	void fillListByParameter(List<Model2> list,
			GalleryDialogInterface galleryInterface) {
		List<Model2> innerList = galleryInterface.getModels();
		if (innerList.size() > 0) {
			list.add(galleryInterface.getTitleDivider());
			list.addAll(galleryInterface.getModels());
		}
	}

	/**
	 * The order of sections follows the order of getListForGalleryDialog.
	 */
	private List<Model2> getMultiModel(Resources r,
			AllParameters allParameters) {
		List<Model2> list = new ArrayList<Model2>();
		List<GalleryDialogInterface> listOfInterfaces = allParameters
				.getListForGalleryDialog();
		for (GalleryDialogInterface f : listOfInterfaces) {
			fillListByParameter(list, f);
		}
		return list;
	}

	/**
	 * Pairs sorted names with sorted icons up to the shorter of the two arrays. The stored mood
	 * list holds indices into this list, so every stored index must be below that length or
	 * list.get throws.
	 */
	private List<Model> getMoodModel(Resources r) {
		List<Model> list = new ArrayList<Model>();
		Sorter sorter = Globals.getInstance().getMoodSorter();

		String[] mood_array = sorter.getSortedNames();
		Integer[] icons = sorter.getSortedImages();
		int minLength;
		if (mood_array.length < icons.length) {
			minLength = mood_array.length;
		} else {
			minLength = icons.length;
		}
		for (int i = 0; i < minLength; i++) {
			String s = mood_array[i];
			int resource = icons[i];
			list.add(get(s, resource));
		}

		ArrayList<Integer> list1 = allParameters.getMood().getList();
		for (Integer el : list1) {
			list.get(el).setSelected(true);
		}
		return list;
	}

	/**
	 * Same pairing as getMoodModel, but from resource arrays in resource order. A missing icon id
	 * reads as -1, and the TypedArray is recycled once the ids are read. Stored pill indices must
	 * be below the pair count.
	 */
	private List<Model> getPillModel(Resources r) {
		List<Model> list = new ArrayList<Model>();
		String[] pill_array = r.getStringArray(R.array.pill_array);
		TypedArray icons = r.obtainTypedArray(R.array.pill_drawable_array);
		int minLength;
		if (pill_array.length < icons.length()) {
			minLength = pill_array.length;
		} else {
			minLength = icons.length();
		}

		for (int i = 0; i < minLength; i++) {
			String s = pill_array[i];
			int resource = icons.getResourceId(i, -1);
			list.add(get(s, resource));
		}
		icons.recycle();

		ArrayList<Integer> list1 = allParameters.getPill().getList();
		for (Integer el : list1) {
			list.get(el).setSelected(true);
		}
		return list;
	}

	private Model get(String s, int resource) {
		return new Model(s, resource);
	}

	/**
	 * Single-choice list for mucus (number 1 in createListAdapterWithRadio).
	 */
	void createMucusDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		String[] mood_array = res.getStringArray(R.array.mucus_array);
		TypedArray icons_mood = getResources().obtainTypedArray(
				R.array.mucus_drawable_array);

		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getMucus());
		// The TypedArray stays open because the adapter reads icon ids lazily in getView; it is
		// recycled only when the dialog is dismissed.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_mood.recycle();
			}
		});

		ListAdapter lAdapter = createListAdapterWithRadio(mood_array,
				icons_mood, R.layout.list_item3, 1);

		// No item listener is set because each row's own click listener records the choice in the
		// parameter.
		builder.setAdapter(lAdapter, null);

		builder.create();
		if (!isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Single-choice list for ovulation (number 3), with the icon array kept open until dismissal
	 * as in createMucusDialog.
	 */
	void createOvulationDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		String[] mood_array = res.getStringArray(R.array.ovulation_array);
		TypedArray icons_mood = getResources().obtainTypedArray(
				R.array.ovulation_drawable_array);

		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getOvulation());
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_mood.recycle();
			}
		});

		ListAdapter lAdapter = createListAdapterWithRadio(mood_array,
				icons_mood, R.layout.list_item3, 3);

		builder.setAdapter(lAdapter, null);

		builder.create();
		if (!isFinishing()) {
			builder.show();
		}
	}
	void createMenstruationDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		String[] mood_array = res.getStringArray(R.array.menstruation_array);
		// Only the first three names are kept, so the list shows three rows; copyOfRange pads with
		// null if the resource array were shorter.
		mood_array=Arrays.copyOfRange(mood_array, 0, 3);
		TypedArray icons_mood = getResources().obtainTypedArray(
				R.array.menstruation_drawable_array);
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getMenstruation());
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_mood.recycle();
			}
		});
		ListAdapter lAdapter = createListAdapterWithRadio(mood_array,
				icons_mood, R.layout.list_item3, 0);
		builder.setAdapter(lAdapter, null);
		builder.create();
		if (!isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Single-choice list for sex (number 2), with the icon array recycled on dismissal.
	 */
	void createSexDialog(AlertDialog.Builder builder, Resources res, TextView tv) {
		String[] mood_array = res.getStringArray(R.array.sex_array);
		TypedArray icons_mood = getResources().obtainTypedArray(
				R.array.sex_drawable_array);
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getSex());
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_mood.recycle();
			}
		});

		ListAdapter lAdapter = createListAdapterWithRadio(mood_array,
				icons_mood, R.layout.list_item3, 2);

		builder.setAdapter(lAdapter, null);

		builder.create();
		if (!isFinishing()) {
			builder.show();
		}
	}

	void createPillsDialog(AlertDialog.Builder builder, Resources res,
			TextView tv) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.alertdialog_view, null);
		builder.setView(view);
		ArrayAdapter<Model> adapter = new InteractiveArrayAdapter(this,
				getPillModel(res), allParameters.getPill());
		ListView lw = (ListView) view.findViewById(R.id.lv);
		lw.setAdapter(adapter);
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getPill());
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Maps the three buttons to the parameter: the positive button, labelled close, rolls back to
	 * the old state; the neutral delete button clears; the negative save button saves.
	 * setCancelable(false) means back or an outside tap cannot dismiss without one of these, so
	 * turnOnAd always follows. A null interface adds no buttons.
	 */
	void setCloseButtons(AlertDialog.Builder builder, Resources res,
			final ButtonInterface buttonInterface) {
		if (buttonInterface != null) {
			String saveS = res.getString(R.string.save);
			String closeS = res.getString(R.string.close);
			String delete = res.getString(R.string.delete);

			builder.setCancelable(false).setPositiveButton(closeS,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							buttonInterface.rollToOldState();
							turnOnAd();
						}
					}).setNeutralButton(delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							buttonInterface.clearParameter();
							turnOnAd();
						}
					}).setNegativeButton(saveS,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							buttonInterface.saveState();
							turnOnAd();
						}
					});

		}
	}

	void setBuilderTitle(AlertDialog.Builder builder, TextView tv) {
		builder.setCustomTitle(tv);
	}

	/**
	 * Builds a name-to-icon map sorted by name; if a name repeats, the later index overwrites the
	 * earlier one. Missing icon ids read as -1.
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

	/**
	 * Rows come from the symptoms Sorter in sorted order, and each row's rating bar reads and
	 * writes the Symptoms entry at its position.
	 */
	ListAdapter createSymptomsAdapter(final int listItem) {
		Sorter sorter = Globals.getInstance().getSymptomsSorter();
		final String[] items = sorter.getSortedNames();
		final Integer[] icons = sorter.getSortedImages();
		ListAdapter adapter = new ArrayAdapter<String>(
				getApplicationContext(), listItem, items) {
			ViewHolder holder;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// Recycled rows reuse the holder stored as their tag, so findViewById runs only
				// once per inflated row for the icon and title.
				if (convertView == null) {
					convertView = inflater.inflate(listItem, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(items[position]);
				holder.icon.setImageResource(icons[position]);

				RatingBar ratingBar = ((RatingBar) convertView
						.findViewById(R.id.ratingbar));
				final Symptoms symptoms = allParameters.getSymptoms();

				// The listener is replaced before setRating, so the rating restored below is
				// reported to this row's position, not to the position a recycled row showed
				// before.
				ratingBar
						.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							public void onRatingChanged(RatingBar ratingBar,
									float rating, boolean fromUser) {
								symptoms.addInList(position, rating);
							}
						});
				ratingBar.setRating(symptoms.getElement(position));
				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView title;
			}
		};
		return adapter;
	}

	/**
	 * number selects the parameter: 0 menstruation, 1 mucus, 2 sex, 3 ovulation, and anything else
	 * menstruation. The choice is kept in the shared inter field, which the row listeners read
	 * when clicked, so the latest adapter built decides which parameter they write to.
	 */
	ListAdapter createListAdapterWithRadio(final String[] items,
			final TypedArray icons, final int listItem, int number) {
		switch (number) {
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
		// The parameter's radio-button list is emptied and refilled as rows are inflated; the
		// checked position is read once here, with -1 meaning none.
		inter.clearList();
		final int chPos = inter.getCheckPosition();

		ListAdapter adapter = new ArrayAdapter<String>(
				getApplicationContext(), listItem, items) {
			final LayoutInflater inflater;
			{
				inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
			}

			ViewHolder holder;
			RadioButton rb;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Only freshly inflated rows register their radio button and click listener, so
				// each button and listener belongs to the position it was first created for.
				if (convertView == null) {
					convertView = inflater.inflate(listItem, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					rb = (RadioButton) convertView.findViewById(R.id.radioB);
					if (rb != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							rb.setBackgroundResource(R.drawable.mybuttonbackground);
						}
					}
					inter.addInList(rb);

					if (chPos == position && chPos != -1) {
						rb.setChecked(true);
					}

					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							inter.setCheckPosition(position);
						}
					});
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(items[position]);
				holder.icon
						.setImageResource(icons.getResourceId(position, -1));
				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView title;
			}
		};
		return adapter;
	}

	/**
	 * Builds the custom title view for a dialog id. NOTE and GALLERY have no case and get an empty
	 * text, which their helpers then overwrite.
	 */
	TextView getTitleView(int id, Resources res) {
		String tl = "";
		switch (id) {
		case TEMPERATURE:
			tl = res.getString(R.string.bt);
			break;
		case SYMPTOMS:
			tl = res.getString(R.string.sympt);
			break;
		case MENSTRUATION:
			tl = res.getString(R.string.menstr);
			break;
		case WEIGHT:
			tl = res.getString(R.string.weight);
			break;
		case MOOD:
			tl = res.getString(R.string.mood);
			break;
		case SEX:
			tl = res.getString(R.string.sex);
			break;
		case PILL:
			tl = res.getString(R.string.pill);
			break;
		case MUCUS:
			tl = res.getString(R.string.cerv_mucus);
			break;
		case OVULATION:
			tl = res.getString(R.string.ovulation);
			break;
		}

		TextView title = new TextView(this);
		title.setText(tl);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		// The later GRAY call sets the final text colour, overriding the WHITE set above.
		title.setTextColor(Color.GRAY);
		return title;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Global state is saved on every pause, including when a dialog-free screen goes to the
		// background.
		Globals.getInstance().saveGlobalState();
	}

	@Override
	public void onBackPressed() {
		setBackToCalendar(false);
	}
}
