/*
 * Holds one body temperature, always stored in Celsius, and a flag for the unit shown to the user.
 * setViews binds an EditText, Celsius and Fahrenheit radio buttons, and plus and minus buttons.
 * Typed text is parsed in the selected unit, and the buttons adjust the stored value and rewrite
 * the field. The static key flag lets a button's own setText skip one reparse in afterTextChanged.
 * saveState commits a positive value to the adapter and records its unit; anything else shows a
 * toast and reverts to the last saved value.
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

public class Temperature implements ButtonInterface, GalleryDialogInterface {

	/**
	 * Celsius, whatever unit is displayed; Fahrenheit is derived on each read.
	 */
	double temperature;
	/**
	 * Number of digits after the decimal point in the display pattern built by getDecimalFormat.
	 */
	public final static int  numberOfSymbols=1;
	/**
	 * Last committed value, restored by rollToOldState.
	 */
	double  saveValueTemperature;
	static final  double DEFAULT =36.6;
	DecimalFormat df;
	StringBuilder   sb = new StringBuilder();
	public boolean isCelsiusSelected; 
	public  ImageAdapter  adapter;
	/**
	 * Unit of the last save (true means Celsius); it picks the radio button in settingViews and
	 * the unit in getAppropriateTemperature.
	 */
	public boolean oldState;
	public  boolean isSetTemperature;
	Activity   activity;
	 EditText editText;
	 RadioButton  rbCel;
	 RadioButton  rbFar;
	 ImageButton  plusB;
	 ImageButton minusB;
	/**
	 * Static, so it is shared by every instance. Click listeners set it before calling setText,
	 * and setText fires afterTextChanged synchronously, which clears it and skips the parse, so
	 * the stored value is not rounded through the display format.
	 */
	public static boolean  key;
	int  resDr=R.drawable.bmt;
	public Temperature(Activity act, ImageAdapter adapter)
	{
		this.activity=act;
		this.adapter=adapter;
		df=getDecimalFormat();
		// editText is still null here, so hideKeyBoard does nothing, but adapter must already be
		// non-null.
		clearParameter();
	}
	
	public void setViews (EditText edit, RadioButton rbCel, RadioButton rbFar, ImageButton plusB, ImageButton minusB) {
		this.editText=edit;
		this.rbCel=rbCel;
		this.rbFar=rbFar;
		this.plusB=plusB;
		this.minusB=minusB;
		settingViews();
		// Each text change is reparsed; text that cannot be parsed gives -1, which is stored in
		// the selected unit until saveState rejects it.
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				double d=parseEditText(s.toString());
				setTemperature(d);
			}
		});
		edit.setOnTouchListener(new  View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field's text becomes a single space, which trims to empty and parses as -1
				// (or about -18.3 °C when Fahrenheit is selected).
				editText.setText(" "); 
				return false;
			}
		});
	}
	
	public double getTemperatureInCels () {
		return temperature;
	}
	
	 double getTemperatureInFah ()
	{
		// Example: 36.6 °C gives 36.6*9/5+32 = 97.88 °F.
		double  f =temperature*9/5+ 32;  
		return  f; 
	}
	
	 public void setTemperatureFromCelsuis(double celsius)
	{
		    temperature = celsius ;
	}
	
	 public void setTemperatureFromFahrenheit(double f)
	{
		double c = (f-32)*5/9;
		temperature = c;	
	}
	
	public void addDelta(double d) {
		temperature=temperature+d;
	}
	
	/**
	 * Returns the Celsius step that matches 0.1 °F. Because the conversion is linear, this is
	 * always about 0.1*5/9 ≈ 0.0556: for 36.6, 97.88+0.1 = 97.98 °F, which converts back to about
	 * 36.6556 °C.
	 */
	public double getValueInFah() {
		double tem1C=temperature;
		double tem2F=conversionInFah(tem1C)+(0.1);
		double tem2C=conversionInCels(tem2F);
		double resultTemperature=tem2C-tem1C;
		return resultTemperature;
	}
	
	public static double conversionInFah(double var) {
		double  f =var*9/5+ 32;  
		return  f; 
	}
	
	public double conversionInCels(double var) {
		double c = (var-32)*5/9;
		return c;
	}
	
	/**
	 * Saved values are in Celsius, so the unit flag is forced to Celsius; oldState separately
	 * restores which unit was shown.
	 */
	public void recoverTemperature(StateForDay st) {
		if (st.isSetTemperature()) {			
			double  tem =st.getTemperature();
			isCelsiusSelected=true;
			setTemperatureFromCelsuis (tem);
			isSetTemperature=st.isSetTemperature();
			oldState=st.getTemperatureOldState();
		}
	}
	
	public boolean switchToCel() {
		boolean change = false;
		if (!isCelsiusSelected) {
			isCelsiusSelected=true;
			change=true;
		} 
		return change;
	}
	
	public  boolean switchToFah() {
		boolean change = false;
		if (isCelsiusSelected) {
			isCelsiusSelected=false;
			change=true;
		} 
		return change;
	}
	
	
	/**
	 * The parsed value is read in the currently selected unit unless a click has just set key.
	 */
	public void setTemperature(double d) {
		if (key) {
			key=false;
		}
		else {
			if (isCelsSelected()) {
				setTemperatureFromCelsuis (d);
			}
			else {
				setTemperatureFromFahrenheit (d);	
			}		
		}
	}

	public boolean  isCelsSelected() {
		return isCelsiusSelected;
	}
	
	@Override
	public void saveState() {
		// Zero or negative values are rejected, and that includes the -1 from a failed parse.
		if (temperature>0) {
			saveValueTemperature=temperature;
			isSetTemperature=true;
			double temper = 0;
			if (isCelsiusSelected) temper=getTemperatureInCels();
			else temper=getTemperatureInFah();
			adapter.setTemperatureImage(df.format(temper),isCelsiusSelected);
			// Records the unit used for the adapter image so later displays match it.
			oldState=isCelsiusSelected;
			hideKeyBoard();
		} 
		else
		{
			String  str=activity.getString(R.string.message1);
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
			rollToOldState();
		}
	}
	
	@Override
	public void rollToOldState() {
		temperature=saveValueTemperature;		
		hideKeyBoard();
	}

	@Override
	public void clearParameter() {
		// The current and saved values are both reset to 36.6 °C.
		temperature = DEFAULT;
		saveValueTemperature=DEFAULT;
		adapter.clearTemperatureImage() ;
		isSetTemperature=false;
		hideKeyBoard();
	}
	
	void hideKeyBoard() {
		if (editText !=null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);	
		}
		
	}
	
	
	/**
	 * Needs the views from setViews. The unit is the saved one if a temperature is set; otherwise
	 * a locale language containing "ru" selects Celsius and any other selects Fahrenheit.
	 */
	void settingViews() {
		MyOnClickListener listener=new MyOnClickListener();
		rbCel.setOnClickListener(listener);
		rbFar.setOnClickListener(listener);
		if (isSetTemperature)
		{
			if (oldState) setCels();
			else setFah();
		}
		else {
			String s=Locale.getDefault().getLanguage();
			if (s.contains("ru")) {
				setCels();
			}
			else {
				setFah();
			}
		}
			editText.setSelection(editText.getText().length());

		plusB.setOnClickListener(listener1);
		minusB.setOnClickListener(listener1);	

	}
	
	void  setCels() {
		rbCel.setChecked(true);
		setStartValue (editText, 0);	
	}

	void  setFah() {
		rbFar.setChecked(true);
		setStartValue (editText, 1);
	}
	
	 /**
	  * Fills the field only when it is empty, so existing text is kept. With key false, the
	  * setText here is reparsed, so 97.88 shown as "97.9" is stored back as about 36.611 °C.
	  */
	 void setStartValue(EditText field, int k) {
			if (checkEditTextForEmptyString(field)) {
				setTemperatureFromCelsuis(temperature);
				if (k==0) {
					isCelsiusSelected=true;
					updateTemperatureValue (0, editText);
				}
				else {
					isCelsiusSelected=false;
					updateTemperatureValue (1, editText);
				}
			}
	}
		
	public void updateTemperatureValue(int  n, TextView  view) {
		Double t;
		if (n==0) t=getTemperatureInCels();
		else t=getTemperatureInFah();	
		view.setText(format(t));
		editText.setSelection(editText.getText().length());
	}
	
	 boolean  checkEditTextForEmptyString(EditText field) {
			boolean check = false;
			if (field!=null) {
				String s = field.getText().toString();
				if (s.length()<1)  
				{
					check=true;
				}
			}
		 return check;
		}

	

	public double parseEditText(String  str) {
		double  f=-1;
		str=str.trim();
		// DecimalFormat uses the locale's decimal separator, which can be a comma, so the first
		// comma is turned into a dot before parsing.
		if (str.contains(",")) str=str.replaceFirst(",", ".");
		try {
			f=Double.parseDouble(str);
			Log.v("temperature parsing good, str = "+str);
		} catch (Exception e) {
			Log.v("str = "+str);
			Log.v("temperature parsing exception");
		}  
		return f;
	}
	

	 /**
	  * With numberOfSymbols = 1 the pattern is "00.0": at least two integer digits and exactly one
	  * fraction digit, so 5.0 formats as "05.0" and 36.66 as "36.7".
	  */
	 DecimalFormat getDecimalFormat () {
		 if (sb.length()>0)	sb.delete(0, sb.length());
		 sb.append("00.");
		 for (int i =0; i<numberOfSymbols;i++) {
			 sb.append("0");
		 }
		 DecimalFormat df=new DecimalFormat(sb.toString());
		 return df;
	 }
	 
	 public  String format(Double  d) {
		 return df.format(d);
	 }
	 
	
	 class  MyOnClickListener implements View.OnClickListener 
	 {
		@Override
		public void onClick(View v) {
			// The cast works because settingViews attaches this listener only to the two radio
			// buttons.
			RadioButton rg = (RadioButton) v;
			key=true;
			switch (rg.getId()) {
			case  R.id.radio_celsius:
				switchToCel();
				break;
			case  R.id.radio_fah:
				switchToFah();
					break;

			default:
				break;
			}
			// The field is rewritten from the stored Celsius value in the new unit; key makes
			// afterTextChanged skip the parse, so the value does not drift.
			showAppropriateTemperature();
		}
	 }
	 
	 void showAppropriateTemperature() {
		 double  d;
		 if (isCelsSelected()) {
			 d=getTemperatureInCels();
		 }
		 else {
			 d=getTemperatureInFah();
		 }
		 editText.setText(format(d));
		 editText.setSelection(editText.getText().length());
	 }
		
	 /**
	  * Uses the saved unit (oldState), not the current radio selection.
	  */
	 public  String  getAppropriateTemperature() {
		 double  value = 0;
		 StringBuilder  sb=new StringBuilder();
		 if (oldState) {
			 value= getTemperatureInCels();
			 sb.append(format(value)).append(" ").append(activity.getResources().getString(R.string.cel));
		 } else {
			 value= getTemperatureInFah();
			 sb.append(format(value)).append(" ").append(activity.getResources().getString(R.string.far));
		 }
		 return  sb.toString();
	 }
	 
	/**
	 * A Celsius selection steps by 0.1 °C; a Fahrenheit selection steps by the Celsius equivalent
	 * of 0.1 °F. key is set so the refreshed text is not reparsed.
	 */
	View.OnClickListener  listener1 = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			double  delta = -1;
			key=true;
			boolean  isCels=isCelsSelected();
			if (isCels) {
				delta = 0.1;
			} else {
				delta=getValueInFah();
			}
			
			switch (v.getId()) {
			case R.id.plus_temp:	
				break;
			case R.id.minus_temp:
				delta = delta*(-1);
				break;

			default:
				break;
			}
			
			addDelta(delta);
			if (isCels) updateTemperatureValue (0, editText); 
			 else  updateTemperatureValue (1, editText); 
		}
	};
	
	

	@Override
	public List<Model2> getModels() {
		ArrayList<Model2>   list = new ArrayList<Model2>();
		   // The list stays empty until a temperature has been saved.
		   if (isSetTemperature) {
			   String s = getAppropriateTemperature();			
			   Model2 m = new Model2(s, resDr);
			   list.add(m);
		   }
			return list;
	}

	@Override
	public Model2 getTitleDivider() {
		String  title = activity.getString(R.string.bt);
		int span=R.drawable.span;
		   Model2  m = new Model2(title,span,true);
			return m;
	}
}
