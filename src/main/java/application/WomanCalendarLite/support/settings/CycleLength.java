/*
 * Keeps a day count between the current values of a linked MinBound and MaxBound, clamping both
 * typed text and plus/minus steps to that range. Storage and text watching come from Days; only
 * parsing and button handling are replaced.
 */
package application.WomanCalendarLite.support.settings;

import android.content.SharedPreferences;
import android.view.View;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;

public class CycleLength extends Days {

    MinBound min;
    MaxBound max;

	public CycleLength(MinBound min, MaxBound max, SharedPreferences sp, String name,
			int dv) {
		super(sp, name, dv);
        this.min = min;
        this.max = max;
	}


	@Override
	void settingViews() {
		editText.setSelection(editText.getText().length());
		if(Days.isLowApi)
		editText.setTextColor(Globals.getInstance().getResources()
		.getColor(R.color.months_color)); // цвет текста для старых версий Android
		plusB.setOnClickListener(listener1);
		minusB.setOnClickListener(listener1);
	}

	@Override
	public int parseEditText(String str) {
		String string = str.trim();
		String numberText = "";
		if (string.contains(","))
			numberText = string.replaceFirst(",", ".");
		else
			numberText = string;
		int result;
		try {
			result = Integer.parseInt(numberText);
            // With bounds 21 and 35, "40" becomes 35 and "10" becomes 21; "28,5" turns into
            // "28.5", which Integer.parseInt rejects, so defaultValue is used.
            if (result <= min.getLength())
                result = min.getLength();
            if (result >= max.getLength())
                result = max.getLength();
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
				// The bounds are read from the linked objects on every click, so changes to them
				// take effect at once.
				length = (length <= min.getLength())? min.getLength(): length;
			}
			else
			{
				length++;
				length = (length >= max.getLength())? max.getLength(): length;
			}

			updateValue(editText);
		}
	
	};
	
}
