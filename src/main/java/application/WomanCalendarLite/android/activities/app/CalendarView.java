/*
 * Shows one month of days in a grid and lets the user browse months, inspect a day's stored
 * parameters and quickly mark or clear menstruation days. Both GridViews share the single
 * CalendarAdapter kept in Globals, and almost every action goes back through globals.getAdapter().
 * Tapping a cell loads that day's StateForDay into the gallery. A double tap opens a quick dialog
 * that edits one day or a run of days, writes them into the wrapper's global and temp maps and
 * saves global state. The items map merges stored days with a generated prognosis map and is
 * pushed to the adapter by calendarUpdater, which runs on the next Handler message. onResume
 * starts a reader service whose result triggers the same refresh, and onStop posts an autosave
 * check.
 */
package application.WomanCalendarLite.android.activities.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import application.WomanCalendarLite.android.activities.ParametersSelection.DayParametersSelection;
import application.WomanCalendarLite.android.activities.tabs.CalendarTabActivity;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.googledrive.help.PrefWorker;
import application.WomanCalendarLite.android.googledrive.service.AutoSaveIntentService;
import application.WomanCalendarLite.android.serialization.MyReaderService;
import application.WomanCalendarLite.android.serialization.MyResultReceiver;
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
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends Activity implements GestureDetector.OnGestureListener, MyResultReceiver.Receiver {

	/**
	 * Dialog id for the selected-parameters dialog; the gallery touch listener calls
	 * showDialog(0), which onCreateDialog matches against this value.
	 */
	static final int GALLERY = 0;
	/**
	 * onFling thresholds: horizontal travel in pixels and horizontal speed in pixels per second
	 * that must both be exceeded to change month.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ViewFlipper view;

	/**
	 * Delay in milliseconds given to all four slide animations by setFlipper;
	 * setStartOffsetDefault later drops it to 0.
	 */
	private static final long STARTOFFSET = 100;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	public GestureDetector detector;
	public ImageView home;
	TextView title;
	public int mMonth;
	LinearLayout mainL;

	Globals globals;

	public Gallery gallery;
	ParameterInterface inter;
	FastButton fastButton;
	public final static String curDateExtraMessage = "curDate";
	public Calendar month;
	public Handler handler;

	public Button btnStart;
	GridView gridview;
	GridView gridview0;

	AllParameters allParameters;

	/**
	 * Grid position of the last tapped or long-pressed cell, -1 until one is chosen; the quick
	 * dialogs derive their day key from it.
	 */
	public int p = -1;
	/**
	 * Day-of-month text of the tapped cell, parsed from adapter.days; keeps its previous value
	 * when parsing fails.
	 */
	int selectedDayNumber = -1;
	boolean isAnotherMonth;

	/**
	 * Together with isChangeOffset, a two-step switch: the first setStartOffsetDefault call arms
	 * isChangeOffset and the second sets the offset to 0, so only the first flip keeps the 100 ms
	 * delay.
	 */
	boolean isFirstFlip = true;
	boolean isChangeOffset = false;
	/**
	 * Day states keyed by the date strings built by generateString or adapter.generateString;
	 * rebuilt by fillItems and changed in place by the quick-dialog actions.
	 */
	private HashMap<String, StateForDay> items = new HashMap();
	/**
	 * Key of the day the quick dialog acts on; set by createFastDialog and createTodayFastDialog
	 * and read by saveDay, putMenu, deleteMenu and setDaysWithMenstruation.
	 */
	String str;
	public HashMap<String, StateForDay> getItems() {
		return items;
	}

	public CalendarAdapter getAdapter() {
		return adapter;
	};
	/**
	 * Only animates the flipper to the right; callers have already moved the adapter to the new
	 * month and refreshed it.
	 */
	void prevM(){
		view.setInAnimation(slideRightIn);
		view.setOutAnimation(slideRightOut);
		view.showPrevious();	
	}
	void nextM(){
		view.setInAnimation(slideLeftIn);
		view.setOutAnimation(slideLeftOut);
		view.showNext();	
	}

	/**
	 * Rebuilds items from the global maps and hands them to whichever adapter Globals holds at run
	 * time, so a replacement adapter made in onActivityResult is the one that gets updated.
	 */
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			fillItems();		
			globals.getAdapter().setItems(items);
			globals.getAdapter().notifyDataSetChanged();
		}
	};

	final Activity activity = this;

	// Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		mainL = (LinearLayout) findViewById(R.id.mainll);
		detector = new GestureDetector(this, this);
		// Loads the slide animations and applies the start offset; it must run before any flip or
		// setStartOffset call uses the animation fields.
		setFlipper();
		globals = Globals.getInstance();
		// The month starts at today; a date left in Globals by a long press moves it to that
		// date's month, and the slot is cleared so the date is used only once.
		month = (Calendar) Calendar.getInstance();
		Date date = null;
		try {
			date = globals.getSelectedDate1();
			if (date != null) {
				month.set(Calendar.MONTH, (int) date.getMonth());
				globals.setSelectedDate1(null);
			}
		} catch (Exception ex) {
			Log.v("exception is : " + ex.getMessage());
		}
		setTitle();
		// Overwrites month with the launching intent's "date" extra, so the title set just above
		// was built from month before this change.
		onNewIntent(getIntent());
		// This adapter becomes the shared one in Globals; both grids and every later
		// globals.getAdapter() call use it until onActivityResult replaces it.
		CalendarAdapter adapter = new CalendarAdapter(this, month);
		if (date != null) {
			adapter.setSelectedDate(date);
		}
		globals.setAdapter(adapter);
		adapter.setAdapter(this);

		// show gallery 
		gallery = (Gallery) findViewById(R.id.gallery1);

		
		// Tells a tap on the gallery from a drag: more than two ACTION_MOVE events count as a
		// drag. On ACTION_UP after a tap, with parameters present, it opens dialog 0 and consumes
		// the event; otherwise it returns false so the gallery scrolls as usual.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			boolean isCreateDialog;
			int  counter=0;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				 switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    	counter = 0;
				    	isCreateDialog = true;
				         break;

				     case MotionEvent.ACTION_MOVE:	 
				    	 counter++;
				    	 if (counter>2) {
				    		isCreateDialog = false;  
				    	 }
				    	 
				    	 break;
				          
				    case MotionEvent.ACTION_UP:
				    	if(isCreateDialog && !allParameters.isEmpty()) {
				    		showDialog(0);	
				    		return true;
				    	}
				         break;
				}
				return false;
			}

		});

		// Creates allParameters on its first call; the gallery touch listener reads it, so it must
		// exist before the first touch.
		baseSetGallery();

		gridview = (GridView) findViewById(R.id.gridview);
		gridview0 = (GridView) findViewById(R.id.gridview0);

		// Both grids get the same adapter and listeners; each call also reassigns the adapter
		// field from Globals.
		setGridView(gridview);
		setGridView(gridview0);

		handler = new Handler();

		// Holds today's date until the date picker overwrites these fields.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);


		setonButtonsListeners();

		fastButton = new FastButton(this);
	

	}
	/**
	 * Posts the check to the current thread's queue. It skips when PrefWorker says no autosave is
	 * needed. When the static isExit flag is set, it clears the flag and skips this one time.
	 * Otherwise it starts AutoSaveIntentService. Any exception is only printed.
	 */
	void autosave(){
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {	
					PrefWorker pw = new PrefWorker(CalendarView.this);
					if (!pw.isNeedToAutosave()) {
						return;
					}
					if (PrefWorker.isExit) {
						PrefWorker.isExit = false;
						return;
					}	
					Intent intent = new Intent(CalendarView.this, AutoSaveIntentService.class);
					startService(intent); 	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	// a restored instance is not reused: restart from the tab activity
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		finish();
		Intent intent = new Intent(getApplicationContext(),CalendarTabActivity.class);	
		activity.startActivity(intent);
	}

	void setonButtonsListeners() {
		Button previous = (Button) findViewById(R.id.prev_button);
		previous.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				prevMonthLeafThrough();
			}

		});
		Button next = (Button) findViewById(R.id.next_button);
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				nextMonthLeafThrough();
			}
		});

		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(homeListener);
		// Swaps the pressed and normal images while the finger is down; returning false lets the
		// click listener still run.
		home.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					home.setImageResource(R.drawable.home_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					home.setImageResource(R.drawable.home);
				}
				return false;
			}
		});

		Button question = (Button) findViewById(R.id.question);
		question.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				createQuestionDialog();
			}
		});
	}

	/**
	 * Jumps back to the adapter's current date. setDate(1) changes the Date object returned by
	 * getCurrentDate in place before it is set as the selection, and the refresh comes before the
	 * slide animation.
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			baseSetGallery();
			setStartOffsetDefault();
			CalendarAdapter adapter = globals.getAdapter();
			Date date = adapter.getCurrentDate();
			date.setDate(1);
			adapter.setSelectedDate(date);
			adapter.setDefaultSelectedPos();
			refreshCalendar();
			prevM();
		}
	};


	void createQuestionDialog() {
		AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();

		Resources res = getResources();
		String help = res.getString(R.string.help);

		TextView tv = getTitleView(help);

		createHelpDialog(builder, res, tv);
	}

	public AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
		AlertDialog.Builder builder;
		// The themed Builder constructor exists only from API 11, so older devices get the default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, R.style.MyAppTheme2);
		}else{
			builder = new AlertDialog.Builder(this);

		}
		return builder;
	}

	TextView getTitleView(String string) {
		String tl = string;
		TextView title = new TextView(this );
		title.setText(tl);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);	
		// The label ends up gray, because this second setTextColor replaces the white set above.
		title.setTextColor(Color.GRAY);
		return title;
	}

	void createHelpDialog(AlertDialog.Builder builder,	Resources res,	TextView tv) {	
		String[] text_array = res.getStringArray(R.array.help_array);
		// The icon TypedArray is recycled in the dismiss listener, so it stays readable while the
		// list rows are being drawn.
		TypedArray icons_array = getResources().obtainTypedArray(R.array.help_drawable_array);

		setBuilderTitle(builder, tv);
		ListAdapter la = createHelpAdapter(text_array,icons_array,R.layout.help_item);
		String closeS = res.getString(R.string.close);

		builder.setPositiveButton(closeS,new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		// A null click listener makes the rows display only; the positive button's empty handler
		// simply closes the dialog.
		builder.setAdapter(la, null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_array.recycle();
			}
		});
		builder.create();
		// Showing a dialog for an activity that is finishing can fail with a bad window token, so
		// it is only shown while the activity is alive.
		if (!isFinishing()) {
			builder.show();
		}
	}

	/**
	 * ViewHolder adapter: a new row is inflated only when no recycled view is given, and its
	 * holder travels in the view's tag.
	 */
	ListAdapter createHelpAdapter(final String[] items, final TypedArray icons, final int listItem) {
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), listItem,
				items) {
			final LayoutInflater inflater = (LayoutInflater) CalendarView.this
					.getApplicationContext().getSystemService(
							LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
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
				// A value of -1 means the entry has no drawable, and in that case setImageResource
				// is skipped.
				int res = icons.getResourceId(position, -1);
				if (res!=-1) {
					holder.icon.setImageResource(res);
				} 


				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView title;
			}
		};
		return adapter;
	};


	void setTitle() {
		title = (TextView) findViewById(R.id.Month);

		String m = getMonthAndYearString(month);

		title.setText(m);		
		// Clears the gallery before opening the month and year picker.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				baseSetGallery();
				callDatePickerDialog();
			}
		});
		title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int colorN = getResources().getColor(
						R.color.another_day_end_color);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// change color
					title.setTextColor(colorN);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					title.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
	}

	public String getMonthAndYearString(Calendar calendar) {
		// Date.getMonth is zero-based, so index 2 gives the resource name "m2"; the year is
		// formatted with four digits and joined after a space.
		int n = calendar.getTime().getMonth();
		String name = "m" + (n);
		String month = getStringResourceByName(name);
		String year = DateFormat.format("yyyy", calendar).toString();
		String res = month + " " + year;
		return res;
	}

	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws, so an "m0" to
		// "m11" string must exist.
		int resId = getResources().getIdentifier(aString, "string", packageName);

		return getString(resId);
	}

	private int mDay;
	private int mYear;
	AlertDialog dialog;
	public StateForDay day;

	void callDatePickerDialog() {
		Date d = globals.getAdapter().getSelectedDate();
		// Date.getYear counts from 1900, hence the +1900; the picker opens on day 1 of the
		// selected month.
		DatePickerDialog dpd = new DatePickerDialog(this, R.style.MyAppTheme, mDateSetListener,
				d.getYear()+1900,d.getMonth(),1);
		String language = getResources().getConfiguration().locale.getLanguage();
		try{
			// From API 11 it hides the system "day" field and the calendar view, so only month and
			// year can be picked. Older versions find the private day spinner by reflection,
			// disabling it for Russian and hiding it for other languages.
			if (Build.VERSION.SDK_INT >= 11) {
				((ViewGroup) dpd.getDatePicker()).findViewById(
						Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
				dpd.getDatePicker().setCalendarViewShown(false); 

			} else {
				Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
				for (Field datePickerDialogField : datePickerDialogFields) {
					if (datePickerDialogField.getName().equals("mDatePicker")) {
						datePickerDialogField.setAccessible(true);
						DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
						Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
						for (Field datePickerField : datePickerFields) {
							if ("mDaySpinner".equals(datePickerField.getName()) || ("mDayPicker".equals(datePickerField.getName()))) {
								datePickerField.setAccessible(true);
								Object dayPicker = datePickerField.get(datePicker);
								if (language.equals("ru")) {
									((View) dayPicker).setEnabled(false);
								}else{
									((View) dayPicker).setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

		} catch (Exception ex) {
		}
		dpd.show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {	
			globals.getAdapter().setDefaultSelectedPos();
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The deprecated Date constructor takes the year minus 1900 and a zero-based month,
			// which matches what the picker reports.
			Date date = new Date(year-1900,monthOfYear, dayOfMonth);
			globals.getAdapter().setSelectedDate(date);

			refreshCalendar();

		}
	};

	/**
	 * The previously tapped cell and its original background, kept so that cell can be restored
	 * when another one is tapped.
	 */
	View oldTempView;
	Drawable oldDrawable;
	private CalendarAdapter adapter;
	Date selectedDate;

	/**
	 * Coordinates of the latest grid touch event; onDoubleTap compares them with the first tap of
	 * a double tap.
	 */
	float oldX;
	float oldY;



	void setGridView(GridView gridView) {
		// The adapter field follows whichever adapter Globals holds when this method is called.
		adapter = globals.getAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				p = position;
				adapter.setSelectedPos(position);
				adapter.refreshDays();
				adapter.notifyDataSetChanged();

				// Restores the previously tapped cell's background first, then records this cell
				// and its current background before it is replaced.
				Globals.setDrawableDependsFromApi(oldTempView, oldDrawable);		
				oldDrawable = view.getBackground();
				oldTempView = view;


				try{
					selectedDayNumber = Integer.parseInt(adapter.days[position]);
				}catch(Exception ex){
					ex.printStackTrace();
				}


				int dr;
				// Background choice: a cell from a neighbouring month gets border_background3,
				// today gets border_background2, any other day gets border_background1.
				isAnotherMonth = adapter.checkForNotCurrentMoth(position,selectedDayNumber);

				if (isAnotherMonth) {
					dr = R.drawable.border_background3;

				}else{
					if ( adapter.checkForCurrentDate(position)){
						//light color
						dr = R.drawable.border_background2;	

					}else{
						dr = R.drawable.border_background1;	

					}

				}
				view.setBackgroundResource(dr);
				setGallery(adapter,isAnotherMonth,position,selectedDayNumber);	
			}	
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), DayParametersSelection.class);
				p = position;
				Date d = globals.getAdapter().getDate(position);
				// The date is left in Globals; onActivityResult reads it after
				// DayParametersSelection returns and reopens that month.
				globals.setSelectedDate1(d);
				startActivityForResult(intent, 0);
				return false;
			}
		});

		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				oldX = event.getX();
				oldY = event.getY();
				// Records the coordinates before feeding the shared detector, so in onDoubleTap
				// oldX and oldY hold the second tap's down position. Returning false leaves click
				// handling to the grid.
				detector.onTouchEvent(event);
				return false;
			}
		});

		detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override	
			public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent motionEvent) {
				final float SENSITIVE = 50;
				float x = motionEvent.getX();
				float y = motionEvent.getY();
				float dY = Math.abs(y - oldY);
				float dX = Math.abs(x - oldX);
				// The quick dialog opens only when both taps land within 50 pixels of each other
				// on each axis.
				if ( dY< SENSITIVE && dX< SENSITIVE) {
					createFastDialog();
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent motionEvent) {

				return false;
			}
		});
	}

	/**
	 * Same lookup as createFastDialog, but the key is built with both month flags false. It always
	 * saves the day and opens the dialog with the caller's title, without the future-date check.
	 */
	public void createTodayFastDialog(TextView tv) {
		try {

			if (isAnotherMonth) {
				adapter.checkForPrevMonth(p,selectedDayNumber);										
			}	
			str = adapter.generateString(p,false, false);

			Date selectedDate = globals.getAdapter().getDate(p);
			Date currentDate = new Date();

			if (items.containsKey(str)) {
				day = items.get(str);

				if (day.checkParametersForTrim(true)) {
					adapter1.initDay(day);
					allParameters.initDay(day);
				}	
			}else{
				day = new StateForDay();
				items.put(str, day);
			}
			saveDay();

			AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();

			Resources res = getResources();

			createFastDialog(builder,res,tv);

		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the key for grid position p, taking neighbouring-month cells into account. An unknown
	 * day gets a new empty StateForDay stored in items, and a known one with parameters is loaded
	 * into the gallery.
	 */
	public void createFastDialog() {
		try {
			boolean isPrevMonth = false;
			if (isAnotherMonth) {
				isPrevMonth = adapter.checkForPrevMonth(p,selectedDayNumber);										
			}	
			str = adapter.generateString(p,isAnotherMonth, isPrevMonth);

			Date selectedDate = globals.getAdapter().getDate(p);
			Date currentDate = new Date();

			if (items.containsKey(str)) {
				day = items.get(str);

				if (day.checkParametersForTrim(true)) {
					adapter1.initDay(day);
					allParameters.initDay(day);
				}	
			}else{
				day = new StateForDay();
				items.put(str, day);
			}

			// A date after the present moment with menstruation -1 only gets a toast, so future
			// days cannot be marked; a future day already marked still opens the dialog and can be
			// cleared.
			if (selectedDate.getTime() > currentDate.getTime() && day.getMenstruation()==-1) {
				String message = getResources().getString(R.string.imp1);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}else{
				AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
				Resources res= getResources();
				TextView tv = getTitleView(res);
				createFastDialog(builder,res,tv);
			}
		} catch(Exception ex){
			Log.v("exception --- !!!");
			ex.printStackTrace();
		}
	}

	void saveDay() {
		// The same StateForDay instance goes into both wrapper maps before global state is saved.
		Globals.getInstance().getWrapper().getGlobalMap().put(str, day);
		Globals.getInstance().getWrapper().getTempMap().put(str, day);
		Globals.getInstance().saveGlobalState();
	}

	public void createFastDialog(AlertDialog.Builder builder,Resources res, TextView tv) {
		boolean b = false;
		String[] temp_array;
		TypedArray icons_temp;

		// Menstruation -1 means the day is unmarked: the first list is shown and b makes its rows
		// call putMenu. Otherwise the second list is shown and rows call deleteMenu.
		if (day.getMenstruation()==-1) {
			b = true;
			temp_array = res.getStringArray(R.array.fast_array1);	
			icons_temp = getResources().obtainTypedArray(R.array.fast_drawable_array1);
		}else{
			temp_array = res.getStringArray(R.array.fast_array2);
			icons_temp = getResources().obtainTypedArray(R.array.fast_drawable_array2);
		}
		setBuilderTitle(builder, tv);
		setCloseButtons(builder, res, allParameters.getMenstruation());
		ListAdapter lAdapter = createListAdapterWithRadio(temp_array,icons_temp,R.layout.list_item4,builder,b);
		builder.setAdapter(lAdapter,null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				icons_temp.recycle();
			}
		});
		// Kept in a field so a row click can dismiss this dialog.
		dialog = builder.create();

		if (!isFinishing()) {
			dialog.show();
		}	
	}

	void setCloseButtons(AlertDialog.Builder builder, Resources res, final ButtonInterface buttonInterface) {

		// With no menstruation parameter the dialog gets no close button and stays cancelable.
		// Otherwise it becomes non-cancelable, and Close rolls the parameter back and resets the
		// view to the first day of the current month.
		if (buttonInterface!=null) {
			String closeS = res.getString(R.string.close);
			builder.setCancelable(false).setPositiveButton(closeS,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					buttonInterface.rollToOldState();
					baseSetGallery();
					setStartOffsetDefault();
					CalendarAdapter adapter = globals.getAdapter();
					Date date = adapter.getCurrentDate();
					date.setDate(1);
					adapter.setSelectedDate(date);
					adapter.setDefaultSelectedPos();
					refreshCalendar();
				}
			});	
		}
	}

	ListAdapter createListAdapterWithRadio(final String[] items, final TypedArray icons, final int listItem,
			final AlertDialog.Builder builder, final boolean setM) {
		inter = allParameters.getMenstruation();
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), listItem,
				items) {
			final LayoutInflater inflater = (LayoutInflater) CalendarView.this
					.getApplicationContext().getSystemService(
							LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(listItem, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					// The click listener is attached only when a row view is first inflated, using
					// the position of that inflation.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							view.setBackgroundColor(Color.LTGRAY);
							if (setM) {
								putMenu(position);
							}else{
								deleteMenu(position);
							}
							updateCalendar();
							// Captures the current dialog so the timer closes this one even if the
							// field is reassigned within the 300 ms.
							final AlertDialog tapped = dialog;
							new Thread(new Runnable() {//create close timer
								public void run() {
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(tapped!=null){
										tapped.dismiss();
									}
								}
							}).start();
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

			class ViewHolder {
				ImageView icon;
				TextView title;
			}
		};
		return adapter;
	};



	/**
	 * Collects the run of marked days around str. It starts with str's own date, then walks
	 * forward one day at a time until a day is missing or has menstruation -1, then walks backward
	 * the same way. Example: D, D+1 and D+2 marked, D+3 not, D-1 marked and D-2 not gives [D, D+1,
	 * D+2, D-1].
	 */
	void setDaysWithMenstruation(ArrayList<Calendar> calendars) {
		int i = 1;
		boolean b = false;
		Calendar curD = Analysis.generateCalendarFromString(str);
		String s;
		calendars.add(curD);

		do {
			Calendar c = (Calendar) curD.clone();
			c.add(Calendar.DATE, i++);

			s = generateString(c);

			if (items.containsKey(s)) {
				StateForDay day = items.get(s);
				int m = day.getMenstruation();

				if (m != -1) {
					b = true;
				} else {
					b = false;
				}

			} else {
				b = false;
			}

			if (b) {
				calendars.add(c);
			} else {
				break;
			}	
		} while (true);

		int minus = -1;
		do {
			Calendar c = (Calendar) curD.clone();
			c.add(Calendar.DATE, minus--);

			s = generateString(c);

			if (items.containsKey(s)) {
				StateForDay day = items.get(s);
				int m = day.getMenstruation();

				if (m != -1) {
					b = true;
				} else {
					b = false;
				}
			} else {
				b = false;
			}

			if (b) {
				calendars.add(c);
			} else {
				break;
			}
		} while (true);
	}

	void deleteMenu(int position) {
		boolean b = false;

		// Row 0 clears the whole contiguous run and saves global state here. Any other row clears
		// only the current day, which updateCalendar's saveDay stores afterwards.
		if (position==0) {
			ArrayList<Calendar> calendars = new ArrayList<Calendar>();
			setDaysWithMenstruation(calendars);

			String s;
			for (Calendar c : calendars) {
				s = generateString(c);
				// b is true if any calendar in the loop is in the button's list.
				b |= fastButton.ifListContains(s);
				if (items.containsKey(s)) {
					StateForDay day = items.get(s);
					day.setMenstruation(-1);
					Globals.getInstance().getWrapper().getGlobalMap().put(s, day);
					Globals.getInstance().getWrapper().getTempMap().put(s, day);
				}				
			}



			Globals.getInstance().saveGlobalState();

		}else{
			if (day !=null) {
				day.setMenstruation(-1);
				b = fastButton.ifListContains(str);
			}						
		}

		if (fastButton!=null) {
			fastButton.setButtonVisibility();	

			if (b) {
				fastButton.resetButton();
			}

		}
	}

	void putMenu(int position) {
		// Days marked here get menstruation type 3.
		int typeM = 3;
		if (position==0) {
			ArrayList<Calendar> calendars = new ArrayList<Calendar>();
			Calendar curD = Analysis.generateCalendarFromString(str);
			calendars.add(curD);
			// Row 0 marks a run starting at str whose length comes from the "LMENSTRUATION"
			// preference, default 4; for example 4 marks str's day and the next three days.
			int count = getSharedPreferences("setting preferences", Context.MODE_PRIVATE).getInt("LMENSTRUATION", 4); 
			for (int i = 1; i < count; i++) {
				Calendar c = (Calendar) curD.clone();
				c.add(Calendar.DATE, i);
				calendars.add(c);
			}
			for (Calendar cal : calendars) {
				Log.v(" " +cal.getTime().toLocaleString());
			}

			for (Calendar c : calendars) {
				String s = generateString(c);
				StateForDay day;
				// Existing days lose their prognosis value; missing days get a new StateForDay
				// added to items.
				if (items.containsKey(s)) {			 
					day = items.get(s);
					day.setPrognosis(-1);
				}else{
					day = new StateForDay();
					items.put(s, day);
				}

				day.setMenstruation(typeM);			
				Globals.getInstance().getWrapper().getGlobalMap().put(s, day);
				Globals.getInstance().getWrapper().getTempMap().put(s, day);

			}

			Globals.getInstance().saveGlobalState();

		}else{
			if (day !=null) {
				day.setMenstruation(typeM);
				day.setPrognosis(-1);
			}	
		}

	}

	/**
	 * Clears the gallery and selection, refreshes, persists the current day and then updates the
	 * home-screen widget.
	 */
	public void updateCalendar() {
		baseSetGallery();
		CalendarAdapter adapter = globals.getAdapter();
		adapter.setDefaultSelectedPos();
		refreshCalendar();
		saveDay();
		MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
	}

	public ImageAdapter adapter1;
	/**
	 * Builds a new ImageAdapter on every call. allParameters is created only on the first call,
	 * with that call's adapter, and afterwards is only cleared.
	 */
	void baseSetGallery() {
		adapter1 = new ImageAdapter(activity, gallery);
		gallery.setAdapter(adapter1);

		if (allParameters==null) {
			allParameters = new AllParameters(this,adapter1);
		}
		allParameters.clearAllParameters();
	}

	void setGallery(CalendarAdapter adapter, boolean isAnotherMonth, int position, int n) {
		baseSetGallery();
		boolean isPrevMonth = false;
		if (isAnotherMonth) {
			isPrevMonth = adapter.checkForPrevMonth(position,n);										
		}	
		// This local str hides the field, so selecting a cell does not change the quick dialog's
		// key.
		String str = adapter.generateString(position,isAnotherMonth, isPrevMonth);

		if (items.containsKey(str)) {
			StateForDay day = items.get(str);

			if (day.checkParametersForTrim(true)) {
				adapter1.initDay(day);
				allParameters.initDay(day);
			}	
		}
	}

	/**
	 * The adapter is refreshed right away, while the items merge runs later from calendarUpdater;
	 * the title is built from the month field.
	 */
	public void refreshCalendar() {
		globals.getAdapter().refreshDays();
		globals.getAdapter().notifyDataSetChanged();
		handler.post(calendarUpdater);
		//title
		title.setText(getMonthAndYearString(month));
	}

	void nextMonthLeafThrough() {
		// The offset is updated before the flip so the coming animation uses it, and the adapter
		// changes month and is refreshed before the flipper animates.
		setStartOffsetDefault();
		baseSetGallery();
		globals.getAdapter().nextMonth();
		refreshCalendar();
		nextM();
	}
	void prevMonthLeafThrough() {
		setStartOffsetDefault();
		baseSetGallery();
		globals.getAdapter().prevMonth();
		refreshCalendar();
		prevM();				
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Expects the "date" extra as three dash-separated integers: year, month, day of month.
		// The month is passed straight to Calendar's zero-based field, so 0 means January; a
		// missing extra throws.
		String[] dateArr = intent.getStringExtra("date").split("-");
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
				Integer.parseInt(dateArr[2]));
	}

	// FLIPPER 
	public void setFlipper() {
		view = (ViewFlipper)findViewById(R.id.flipper);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_leftin);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_leftout);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_rightin);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_rightout);
		setStartOffset(STARTOFFSET);
	}



	public void setStartOffset(final long offset) {
		slideLeftIn.setStartOffset(offset);
		slideLeftOut.setStartOffset(offset);
		slideRightIn.setStartOffset(offset);
		slideRightOut.setStartOffset(offset);
	}

	/**
	 * Trace: the first call skips the reset and arms isChangeOffset; the second sets all offsets
	 * to 0 and disarms it; later calls do nothing.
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


	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings with more than 250 pixels of vertical travel are ignored. A right-to-left fling
		// turns to the next month and a left-to-right one to the previous month, both subject to
		// the distance and speed thresholds. It returns false in every case.
		float dY = Math.abs(e1.getY() - e2.getY());
		if (dY > 250) {
			return false; // vertical swipe detected
		} else if (view == null) {
			Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT).show();
		} else if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			nextMonthLeafThrough();
		} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			prevMonthLeafThrough();
		}
		return false;
	}

	void preparePrognosisMap(HashMap<String, StateForDay> mainMap, HashMap<String, StateForDay> map2) {

		// Iterates over a copy of map2 so it can put into map2 during the loop. For predicted days
		// that also exist in the main map, the note and note flag are copied across.
		for (Map.Entry<String, StateForDay> e : new HashMap<String, StateForDay>(map2).entrySet()) {
			if (mainMap.containsKey(e.getKey())) {
				StateForDay day = mainMap.get(e.getKey());
				StateForDay pDay = e.getValue();

				pDay.setNote(day.getNote());
				pDay.setNoteSet(day.isNoteSet());
				map2.put(e.getKey(), pDay);
			}
		}
	}

	/**
	 * The prognosis map gets the stored notes before the merge, so predicted days keep notes the
	 * user wrote.
	 */
	private void fillItems() {
		items.clear();

		GlobalsCollectionWrapper wrapper = globals.getWrapper();
		HashMap<String, StateForDay> wrapperMap = wrapper.getGlobalMap();
		HashMap<String, StateForDay> map2 = wrapper.generatePrognosisMap();
		preparePrognosisMap(wrapperMap, map2);

		combineTwoMaps(wrapperMap, map2);
	}

	void combineTwoMaps(Map<String, StateForDay> wrapperMap, HashMap<String, StateForDay> map2) {
		// Stored days go in first and map2 is put over them last, so on shared keys the map2 entry
		// wins. When the stored day passes checkParametersForTrim(false), a copy of it replaces
		// the predicted entry, and if that day has menstruation -1 the copy takes the predicted
		// prognosis. When the check fails, the predicted entry with its copied note is kept.
		items.putAll(wrapperMap);
		for(String key : new HashMap<String, StateForDay>(map2).keySet()){
			if( wrapperMap.containsKey(key)){
				StateForDay prDay = map2.get(key);
				StateForDay day = items.get(key);
				int m = day.getMenstruation();

				if (day.checkParametersForTrim(false)) {			
					StateForDay copyDay = new StateForDay(day, true);
					map2.put(key, copyDay);
					if (m==-1) {
						copyDay.setPrognosis(prDay.getPrognosis());
					}			
				}
			}
		}

		items.putAll(map2);
	}


	public String generateString(Calendar calendarDate) {
		StringBuilder sb = new StringBuilder();
		int d = calendarDate.get(Calendar.DATE);
		// The month stays zero-based and padded to two digits, while the day is not padded: month
		// index 2 and day 7 append "027" after the year digits.
		int m = calendarDate.get(Calendar.MONTH);//not add +1
		int y = calendarDate.get(Calendar.YEAR);
		sb.append(y);
		if (m < 10) sb.append("0");
		sb.append(m);
		sb.append(d);
		return sb.toString();
	}


	public void putToItems(String s, StateForDay day) {
		// Public entry for other classes to add a single day without rebuilding the map.
		if ( items!=null) {
			items.put(s, day);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case GALLERY:
			AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK(); 

			Resources res = getResources();

			TextView tv = getTitleView(res);
			createGalleryDescriptionDialog(builder,res,tv);
			break;
		default:
			break;
		}
		// Returning null leaves the framework with no managed dialog to keep, so every
		// showDialog(GALLERY) builds and shows a new one here.
		return null;
	}

	TextView getTitleView(Resources res) {
		// Starts empty; callers such as createGalleryDescriptionDialog set the text later.
		String tl = "";
		TextView title = new TextView(this );
		title.setText(tl);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);	
		title.setTextColor(Color.GRAY);
		return title;
	}

	void createGalleryDescriptionDialog(AlertDialog.Builder builder, Resources res, TextView tv) {
		String str = getString(R.string.selected);
		tv.setText(str);

		View view = getLayoutInflater().inflate(R.layout.selectedialog,null );
		builder.setView(view);
		ListView lv = (ListView)view.findViewById(R.id.multiList);

		// Rows come from getMultiModel, one titled group for each parameter that has entries.
		ArrayAdapter<Model2> adapter = new MultiAdapter(this, getMultiModel(res));
		lv.setAdapter(adapter);

		String closeS = res.getString(R.string.close);

		setBuilderTitle(builder, tv);
		builder.setNeutralButton(closeS, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	void setBuilderTitle(AlertDialog.Builder builder, TextView tv) {
		builder.setCustomTitle(tv);
	}



	private List<Model2> getMultiModel(Resources r) {
		List<Model2> list = new ArrayList<Model2>();

		List<GalleryDialogInterface> listOfInterfaces = allParameters.getListForGalleryDialog();

		for (GalleryDialogInterface f : listOfInterfaces) {
			fillListByParameter(list, f); 	
		}
		return list;
	}



	void fillListByParameter(List<Model2> list,
			GalleryDialogInterface galleryInterface) {

		List<Model2> innerList = galleryInterface.getModels();
		// Parameters without models are left out entirely, so no empty divider appears.
		if (innerList.size()>0) {
			list.add(galleryInterface.getTitleDivider());
			list.addAll(galleryInterface.getModels());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	MyResultReceiver resultReceiver;

	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver is bound to this activity on every resume; onPause detaches it again.
		resultReceiver = new MyResultReceiver(new Handler());
		resultReceiver.setReceiver(this);
		
		Handler handler = new Handler(this.getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Handles the refresh flag once by clearing it, moving the selected date to the
				// first of its month and refreshing.
				if (globals.isRefresh()) {
					globals.setRefresh(false);

					Date d = globals.getAdapter().getSelectedDate();
					d.setDate(1);
					globals.getAdapter().setSelectedDate(d);
					refreshCalendar();
					Calendar c = Calendar.getInstance();
					c.setTime(d);

					getMonthAndYearString(c);
				}
				
				headerUpdate();
				//get parameters 
				Intent readIntent = new Intent(getApplicationContext(),MyReaderService.class);
				// The reader service reports back through this receiver, which ends up in
				// onReceiveResult.
				readIntent.putExtra("RECEIVER", resultReceiver);
				startService(readIntent);

				MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
			}
		});
	}

	public void headerUpdate() {
		try {
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout1);
			if (ll != null) {
				// Sizes the header to the display width minus 10 pixels.
				ll.getLayoutParams().width = getWindowManager()
						.getDefaultDisplay().getWidth() - 10;
			}

			LinearLayout ll2 = (LinearLayout) findViewById(R.id.questionLayout);
			if (ll2 != null) {
				adapter.setLl(ll2);
				ll2.setVisibility(View.VISIBLE);
			}

			// Performs the same reset to the first day of the current month as the home button,
			// but without a flip animation.
			baseSetGallery();
			setStartOffsetDefault();
			CalendarAdapter adapter = globals.getAdapter();
			Date date = adapter.getCurrentDate();
			date.setDate(1);
			adapter.setSelectedDate(date);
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
		if (resultReceiver!=null) {
			// Detaches the activity so results that arrive while paused do not reach it.
			resultReceiver.setReceiver(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop ------------- 1 >>>> ");
		// Runs the autosave check on every stop.
		autosave();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		///refresh data
		month = (Calendar) Calendar.getInstance();
		Date date = null;
		try {
			date = globals.getSelectedDate1();
			if (date != null) {
				month.set(Calendar.MONTH, (int) date.getMonth());
				globals.setSelectedDate1(null);
			}
		} catch (Exception ex) {
			Log.v("exception is : " + ex.getMessage());
		}
		setTitle();
		onNewIntent(getIntent());
		CalendarAdapter adapter = new CalendarAdapter(this, month);
		if (date != null) {
			adapter.setSelectedDate(date);
		}
		globals.setAdapter(adapter);

		adapter.setAdapter(this);
		//allParameters
		baseSetGallery();

		setGridView(gridview);
		setGridView(gridview0);

		handler = new Handler();
		// Items are merged again unless the launching intent carries refresh=false.
		if (getIntent().getBooleanExtra("refresh", true)) {
			handler.post(calendarUpdater);
		}

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}


	@Override
	public void onReceiveResult(int resultCode, Bundle data) {
		// Called when the reader service finishes; it rebuilds items through the same Handler path
		// unless the intent carries refresh=false.
		if (getIntent().getBooleanExtra("refresh", true)) {
			handler.post(calendarUpdater);
		}
	}

}
