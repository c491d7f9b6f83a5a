/*
 * Draws a circular cycle dial onto a bitmap that the caller supplies. The dial has a short tick
 * per day, an icon per day chosen from a list of integer codes, a number on every fourth day and a
 * rotated arrow at today's slot. Construction gets the day codes and works out today's zero-based
 * index from the cycle start. drawWatchFace then runs setup and drawing in a fixed order, because
 * later steps read the paints, scaled bitmaps, centre, radius and angles that earlier steps build.
 * createWatchWorkerForWidget loads the data from shared preferences and publishes the analysis in
 * MyCalendarWidget.analysisForClock, which getNumberOfDay requires to be non-null.
 */
package application.WomanCalendarLite.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.serialization.Reader;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.graphics.AnalysisForClock;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyWatchWorker {
	
	Context context;
	
	Paint paintB;
	Paint paintArrow;
	Bitmap arrow;
	Canvas canvas;
	
	float centerX;
	float centerY;
	/**
	 * delta is the width of each day slot in degrees (360 / count); delta2 is the fixed sweep of
	 * each divider tick.
	 */
	float delta;
	float delta2;
	
	int mRadius;
	
	//for text
	Paint paintText;
	Paint paintText2;
	Paint paintText3;
	
	Bitmap ovBitmap;
	Bitmap fertilityBitmap;
	Bitmap menstruationBitmap1;
	Bitmap menstruationBitmap2;
	Bitmap menstruationBitmap3;
	
	Bitmap mutableBitmap;
	
	final RectF rect = new RectF();
	Matrix m = new Matrix();
	
	// degrees to radians
	float koeff = (float) (Math.PI / 180);
	
	/**
	 * One code per cycle day; count mirrors its size and stays 0 when the list is null.
	 */
	ArrayList<Integer> list;	
	String dayOfCycle;
	String fertileP;
	
	/**
	 * Start angle in degrees of each day slot, in canvas terms where 0 is three o'clock and angles
	 * grow clockwise.
	 */
	ArrayList<Float> angles = new ArrayList<Float>();
	ArrayList<Float> anglesForBold = new ArrayList<Float>();
	
	Calendar startDay;	
	/**
	 * Zero-based index of today within the cycle, or -1 when it could not be computed.
	 */
	int toDayDay;
	int count;
	
	float density;
	
	public MyWatchWorker(Context context) {
		super();
		
		this.context = context;
		
		// The list must be fetched first: getListFromAnalysis assigns
		// MyCalendarWidget.analysisForClock, and getNumberOfDay returns -1 while that is null.
		list = getListFromAnalysis();	
		toDayDay = getNumberOfDay();
		
		if (list != null) {
			count = list.size();					
		}
		
		dayOfCycle = context.getResources().getString(R.string.day) + " ";	
		fertileP = context.getResources().getString(R.string.fertile_period);	
		
		density = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Takes the day codes and the wrapper directly, so today's index comes from the wrapper's
	 * start day rather than the global one.
	 */
	public MyWatchWorker(Context context, ArrayList<Integer> list, GlobalsCollectionWrapper mWrapper) {
		super();
		
		this.context = context;
		
		this.list = list;
		toDayDay = getNumberOfDay(mWrapper);							
				
		if (list != null) {
			count = list.size();					
		}
		
		dayOfCycle = context.getResources().getString(R.string.day) + " ";	
		fertileP = context.getResources().getString(R.string.fertile_period);	
		
		density = context.getResources().getDisplayMetrics().density;
	}
	
	ArrayList<Integer> getListFromAnalysis() {
		
		// Replaces the shared static analysis as a side effect.
		MyCalendarWidget.analysisForClock = new AnalysisForClock();
		return MyCalendarWidget.analysisForClock.getListOfDays();
	}			
	
	/**
	 * Counts whole days from the cycle start to now: the millisecond gap / 1000 gives seconds, and
	 * / 86400 truncates to days. For example, a start 36 hours ago gives 129600 s, so day 1. A
	 * future start or any exception leaves -1.
	 */
	int getNumberOfDay(GlobalsCollectionWrapper mW) {
		
		int result = -1;
		
		System.out.println("getNumberOfDay with WRAPPER---- >>>");
		
		try {
			
			if (MyCalendarWidget.analysisForClock != null) {
				
				Calendar cal = mW.getStartDayOfCycle();
				
				Date date = cal.getTime();
				
				startDay = new GregorianCalendar();
				startDay.setTime(date);
				Calendar toDayDay = Calendar.getInstance();
				System.out.println("getNumberOfDay ---- toDayDay>>> " + toDayDay);
				
				Date start = startDay.getTime();
				Date today = toDayDay.getTime();
				
				long dayNumber = (today.getTime() - start.getTime()) / 1000;
				
				if (dayNumber >= 0) {
					result = (int) (dayNumber / 86400);										
				}
			}
			
		} catch (Exception e) {
			
		}					
		
		return result;
	} 
	
	int getNumberOfDay() {
		
		int result = -1;
		
		try {
			
			System.out.println("getNumberOfDay without!!! WRAPPER---- >>>");
			
			if (MyCalendarWidget.analysisForClock != null) {
				
				// Same calculation as the wrapper version, but it reads the start day from the
				// global wrapper.
				Calendar cal = Globals.getInstance().getWrapper().getStartDayOfCycle();
				
				Date date = cal.getTime();
				
				startDay = new GregorianCalendar();
				startDay.setTime(date);
				Calendar toDayDay = Calendar.getInstance();
				
				Date start = startDay.getTime();
				Date today = toDayDay.getTime();
				
				long dayNumber = (today.getTime() - start.getTime()) / 1000;
				
				if (dayNumber >= 0) {
					result = (int) (dayNumber / 86400);										
				}
			}
			
		} catch (Exception e) {
			
		}					
		
		return result;
	}
	
	public void drawWatchFace(Bitmap mutableBitmap, int alpha) {
		
		try {
			
			canvas = new Canvas(mutableBitmap);
			this.mutableBitmap = mutableBitmap;
			
			// Nothing is drawn for a null list; an exception in any step skips the steps after it.
			if (list != null) {				
				
				setPaintsAndBitmaps();
				setParameters();
				drawDividers();
				drawAllImages();				
				drawArrow(toDayDay);		
			}					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
	
	void setPaintsAndBitmaps() {
		try {
			
			System.gc();
			
			Typeface tp1 = Globals.getTypeface1();
			
			// The 30 px stroke is halved to 15 on screens with density 1.
			float strokeWidth = 30;
			if (density == 1) {
				strokeWidth /= 2;
			}
			
			paintB = new Paint();
			paintB.setARGB(150, 0, 0, 0);	
			paintB.setStrokeWidth(strokeWidth);
			paintB.setAntiAlias(true);
			paintB.setStyle(Style.STROKE);
			
			paintArrow = new Paint();				
			paintArrow.setAlpha(200);
			
			double  koeff = 0.1411764705882353;
			double koeff2 = 0.4666666666666667;				
			
			// The arrow height is 0.4667 of 85% of the width, and its width is that height times
			// 0.1412. For a 400 px bitmap: i = 340, height 158, width 22.
			Integer i = (int) (getWidth() * 0.85);
			
			int areaHeight = (int) (i * koeff2);
			int areaWidth = (int) (i * koeff2 * koeff);
			
			Bitmap arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
			arrow = Bitmap.createScaledBitmap(arrowBitmap, areaWidth, areaHeight, false);
			
			
			paintText = new Paint();
			paintText.setStyle(Style.FILL);
			paintText.setColor(Color.BLACK);
			// Integer division happens before the float conversion, so 400 / 30 gives 13.0.
			float textSize1 = getWidth() / 30;
			paintText.setTextSize(textSize1);
			paintText.setTypeface(tp1);
			
			// Menstruation icons use width/12 and the other icons width/13, halved at density 1.
			// When count > 40 they become width/15 and width/16 minus 10, which discards the
			// halving. For width 480: 22 and 20.
			int size = getWidth() / 12;
			int size2 = getWidth() / 13;
			
			if (density == 1) {
				size = size / 2;
				size2 = size2 / 2;
			}
			
			if (count > 40) {
				size = getWidth() / 15;
				size2 = getWidth() / 16;
			}
			
			paintText2 = new Paint();
			paintText2.setStyle(Style.FILL);
			paintText2.setColor(Color.BLACK);
			paintText2.setTextSize(textSize1);
			paintText2.setTypeface(Typeface.create(tp1, Typeface.BOLD));	
			
			paintText3 = new Paint();
			paintText3.setStyle(Style.FILL);
			paintText3.setColor(Color.BLACK);
			paintText3.setTextSize(textSize1);
			paintText3.setTypeface(Typeface.create(tp1, Typeface.BOLD));
			
			if (count > 40) {
				size -= 10;
				size2 -= 10;
			}
			
			IconHelper iconHelper = new IconHelper(context);
			
			Bitmap ovTMP = iconHelper.getOv();
			
			Bitmap fTMP = iconHelper.getF();
			
			Bitmap mBitmap = iconHelper.getMenstr1();
			Bitmap mBitmap2 = iconHelper.getMenstr2();
			Bitmap mBitmap3 = iconHelper.getMenstr3();
			
			ovBitmap = Bitmap.createScaledBitmap(ovTMP, size2, size2 , false);
			fertilityBitmap = Bitmap.createScaledBitmap(fTMP, size2, size2 , false);
			
			menstruationBitmap1 = Bitmap.createScaledBitmap(mBitmap, size , size ,false);
			menstruationBitmap2 = Bitmap.createScaledBitmap(mBitmap2, size , size ,false);
			menstruationBitmap3 = Bitmap.createScaledBitmap(mBitmap3, size , size ,false);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setParameters() {
		
		// The centre uses integer halves of the bitmap size.
		centerX = mutableBitmap.getWidth() / 2;
		centerY = mutableBitmap.getHeight() / 2;
		
		// Radius is half the width minus width/20 minus 10; for width 400 that is 200 - 20 - 10 =
		// 170.
		mRadius = (int) (centerX) - getWidth() / 20 - 10;
		rect.set(centerX - mRadius, centerY - mRadius, centerX
				+ mRadius, centerY + mRadius);
		
		delta = 360.0f / (count);
		delta2 = 0.535F;
		
		for (int i = 0; i < count; i++) {
			// Slot i starts at i*delta - 90, so day 0 begins at twelve o'clock and days run
			// clockwise; with 28 days, day 7 starts at 0, three o'clock.
			Float angle =new Float(i * delta - 90);
			angles.add(angle);
			
			if (i == 0) anglesForBold.add(angle);
		}
	}		
	
	void drawDividers() {
		
		for (int i = 0; i < angles.size(); i++) {
			// Each divider is a delta2-degree stroke arc on the ring at a slot's start angle.
			canvas.drawArc(rect, angles.get(i), delta2, false, paintB);
		}
	}
	
	void drawAllImages() {
		
		// Icons are drawn before labels, so labels sit on top.
		for (int i = 0; i < count; i++) {
			
			int el = list.get(i);
			Bitmap b = getAppropriateBitmap(el);
			drawImageInDay(i, b);
			
		}		
		
		for (int i = 0; i < count; i++) {
			// Labels go on days 1, 5, 9 and so on, but never on the last slot; with 29 days, index
			// 28 is skipped.
			if ((i % 4 == 0) && i != (count-1)) {
				drawTextInDay(i);
			}
		}
	}
	
	void drawImageInDay(int angleNumber, Bitmap b) {
		
		if (b != null) {
			
			// The icon sits at the middle of its slot, width/30 inside the ring, with the angle
			// converted to radians.
			float angle = koeff * (angles.get(angleNumber) + delta / 2);
			
			float k = getWidth() / 30;
			
			float radNew = (float) (mRadius) - k;		
			float intX = radNew * (float) Math.cos(angle);
			float intY = radNew * (float) Math.sin(angle);
			
			float resultX = centerX + intX;
			float resultY = centerY + intY;
			
			drawImageInPoint(b, resultX, resultY);
		}
	}
	
	void drawImageInPoint(Bitmap b, float x, float y) {		
		
		// Offsets by half the bitmap size so the bitmap is centred on the point.
		canvas.drawBitmap(b, x - b.getWidth() / 2, y - b.getHeight() / 2, null);
	}
	
	void drawTextInDay(int angleNumber) {
		
		// Labels use the slot's start angle and a smaller radius (width/13, or width/12 above 33
		// days), so they sit inside the icon ring.
		float angle = koeff * angles.get(angleNumber);								
		
		float k = getWidth() / 13;
		if (count > 33) {
			k = getWidth() / 12;
		}
		
		float radNew = (float) (mRadius) - k;		
		float intX = radNew * (float) Math.cos(angle);
		float intY = radNew * (float) Math.sin(angle);	
		
		float text = paintText.getTextSize();		
		float resultX = centerX + intX;
		// Shifting down by a quarter of the text size roughly centres the baseline vertically on
		// the point.
		float resultY = centerY + intY + text / 4;
		
		drawTextInPoint(String.valueOf((angleNumber + 1)), resultX, resultY);
	}
	
	void drawTextInPoint(String str, float x, float y) {
		
		// The width is measured with paintText, which has the same text size as the bold
		// paintText2 used for drawing.
		float f = paintText.measureText(str);		
		
		canvas.drawText(str, x - f / 2, y, paintText2);	
	}				
	
	/**
	 * Codes 0 to 2 pick the three menstruation icons, 3 the fertility icon and 4 the ovulation
	 * icon; any other code gives null, and drawImageInDay then draws nothing.
	 */
	Bitmap getAppropriateBitmap(int i) {
		
		Bitmap b = null;
		
		switch (i) {
		
		case 4: {					
			b = ovBitmap;
			break;
		}
		
		case 3: {
			
			b = fertilityBitmap;
			break;
		}
		
		case 0: {
			
			b = menstruationBitmap1;
			break;
		}
		
		case 1: {
			
			b = menstruationBitmap2;
			break;
		}
		
		case 2: {
			
			b = menstruationBitmap3;
			break;
		}			
		
		}					
		
		return b;
	}
	
	void drawArrow(int day) {
		
		// No arrow is drawn when today is unknown or beyond the last slot.
		if (day == -1 || day >= count) {
			return;
		}
		
		// Adding 90 undoes the slot offset, so the angle counts from twelve o'clock, matching the
		// arrow drawn upright; half a slot more points it at the slot's middle.
		float angle = angles.get(day) + 90 + this.delta / 2;
		
		float koeff = 0.0627451F;
		
		// offset of the rotation pivot from the bottom of the arrow image
		float delta = arrow.getHeight() * koeff;
		
		// The translation puts the pivot, delta above the arrow's bottom, on the dial centre, and
		// preRotate turns the arrow about that same pivot.
		m.setTranslate(centerX - arrow.getWidth() / 2, centerY - arrow.getHeight() + delta);
		m.preRotate(angle , arrow.getWidth() / 2, arrow.getHeight() - delta );			
		
		canvas.drawBitmap(arrow, m, paintArrow);		
	}
	
	int getWidth() {
		
		int width = 0;
		
		try {
			
			// If reading the width throws, for example before drawWatchFace assigns a bitmap, the
			// screen width is used instead.
			width = mutableBitmap.getWidth();
			
		} catch (Exception e) {
			
			width = context.getResources().getDisplayMetrics().widthPixels;			
			e.printStackTrace();
		}
		
		return width;
	}
		
	/**
	 * Returns null if any step throws.
	 */
	public static MyWatchWorker createWatchWorkerForWidget(Context context) {
		
		MyWatchWorker instance = null;
		
		try {
			
			
			SharedPreferences prefs = context.getSharedPreferences("map", 0);
			
			GlobalsCollectionWrapper mWrapper = new GlobalsCollectionWrapper();
			Reader reader = new Reader(mWrapper, prefs);
			
			SharedPreferences prefs2 = context.getSharedPreferences("setting preferences", 0);			
			SettingsAndParameters sp = new SettingsAndParameters(prefs2);
			
			// Fills mWrapper from preferences before the analysis reads it.
			reader.readBoth();						
			
			AnalysisForClock aC = new AnalysisForClock(mWrapper, sp);
			// Published before construction so that getNumberOfDay sees a non-null analysis.
			MyCalendarWidget.analysisForClock = aC;
			
			ArrayList<Integer> list = aC.getListOfDays();							
			instance = new MyWatchWorker(context, list, mWrapper);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return instance;
	}
}
