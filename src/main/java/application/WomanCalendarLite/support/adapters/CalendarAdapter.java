/*
 * Fills a 42-cell, six-week month grid for an Android grid view, keeping three calendars for the
 * previous, shown and next month. refreshDays builds the day labels from the shown month and the
 * locale's first weekday. getView then sorts each label into the previous, current or next month
 * by its position and value, picks a background, and looks up a StateForDay by a year-month-day
 * key to show a period or prognosis icon. The navigation methods shift all three calendars and the
 * cached month lengths together, but the labels change only when refreshDays runs; setAdapter must
 * supply the Activity and item height before any view is drawn.
 */
package application.WomanCalendarLite.support.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.StateForDay;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter implements Serializable {

    /**
     * Static, so each new adapter overwrites it for every instance; the constructor sets 1 for a
     * Russian locale and 0 otherwise, and refreshDays uses it to decide how many leading cells the
     * first row needs.
     */
    static int FIRST_DAY_OF_WEEK = 0; //Sunday = 0, Monday = 1

    /**
     * Year, month and day of the calendar passed to the constructor, used by checkForCurrentDate
     * to highlight that day.
     */
    int curYear, curMonth, curDate;
    private transient Activity mContext;
    /**
     * Shared buffer for generateString, which clears it on every call.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    boolean isRussian;

    /**
     * Grid position drawn with the selected border; -1 means no cell is selected.
     */
    private int selectedPos = -1;

    /**
     * The same Calendar object the caller passed in, so navigation changes the caller's calendar
     * too; prevMonth and nextMonth are kept one month either side of it.
     */
    private Calendar month;
    private Calendar currentDate;
    private Calendar prevMonth, nextMonth;
    /**
     * Holds exactly 42 labels after refreshDays: leading days of the previous month, the shown
     * month's days, then trailing days numbered from 1.
     */
    public String[] days;
    public transient int backgroundResource;
    /**
     * Keyed by the strings generateString produces, so a map given to setItems must use the same
     * format.
     */
    private HashMap<String, StateForDay> items = new HashMap<String, StateForDay>();


    //********* views *************//
    transient View dateIconView;
    /**
     * Point at the views of the cell most recently bound in getView; the indicator methods act on
     * whatever these hold, so setIndicatorsViews must run first.
     */
    ImageView iconImage;

    //********* list resources**********//
    int empty_blob;
    int blobs1;
    int blobs2;
    int blobs3;
    int blobs4;
    int prognosisBlobs1;
    int prognosisBlobs2;
    int prognosisBlobs3;
    int prognosisBlobs4;
    int overlayIcon;

    transient AbsListView.LayoutParams lParams;
    int itemHeight;

    /**
     * Lengths of the neighbouring months, set by setHelpDays; refreshDays reads maxDayPrev to
     * number the leading cells, so setHelpDays has to run before it.
     */
    int maxDayPrev, minDayPrev, maxDayNext, minDayNext;
    private transient LinearLayout questionLayout;

    /**
     * Sets month to day 1 before cloning, so the neighbour calendars hold day 1 of the adjacent
     * months; currentDate is cloned earlier and keeps the original day.
     */
    public CalendarAdapter(Activity activity, Calendar monthCalendar) {
        this.month = monthCalendar;
        currentDate = (Calendar) monthCalendar.clone();
        curYear = currentDate.get(Calendar.YEAR);
        curMonth = currentDate.get(Calendar.MONTH);
        curDate = currentDate.get(Calendar.DATE);
        mContext = activity;
        Locale locale = mContext.getResources().getConfiguration().locale;

        isRussian = locale.getLanguage().equals("ru");
        FIRST_DAY_OF_WEEK = isRussian ? 1 : 0; //Sunday = 0, Monday = 1
        this.month.set(Calendar.DAY_OF_MONTH, 1);
        this.prevMonth = (Calendar) this.month.clone();
        nextMonth = (Calendar) this.month.clone();
        prevMonth.add(Calendar.MONTH, -1);
        nextMonth.add(Calendar.MONTH, +1);
        setHelpDays();
        refreshDays();
    }

    /**
     * Reattaches an Activity (mContext is transient) and computes the fixed row height; getView
     * applies lParams to every cell, so this must run before the grid draws.
     */
    public void setAdapter(Activity context) {

        setContext(context);
        itemHeight = getGridItemHeight();

        lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight);
    }

    private void setContext(Activity context) {
        this.mContext = context;
    }

    /**
     * Selecting a cell hides the question layout.
     */
    public void setSelectedPos(int pos) {

        this.selectedPos = pos;
        setInvisibleQuestion();
    }

    public void setAdapterQuestionLayout(LinearLayout ll) {
        this.questionLayout = ll;
    }

    /**
     * Clears the selection and shows the question layout again; both navigation methods call it.
     */
    public void setDefaultSelectedPos() {

        this.selectedPos = -1;
        if (this.questionLayout != null)
            this.questionLayout.setVisibility(View.VISIBLE);
    }

    public void setInvisibleQuestion() {

        if (this.questionLayout != null)
            this.questionLayout.setVisibility(View.GONE);
    }

    /**
     * Moves all three calendars forward one month and refreshes the neighbour lengths, but does
     * not rebuild days; the grid only changes after refreshDays and notifyDataSetChanged.
     */
    public void nextMonth() {
        prevMonth.add(Calendar.MONTH, +1);
        month.add(Calendar.MONTH, +1);
        nextMonth.add(Calendar.MONTH, +1);
        setHelpDays();
        setDefaultSelectedPos();
    }

    public void prevMonth() {
        prevMonth.add(Calendar.MONTH, -1);
        month.add(Calendar.MONTH, -1);
        nextMonth.add(Calendar.MONTH, -1);
        setHelpDays();
        setDefaultSelectedPos();
    }

    void showDays() {
        Log.v("prevM  = " + prevMonth.getTime().toLocaleString());
        Log.v("curM  = " + month.getTime().toLocaleString());
        Log.v("nextM  = " + nextMonth.getTime().toLocaleString());
    }

    /**
     * Moves the caller's calendar one day forward when isRollDay is true and back otherwise,
     * re-centres the adapter on that date, rebuilds the labels and redraws.
     */
    public Date rollDay(Calendar mCalendar, boolean isRollDay) {
        mCalendar.add(Calendar.DAY_OF_MONTH, isRollDay ? 1 : -1);
        Date date = mCalendar.getTime();
        setSelectedDate(date);
        refreshDays();
        notifyDataSetChanged();
        return date;
    }

    void setHelpDays() {
        maxDayPrev = prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        minDayPrev = prevMonth.getActualMinimum(Calendar.DAY_OF_MONTH);

        maxDayNext = nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        minDayNext = nextMonth.getActualMinimum(Calendar.DAY_OF_MONTH);
    }

    public void setItems(HashMap<String, StateForDay> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A previous month has at least 28 days and a row at most six leading cells, so leading labels
     * are 23 or more while current labels in cells 0-7 are at most 8; from cell 26 on, current
     * labels are at least 21, so labels below 20 there are next-month days.
     */
    public boolean checkForNotCurrentMoth(int position, int day) {

        return position < 8 && day > 20 || position > 25 && day < 20;
    }

    /**
     * Matches only when the shown month is the construction month; getView calls it only for
     * current-month cells, so a trailing label equal to today's day cannot match.
     */
    public boolean checkForCurrentDate(int position) {
        return month.get(Calendar.YEAR) == curYear && month.get(Calendar.MONTH) == curMonth && days[position].equals("" + curDate);
    }

    public boolean checkForPrevMonth(int position, int day) {
        return position < 8 && day > 20;
    }

    private boolean checkForNextMonth(int position, int day) {
        return position > 25 && day < 20;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.calendar_item, parent, false);

        }

        TextView tv = (TextView) view.findViewById(R.id.date);

        boolean isAnotherMonth = false;
        boolean isPrevMonth = false;
        // Empty labels get a cell that can't be clicked or focused.
        if (days[position].equals(""))
        {
            tv.setClickable(false);
            tv.setFocusable(false);
        }
        else
        {

            // If the label can't be parsed the value stays 20, which passes neither the above-20
            // nor the below-20 test, so the cell is treated as a current-month day.
            int day = 20;
            try
            {
                day = Integer.parseInt(days[position]);
            } catch (Exception e) { }
            isAnotherMonth = checkForNotCurrentMoth(position, day);
            if (isAnotherMonth) {
                setBackground(view, position, R.drawable.border_background3, R.color.another_month_color);
                isPrevMonth = checkForPrevMonth(position, day);
            } else if (checkForCurrentDate(position))
                setBackground(view, position, R.drawable.border_background2, R.drawable.today_day);
            else
                setBackground(view, position, R.drawable.border_background1, R.color.current_month_color);
        }
        tv.setText(days[position]);
        // Adjacent-month cells need the shifted month in their key, hence both flags.
        String key = generateString(position, isAnotherMonth, isPrevMonth);

        setIndicatorsViews(view); //необходмо из за то, что повторяется view в результате перелистывания страниц.


        if (items.containsKey(key))
            setAppropriateIndicatorFromDay(items.get(key));
        else
            setStateToDefault();

        view.setLayoutParams(lParams);

        return view;
    }

    /**
     * When getMenstruation returns -1 the icon comes from getPrognosis and the prognosis set;
     * otherwise the menstruation value picks from the recorded set; checkParameters drives the
     * record marker in both cases.
     */
    void setAppropriateIndicatorFromDay(StateForDay sfd) {
        int type = sfd.getMenstruation();
        boolean state = sfd.checkParameters();

        if (type == -1)
            setAppropriateIndicatorPrognosis(state, sfd.getPrognosis());
        else
            setAppropriateIndicator(state, type);
    }

    /**
     * Rebinds the indicator fields to this cell's views and reloads every icon id from the two
     * typed arrays on each call; -1 is the id a missing array entry yields.
     */
    private void setIndicatorsViews(View view) {
        dateIconView = view.findViewById(R.id.date_icon);
        iconImage = (ImageView) view.findViewById(R.id.item_image);

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.calendar_icons);

        empty_blob = arr.getResourceId(0, -1);
        blobs1 = arr.getResourceId(1, -1);
        blobs2 = arr.getResourceId(2, -1);
        blobs3 = arr.getResourceId(3, -1);
        blobs4 = arr.getResourceId(4, -1);
        arr.recycle();

        arr = mContext.getResources().obtainTypedArray(R.array.prognosis_calendar_icons);
        prognosisBlobs1 = arr.getResourceId(0, -1);
        prognosisBlobs2 = arr.getResourceId(1, -1);
        prognosisBlobs3 = arr.getResourceId(2, -1);
        prognosisBlobs4 = arr.getResourceId(3, -1);
        overlayIcon = arr.getResourceId(4, -1);
        arr.recycle();
    }


    /**
     * Resets a recycled cell so icons from an earlier binding don't carry over.
     */
    private void setStateToDefault() {
        dateIconView.setVisibility(View.INVISIBLE);
        iconImage.setImageResource(empty_blob);
        iconImage.setVisibility(View.INVISIBLE);
    }

    /**
     * GONE, not INVISIBLE, when there is no record.
     */
    void setRecord(boolean flag) {
        if (flag)
            dateIconView.setVisibility(View.VISIBLE);
        else
            dateIconView.setVisibility(View.GONE);
    }

    /**
     * Types 0 to 3 map to blobs1 to blobs4; any other value leaves the image hidden.
     */
    private void setAppropriateIndicator(boolean state, int type) {

        setStateToDefault();
        setRecord(state);
        iconImage.setVisibility(View.VISIBLE);
        switch (type) {
            case 0: {
                iconImage.setImageResource(blobs1);
                break;
            }
            case 1: {
                iconImage.setImageResource(blobs2);
                break;
            }
            case 2: {
                iconImage.setImageResource(blobs3);
                break;
            }
            case 3: {
                iconImage.setImageResource(blobs4);
                break;
            }
            default: {
                iconImage.setVisibility(View.INVISIBLE);
                iconImage.setImageResource(empty_blob);
                break;
            }
        }
    }

    /**
     * Same as setAppropriateIndicator but with the prognosis icons, and type 4 shows overlayIcon.
     */
    private void setAppropriateIndicatorPrognosis(boolean state, int type) {
        setStateToDefault();
        setRecord(state);
        iconImage.setVisibility(View.VISIBLE);

        switch (type) {
            case 0: {
                iconImage.setImageResource(prognosisBlobs1);
                break;
            }
            case 1: {
                iconImage.setImageResource(prognosisBlobs2);
                break;
            }
            case 2: {
                iconImage.setImageResource(prognosisBlobs3);
                break;
            }
            case 3: {
                iconImage.setImageResource(prognosisBlobs4);
                break;
            }
            case 4: {
                iconImage.setImageResource(overlayIcon);
                break;
            }
            default: {
                iconImage.setImageResource(empty_blob);
                iconImage.setVisibility(View.INVISIBLE);
                break;
            }
        }

    }

    // debug output of the map keys
    void showMap(HashMap<String, StateForDay> map)
    {
        Log.v("-------------- map -----------------------");
        for (Map.Entry<String, StateForDay> item : map.entrySet()) {
            Log.v(item.getKey());
        }
        Log.v("-------------- map -----------------------");
    }

    /**
     * Builds the year, the zero-based month padded to two digits, then the raw day label;
     * adjacent-month cells shift the month and wrap the year. Example: shown January 2024, leading
     * cell "31" gives mm -1 wrapped to 11 and yy 2023, so "20231131"; current cell "5" gives
     * "2024005".
     */
    public String generateString(int position, boolean isAnotherMonth, boolean isPrevMonth) {
        int mm = month.get(Calendar.MONTH);
        int yy = month.get(Calendar.YEAR);

        if (isAnotherMonth) {
            if (isPrevMonth) {
                mm--;
                if (mm < 0) {
                    mm = 11;
                    yy--;
                }
            } else {
                mm++;
                if (mm > 11) {
                    mm = 0;
                    yy++;
                }
            }

        }
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(yy);
        if (mm < 10)
            stringBuilder.append("0");

        stringBuilder.append(mm).append(days[position]);
        return stringBuilder.toString();
    }

    /**
     * The selected cell gets res1, a border drawable; others get res2, which may be a colour or a
     * drawable resource.
     */
    void setBackground(View view, int position, int res1, int res2) {
        if (position == selectedPos)
            view.setBackgroundResource(res1);
        else
            view.setBackgroundResource(res2);
    }

    /**
     * One row is the display height divided by 11.5; e.g. 1920 px gives 166.96, truncated to 166.
     */
    int getGridItemHeight()
    {
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();

        return (int) ((double)height / 11.5D);
    }

    /**
     * Sizes a first array to the leading cells plus the month, fills it, then copies it into 42
     * cells. Example, Sunday first, month starting Wednesday (dayOfWeek 4), 31 days, 30-day
     * previous month: size 31+4-1 = 34, cells 0-3 get 28, 29, 30, 31, cell 3 is then overwritten
     * with 1, so day 1 lands in the Wednesday column and cells 34-41 get 1-8.
     */
    public void refreshDays() {
        int actualMaxDays = month.getActualMaximum(Calendar.DAY_OF_MONTH); //всего дней в месяце.
        Calendar firstDay = (Calendar) month.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = firstDay.get(Calendar.DAY_OF_WEEK); //с какого дня недели начинать.

        // A month starting on Sunday needs no leading cells in a Sunday-first grid and six in a
        // Monday-first grid.
        if (dayOfWeek == Calendar.SUNDAY) //если воскресенье.
            days = new String[actualMaxDays + FIRST_DAY_OF_WEEK * 6];
        else
            days = new String[actualMaxDays + dayOfWeek - (FIRST_DAY_OF_WEEK + 1)];


        int maxWeekNumber = 0;
        int len = 0;
        // This loop writes one cell past the last leading day; the numbering loop below starts at
        // len - 1 and overwrites it with 1.
        if (dayOfWeek > 1) {
            maxWeekNumber = dayOfWeek - FIRST_DAY_OF_WEEK;
            len = maxWeekNumber;
            for (int i = 0; i < maxWeekNumber; i++) {
                days[i] = String.valueOf(maxDayPrev - maxWeekNumber + 1 + i + 1);
            }
        } else {
            {
                // Monday first: cells 5 down to 0 get maxDayPrev, maxDayPrev-1, and so on, and len
                // 7 puts day 1 in cell 6; Sunday first: the loop doesn't run and len 1 puts day 1
                // in cell 0.
                for (int i = 0; i < FIRST_DAY_OF_WEEK * 6; i++)
                    days[FIRST_DAY_OF_WEEK * 6 - 1 - i] = String.valueOf(maxDayPrev - i);
            }
            len = FIRST_DAY_OF_WEEK * 6 + 1;
        }

        int dayNumber = 1;

        for (int i = len - 1; i < days.length; i++)
            days[i] = "" + dayNumber++;

        String temp[] = days; //добить недостающие дни.
        int len1 = temp.length;
        // 42 cells cover six weeks; at most 37 are filled above (31 days plus six leading cells).
        days = new String[42];
        for (int i = 0; i < len1; i++)
            days[i] = temp[i];

        int nextDayNexMonth = 1;

        // Trailing cells are next-month days counted from 1.
        for (int i = len1; i < 42; i++)
            days[i] = String.valueOf(nextDayNexMonth++);

    }

    public Date getCurrentDate(){
        return currentDate.getTime();
    }

    /**
     * Returns month, which is day 1 after construction or navigation but keeps the given day after
     * setSelectedDate.
     */
    public Date getSelectedDate(){
        return month.getTime();
    }

    /**
     * Re-centres all three calendars on date without resetting the day; days is rebuilt only by
     * refreshDays.
     */
    public void setSelectedDate(Date date){
        prevMonth.setTime(date);
        prevMonth.add(Calendar.MONTH, -1);
        month.setTime(date);
        nextMonth.setTime(date);
        nextMonth.add(Calendar.MONTH, +1);
        setHelpDays();
    }

    /**
     * Shifts the month with the same position and value rules as getView, then sets the day on the
     * resulting Date. Example: shown March, cell 0 labelled "26" gives February 26.
     */
    public Date getDate(int position){
        Calendar cal = (Calendar) month.clone();
        int day = Integer.valueOf(days[position]);
        if(checkForPrevMonth(position, day))
            cal.add(Calendar.MONTH, -1);
        else if (checkForNextMonth(position,day))
            cal.add(Calendar.MONTH, +1);
        Date date = cal.getTime();
        date.setDate(day);
        return date;
    }
}
