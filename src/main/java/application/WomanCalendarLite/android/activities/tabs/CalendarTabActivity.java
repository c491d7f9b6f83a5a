/*
 * Main tabbed screen holding calendar, chart, info and settings tabs, each backed by its own
 * activity. On create it requests storage and network permissions, builds the tabs, and on the
 * first launch restores saved data and may show a setup dialog for cycle and menstruation lengths,
 * followed by an offer to back up to Google Drive. It then either loads an interstitial ad or
 * shows the Estimate dialog, depending on the stored ad state, and shows the interstitial on later
 * tab changes. Google Analytics is told of start and stop, and a lazily built tracker is kept in
 * mTracker.
 */
package application.WomanCalendarLite.android.activities.tabs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.activities.app.CalendarView;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.googledrive.drive.GoogleDriveActivity;
import application.WomanCalendarLite.android.serialization.SaveRecoverState;
import application.WomanCalendarLite.support.other.Estimate;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.settings.Days;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class CalendarTabActivity extends TabActivity{
	/**
	 * Static and public, so other classes can reach the tab host; each createTabs call reassigns
	 * it.
	 */
	public static TabHost tabHost; 
	/**
	 * Toast texts built in checkForFirstStart; message1 warns about cycle length and message3
	 * about menstruation length, and both stay null unless the first-start branch runs.
	 */
	String message1; 
	String message2;
	String message3;
	TabHost.TabSpec tabSpecPro;
	/**
	 * Request code passed to requestPermissions; nothing in this class reads it back.
	 */
	int permissionsRequest = 81182;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView, so the permission request is made before the tabs exist.
		prepare();
		
		try {
			System.gc();
			setContentView(R.layout.root_tab);
			createTabs();
			checkForFirstStart();
			
			
			mTracker = getDefaultTracker();
			
			
			//если сохранено что нужно показывать рекламу то показываю
			if (Globals.getInstance().readAddState()) {
				Globals.loadInterstitialAd();
 			} else {  
				Estimate estimate = new Estimate(this);
				estimate.loadDialog();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}


	
	/**
	 * Runs the setup only while FIRST_START is true (its default when absent), and writes false
	 * afterwards whether or not the setup dialog appeared, so later launches skip it unless the
	 * flag is reset.
	 */
	void checkForFirstStart(){
		Globals globals = Globals.getInstance();
		SharedPreferences preferences = globals
				.getSharedPreferences();
		boolean isFirstStart = preferences.getBoolean("FIRST_START", true);
		//если первый старт то нужно ему произвести спецстарт
		if (isFirstStart) {
			// Example: with 28 the cycle message is msg1 followed by " 28", then the days text and
			// a trailing space; message3 is built the same way with 4.
			String dayString = getResources().getString(R.string.days);
			dayString = dayString + " ";
			message1 = getResources().getString(R.string.msg1);
			message1 = message1 + " " + String.valueOf(28);
			message1 = message1 + dayString;

			message2 = getResources().getString(R.string.msg2);
			message3 = getResources().getString(R.string.msg3);
			message3 = message3 + " " + String.valueOf(4);
			message3 = message3 + dayString;

			System.out.println("isFirstStart  = " + isFirstStart);

			recoverData();

			// Read again after recoverData so a flag restored during recovery decides whether the
			// setup dialog is shown.
			isFirstStart = preferences.getBoolean("FIRST_START", true);

				if (isFirstStart) firstStart();

				SharedPreferences.Editor editor = preferences
						.edit();
				editor.putBoolean("FIRST_START", false);
				editor.commit();
			
		}
	}
	

	/**
	 * Loads preferences from files first, then has Globals save and reread its state. The
	 * half-second sleep blocks the calling thread, which here is the one running onCreate.
	 */
	void recoverData() {
		SaveRecoverState saveData = new SaveRecoverState();
		saveData.loadPreferencesFromFiles();
		Globals.getInstance().saveGlobalState();
		Globals.getInstance().readGlobalState();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Setup dialog with cycle length limited to 18 to 45 (default 28) and menstruation length to 1
	 * to 10 (default 4). Focus listeners reset an out-of-range field to its default, and the
	 * menstruation field also warns on each keystroke.
	 */
	void firstStart(){
		AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
	 	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater
				.inflate(R.layout.first_settings, null, true);
		final EditText ed1 = (EditText) layout.findViewById(R.id.cycleL);
		final EditText ed2 = (EditText) layout.findViewById(R.id.menstrL);
		ed1.setText(String.valueOf(28));
		ed2.setText(String.valueOf(4));
		ed1.setOnFocusChangeListener(new MyFocusChangeListener(
				18, 45,
				28, ed1, true));
		MyTextWatcher myTextWatcher = new MyTextWatcher(
				1, 10);
		ed2.addTextChangedListener(myTextWatcher);
		ed2.setOnFocusChangeListener(new MyFocusChangeListener(
				1, 10,
				4, ed2, false));
		builder.setView(layout);
		
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing focus fires the menstruation field's focus listener, which
						// resets an out-of-range value to 4 before it is read.
						ed2.clearFocus();
						int cl = 28;
						int ml = 4;
						// Example: cycle 50 and menstruation 5 give cl 28 with a toast and ml 5.
						// If the cycle field does not parse, both keep 28 and 4; if only the
						// menstruation field fails, cl keeps the parsed value without its range
						// check and ml stays 4.
						try {
							cl = Integer.valueOf(ed1.getText().toString());
							ml = Integer.valueOf(ed2.getText().toString());

							if (cl < 18
									|| cl > 45) {
								cl = 28;
								Toast.makeText(getApplicationContext(),
										message1, Toast.LENGTH_SHORT).show();
							}
							if (ml < 1
									|| ml > 10) {
								ml = 4;
							}

						} catch (Exception e) {
							Log.v("exception !!!");
						}
						SettingsAndParameters settingsAndParameters = Globals
								.getInstance().getSettingsAndParameters();

						// The Days objects are changed in place and then saved; the cycle uses
						// saveLengthCycle while the menstruation length uses saveNumberValue(2).
						Days b = settingsAndParameters.getCycleLength();
						b.setLength(cl);
						settingsAndParameters.saveLengthCycle();
						b = settingsAndParameters.getMenstruationLength();
						b.setLength(ml);
						settingsAndParameters
								.saveNumberValue(2);
						
						
						//создаю диалог для гугл драйва
						createBackupProposeDialog();
						
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	    
	}
	
	
	
	
	/**
	 * Offers a Google Drive backup; OK opens GoogleDriveActivity, and Cancel only closes the
	 * dialog.
	 */
	void createBackupProposeDialog(){
		AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
		
		// Add the buttons
		builder.setMessage(R.string.backup_mes2)
		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
			           	Intent createNewMarkIntent = new Intent(CalendarTabActivity.this, GoogleDriveActivity.class);
						startActivity(createNewMarkIntent);
		           }
		       })
		       .setNegativeButton(android.R.string.cancel, null);
		
		AlertDialog dialog = builder.create();
	    dialog.show();

	}
	

	
	/**
	 * Same Honeycomb check as the password screen: a themed builder from API 11 up, the default
	 * theme below.
	 */
	AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
		AlertDialog.Builder  builder;
		final int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this,
					R.style.MyAppTheme2);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		return builder;
	}
	

	/**
	 * Tab order follows the addTab calls, not creation order: Calendar, Chart, Info, Settings,
	 * with Calendar selected first.
	 */
	void createTabs() {
		tabHost = getTabHost();
		TabHost.TabSpec tabSpecCalendar = createCalendarTab(tabHost);
		TabHost.TabSpec tabSpecChart = createChartTab(tabHost);
		TabHost.TabSpec tabSpecSettings = createSettingTab(tabHost);
		TabHost.TabSpec tabSpecInfo = createInfoTab(tabHost);
		tabHost.addTab(tabSpecCalendar);
		tabHost.addTab(tabSpecChart);
		tabHost.addTab(tabSpecInfo);
		tabHost.addTab(tabSpecSettings);
		tabHost.setCurrentTab(0);
		// Registered after setCurrentTab(0), so the initial selection shows no ad; each later tab
		// change calls displayInterstitial.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Globals.displayInterstitial();
			}
		});
	}
	
	TabHost.TabSpec createInfoTab(TabHost tabHost){
		
		// The number picks the indicator layout in createTabView; every tab passes empty text.
		View s = createTabView(tabHost.getContext(), "", 0);
		Intent intentSettings = new Intent().setClass(this, Info.class);
		TabHost.TabSpec tabSpecSettings = tabHost.newTabSpec("Info").setIndicator(s)
				.setContent(intentSettings);
		return tabSpecSettings;
	}

	TabHost.TabSpec createSettingTab(TabHost tabHost){
		
		View s = createTabView(tabHost.getContext(), "", 3);
		Intent intentSettings = new Intent().setClass(this, Settings.class);
		TabHost.TabSpec tabSpecSettings = tabHost.newTabSpec("Settings").setIndicator(s)
				.setContent(intentSettings);
		return tabSpecSettings;
	}
	
	
	TabHost.TabSpec createChartTab(TabHost tabHost){
		View s = createTabView(tabHost.getContext(), "", 4);
		Intent intentChart = new Intent().setClass(this, Chart.class);
		TabHost.TabSpec tabSpecChart = tabHost.newTabSpec("Chart").setIndicator(s)
				.setContent(intentChart);
		return tabSpecChart;
	}
	
	
	TabHost.TabSpec createCalendarTab(TabHost tabHost){
		
		View s = createTabView(tabHost.getContext(), "" , 1); 
		Date date = new Date();

		// Reuses the intent that launched this activity, so its extras reach CalendarView along
		// with the date.
		Intent intentCalendar = getIntent();
 		intentCalendar.setClass(this, CalendarView.class);

		// Date.getYear counts from 1900 and getMonth is zero-based, so January gives month 0; the
		// parts are joined with dashes without zero padding.
		Integer year = date.getYear() + 1900;
		String dd = year
				+ "-" + date.getMonth() + "-"
				+ date.getDate() + "";
		intentCalendar.putExtra("date", dd);
		TabHost.TabSpec tabSpecCalendar = tabHost.newTabSpec("Calendar").setIndicator(s)
				.setContent(intentCalendar);
		
		return tabSpecCalendar;
	}
	
	/**
	 * Maps the number to a tab layout: 0 info, 1 calendar, 2 pro, 3 settings, 4 chart; any other
	 * number falls back to the calendar layout.
	 */
	private static View createTabView(final Context context,
			final String text, int number) {
		View view = null;
		switch(number){
		case 1 : view = LayoutInflater.from(context).inflate(R.layout.calendar_tab, null);
		break;
		case 4 : view = LayoutInflater.from(context).inflate(R.layout.chart_tab, null);
		break;
		case 2 : view = LayoutInflater.from(context).inflate(R.layout.pro_tab, null);
		break;
		case 3 : view = LayoutInflater.from(context).inflate(R.layout.settings_tab, null);
		break;
		case 0 : view = LayoutInflater.from(context).inflate(R.layout.info_tab, null);
		break;
		default : view = LayoutInflater.from(context).inflate(R.layout.calendar_tab, null);
		}		
		return view;
	}
	

	/**
	 * Validates a length field whenever focus changes, gained or lost; an empty, non-numeric or
	 * out-of-range value is replaced by the default and a toast is shown.
	 */
	class MyFocusChangeListener implements View.OnFocusChangeListener {
		int minimum;
		int maximum;
		int defaultValue;
		EditText editText1;
		String message;

		/**
		 * 
		 * @param min
		 *            - минимальное
		 * @param max
		 *            - максимальное
		 * @param defaultValue
		 *            - дефолтное
		 */
		public MyFocusChangeListener(int min, int max, int defaultValue,
				EditText editText, boolean isField1) {
			editText1 = editText;
			this.defaultValue = defaultValue;
			minimum = min;
			maximum = max;
			// message1 and message3 are read here, so the listener must be built after
			// checkForFirstStart has set them, as firstStart is.
			if (isField1) {
				message = message1;
			} else {
				message = message3;
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String fromEditText = editText1.getText().toString();
			try {
				int fromUser = Integer.parseInt(fromEditText.toString());
				// если не попадает - выскакиваю тост и ставлю значение дефолт
				if (fromUser < minimum || fromUser > maximum) {
					editText1.setText(String.valueOf(defaultValue));
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				editText1.setText(String.valueOf(defaultValue));
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	
	
	/**
	 * Warns while typing but leaves the text as typed; correcting it is left to the focus
	 * listener.
	 */
	class MyTextWatcher implements TextWatcher {
		// проверка только для менструалки
		int minimum;
		int maximum;

		public MyTextWatcher(int min, int max) {
			minimum = min;
			maximum = max;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text is ignored, so clearing the field to retype shows no toast.
			if (s.toString().trim().length() == 0) {
			} else {
				try {
					int fromUser = Integer.parseInt(s.toString());
					// Example: typing 1 then 2 gives "1", which is accepted, and then "12", which
					// is above 10 and shows message3.
					if (fromUser < minimum || fromUser > maximum) {
						Toast.makeText(getApplicationContext(), message3,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), message3,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop for Analytics activity reporting.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private Tracker mTracker;

	/**
	 * Получает Tracker GoogleAnalytics.
	 * @return tracker
	 */
	public synchronized Tracker getDefaultTracker() {

		// Built on the first call and reused after that; the method is synchronized so two callers
		// cannot each create a tracker. Its settings come from R.xml.global_tracker, and automatic
		// activity reports and tracking are switched on.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
			analytics.enableAutoActivityReports(getApplication());
			mTracker.enableAutoActivityTracking(true);
		}

		return mTracker;
	}



	/*******************************************************
	 * Проверяет разрешения и, если какое-то не выдано,
	 * запрашивает их все с кодом запроса permissionsRequest.
	 */ 
	void prepare(){
		int READ_EXTERNAL = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int WRITE_EXTERNAL = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int INTERNET = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
		int ACCESE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);

		// If any one of the four checks is not granted, all four permissions are requested
		// together.
		if(READ_EXTERNAL != PackageManager.PERMISSION_GRANTED 
				|| WRITE_EXTERNAL != PackageManager.PERMISSION_GRANTED
				|| INTERNET != PackageManager.PERMISSION_GRANTED 
				|| ACCESE != PackageManager.PERMISSION_GRANTED){
			requestPermissionsM();
		}
	}

	void requestPermissionsM(){
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
		// Runtime requests exist only from API 23; below that nothing is asked here.
		if(Build.VERSION.SDK_INT >= 23) {
			requestPermissions(permissions, permissionsRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
