/*
 * Keeps a day count within 1 to 9, applying that limit both when typed text is parsed and on
 * plus/minus steps; storage and text watching come from Days.
 */
package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;
import android.view.View;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;

public class MenstruationLength extends Days {

	public MenstruationLength(SharedPreferences sp, String name,
			int dv) { 
		super( sp,  name,  dv) ;
	}

	@Override 
	void settingViews() {
		editText.setSelection(editText.getText().length());
		if(isLowApi)
		editText.setTextColor(Globals.getInstance().getResources()
		.getColor(R.color.months_color)); // цвет текста для старых версий Android
		plusB.setOnClickListener(listener1);
		minusB.setOnClickListener(listener1);
	}
	
	@Override 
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
			// "12" gives 9, "0" or "-2" give 1, and unparsable text gives defaultValue.
			if(result >= 9) result = 9;
			if(result < 1) result = 1;
		} catch (Exception e) {
			result =  defaultValue;
		}
		return result;
	}
	
	
	View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View view) {

			if (view.getId() == R.id.minus_temp)
			{
				length--;
				// Minus never goes below 1, and plus never goes above 9.
				length = (length > 1)? length: 1;
			}
				
			else
			{
				length++;
				length = (length >= 9)? 9: length;

			}
			
			updateValue(editText);
		}
	};
}
