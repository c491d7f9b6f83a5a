/*
 * Lower limit of a range, kept at least mBound and no higher than the current length of a linked
 * Days object set by setMaxBoundLink. The text parser and the plus/minus buttons both apply those
 * limits, so the link must be set before either runs.
 */
package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;
import android.view.View;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.Log;

public class MinBound extends Days {

	/**
	 * Fixed floor applied by both parsing and the minus button.
	 */
	int mBound = 18;
	Days maxLength;


	public MinBound(SharedPreferences sp, String name, int dv) {
		super(sp, name, dv) ;
	}
	


	public void setMaxBoundLink( Days mb)
	{
		maxLength = mb;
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
			if(result <= mBound) result = mBound;
			 // The upper check runs after the floor, so with 45 linked, "12" gives 18 and "50"
			 // gives 45; a linked length below 18 would win over the floor.
			 if( result >=  maxLength.getLength()) result =  maxLength.getLength();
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
				length = (length <= mBound)? mBound: length;
			}
				
			else
			{
				length++;
				length = (length >= maxLength.getLength())? maxLength.getLength(): length;

			}
			
			Log.v("length  before update = "+ length);
			updateValue(editText);
		}
	};
}
