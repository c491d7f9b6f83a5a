/*
 * Keeps the icons shown for one day in a Gallery strip. Each category (flow, prognosis, mood,
 * pills, sex, ovulation, mucus, symptoms) has its own list of drawable ids, and temperature,
 * weight and note are boolean flags. Every set or clear method changes one list or flag and then
 * calls confirmChanges, which rebuilds the single images list and notifies the Gallery. initDay
 * runs all the setters from one StateForDay. Temperature and weight have no fixed drawable: their
 * text is painted onto a bitmap, and getView swaps their marker ids for those bitmaps.
 */
package application.WomanCalendarLite.support.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.support.parameters.Temperature;
import application.WomanCalendarLite.support.parameters.Weight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class ImageAdapter extends BaseAdapter{

	private Activity mContext;
	private final int imageShift = 220;
	private Gallery gallery;

	private final int padding = 20;
	/**
	 * This is the flattened list the Gallery reads. confirmChanges rebuilds it from scratch, so a
	 * direct edit is lost at the next set or clear call.
	 */
	private ArrayList<Integer> images = new ArrayList<Integer>();
	private ArrayList<Integer> symptomsImages = new ArrayList<Integer>();
	private ArrayList<Integer> flowImages = new ArrayList<Integer>();
	private ArrayList<Integer> prognosisImages = new ArrayList<Integer>();
	private ArrayList<Integer> moodImages = new ArrayList<Integer>();
	private ArrayList<Integer> sexImages = new ArrayList<Integer>();
	private ArrayList<Integer> pillImages = new ArrayList<Integer>();
	private ArrayList<Integer> mucusImages = new ArrayList<Integer>();
	private ArrayList<Integer> ovulationImages = new ArrayList<Integer>();

	/**
	 * These tables map an option position to a drawable id and are filled once in the constructor.
	 * The Integer[] tables come already sorted from the Globals sorters, so positions index that
	 * sorted order.
	 */
	private int[] sexImagesArray;
	private Integer[] symptomsImagesArray;
	private int[] flowImagesArray;
	private int[] prognosisImagesArray;
	private Integer[] moodImagesArray;
	private int[] pillImagesArray;
	private int[] mucusImagesArray;
	private int[] ovulationImagesArray;

	private int weight = -3; // marker for the drawn weight image
	private int temperature = -2; // marker for the drawn temperature image
	private int note = R.drawable.note;
	private boolean isSetNote;
	private Drawable temperatureDr;
	private Drawable weightDr;
	private boolean isSetTemperature;
	private boolean isSetWeight;
	/**
	 * Cell size in pixels for every Gallery item; width and height are always equal.
	 */
	private int lpHeight;
	private int lpWidh;
	DisplayMetrics metrics;

	public ImageAdapter(Activity context, Gallery gallery_) {

		mContext = context;
		gallery = gallery_;

		metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float density = Globals.getInstance().getResources().getDisplayMetrics().density;
		// Uses a twelfth of the screen height, unless that value times density is under 100 or
		// exactly 120; then it uses a tenth. For example, height 800 at density 1 gives 66, which
		// is under 100, so the cell is 80 px. Height 1920 at density 3 gives 160 * 3 = 480, so the
		// cell stays 160 px.
		int temp = metrics.heightPixels / 12;
		float dth = density * temp;
		if (dth < 100 || dth == 120) {
			dth = metrics.heightPixels / 10;
			lpWidh = (int) dth;
			lpHeight = lpWidh;
		} else {
			lpWidh = temp;
			lpHeight = lpWidh;
		}
		Resources res = mContext.getResources();

		TypedArray drSex = res.obtainTypedArray(R.array.sex_drawable_array);
		sexImagesArray = new int[drSex.length()];
		fillArray(drSex, sexImagesArray);
		drSex.recycle();
		// get sorted array with images
		symptomsImagesArray = Globals.getInstance().getSymptomsSorter().getSortedImages();

		// flow
		TypedArray flow = res.obtainTypedArray(R.array.menstruation_drawable_array1);
		flowImagesArray = new int[flow.length()];
		fillArray(flow, flowImagesArray);
		flow.recycle();

		// prognosis
		TypedArray prognosis = res.obtainTypedArray(R.array.prognosis_drawable_array1);
		prognosisImagesArray = new int[prognosis.length()];
		fillArray(prognosis, prognosisImagesArray);
		prognosis.recycle();

		moodImagesArray = Globals.getInstance().getMoodSorter().getSortedImages();

		// pills
		TypedArray pill = res.obtainTypedArray(R.array.pill_drawable_array);
		pillImagesArray = new int[pill.length()];
		fillArray(pill, pillImagesArray);
		pill.recycle();

		// mucus
		TypedArray mucus = res.obtainTypedArray(R.array.mucus_drawable_array);
		mucusImagesArray = new int[mucus.length()];
		fillArray(mucus, mucusImagesArray);
		mucus.recycle();

		// ovulation
		TypedArray ovul = res.obtainTypedArray(R.array.ovulation_drawable_array);
		ovulationImagesArray = new int[ovul.length()];
		fillArray(ovul, ovulationImagesArray);
		ovul.recycle();
	}

	/**
	 * Only the map's keys are used, as positions into the sorted symptom images; the float values
	 * are ignored here.
	 */
	public void setSymptomsImages(TreeMap<Integer, Float> map) {
		Set<Integer> dds = map.keySet();
		setParameterImageChb(dds, symptomsImagesArray, symptomsImages);
	}

	public void clearSymptomsImages() {
		clearParameterImage(symptomsImages);
	}

	public void setMoodImages(ArrayList<Integer> dds) {
		// A selection longer than the whole table is rejected, and the previous mood icons stay.
		// Otherwise each entry is used directly as an index into the sorted mood images.
		if (dds.size() > moodImagesArray.length)
			return;

		moodImages.clear();
		for (Integer pos : dds) {
			moodImages.add(moodImagesArray[pos]);
		}
		confirmChanges();
	}

	public void clearMoodImages() {
		clearParameterImage(moodImages);
	}

	public void setNoteImage() {
		isSetNote = true;
		confirmChanges();
	}

	public void clearNoteImage() {
		isSetNote = false;
		confirmChanges();
	}

	public void setTemperatureImage(String value, boolean isCel) {
		isSetTemperature = true;
		String metric = isCel ? "C" : "Fah";
		temperatureDr = writeTemperatureOnDrawable(R.drawable.temp1, value, metric);
		confirmChanges();

	}

	public BitmapDrawable writeTemperatureOnDrawable(int drawableid, String text, String metric) {

		// The bitmap is copied as mutable because a Canvas can only draw onto a mutable bitmap.
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), drawableid).copy(
				Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// Short readings get larger text. "36.6" (4 chars) is drawn at 45dp and "100.4" (5 chars)
		// at 35dp, then converted to pixels using the display density.
		int size = text.length() < 5 ? 45 : 35;
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				Globals.getInstance().getResources().getDisplayMetrics());
		paint.setTextSize(pixel);
		Canvas canvas = new Canvas(bm);
		// Text starts at the left edge, with its baseline size/6 pixels above the bottom; for 45
		// that is 7 px.
		canvas.drawText(text, 0, bm.getHeight() - size / 6, paint);

		return new BitmapDrawable(bm);
	}

	public void clearTemperatureImage() {
		isSetTemperature = false;
		confirmChanges();
	}

	public void setWeightImage(String value, boolean isKilo) {
		isSetWeight = true;
		String metric = isKilo ? "kg" : "funt";
		weightDr = writeWeightOnDrawable(R.drawable.weight1, value, metric);

		confirmChanges();
	}

	/**
	 * Commas, which DecimalFormat may emit as the locale's decimal separator, become dots. The
	 * text is then cut one digit after the last dot. For example, "72,45" becomes "72.45", the dot
	 * is at index 2, the cut is at 4, and the result is "72.4".
	 */
	String prepareString(String text) {
		String res = text;
		if (text.contains(",")) {
			res = text.replaceAll(",", ".");
		}
		int index = res.lastIndexOf(".");
		int startindex = res.length() > index + 2 ? index + 2 : res.length();
		String sub = res.substring(0, startindex);
		return sub;
	}

	public BitmapDrawable writeWeightOnDrawable(int drawableid, String text, String metric) {
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), drawableid).copy(
				Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		int size = text.length() < 5 ? 45 : 35;
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				Globals.getInstance().getResources().getDisplayMetrics());
		paint.setTextSize(pixel);
		Canvas canvas = new Canvas(bm);
		// The weight text goes through prepareString before drawing, but the text size is still
		// chosen from the raw text length.
		canvas.drawText(prepareString(text), 0, bm.getHeight() - size / 6, paint);

		return new BitmapDrawable(bm);
	}

	public void clearWeightImage() {
		isSetWeight = false;
		confirmChanges();
	}

	public void setPillsImages(ArrayList<Integer> dd) {
		if (dd.size() > pillImagesArray.length)
			return;

		pillImages.clear();
		for (Integer pos : dd) {
			pillImages.add(pillImagesArray[pos]);
		}
		confirmChanges();
	}

	public void clearPillsImages() {
		clearParameterImage(pillImages);
	}

	public void setSexImage(int position) {
		setParameterImage(position, sexImagesArray, sexImages);
	}

	public void clearSexImages() {
		clearParameterImage(sexImages);
	}

	public void setFlowImage(int position) {
		setParameterImage(position, flowImagesArray, flowImages);
	}

	public void clearFlowImages() {
		clearParameterImage(flowImages);
	}

	public void setPrognosisImage(int position) {
		setParameterImage(position, prognosisImagesArray, prognosisImages);

	}

	public void clearPrognosisImages() {
		clearParameterImage(prognosisImages);

	}

	public void setMucusImage(int position) {
		setParameterImage(position, mucusImagesArray, mucusImages);
	}

	public void clearMucusImages() {
		clearParameterImage(mucusImages);
	}

	public void setOvulationImage(int position) {
		setParameterImage(position, ovulationImagesArray, ovulationImages);
	}

	public void clearOvulationImages() {
		clearParameterImage(ovulationImages);
	}

	public Activity getContext() {
		return mContext;
	}

	/**
	 * A position of -1 means nothing is chosen. The method returns before clearing, so the icon
	 * already shown for that category stays; otherwise the category holds exactly one icon.
	 */
	private void setParameterImage(int position, int[] dr, ArrayList<Integer> images) {
		if (position == -1 || dr.length < position)
			return;
		images.clear();
		images.add(dr[position]);
		confirmChanges();
	}

	private void clearParameterImage(ArrayList<Integer> imagesToClear) {
		imagesToClear.clear();
		confirmChanges();
	}

	// set the images for each selected position
	private void setParameterImageChb(Set<Integer> dds, Integer[] drs,
			ArrayList<Integer> images) {
		// Icons are added in the set's iteration order; from setSymptomsImages, that is the
		// TreeMap's ascending key order.
		if (dds.size() > drs.length)
			return;
		images.clear();
		Iterator<Integer> it = dds.iterator();
		while (it.hasNext()) {
			Integer pos = it.next();
			images.add(drs[pos]);
		}
		confirmChanges();
	}

	/**
	 * Temperature, weight and note are only set here, never cleared, so a flag left on by an
	 * earlier call stays on. Each setter calls confirmChanges, so the list is rebuilt once per
	 * step.
	 */
	public void initDay(StateForDay cd) {
		DecimalFormat decF = getDecimalFormat();

		setFlowImage(cd.getMenstruation());
		setPrognosisImage(cd.getPrognosis());
		if (cd.isSetTemperature()) {
			// When getTemperatureOldState is true, the stored value is shown as is and labelled
			// Celsius; otherwise it goes through Temperature.conversionInFah.
			double temperature = cd.getTemperatureOldState() ? cd.getTemperature() : Temperature
					.conversionInFah(cd.getTemperature());
			setTemperatureImage(decF.format(temperature), !cd.getTemperatureOldState());
		}
		if (cd.isSetWeight()) {
			// When getWeightOldState is true, the stored weight is shown as kilograms; otherwise
			// Weight.conversionInPound converts it.
			double weight = cd.getWeightOldState() ? cd.getWeight() : Weight.conversionInPound(cd.getWeight());
			
			setWeightImage(decF.format(weight), cd.getWeightOldState() ? false : true);
		}
		setSexImage(cd.getSex());
		setOvulationImage(cd.getOvulation());
		setMucusImage(cd.getMucus());
		setMoodImages(cd.getMoods());
		setPillsImages(cd.getPills());
		setSymptomsImages(cd.getSymptoms());
		if (cd.isNoteSet()) {
			setNoteImage();
		}
	}

	StringBuilder sb = new StringBuilder();

	/**
	 * Produces the pattern "00.0": at least two integer digits and exactly one decimal, so 36.64
	 * formats as 36.6 and 5 as 05.0. The shared builder is emptied first so that repeated calls do
	 * not grow the pattern.
	 */
	DecimalFormat getDecimalFormat() {
		if (sb.length() > 0)
			sb.delete(0, sb.length());
		sb.append("00.");
		for (int i = 0; i < 1; i++)
			sb.append("0");
		DecimalFormat decF = new DecimalFormat(sb.toString());
		return decF;
	}

	/**
	 * Fixed display order: flow, prognosis, temperature marker, weight marker, note, moods, pills,
	 * sex, ovulation, mucus, symptoms. Each step has its own try, so a failure logs its tag and
	 * the later categories are still added.
	 */
	private void confirmChanges() {
		if (images == null)
			Log.v("images is NULL ");
		images.clear();
		try {
			if (flowImages.size() > 0)
				images.addAll(flowImages);
		} catch (Exception e) {
			Log.v("exception 1");
		}

		try {
			if (prognosisImages.size() > 0)
				images.addAll(prognosisImages);
		} catch (Exception e) {
			Log.v("exception 1");
		}
		try {
			if (isSetTemperature) {
				images.add(temperature);
			}
		} catch (Exception e) {
			Log.v("exception 2");
		}
		try {
			if (isSetWeight) {
				images.add(weight);
			}
		} catch (Exception e) {
			Log.v("exception 3");
		}
		try {
			if (isSetNote) {
				images.add(note);
			}
		} catch (Exception e) {
			Log.v("exception 4");
		}
		try {
			images.addAll(moodImages);
		} catch (Exception e) {
			Log.v("exception 5");
		}
		try {
			images.addAll(pillImages);
		} catch (Exception e) {
			Log.v("exception 6");
		}
		try {
			if (sexImages.size() > 0)
				images.addAll(sexImages);
		} catch (Exception e) {
			Log.v("exception 7");
		}
		try {
			images.addAll(ovulationImages);
		} catch (Exception e) {
			Log.v("exception 8");
		}
		try {
			images.addAll(mucusImages);
		} catch (Exception e) {
			Log.v("exception 9");
		}
		try {
			images.addAll(symptomsImages);
		} catch (Exception e) {
			Log.v("exception 10");
		}

		try {
			int size = images.size();
			// With more than three icons, and the Gallery also reporting more than three items,
			// the selection moves to index 3.
			if (size > 3)
				if (gallery.getCount() > 3) {
					gallery.setSelection(3);
				}
		} catch (Exception e) {
			Log.v("exception 11");
		}
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			Log.v("exception 12");
		}
	}

	void fillArray(TypedArray drs, int[] tmp) {
		for (int i = 0; i < drs.length(); i++) {
			// An entry that is not a resource reference yields -1, and getView draws nothing for
			// it.
			int res = drs.getResourceId(i, -1);
			tmp[i] = res;
		}

	}

	public ArrayList<Integer> getImages() {
		return images;
	}



	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return images.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call, and convertView is not reused. The markers are
		// matched first because -3 and -2 are not drawable ids.
		ImageView imageView = new ImageView(mContext);

		// Any exception, such as a position past the end of the list, skips the remaining setup
		// and returns the view as configured so far.
		try {
			int image = images.get(position);
			if (image == weight) {
				imageView.setImageDrawable(weightDr);
			} else if (image == temperature) {
				imageView.setImageDrawable(temperatureDr);
			} else if (image != -1) {
				imageView.setImageResource(image);
			}

			imageView.setPadding(padding, padding, padding, padding);

			imageView.setLayoutParams(new Gallery.LayoutParams(lpWidh, lpHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
		}

		return imageView;
	}

}
