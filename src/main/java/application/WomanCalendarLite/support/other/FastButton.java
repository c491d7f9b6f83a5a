/*
 * Drives the calendar screen's quick button that starts and ends a period on today's date. Period
 * bounds live in the shared preferences STARTKEY and ENDKEY as date keys, with "-1" meaning unset.
 * getButtonState reads them and stores startKey and curDay, which later calls depend on. list
 * holds the date keys from the start day to today, and days holds the matching StateForDay records
 * at the same indexes. fillDays writes marks into the global map, the temp map and the activity's
 * items, then saves.
 */
package application.WomanCalendarLite.support.other;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.adapters.CalendarAdapter;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FastButton {
	CalendarActivity calendarView;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<StateForDay> days = new ArrayList<StateForDay>();
	DateFormat rDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	DateFormat usaDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	SharedPreferences preferences;
	String title0;
	String title1;
	String title2;
	String title3;
	String title4;
	String titleText;
	String startKey;
	String curDay;
	Button btnStart;

	public FastButton(CalendarActivity calendarView)
	{
		Resources res = calendarView.getResources();
		title0 = res.getString(R.string.title0);
		title1 = res.getString(R.string.title1);
		title2 = res.getString(R.string.title2);
		title3 = res.getString(R.string.title3);
		title4 = res.getString(R.string.title4);
		preferences = Globals.getInstance().getSharedPreferences();

		this.calendarView = calendarView;
		btnStart = (Button)calendarView.findViewById(R.id.buy);
		setBtnStartState();
		// Must run before fillDays(3) so the lists hold the open period's days; with no period
		// started both lists stay empty and fillDays only saves.
		getListOfDays();
		fillDays(3);

		for(String s : list)
		{
			Log.v("---------- >>>" + s);
		}
		for(StateForDay d : days)
		{
			Log.v("------  menstruation >>>" + d.getMenstruation());
		}


		setNeedButtonState();
		setButtonVisibility();
		calendarView.refreshCalendar();
	}

	/**
	 * Only state 1 changes anything: the days of a period started today are marked 3 again.
	 */
	void setNeedButtonState()
	{
		String textString;
		int state = getButtonState();
		switch(state)
		{
		case 0:
			textString = title3;
			break;
		case 1:
			fillDays(3);
			break;
		}
	}

	/**
	 * Returns 0 when no start is stored, 1 when the period began today, 2 when it began earlier
	 * and has no end, and -1 when a past start and an end are both stored. The curDay it sets is
	 * what switchButtonToNeedState and isEndMarkedToday compare and write, so it must run first.
	 */
	public int getButtonState()
	{
		startKey = preferences.getString("STARTKEY", "-1");
		String endKey = preferences.getString("ENDKEY", "-1");
		int result = -1;
		Calendar cal = Calendar.getInstance();
		curDay = calendarView.generateString(cal);

		if(startKey.equals("-1")) result = 0;
			else if(startKey.equals(curDay)) result = 1;
			else if(!startKey.equals("-1") && !startKey.equals(curDay) && endKey.equals("-1")) result = 2;
		return result;
	}

	/**
	 * State 0 opens a period today. State 1 cancels a period started today and resets its days to
	 * -1. State 2 closes an earlier period by writing today to ENDKEY. Any other value commits
	 * nothing.
	 */
	public void switchButtonToNeedState(int state)
	{
		SharedPreferences.Editor editor = preferences.edit();
		switch(state)
		{
		case 0:
			startPeriodToday(editor);
			break;
		case 1:
			editor.putString("STARTKEY", "-1");
			btnStart.setText(title0);
			fillDays(-1);
			editor.commit();
			break;
		case 2:
			editor.putString("STARTKEY", "-1");
			editor.putString("ENDKEY", curDay);
			btnStart.setText(title0);
			editor.commit();
			// Runs before setLastDayMenstruation, so isEndMarkedToday sees today's record before
			// its mark becomes -1.
			setButtonVisibility();
			setLastDayMenstruation();
			break;
		}
	}

	/**
	 * The last key and record are today's, as getListOfDays builds them; with empty lists the get
	 * calls throw.
	 */
	void setLastDayMenstruation()
	{
		String key = list.get(list.size() - 1);
		StateForDay day = days.get(days.size() - 1);
		day.setMenstruation(-1);
		HashMap<String, StateForDay> globalMap = Globals.getInstance().getWrapper().getGlobalMap();
		HashMap<String, StateForDay> tempMap = Globals.getInstance().getWrapper().getTempMap();
		globalMap.put(key, day);
		tempMap.put(key, day);
		Globals.getInstance().saveGlobalState(calendarView);
	}

	/**
	 * With start and end both today, getKeysForDays yields one key, so days gets one record: from
	 * the global map, else from the temp map, else a new one.
	 */
	void startPeriodToday(SharedPreferences.Editor editor)
	{
		editor.putString("STARTKEY", curDay);
		editor.putString("ENDKEY", "-1");
		editor.commit();
		startKey = curDay;
		getKeysForDays(startKey, curDay);
		GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
		HashMap<String, StateForDay> globalMap = wrapper.getGlobalMap();
		HashMap<String, StateForDay> tempMap = wrapper.getTempMap();
		days.clear();
		for(String dName : list)
		{
			StateForDay day;
			if(globalMap.containsKey(dName))
			{
				day = globalMap.get(dName);
			}
			else
			{
				if(tempMap.containsKey(dName))
				{
					day = tempMap.get(dName);
				}
				else
				{
					day = new StateForDay();
				}
			}
			days.add(day);
		}
		btnStart.setText(title1);
		fillDays(3);
	}

	/**
	 * Value 3 marks only records still at -1 and keeps other marks, while any other value
	 * overwrites every record; for example, -1 clears the whole period. Relies on list and days
	 * being the same length.
	 */
	void fillDays(int value)
	{
		if(days == null || list == null) return;
		HashMap<String, StateForDay> globalMap = Globals.getInstance().getWrapper().getGlobalMap();
		HashMap<String, StateForDay> tempMap = Globals.getInstance().getWrapper().getTempMap();
		for(int i = 0; i < days.size(); i++)
		{
			StateForDay day = days.get(i);
			String key = list.get(i);
			if(value == 3)
			{
				if(day.getMenstruation() == -1) day.setMenstruation(value);
			}
			else
			{
				day.setMenstruation(value);
			}
			globalMap.put(key, day);
			tempMap.put(key, day);
			calendarView.putToItems(key, day);
		}
		Globals.getInstance().saveGlobalState(calendarView);
	}

	/**
	 * Also empties days, so callers must refill it. For example, a start three days before the end
	 * gives delta 4 and four keys, while an end before the start leaves only startK.
	 */
	void getKeysForDays(String startK, String endK)
	{
		Calendar sCalendar = generateCalendarFromString(startK);
		Calendar eCalendar = generateCalendarFromString(endK);
		// Counts whole days inclusive. With a start and end both at 09:00, consecutive days give 1
		// + 1 = 2 keys; rounding keeps a day that a daylight-saving switch shortens by an hour.
		// Either calendar is null if parsing failed, which makes this line throw.
		long delta = Math.round(((eCalendar.getTime().getTime() - sCalendar.getTime().getTime())/1000 )/86400.0) + 1;
		list.clear();
		days.clear();
		list.add(startK);
		for(int i = 1; i < delta; i++)
		{
			sCalendar.add(Calendar.DAY_OF_MONTH, 1);
			list.add(calendarView.generateString(sCalendar));
		}
	}

	/**
	 * The first four characters are read as the year, the next two as the month and the rest as
	 * the day. A string shorter than six characters throws before the try, and a non-numeric part
	 * returns null.
	 */
	Calendar generateCalendarFromString(String dateString)
	{
		String y, m, d;
		y = dateString.substring(0, 4);
		m = dateString.substring(4, 6);
		d = dateString.substring(6);
		Calendar calendar = null;
		int year, month, day;
		try
		{
			year = Integer.parseInt(y);
			month = Integer.parseInt(m);
			day = Integer.parseInt(d);
		}
		catch(Exception exc)
		{
			return calendar;
		}
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
	    calendar.set(Calendar.MONTH, month);
	    calendar.set(Calendar.DATE, day);
	    calendar.set(Calendar.HOUR, 9);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public boolean ifListContains(String n){ return list.contains(n); }

	/**
	 * Day marks already written to the maps are left as they are.
	 */
	public void resetButton()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("STARTKEY", "-1");
		editor.putString("ENDKEY", "-1");
		editor.commit();
		btnStart.setText(title0);
		list.clear();
		days.clear();
	}

	public void setButtonVisibility()
	{
		if(btnStart != null)
		{
			if(isEndMarkedToday()) btnStart.setVisibility(View.INVISIBLE);
			else btnStart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Searches the temp map first, then the global map, then the activity's items; true only when
	 * ENDKEY is curDay and the record's mark is not -1.
	 */
	boolean isEndMarkedToday()
	{
		String key = preferences.getString("ENDKEY", "-1");
		StateForDay day = null;
		boolean result = false;
		if(!key.equals("-1"))
		{
			GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
			if(wrapper.getTempMap().containsKey(key))
			{
				day = wrapper.getTempMap().get(key);
			}
			else if(wrapper.getGlobalMap().containsKey(key))
			{
				day = wrapper.getGlobalMap().get(key);
			}
			else if(calendarView.getItems().containsKey(key))
			{
				day = calendarView.getItems().get(key);
			}

			if(day != null && day.getMenstruation() != -1 && key.equals(curDay)) result = true;
		}

		return result;
	}

	public void getListOfDays()
	{
		int state = getButtonState();
		// State 0 leaves the lists unchanged. Lookup here checks the global map before the temp
		// map, the reverse of isEndMarkedToday.
		if(state == 0) return;
		Log.v("startKey = " + startKey + "    curDay = " + curDay);
		getKeysForDays(startKey, curDay);
		GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
		HashMap<String, StateForDay> globalMap = wrapper.getGlobalMap();
		HashMap<String, StateForDay> tempMap = wrapper.getTempMap();
		days.clear();
		for(String dName : list)
		{
			StateForDay day;
			if(globalMap.containsKey(dName))
			{
				day = globalMap.get(dName);
			}
			else
			{
				if(tempMap.containsKey(dName))
				{
					day = tempMap.get(dName);
				}
				else
				{
					day = new StateForDay();
				}
			}
			days.add(day);
		}

	}

	void setBtnStartState()
	{
		calendarView.btnStart = btnStart;
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog();
			}
		});
		btnStart.setText(title4);
	}

	/**
	 * The heading is title3, a colon and today's date as dd.MM.yyyy under a ru_RU locale, else as
	 * MM/dd/yyyy.
	 */
	TextView getTitleView()
	{
		DateFormat dt = usaDateFormat;
		try
        {
            if (Locale.getDefault().toString().contains("ru_RU")) dt = rDateFormat;
            else dt = usaDateFormat;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
		Calendar cal = Calendar.getInstance();
		String dateStr = dt.format(cal.getTime());
		titleText = title3 + ": " + dateStr;
		TextView title = new TextView(calendarView);
		title.setText(titleText);
		title.setPadding(10, 30, 10, 30);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setTextColor(Color.GRAY);
		return title;
	}

	void createDialog()
	{
		CalendarAdapter adapter = calendarView.getAdapter();
		Date selectedDate = adapter.getSelectedDate();
		int selectedMonth = selectedDate.getMonth();
		int selectedYear = selectedDate.getYear();
		Date d = new Date();
		// When the adapter shows a month or year other than today's, the activity's home control
		// is clicked first.
		if(selectedMonth != d.getMonth() || selectedYear != d.getYear())
		{
			calendarView.home.callOnClick();
		}
		int pos = -1;
		// Keeps the last position that the adapter reports as today; if none matches, no dialog
		// opens.
		for(int i = 0; i < adapter.getCount(); i++)
		{
			if(adapter.checkForCurrentDate(i)) pos = i;
		}
		if(pos >= 0)
		{
			adapter.setSelectedPos(pos);
			calendarView.selectedPosition = pos;
			calendarView.createTodayFastDialog(getTitleView());
		}
	}
}
