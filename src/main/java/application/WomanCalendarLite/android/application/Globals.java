/*
 * Serves as the application object and a static hub for shared state. onCreate stores the instance
 * for getInstance, builds the in-memory history wrapper, loads it through Reader, and creates the
 * optimizer, settings and notification helpers. readGlobalState first copies history kept in the
 * "map" preferences into Room once, then rereads it. saveGlobalState writes the wrapper to Room
 * only after that copy has happened. Static helpers lazily create and cache a typeface, an ad
 * request, interstitial ads, a location source and an advertisement helper, and several reach the
 * context through getInstance, so they work only after onCreate has assigned it.
 */
package application.WomanCalendarLite.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.View;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.serialization.Reader;
import application.WomanCalendarLite.android.serialization.ResourceOptimization;
import application.WomanCalendarLite.support.adapters.CalendarAdapter;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.notification.NotificationAnalysis;
import application.WomanCalendarLite.support.other.MyAdvertisement;
import application.WomanCalendarLite.support.other.MyLocation;
import application.WomanCalendarLite.support.other.MyLocationListener;
import application.WomanCalendarLite.support.other.Sorter;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;
import application.womancalendarlite.android.dao.repository.room.RoomRepository;
import application.womancalendarlite.app.CalendarApp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.koin.java.KoinJavaComponent;

import java.util.Date;

public class Globals extends CalendarApp {

	public Globals() {
		super();
	}

	public static final String CHECKBOX1 = "CHECKBOX1";
	public static final String CHECKBOX2 = "CHECKBOX2";
	public static final String CHECKBOX3 = "CHECKBOX3";
	
	public static final String SQ = "SQ";
	public static final boolean CHECKBOX_DEFAULT = false;
	
	public static final String PASSWORD = "PASSWORD";
	public static final String ENDKEY = "ENDKEY";
	public static final String DEFAULTKEY = "-1";
	public static final String SQAnswer = "SQAnswer";
	public static final String STARTKEY = "STARTKEY";
	public static final String LCYCLE = "LENGTHCYCLE";
	public static final String LMENSTRUATION = "LMENSTRUATION";
	public static final String DIVIDER = "<~>";
	public static final String MAX_LENGTH = "MAX_LENGTH";
	public static final String MIN_LENGTH = "MIN_LENGTH";
	public static final String MODE = "CALCULATION MODE";
	public static final String estimateData = "estimateData";
	public static final String notificatioName = "notificationName";

	public static final String MAP_PR = "map";
	public static final boolean isLiteVersion = false;
	public static final boolean isRecoverData = true;
	public static final String estimateLink = "https://play.google.com/store/apps/details?id=application.WomanCalendarLite";
	public static final String buyLink1 = "https://play.google.com/store/apps/details?id=application.WomanCalendar.cristall";
	public static final String buyLink2 = "https://play.google.com/store/apps/details?id=application.WomanCalendar.ocean";
	public static final String buyLink3 = "https://play.google.com/store/apps/details?id=application.WomanCalendar";
	public static final String buyLink4 = "https://play.google.com/store/apps/details?id=application.WomanCalendar.lime";

	public static final String loadAd = "loadAdvertisement";

	public static final int minWidth = 310;
	public final static int MENSTRUATION_LENGTH_DEFAULT = 4;
	public final static int MIN_DEFAULT = 18;
	public final static int MAX_DEFAULT = 45;
	public final static int SELECTED_MODE_BY_DEFAULT = 1;
	public final static int SELECTED_LENGTH_CYCLE_BY_DEFAULT = 28;
	public final static int MAX_MENSTR_LENGTH = 9;
	public final static String FIRST_START = "FIRST_START";
	public static final int NOTIFY1_ID = 101;
	public static final int NOTIFY2_ID = 102;
	public static final long adTime = 5000;

	public static final String globalAdvertisement = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Replaced by every getAdvertisement call and set back to null when the ad is shown or closed,
	 * so a non-null value means an ad object is waiting to load or be shown.
	 */
	public static InterstitialAd interstitial;
	/**
	 * Built on the first getRequest call and reused for every later load.
	 */
	private static AdRequest adRequest;
	public static final String bannerAdId1 = "ca-app-pub-0000000000000000/1111111111";
	public static MyAdvertisement myAdvertisement;

	/**
	 * Volatile so that the polling loop in waitUntilSyncronized sees a change made by the thread
	 * that calls setKeyOpt.
	 */
	private static volatile boolean isOptimizationWorking;

	private static MyLocation location;

	/**
	 * Read once when the class initialises; setDrawableDependsFromApi checks the build version
	 * directly instead.
	 */
	public static int sdk = android.os.Build.VERSION.SDK_INT;

	/**
	 * Builds the request only once. The location from MyLocationListener is attached only if one
	 * is known at that first call, and a location that arrives later is not added because the
	 * cached request is reused.
	 */
	public static void getRequest() {
		if (adRequest == null) {

			if ( MyLocationListener.imHere == null) {
				adRequest = new AdRequest.Builder()
						.setGender(AdRequest.GENDER_FEMALE).build();
			} else {
				adRequest = new AdRequest.Builder()
						.setGender(AdRequest.GENDER_FEMALE)
						.setLocation(MyLocationListener.imHere).build();
			}

		}
	}

	/**
	 * Every call creates a fresh InterstitialAd through getAdvertisement, so an ad loaded earlier
	 * but not yet shown is dropped. Any exception is printed rather than thrown, leaving the ad
	 * not loaded.
	 */
	public static void loadInterstitialAd() {
		try {
			getRequest();
			getAdvertisement();
			interstitial.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the application instance as the ad's context, so onCreate must already have run.
	 */
	public static InterstitialAd getAdvertisement() {
		interstitial = new InterstitialAd(Globals.getInstance());
		interstitial.setAdUnitId(Globals.globalAdvertisement);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				try {
					// Clearing the static reference after close means displayInterstitial shows
					// nothing until loadInterstitialAd runs again.
					interstitial = null;
					super.finalize();
					System.gc();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		return interstitial;
	}

	/**
	 * Shows the ad only once it has finished loading, and then drops the reference so the same ad
	 * is not shown twice. If it is not loaded yet, the call does nothing and the ad stays pending.
	 */
	public static void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			interstitial = null;
		}

	}

	private static Typeface typeface1;

	public static final String SAVED_DATA = "saved_text";
	public static final String SAVED_MAIN = "saved_text2";
	private static final String FILENAME = "map.db";

	public static final String SETTING_PR = "setting preferences";

	/**
	 * Loads the font from assets on the first call and returns the cached instance afterwards.
	 */
	public static Typeface getTypeface1() {
		if (typeface1 == null) {
			createTypeface1();
		}
		return typeface1;
	}

	static void createTypeface1() {
		String fontPath = "fonts/pt_serif_italic.ttf";
		typeface1 = Typeface.createFromAsset(Globals.getInstance().getAssets(),
				fontPath);
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	private CalendarAdapter adapter;
	private boolean isRefresh;

	private GlobalsCollectionWrapper wrapper;
	private NotificationAnalysis notificationAnalysis;

	private Reader reader;
	private ResourceOptimization optimizer;

	private ResultReceiver resultReceiver;

	public CalendarAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}


	private Date selectedDate1;

	public Date getSelectedDate1() {
		return selectedDate1;
	}

	public void setSelectedDate1(Date selectedDate1) {
		this.selectedDate1 = selectedDate1;
	}

	public GlobalsCollectionWrapper getWrapper() {
		return wrapper;
	}

	private SharedPreferences preferences;

	public NotificationAnalysis getNotificationAnalysis() {
		return notificationAnalysis;
	}

	/**
	 * Assigned in onCreate. Until then getInstance returns null.
	 */
	private static Globals globals;
	
	public static synchronized Globals getInstance() {
		return globals;
	}

	/**
	 * The context must be an Activity, because it is cast before being passed to the repository.
	 */
	public void saveGlobalState(Context context) {
		// Room holds the history only once readGlobalState has moved it there; until then the move
		// replaces Room, and an earlier save that lands after it would empty it.
		if (isDataBaseInit())
			repository.saveData(converter.convertFromMapsToEntityList(wrapper), (Activity) context);
	}

	/**
	 * The one-time move runs first and blocks until Room holds the history, so readBoth then sees
	 * the moved data. The optimization runs on a new thread, so this method returns before it
	 * finishes.
	 */
	public void readGlobalState() {
		if (!isDataBaseInit()) {
			moveHistoryToDataBase();
		}
		reader.readBoth();
		new Thread(new Runnable() {
			public void run() {
				optimizer.optimization();
			}
		}).start();
	}

	private SettingsAndParameters settingsAndParameters;
	private Sorter symptomsSorter;
	private Sorter moodSorter;

	@Override
	public void onCreate() {
		super.onCreate();

		wrapper = new GlobalsCollectionWrapper();
		// Must be assigned before any helper that calls getInstance, such as getMyAdvertisement
		// below.
		globals = this;

		preferences = getSharedPreferences(MAP_PR, Context.MODE_PRIVATE);
		reader = new Reader(wrapper, preferences, repository, converter, preferencesManager);
		// the history is in memory before any screen saves (a save replaces the whole history in Room)
		reader.readBoth();
		// Shares the same wrapper and "map" preferences that the reader has just filled.
		optimizer = new ResourceOptimization(wrapper, preferences);
		settingsAndParameters = new SettingsAndParameters(
				getSharedPreferences(SETTING_PR, Context.MODE_PRIVATE));
		notificationAnalysis = new NotificationAnalysis();

		// A failure to start location updates is printed and does not stop startup. getRequest
		// then builds its request without a location.
		try {
			MyLocationListener.SetUpLocationListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Creating the helper here means the static field is already set when screens read it.
		myAdvertisement = Globals.getMyAdvertisement();

	}

	/**
	 * The caller waits on join, so the move finishes before this method returns. The init flag is
	 * set only afterwards, and from then on saveGlobalState writes to Room.
	 */
	public void moveHistoryToDataBase() {
		// the history stands in the "map" preferences (an older install, or one received): move it into Room, off the main thread
		Thread thread = new Thread(() -> KoinJavaComponent.get(RoomRepository.class)
				.saveData(converter.convertFromPrefToEntityList()));
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		preferencesManager.setInitDataBaseFlag();
	}

	/**
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	public void setAddState(boolean value) {

		SharedPreferences sharedPreferences =  getSharedPreferences();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(Globals.loadAd, value);
		editor.commit();
	}

	/**
	 * Acts as a one-shot switch. It returns the stored value (true if never set) and then resets
	 * it to true. For example, after setAddState(false) the next call returns false and every
	 * later call returns true.
	 */
	public boolean readAddState() {
		boolean result = getSharedPreferences().getBoolean(Globals.loadAd,
				true);
		setAddState(true);
		return result;
	}

	/**
	 * onCreate normally creates this already. The null check covers calls made before that
	 * happens.
	 */
	public SettingsAndParameters getSettingsAndParameters() {
		if (settingsAndParameters == null) {
			settingsAndParameters = new SettingsAndParameters(
					getSharedPreferences(SETTING_PR, Context.MODE_PRIVATE));
		}
		return settingsAndParameters;
	}

	/**
	 * Stores the argument as is. While it is true, waitUntilSyncronized keeps the caller waiting.
	 */
	public synchronized void setKeyOpt(boolean isOptimizationFinished) {
		isOptimizationWorking = isOptimizationFinished;
	}

	/**
	 * Polls every 100 ms on the calling thread and returns only after setKeyOpt(false). If that
	 * never comes, it never returns.
	 */
	public void waitUntilSyncronized() {
		while (isOptimizationWorking) {
			SystemClock.sleep(100);
		}
	}

	/**
	 * The no-argument overload always gives the "map" preferences, creating the handle if onCreate
	 * has not yet done so.
	 */
	public SharedPreferences getSharedPreferences() {
		if (preferences == null) {
			preferences = getSharedPreferences(MAP_PR, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * Built once from the mood name and icon resource arrays, then cached for later calls.
	 */
	public Sorter getMoodSorter() {
		if (moodSorter == null) {
			String[] unsortedNames = getResources().getStringArray(R.array.mood_array);
			TypedArray unsortedIcons = getResources().obtainTypedArray(R.array.mood_drawable_array);
			moodSorter = new Sorter(unsortedNames, unsortedIcons);
		}
		return moodSorter;
	}

	/**
	 * Same lazy pattern as getMoodSorter, using the symptom arrays.
	 */
	public Sorter getSymptomsSorter() {
		if (symptomsSorter == null) {
			String[] unsortedNames = getResources().getStringArray(R.array.symptoms_array);
			TypedArray unsortedIcons = getResources().obtainTypedArray(R.array.symptoms_drawable_array);
			symptomsSorter = new Sorter(unsortedNames, unsortedIcons);
		}
		return symptomsSorter;
	}

	/**
	 * setBackground exists only from Jelly Bean on, so older devices use the deprecated call. A
	 * null view or drawable makes this a no-op.
	 */
	public static void setDrawableDependsFromApi(View view, Drawable drawable) {
		if (view != null && drawable != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public static boolean restriction() {
		String message = Globals.getInstance().getResources()
				.getString(R.string.restrict_message);
		return false;
	}

	/**
	 * Creates the location source once with the application context, then asks it for a location
	 * on each call.
	 */
	public static Location getLocation() {
		if (Globals.location == null) {
			Globals.location = new MyLocation(Globals.getInstance()
					.getApplicationContext());
		}
		return Globals.location.getLocation();

	}

	/**
	 * Lazily creates the shared helper with the application context. onCreate calls this after
	 * assigning the instance.
	 */
	public static MyAdvertisement getMyAdvertisement() {
		if (myAdvertisement == null) {
			myAdvertisement = new MyAdvertisement(Globals.getInstance()
					.getApplicationContext());
		}
		return myAdvertisement;
	}

	public ResourceOptimization getOptimizer() {
		return optimizer;
	}

	public Reader getReader() {
		return reader;
	}

}
