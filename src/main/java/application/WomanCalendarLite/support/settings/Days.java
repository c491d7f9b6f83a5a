/*
 * Holds one day count, persisted as an int in SharedPreferences under the key given to the
 * constructor. setViews loads the stored value into an EditText, then a text watcher parses every
 * change back into length while plus/minus buttons step it. saveParameter writes length back.
 * Subclasses replace parseEditText, settingViews and the button listener to add their own bounds.
 */
package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.adapters.ImageAdapter;

import java.text.DecimalFormat;

public class Days {
	EditText editText;
	ImageButton plusB;
	ImageButton minusB;
	/**
	 * Returned by getParameter when the key is missing and by parseEditText when text does not
	 * parse; setViews replaces it.
	 */
	int defaultValue;
	// значение
	 protected int length;
	// save name
	 String typeV;
	 SharedPreferences sPref;
	 public ImageAdapter  adapter;
	 public static boolean isLowApi;
	 StringBuilder sb = new StringBuilder();
		/**
		 * sb is declared first, so it exists when this initializer runs.
		 */
		DecimalFormat df = getDecimalFormat();
	 
		public Days( SharedPreferences sp, String name, int dv) {
			this.sPref = sp;
			this.typeV = name;
			this.defaultValue = dv;
			length = getParameter();
		}	
	 
		public void saveParameter() {
			// сохранили значение
			SharedPreferences.Editor ed = sPref.edit();
			ed.putInt(typeV, length);
			// commit writes synchronously before returning.
			ed.commit();
		}
	public int getParameter() {
		int result = sPref.getInt(typeV, defaultValue);
		return result;
	}



	DecimalFormat getDecimalFormat() {
		if (sb.length() > 0) {
			sb.delete(0, sb.length());
		}
		// Nothing is appended here, so the pattern is the empty string.
		DecimalFormat df = new DecimalFormat(sb.toString());
		return df;
	}

	public void setViews(EditText editText, ImageButton plusB, ImageButton minusB, int defValue) {
		this.editText = editText;
		this.plusB = plusB;
		this.minusB = minusB;
		this.defaultValue = defValue;
		// Reloads the stored value, so an unsaved length is replaced by what the preferences hold.
		length = getParameter();
		// The text is set before the watcher is added, so this initial value does not pass through
		// parseEditText.
		editText.setText(String.valueOf(length));
		settingViews();
		// следим за изменением EditText для установки length
		editText.addTextChangedListener(new TextWatcher() {
			// текст не меняется
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// текст меняется
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// текст поменяли
			public void afterTextChanged(Editable s) {
				setLength(parseEditText(s.toString())); 
			}
		});
		// если пользователь решил поменять значение, тогда мы очишем editText

		editText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The " " written here parses to defaultValue through the watcher.
				editText.setText(" ");
				return false;
			}
		});
	}

	void settingViews() {
		editText.setSelection(editText.getText().length());
		plusB.setOnClickListener(listener1);
		minusB.setOnClickListener(listener1);
	}

	public int parseEditText(String str) 
	{
		String string = str.trim();
		String numberText = "";
		if (string.contains(","))
			numberText = string.replaceFirst(",", ".");
		else
			numberText = string;
		int result;
		try {
			result = Integer.parseInt(numberText);
			// No upper bound here: "0" and "-3" give 1, while "abc" and blank text give
			// defaultValue.
			if(result < 1) result = 1; // нельзя, чтобы было 0 и отрицательное
		} catch (Exception e) {
			result =  defaultValue;
		}
		return result;
	}

	public void setLength(int t)
	{
		length = t;
	}

	public void updateValue(TextView textView) {
		// setText fires the watcher, so the number shown is parsed back through the possibly
		// overridden parseEditText and stored in length again.
		textView.setText(format(length));
		editText.setSelection(editText.getText().length());
	}
	public String format(int d) {
		return df.format(d);
	}

	View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View view) {

			// The base listener steps by one without bounds.
			if (view.getId() == R.id.minus_temp)
				length--;
			else
				length++;

			updateValue(editText);
		}
	};
	public int getLength() {
		// Zero is treated as unset and reloaded from preferences.
		if (length == 0) {
			length = getParameter();
		}
		return length;
	}
}
