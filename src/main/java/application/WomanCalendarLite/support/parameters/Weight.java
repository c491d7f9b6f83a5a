/*
 * Holds one weight value, kept in kilograms in weightInKilo, together with a flag that says
 * whether it is shown in kilograms or pounds. setViews wires an EditText, two radio buttons and
 * plus/minus buttons. A text watcher parses each edit and stores it through the selected unit. The
 * buttons set the static key first, so the text they write themselves is skipped by that watcher.
 * saveState commits a positive weight to saveValueWeight and the adapter image, or shows a toast
 * and rolls back; clearParameter resets everything to DEFAULT. getModels and getTitleDivider turn
 * the saved weight into list entries.
 */
package application.WomanCalendarLite.support.parameters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.interfaces_and_superclasses.GalleryDialogInterface;
import application.WomanCalendarLite.support.model.Model2;
import application.WomanCalendarLite.support.other.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Weight implements ButtonInterface, GalleryDialogInterface {
	/**
	 * Last value accepted by saveState, in kilograms; rollToOldState copies it back into
	 * weightInKilo, and clearParameter sets it to DEFAULT.
	 */
	double saveValueWeight;
	/**
	 * Pounds are kilo divided by this, so 1 kg gives about 2.2046 lb.
	 */
	static final double KILOGRAMS_PER_POUND = 0.45359237;
	public boolean isKiloSelected;
	/**
	 * Always in kilograms; DEFAULT or any other non-positive value means no weight, which
	 * saveState rejects and the display shows as empty text.
	 */
	public double weightInKilo;
	public boolean isSetWeight;
	/**
	 * Unit flag as of the last successful saveState; settingViews and getAppropriateWeight() use
	 * it rather than the current isKiloSelected.
	 */
	public boolean oldState;
     // задано для избежания бага, 
	//т.к. одновременно совершаются две операции - 
	// сохранение введенного значения, а также пересчет веса 
	// - переход на кг, фунты
	public static boolean key;
    Activity activity;
    static final double DEFAULT = -1.0;
    RadioButton rbKilo;
	RadioButton rbPound;
	EditText editText;
	ImageButton plusB;
	ImageButton minusB;
	ImageAdapter adapter;
	/**
	 * Number of fraction digits in the display pattern built by getDecimalFormat.
	 */
	static final int numberOfSymbols = 1;
	StringBuilder sb = new StringBuilder();
	/**
	 * Field initializers run in declaration order, so sb must stay declared above this line or
	 * getDecimalFormat would find it null.
	 */
	DecimalFormat df = getDecimalFormat();
	
	public Weight(Activity act, ImageAdapter adapter)
	{
		activity = act;
		this.adapter = adapter;
		// Runs before setViews, so editText is still null here; hideKeyBoard checks for that.
		clearParameter();
	}
	
	// views установленны, можно с ними работать
	public void setViews( EditText editText, RadioButton rbKilo, RadioButton rbPound, ImageButton plusB, ImageButton minusB)
	{
		this.editText = editText;
		this.rbKilo = rbKilo;
		this.rbPound = rbPound;
		this.plusB = plusB;
		this.minusB = minusB;
		// settingViews may write a starting value into the field; the watcher is added after it,
		// so that first value is not parsed back.
		settingViews();
		// следим за изменением EditText для установки веса
		editText.addTextChangedListener(new TextWatcher() { 
		    // текст не меняется
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    // текст меняется
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}

		    // текст поменяли
			public void afterTextChanged(Editable s) {
				// Unless key is set, the parsed number is stored as kilograms or pounds according
				// to the currently selected unit.
				setWeightInKilo(parseEditText(s.toString()));
			}
		});
		// если пользователь решил поменять вес, тогда мы очишем editText
		editText.setOnTouchListener(new View.OnTouchListener() {         
	        public boolean onTouch(View v, MotionEvent event) {
	           // This setText fires afterTextChanged, and " " fails to parse, so the weight
	           // becomes DEFAULT until new digits are typed. Returning false lets the EditText
	           // still handle the touch.
	           editText.setText(" ");
	           return false;
	        }});
	}
	
	static double fromKiloToPound(double kilo)
	{
		 double pound = kilo / KILOGRAMS_PER_POUND;
		 return pound;
	}
	double fromPoundToKilo(double pound)
	{
		double kilo = pound * KILOGRAMS_PER_POUND;
		return kilo;
	}
	public double getWeightInKilo()
	{
		return weightInKilo;
	}
	public double getWeightInPound()
	{
		return fromKiloToPound(weightInKilo);
	}
	public void setWeightFromKilo(double kilo)
	{
		weightInKilo = kilo;
	}
	public void setWeightFromPound(double pound)
	{
		weightInKilo = fromPoundToKilo(pound);
	}
	public void addDelta(double delta)
	{
		weightInKilo = weightInKilo + delta;
	}
	public double getValueInPound()
	{
		// Returns the kilogram step equal to 0.1 lb at the current weight: 50 kg is about 110.231
		// lb, plus 0.1 gives 110.331 lb, which is about 50.04536 kg, so the result is about
		// 0.04536.
		double w1Kilo = weightInKilo;
		double w1Pound = conversionInPound(w1Kilo);
		double w2Pound = w1Pound + 0.1;
		double w2Kilo = conversionInKilo(w2Pound);
		return w2Kilo - w1Kilo;
	}
	
	public static double conversionInPound(double kilo)
	{
		return fromKiloToPound(kilo);
	}
	
	public double conversionInKilo(double pound)
	{
		return fromPoundToKilo(pound);
	}
	
	public void recoverOldState()
	{
		// Only a positive weight is restored, so the saveState call below never takes its
		// rejection branch from here.
		if(getWeightInKilo() > 0.0)
		{
			isKiloSelected = oldState;
			saveState();
		}
	}
	
	// восстанавливает вес из сохраненного состояния дня
	public void recoverWeight(StateForDay sfd)
	{
		if(sfd.isSetWeight())
		{
			double w = sfd.getWeight();
			// The day state holds kilograms, so the flag is forced to kilo while the value loads;
			// the display unit comes back separately through oldState.
			isKiloSelected = true;
			setWeightFromKilo(w);
			isSetWeight = sfd.isSetWeight();
			oldState = sfd.getWeightOldState();
		}
		
	}
	public boolean switchToKilo() //(for RadioButton)
	{
		// Returns true only when the flag actually changed; switchToPound below works the same
		// way.
		boolean changed = false;
		if(!isKiloSelected)
		{
			isKiloSelected = true;
			changed = true;
		}
		return changed;
	}

	public boolean switchToPound() // (for RadioButton)
	{
		boolean changed = false;
		if(isKiloSelected)
		{
			isKiloSelected = false;
			changed = true;
		}
		return changed;
	}
	
	
	public void  setWeightInKilo( double t) // вес ведется в кг
	//t - значение фунтов или кг. - в зависимости от isKiloSelected()
	{
		// ключ нужен, чтобы пропустить изменение текста,
		// сделанное программно (кнопки +/- или переключение кг/фунты)
		if(key)
		{
			// Reset here so that exactly one text change is ignored per set.
			key = false;
		}
	
		else
		{
			// произошло изменение значения по edittext
			// , нужно выяснить, какая радио кнопка нажата
			if(isKiloSelected())
			{
				setWeightFromKilo(t);
			}
			else
			{
				setWeightFromPound(t);
			}
		}
	}
	public boolean  isKiloSelected()
	{
		return isKiloSelected;
	}
	@Override
	public void saveState() {
		// Non-positive weights, including DEFAULT after a cleared field, are rejected: a toast
		// appears and the last saved value returns.
		if(weightInKilo > 0.0)
		{
			saveValueWeight = weightInKilo;
			isSetWeight = true;
			// includes State of pound\Kilo/
			double value;
			if(isKiloSelected)
				value = weightInKilo;
			else
				value = getWeightInPound();
			// The adapter gets the unformatted number in the selected unit; for example, 70 kg
			// with pounds selected passes about 154.32.
			adapter.setWeightImage( String.valueOf(value),  isKiloSelected);
			oldState = isKiloSelected;
			hideKeyBoard();
		}
		 else
		{
			String str = activity.getString(R.string.message1);
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
			rollToOldState();
		}
	}
	@Override
	public void rollToOldState() {
		// After clearParameter, this restores DEFAULT.
		weightInKilo = saveValueWeight;
		hideKeyBoard();
	}
	@Override
	public void clearParameter() {
		weightInKilo = DEFAULT;
		saveValueWeight = DEFAULT;
		adapter.clearWeightImage();
		isSetWeight = false;
		hideKeyBoard();
	}
	
	void hideKeyBoard()
	{
		if(editText != null)
		{
		    // The window token comes from editText, so the keyboard is hidden for that field's
		    // window.
		    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	void settingViews() {
		Log.v("label 0");
		View.OnClickListener listener = new MyOnClickListener();
		rbKilo.setOnClickListener(listener);
		rbPound.setOnClickListener(listener);
		
		// A saved weight reopens in the unit it was saved in. Otherwise a default language code
		// containing "ru" picks kilograms, and any other code picks pounds.
		if (isSetWeight) {
			Log.v("branch 1");
			if (oldState) {
				setKilo();
			} else
				setPound();
		}
		else
		{
			Log.v("branch 2");
		String strCountry = Locale.getDefault().getLanguage();
		if( strCountry.contains("ru"))
		{
			// для русского языка по умолчанию кг
			setKilo();
		}
		else setPound();
		}
		editText.setSelection(editText.getText().length());
		plusB.setOnClickListener(listener1);
		minusB.setOnClickListener(listener1);
	}

	void setKilo() {
		rbKilo.setChecked(true);
		setStartValue(editText, 0);
	}

	void setPound() {
		rbPound.setChecked(true);
		setStartValue(editText, 1);
	}
	
	void setStartValue(EditText editText, int unit) {
		// Only an empty field gets a starting value and a unit flag; text already in the EditText
		// is left as it is.
		if (checkEditTextForEmptyString(editText)) {
			// в единицах кг
			setWeightFromKilo(weightInKilo);
			if (unit == 0) // selected kilo
			{
				isKiloSelected = true;
				updateWeightValue(0, editText);
			} else // selected pound
			{
				isKiloSelected = false;
				updateWeightValue(1, editText);
			}
		}
	}
	
	public void updateWeightValue(int unit, TextView textView) {
		Double temp;
		if (unit == 0) {
			temp = getWeightInKilo();
		} else {
			temp = getWeightInPound();
		}
		
		// A non-positive weight shows as empty text instead of a negative number.
		if (weightInKilo > 0.0 )
			textView.setText(format(temp));
		else
			textView.setText("");
		editText.setSelection(editText.getText().length());
	}
	
	boolean checkEditTextForEmptyString(EditText ed)
	{
	    if(ed != null){ 
	    String text = ed.getText().toString();
	    	if(text.length() < 1){
	    		return true;
	    	} 
	    	else return false;
		 }
	    return false;
	}
	
	public double parseEditText(String str) {
		String string = str.trim();
		String numberText = "";
		// Only the first comma becomes a dot, so "72,5" parses as 72.5 while "1,2,3" still fails.
		if( string.contains(","))
		numberText = string.replaceFirst(",", ".");
		else numberText = string;
		double result;
		try {
			result = Double.parseDouble(numberText);
		Log.v("weight parsing good, str = " + numberText);
		} catch (Exception e) {
			Log.v("str = " + numberText);
			Log.v("weight parsing exception");
			// Any text that does not parse, including blank text, yields DEFAULT.
			result = DEFAULT;
		}
		return result;
	}
	
	DecimalFormat getDecimalFormat()
	{
		if(sb.length() > 0)
		{
			sb.delete(0, sb.length());
		}
		// The pattern becomes "00.0", meaning at least two integer digits and one fraction digit:
		// 5.0 shows as "05.0" and 72.46 as "72.5". The separator follows the default locale and
		// may be a comma, which parseEditText accepts.
		sb.append("00.");
		for(int i = 0; i < numberOfSymbols; i++)
		{
			sb.append("0");
		}
		DecimalFormat df = new DecimalFormat(sb.toString());  
		return df;
	}
	
	public String format(Double d) {
		return df.format(d);
	}
	
	View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View view) {
			// Set before updateWeightValue rewrites the text, so the rounded number shown is not
			// parsed back over the exact weight.
			Weight.key = true;
			boolean isKilo = isKiloSelected();
			double delta;
			
			if(isKilo)
				delta = 0.1;
			else delta = getValueInPound();
			
			switch(view.getId())
			{
			// Any other view id, such as the plus button, keeps the positive step.
			case R.id.minus_temp:
				delta = -1* delta;
				break;
			}
			addDelta(delta);

			// addition & subtraction for PlusButton & MinusButton 
			if (isKilo)
				updateWeightValue(0, editText);
			else
				updateWeightValue(1, editText);
		}
	};
	
	void showAppropriateWeight() {
		double value;
		if (isKiloSelected())
			value = getWeightInKilo();
		else
			value = getWeightInPound();

		// key, set by the caller, makes the watcher skip this setText.
		editText.setText(format(value));
		editText.setSelection(editText.getText().length());
		// A negative weight such as DEFAULT is blanked afterwards.
		if( weightInKilo < 0.0)
			editText.setText("");
	}
	
	public String getAppropriateWeight()
	{
		StringBuilder sb;
		// Uses the unit from the last save (oldState), unlike getWeightInSelectedUnit, which
		// follows the current selection; the unit label comes from string resources.
		if( oldState)
		{
			double value = getWeightInKilo();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.kg ));
		}
		else
		{
			double value = getWeightInPound();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.lb ));
		}
		return sb.toString();
	}
	// вернет значение с текущим состоянием
	public String getWeightInSelectedUnit()
	{
		StringBuilder sb;
		if( isKiloSelected())
		{
			double value = getWeightInKilo();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.kg ));
		}
		else
		{
			double value = getWeightInPound();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.lb ));
		}
		return sb.toString();
	
	}
	/**
	 * The unit is chosen by the caller rather than by either flag.
	 */
	public String getAppropriateWeight(boolean inKilo) {
		StringBuilder sb;
		if( inKilo)
		{
			// кг
			double value = getWeightInKilo();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.kg ));
		}
		else
		{
			double value = getWeightInPound();
			sb = new StringBuilder( format(value));
			sb.append(activity.getResources().getString(R.string.lb ));
		}
		return sb.toString();
	}
	/**
	 * Icon attached to the list entry built in getModels.
	 */
	int resDr = R.drawable.weight;
	
	class MyOnClickListener implements View.OnClickListener {

		public void onClick(View buttonView) {
			RadioButton rb = (RadioButton)buttonView;
			// Set before switching, so the text showAppropriateWeight writes is not reparsed in
			// the new unit; only the stored kilograms are converted for display.
			Weight.key = true;
			switch(rb.getId())
			{
			case R.id.radio_celsius:
				 switchToKilo();
				break;
			case R.id.radio_fah:
				 switchToPound();
			}
			showAppropriateWeight();
		}
	
	}

	@Override
	public List<Model2> getModels() {

		ArrayList<Model2> models = new ArrayList<>();
		// Returns an empty list when no weight has been saved, otherwise one entry with the weight
		// in its saved unit.
		if(isSetWeight)
		{
			String text = String.valueOf(getAppropriateWeight());
			Model2 model = new Model2(text, resDr);
			models.add(model);
		}
		return models;

	}

	@Override
	public Model2 getTitleDivider() {
		// Header entry built from the weight title string and the span drawable.
		String text = activity.getString(R.string.weight);
		int value = R.drawable.span;
		Model2 m = new Model2(text, value, true);
		return m;
	}
}
