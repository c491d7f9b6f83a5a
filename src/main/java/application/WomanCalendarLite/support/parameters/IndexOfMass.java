/*
 * Computes body mass index from the shared Weight (kg) and Height (cm), maps it to one of eight
 * text categories, and shows it as a gallery entry and a seek bar position. Category texts come
 * from string resources and are chosen by the boundaries 15 to 40. It can also work the other way:
 * given an index, it computes the weight for the current height and formats it through a private
 * Weight instance in the user's weight unit. Clearing delegates to the shared Weight and Height.
 */
package application.WomanCalendarLite.support.parameters;

import android.content.res.Resources;
import android.widget.SeekBar;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IndexOfMass implements GalleryDialogInterface {
	/**
	 * The seven boundaries split values into eight ranges, one per entry of descriptionIntervals.
	 */
	private double[] intervals = {15, 16, 18.5, 25, 30, 35, 40};
	private String[] descriptionIntervals = new String[8];
    String description;

	double indexValue;
	private double height;
	private double weight;

	SeekBar seekBar;

	private Height h;
	private Weight w;
    /**
     * This scratch Weight only formats weights derived from an index, so the shared weight is
     * never changed by that path.
     */
    private Weight tempW;
	
	DecimalFormat df = getDecimalFormat();
    int span = R.drawable.span;
    StringBuilder sb = new StringBuilder();

	public IndexOfMass(Weight w, Height h, ImageAdapter adapter){
		this.w = w;
		this.h = h;
        tempW = new Weight(w.activity, adapter);
        Resources res = w.activity.getResources();
        descriptionIntervals[0] = res.getString(R.string.interval0);
        descriptionIntervals[1] = res.getString(R.string.interval1);
        descriptionIntervals[2] = res.getString(R.string.interval2);
        descriptionIntervals[3] = res.getString(R.string.interval3);
        descriptionIntervals[4] = res.getString(R.string.interval4);
        descriptionIntervals[5] = res.getString(R.string.interval5);
        descriptionIntervals[6] = res.getString(R.string.interval6);
        descriptionIntervals[7] = res.getString(R.string.interval7);
	}
	
	/**
	 * The index is kg / (cm² / 10000). For example, 60 kg and 165 cm give 165*165/10000 = 2.7225,
	 * and 60 / 2.7225 ≈ 22.04. If either value is missing the result is -1 and the description is
	 * not recomputed.
	 */
	private double calculate(){
		double r;
		weight = w.getWeightInKilo();
		height = h.getHeightInCM();
		if (weight>0&&height>0){
			r = height*height/10000;
			r = weight/r;
            calculateDescription(r);
		}
		else r = -1;
		return r;
	}

    private void setProgress(double d){
        try {
            if (seekBar != null) {
                // The index maps to progress as 2*d - 30, truncated. So 15 gives 0, 40 gives 50,
                // and 22.04 gives 14; a missing index (-1) gives -32.
                int p = ((int) (2 * d)) - 30;
                seekBar.setProgress(p);
            }
        }catch (Exception e){
            Log.v("error");
        }
    }

    public void setSeekBar(SeekBar sb){
        seekBar = sb;
    }

	/**
	 * The index is recomputed and the seek bar moved on every call. The text is " < 15" below 15,
	 * including -1 when a value is missing, " > 40 " above 40, and otherwise formatted, for
	 * example "22.0".
	 */
	public String getIndex(){
        indexValue = calculate();
        setProgress(indexValue);
        String r;
        if (indexValue<intervals[0]){
            r = " < 15";
        }
        else if (indexValue>intervals[intervals.length - 1]){
            r = " > 40 ";
        }
        else {
            r = format(indexValue);
        }
		return r;
	}

    public double getIndexValue(){
       return indexValue;
    }
	
	private String format(Double d){
		return df.format(d);
	}
	
	private DecimalFormat getDecimalFormat(){
		DecimalFormat df = new DecimalFormat("00.0");
		return df;
	}

    /**
     * Each range includes its lower bound, except that 40 itself falls in the seventh range (35 to
     * 40 inclusive). For example, 18.5 selects entry 3.
     */
    public void calculateDescription(double r){
        if (r<intervals[0]){
            description = descriptionIntervals[0];
        }
        else if (r>=intervals[0] && r<intervals[1]){
            description = descriptionIntervals[1];
        }
        else if (r>=intervals[1] && r<intervals[2]){
            description = descriptionIntervals[2];
        }
        else if (r>=intervals[2] && r<intervals[3]){
            description = descriptionIntervals[3];
        }
        else if (r>=intervals[3] && r<intervals[4]){
            description = descriptionIntervals[4];
        }
        else if (r>=intervals[4] && r<intervals[5]){
            description = descriptionIntervals[5];
        }
        else if (r>=intervals[5] && r<=intervals[6]){
            description = descriptionIntervals[6];
        }
        else if (r>intervals[6]){
            description = descriptionIntervals[7];
        }
    }

    public String getDescription(){
        return description;
    }

    /**
     * The mapping is the same as calculateDescription but is not stored, and the else branch takes
     * everything above 40.
     */
    public String getTempDescription(double r){
        String description;
        if (r<intervals[0]){
            description = descriptionIntervals[0];
        }
        else if (r>=intervals[0] && r<intervals[1]){
            description = descriptionIntervals[1];
        }
        else if (r>=intervals[1] && r<intervals[2]){
            description = descriptionIntervals[2];
        }
        else if (r>=intervals[2] && r<intervals[3]){
            description = descriptionIntervals[3];
        }
        else if (r>=intervals[3] && r<intervals[4]){
            description = descriptionIntervals[4];
        }
        else if (r>=intervals[4] && r<intervals[5]){
            description = descriptionIntervals[5];
        }
        else if (r>=intervals[5] && r<=intervals[6]){
            description = descriptionIntervals[6];
        }
        else {
            description = descriptionIntervals[7];
        }
        return description;
    }

    /**
     * The weight is height² in metres × index. For example, 1.65 m and index 25 give 2.7225 × 25 ≈
     * 68.06 kg, formatted by tempW in the unit selected on the shared weight.
     */
    public String getWeightFromIndex(double index){
        double tw = calculateWeight(index);
        tempW.weightInKilo = tw;
        return "" + (tempW.getAppropriateWeight(w.isKiloSelected));
    }

    double calculateWeight(double index){
        double weight = h.getHeightInM() * index * h.getHeightInM();
        return weight;
    }

    public void clearParameter(){
		w.clearParameter();
		h.clearParameter();
	}

    public boolean checkIsSetHeight(){
        return h.checkIsSetHeight();
    }
	
	@Override
	public List<Model2> getModels() {
        ArrayList<Model2> list = new ArrayList<Model2>();
        // Only height is tested here; a missing weight still reaches getIndex, which then returns
        // " < 15".
        if (checkIsSetHeight()){
            if (sb.length()>0) sb.delete(0, sb.length());
            // getIndex recalculates the description, so it runs before getDescription is read.
            String index = getIndex();
            sb.append(getDescription()).append(" (").append(index).append(")");
            Model2 model = new Model2(sb.toString(), span);
            list.add(model);
        }
		return list;
	}

	@Override
	public Model2 getTitleDivider() {
        String title = w.activity.getString(R.string.bmi);
        Model2 m = new Model2(title, span, true);
        return m;
	}

}
