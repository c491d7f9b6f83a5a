/*
 * Holds a height that is always stored in centimetres, with -1 meaning unset, and binds it to an
 * EditText, two unit radio buttons and plus/minus buttons. Typed text is parsed and converted from
 * the selected unit into centimetres. The buttons change the stored value and rewrite the text in
 * the chosen unit. The static key flag makes the next text-change callback skip storing, so text
 * the code writes itself is not parsed back into the value. saveState and rollToOldState keep a
 * saved copy for cancelling, and oldState records which unit was active at save time.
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

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.interfaces_and_superclasses.ButtonInterface;
import application.WomanCalendarLite.support.other.Log;

import java.text.DecimalFormat;
import java.util.Locale;

public class Height implements ButtonInterface {

	/**
	 * The value is in centimetres; DEFAULT (-1) means no height.
	 */
	double heightInCM;
	Activity activity;

	/**
	 * This is the copy taken by saveState that rollToOldState restores.
	 */
	double saveValueHeight;

    public boolean isSetHeight;
    
    public boolean isCMSelected;

    /**
     * This records the unit in effect at the last saveState (true for cm). It is also restored
     * from StateForDay and decides the display unit in getAppropriateHeight and settingViews.
     */
    public boolean oldState;
	
	EditText editText;
	RadioButton rbCM;
	RadioButton rbInches;

    ImageButton plusB;
    ImageButton minusB;

    /**
     * The flag is static and shared by every Height instance. Button clicks set it just before
     * they rewrite the EditText, and the next setHeightInCM call consumes it.
     */
    public static boolean key;

	final static double DEFAULT = -1;

	/**
	 * This is the number of digits after the decimal point in formatted heights.
	 */
	static final int numberOfSymbols = 1;
	final static double CMDELTA = 0.1;
	final static double INDELTA = 0.1;

	StringBuilder sb = new StringBuilder();
	DecimalFormat df = getDecimalFormat();

    /**
     * Plus and minus share this listener, and the minus2 id negates the step. In cm the step is
     * 0.1 cm. In inches the step is the cm equivalent of 0.1 inch, so the shown inch value moves
     * by 0.1.
     */
    View.OnClickListener listener1 = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The flag is set before the text is rewritten, so afterTextChanged ignores that
            // change instead of re-parsing the rounded text.
            key = true;
            boolean isCM = isCMSelected();
            double delta = (isCM)? CMDELTA:getValueInInches();
            switch (view.getId()){
                case R.id.minus2:
                    delta = -1 * delta;
                    break;
            }
            addDelta(delta);
            if (isCM)
                updateHeightValue(0, editText);
            else updateHeightValue(1, editText);
        }
    };
	
	/**
	 * The height starts unset because clearParameter sets both the current and the saved value to
	 * -1. editText is still null here, so hideKeyBoard does nothing.
	 */
	public Height(Activity act){
        activity = act;
        clearParameter();
    }

    /**
     * This must be called before any method that touches the views. settingViews runs before the
     * TextWatcher is attached, so the text it writes is not parsed back.
     */
    public void setViews(EditText editText, RadioButton rbCM, RadioButton rbInches,
                         ImageButton plusB, ImageButton minusB){
        this.editText = editText;
        this.rbCM = rbCM;
        this.rbInches = rbInches;
        this.plusB = plusB;
        this.minusB = minusB;
        settingViews();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including an unparsable one, overwrites heightInCM unless key is
                // set.
                setHeightInCM(parseEditText(editable.toString()));
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field replaces its text with one space. afterTextChanged then trims
                // it to empty, parsing fails, and -1 is stored unless key is set.
                editText.setText(" ");
                // Returning false lets normal touch handling such as focus and the cursor
                // continue.
                return false;
            }
        });
    }

	private static double fromCMToInch(double heightInCM){
		return (heightInCM/2.54);
	}
	
	private double fromInchToCM(double heightInInches){
		return (2.54 * heightInInches);
	}

	public double getHeightInCM() {
		return heightInCM;
	}

    /**
     * For example, 165 cm gives 1.65 m; IndexOfMass uses this value.
     */
    public double getHeightInM() {
        return (heightInCM / 100);
    }
	
	private double getHeightInInches(){
		return fromCMToInch(heightInCM);
	}
	
	
	public void setHeightFromCM(double t) {
		heightInCM = t;
	}
	
	private void setHeightFromInches(double t) {
        heightInCM = fromInchToCM(t);
	}

	private void addDelta(double delta){
		heightInCM +=delta;
	}
	
	/**
	 * Finds the centimetre step equal to 0.1 inch at the current height: convert to inches, add
	 * 0.1, convert back and subtract. For example, 2.54 cm becomes 1.0 in, then 1.1 in, then 2.794
	 * cm, giving a delta of 0.254 cm. Because the conversion is linear, the delta is about 0.254
	 * cm at any height.
	 */
	private double getValueInInches(){
		double w1CM = heightInCM;
		double w2Inches = conversionInInches(w1CM);
		w2Inches += INDELTA;
		double w2CM = conversionInCM(w2Inches);
		double deltaCM = w2CM-w1CM;
		return deltaCM;
	}

	public static double conversionInInches(double t){
        return fromCMToInch(t);
    }
	
	private double conversionInCM(double t){
        return fromInchToCM(t);
    }

    /**
     * This acts only when a positive height exists. It restores the saved unit, and saveState then
     * marks the height set and hides the keyboard.
     */
    public void recoverOldState(){
        if (getHeightInCM() > 0) {
            isCMSelected = oldState;
            saveState();
        }
    }

	/**
	 * Stored heights are in cm, so the unit is switched to cm for the value. If the day has no
	 * height, nothing changes and the value cleared by initDay stays -1.
	 */
	public void recoverHeight(StateForDay day){
        if (day.isSetHeight()){
		    double t = day.getHeight();
            isCMSelected = true;
		    setHeightFromCM(t);
            isSetHeight = day.isSetHeight();
            oldState = day.getHeightOldState();
        }
	}
	
	/**
	 * The method returns true only when the unit actually changed.
	 */
	public boolean switchToCM(){
		boolean temp = false;
        if (!isCMSelected){
            temp = true;
            isCMSelected = true;
        }
		return temp;
	}
	
	public boolean switchToInches(){
		boolean temp = false;
        if (isCMSelected){
            isCMSelected = false;
            temp = true;
        }
        return  temp;
	}

	/**
	 * Input is read in the currently selected unit and converted to centimetres. A parse failure
	 * of -1 is stored as-is in either unit.
	 */
	public void setHeightInCM(double temp) {
        // Each set of key skips exactly one call, because the flag is cleared on the call it
        // skips.
        if (key)
            key = false;
        else {
            if (isCMSelected() || temp == DEFAULT)
                setHeightFromCM(temp);
            else setHeightFromInches(temp);
        }
	}
	
	public boolean isCMSelected(){
		return isCMSelected;
	}

    /**
     * isSetHeight becomes true whatever the stored value is, including -1.
     */
    @Override
    public void saveState() {
        saveValueHeight = heightInCM;
        isSetHeight = true;
        oldState = isCMSelected;
        hideKeyBoard();
    }

    @Override
    public void rollToOldState(){
        heightInCM = saveValueHeight;
        hideKeyBoard();
    }
	
	@Override
	public void clearParameter() {
		heightInCM = DEFAULT;
		saveValueHeight = DEFAULT;
        hideKeyBoard();
	}

    public boolean checkIsSetHeight(){
       // Compares against the exact DEFAULT value, which a parse failure stores in either unit.
       return heightInCM != DEFAULT;
    }

    void hideKeyBoard(){
        if (editText!= null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * If a height was saved, the radio choice follows the saved unit. Otherwise it defaults to cm
     * when the language code contains "ru", and to inches in all other cases.
     */
    void settingViews(){
        MyOnClickListener listener = new MyOnClickListener();
        //radio buttons and their listeners
        rbCM.setOnClickListener(listener);
        rbInches.setOnClickListener(listener);
        if (isSetHeight){
            if(oldState)
                setCM();
            else setInches();
        }
        else {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            if (lang.contains("ru"))
                setCM();
            else setInches();
        }
        editText.setSelection(editText.getText().length());
        plusB.setOnClickListener(listener1);
        minusB.setOnClickListener(listener1);
    }

    void setCM(){
        rbCM.setChecked(true);
        setStartValue(editText, 0);
    }

    void setInches(){
        rbInches.setChecked(true);
        setStartValue(editText, 1);
    }

    /**
     * The field is filled only when it is empty, so text that is already there is kept. v selects
     * the unit: 0 for cm, 1 for inches.
     */
    void setStartValue(EditText editText, int v){
        if (checkEditTextForEmptyString(editText)) {
            setHeightFromCM(heightInCM);
            if (v == 0) {
                isCMSelected = true;
                updateHeightValue(0, editText);
            } else {
                isCMSelected = false;
                updateHeightValue(1, editText);
            }
        }
    }

    /**
     * n selects the unit: 0 for cm, anything else for inches. A non-positive height, including -1,
     * shows empty text. The caret is always moved in this.editText, whichever view tv is.
     */
    public void updateHeightValue(int n, TextView tv) {
        Double temp;
        if (n == 0) {
            temp = getHeightInCM();
        }
        else {
            temp = getHeightInInches();
        }
        if (heightInCM>0)
            tv.setText(format(temp));
        else tv.setText("");
        editText.setSelection(editText.getText().length());
    }

    /**
     * The result is true only for a non-null field with no characters, so a single space counts as
     * non-empty.
     */
    boolean checkEditTextForEmptyString(EditText ed){
        if (ed!=null && ed.getText().toString().length() < 1)
            return true;
        else return false;
    }

    /**
     * The listener sets key before switching unit, so the text rewritten by showAppropriateHeight
     * is not parsed back as input.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            key = true;
            switch (rb.getId()) {
                case R.id.radio_cm:
                    switchToCM();
                    break;
                case R.id.radio_in:
                    switchToInches();
                    break;
            }
            showAppropriateHeight();
        }
    }

    /**
     * The first comma is accepted as the decimal separator, so "170,5" gives 170.5. Anything
     * unparsable, including empty text, returns -1.
     */
    public double parseEditText(String str){
        double temp;
        str = str.trim();
        if (str.contains(",")) str = str.replaceFirst(",", ".");

        try {
            temp = Double.parseDouble(str);
            Log.v("height parsing good, str = " + str);
        }
        catch(Exception e){
            Log.v("str = " + str);
            Log.v("height parsing exception");
            temp = DEFAULT;
        }
        return temp;
    }

    /**
     * Builds the pattern "00." followed by one "0", giving at least two integer digits and one
     * decimal: 5.2 gives "05.2" and 170.56 gives "170.6". It runs during field initialization,
     * while sb is still empty.
     */
    DecimalFormat getDecimalFormat(){
        if (sb.length()>0)
            sb.delete(0, (sb.length() - 1));
        sb.append("00.");
        for (int i = 0; i < numberOfSymbols; i++) sb.append("0");
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df;
    }

    public String format(Double d){
        return df.format(d);
    }

    void showAppropriateHeight(){
        double d = (isCMSelected())? getHeightInCM() : getHeightInInches();
        editText.setText(format(d));
        editText.setSelection(editText.getText().length());
        // A negative height clears the text after the formatted value has been written.
        if (heightInCM<0)editText.setText("");
    }

    /**
     * The unit follows oldState, the saved unit, and not the current radio choice. For example,
     * 165 cm saved in inches gives 165 / 2.54 ≈ 64.96, shown as "65.0in".
     */
    public String getAppropriateHeight(){
        StringBuilder sb;
        if (oldState) {
            double d = getHeightInCM();
            sb = new StringBuilder(format(d)).append("cm");
        }
        else {
            double d = getHeightInInches();
            sb = new StringBuilder(format(d)).append("in");
        }
        return sb.toString();
    }
}
