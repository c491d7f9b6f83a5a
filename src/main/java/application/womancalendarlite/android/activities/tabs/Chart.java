/*
 * Shows one month of one measurement (weight, index or temperature) as a line chart that can be
 * dragged and pinch-zoomed along the day axis. onResume points GetDataForChart at the current
 * month, rebuilds the plot and its series, then refreshChart fills the visible series from
 * whichever toggle is checked. Two transparent guide series run over days 1 to countOfDays,
 * between minYValue and maxYValue, so the plot bounds, the reset window and the scroll limits all
 * follow them. minXY and maxXY hold the visible day window, which the reset button, onTouch, zoom
 * and scroll all change. A month-only date picker reloads another month, and a help dialog lists
 * texts with images.
 */
package application.womancalendarlite.android.activities.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.charts.GetDataForChart;
import application.WomanCalendarLite.support.other.Log;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

/**
 * The activity registers itself as the plot's touch listener in setUpPlot, so every gesture on the
 * chart reaches onTouch below.
 */
public class Chart extends Activity implements View.OnTouchListener {

    /**
     * Supplies the month's data maps and their extremes; setData(month, year) must run before the
     * getters, as refreshChartState and the date listener do.
     */
    GetDataForChart getDataForChart = new GetDataForChart();
    private XYPlot mySimpleXYPlot;
    /**
     * Y extent given to the guide series, taken from the selected data's extremes, or 0 for both
     * when that data is empty.
     */
    int maxYValue = 100;
    int minYValue = 0;
    /**
     * Days in the shown month; the guide series get one point per day, x from 1 through
     * countOfDays.
     */
    int countOfDays = 29;
    /**
     * Margins applied to the data extremes before truncation to int, e.g. a maximum of 60.0 gives
     * 63 and a minimum of 50.0 gives 40.
     */
    double koeffMax = 1.05;
    double koeffMin = 0.8;
    Typeface typeface = Globals.getTypeface1();
    /**
     * Indexes 0 and 3 hold the invisible guides and index 1 the plotted data; only these three are
     * assigned.
     */
    private SimpleXYSeries[] series = null;
    private Button resetButton, dateButton;
    /**
     * The visible window. After addSeriesToPlot creates these points, only their x fields change,
     * and each change is pushed to the plot with FIXED domain boundaries.
     */
    private PointF minXY, maxXY;
    /**
     * The three data toggles, filled by getToggleButtons; each index matches the case numbers in
     * refreshChart and switchToggleButton.
     */
    ToggleButton[] tbArray = new ToggleButton[3];
    ToggleButton sign;
    PointLabelFormatter plf;
    LineAndPointFormatter series1Format;

    /**
     * Makes the toggles act like radio buttons that can also be switched off. switchToggleButton
     * either loads the clicked button's data or clears the chart if the click unchecked it.
     */
    View.OnClickListener listener = view -> {
        // Uncheck the other toggle buttons and show the data of the clicked one.
        switch (view.getId()) {
            case R.id.tb0:
                tbArray[1].setChecked(false);
                tbArray[2].setChecked(false);
                this.switchToggleButton(0);
                break;
            case R.id.tb1:
                tbArray[0].setChecked(false);
                tbArray[2].setChecked(false);

                this.switchToggleButton(1);
                break;
            case R.id.tb2:
                tbArray[0].setChecked(false);
                tbArray[1].setChecked(false);
                this.switchToggleButton(2);
                break;
        }
    };

    /**
     * Gesture states for onTouch: a first finger starts a drag, a second finger more than 5 px
     * away starts a pinch, and lifting any finger ends both.
     */
    static final int NONE = 0;
    static final int ONE_FINGER_DRAG = 1;
    static final int TWO_FINGERS_DRAG = 2;
    int mode = NONE;
    PointF firstFinger;
    /**
     * Finger distance at the last pinch step; each move divides it by the new distance to get the
     * zoom ratio, then stores the new distance.
     */
    float distBetweenFingers;
    boolean stopThread = false;
    Globals globals = Globals.getInstance();


    /**
     * -1 until refreshChartState stores today's date; callDatePickerDialog uses them only when
     * mYear > 0. mMonth is zero-based, as in Calendar.
     */
    private int mYear = -1;
    private int mMonth = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart);

        setAdvertisement();
    }

    /**
     * Runs on every return to the screen, so the chart is rebuilt for the current month each time
     * and a month picked earlier is dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshChartState();
        refreshChart();
    }

    /**
     * Rebuilds the plot and controls for today's month. countOfDays is read before clearData
     * builds the guides, and setUpPlot runs before addSeriesToPlot because it creates
     * series1Format. The toggles are looked up here, so refreshChart, which onResume calls next,
     * can read their checked state.
     */
    void refreshChartState() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        getDataForChart.setData((mMonth), mYear);
        countOfDays = getDataForChart.getCountOfDaysInMonth();
        setUpPlot();
        if (series != null) {
            // the series of the earlier visit leave the plot before the new ones are added
            mySimpleXYPlot.clear();
        }
        // A new array on each call, so the series added below are new objects; the old ones were
        // removed from the plot just above.
        series = new SimpleXYSeries[4];
        series[0] = new SimpleXYSeries(String.valueOf(0));
        series[1] = new SimpleXYSeries(String.valueOf(0));
        series[3] = new SimpleXYSeries(String.valueOf(3));
        // The guides must exist before addSeriesToPlot reads their extent into minXY and maxXY.
        clearData();
        addSeriesToPlot();
        getToggleButtons();
        setListeners();

        resetButton = findViewById(R.id.resetButton);
        resetButton.setTypeface(typeface);
        // Restores the whole month: from the first guide x to the last guide x, e.g. 1 to 30 for a
        // 30-day month. fillData and switchToggleButton trigger it through callOnClick.
        resetButton.setOnClickListener(view -> {
            minXY.x = series[0].getX(0).floatValue();
            maxXY.x = series[3].getX(series[3].size() - 1).floatValue();
            mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
            mySimpleXYPlot.redraw();
        });

        dateButton = findViewById(R.id.dateButton);
        dateButton.setTypeface(typeface);
        dateButton.setOnClickListener(view -> this.callDatePickerDialog());

        // The label shows today's month, matching the mYear and mMonth just stored.
        Calendar calendar = Calendar.getInstance();
        dateButton.setText(getMonthAndYearString(calendar));
        findViewById(R.id.question).setOnClickListener(view -> createQuestionDialog());
    }

    void setAdvertisement() {
        try {
            LinearLayout layout = findViewById(R.id.ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early while the toggles are not yet found. The first checked toggle, tried in the
     * order 0, 1, 2, picks the map. With none checked, chartData stays null and the plot keeps the
     * guides that clearData last built.
     */
    void refreshChart() {
        if (tbArray == null || tbArray[0] == null || tbArray[1] == null || tbArray[2] == null)
            return;
        int toggleButtonSwitcher = -1;
        if (tbArray[0].isChecked())
            toggleButtonSwitcher = 0;
        else if (tbArray[1].isChecked())
            toggleButtonSwitcher = 1;
        else if (tbArray[2].isChecked())
            toggleButtonSwitcher = 2;
        SortedMap<Integer, Double> chartData = null;
        switch (toggleButtonSwitcher) {
            case 0:
                chartData = getDataForChart.getWeight();
                // The extremes are set before fillData because fillData builds the guides from
                // them; an empty map collapses both guides onto y = 0.
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxWeight() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinWeight() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
            case 1:
                chartData = getDataForChart.getIndex();
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxIndex() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinIndex() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
            case 2:
                chartData = getDataForChart.getTemperature();
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxTemperature() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinTemperature() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
        }
        if (chartData != null)
            fillData(chartData);
    }

    /**
     * Runs after the click has already flipped the button, so isChecked gives the new state.
     * Unchecking empties the data and resets the window. Checking loads that one index and
     * redraws.
     */
    void switchToggleButton(int tbNumber) {
        if (tbArray[tbNumber] == null)
            return;
        if (!tbArray[tbNumber].isChecked()) {
            clearData();
            resetButton.callOnClick();
            return;
        }
        // Mirrors the selection switch in refreshChart; a change to one needs the same change in
        // the other.
        SortedMap<Integer, Double> chartData = null;
        switch (tbNumber) {
            case 0:
                chartData = getDataForChart.getWeight();
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxWeight() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinWeight() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
            case 1:
                chartData = getDataForChart.getIndex();
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxIndex() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinIndex() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
            case 2:
                chartData = getDataForChart.getTemperature();
                if (chartData.size() > 0) {
                    maxYValue = (int) (getDataForChart.getMaxTemperature() * koeffMax);
                    minYValue = (int) (getDataForChart.getMinTemperature() * koeffMin);
                } else {
                    maxYValue = 0;
                    minYValue = 0;
                }
                break;
        }
        fillData(chartData);
        mySimpleXYPlot.redraw();
    }

    /**
     * Styles the plot and attaches onTouch. It runs on each resume, so plf and series1Format are
     * recreated every time before addSeriesToPlot hands series1Format to the new data series.
     */
    void setUpPlot() {
        mySimpleXYPlot = findViewById(R.id.mySimpleXYPlot);
        setupPlotDimensions();

        mySimpleXYPlot.setOnTouchListener(this);
        mySimpleXYPlot.getGraphWidget().setTicksPerRangeLabel(2);
        mySimpleXYPlot.getGraphWidget().setTicksPerDomainLabel(1);

        mySimpleXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        mySimpleXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.rgb(229, 229, 229));
        mySimpleXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.rgb(229, 229, 229));
        mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
        mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        mySimpleXYPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        mySimpleXYPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);


        // Point labels are offset 40 px on both axes and appear only while the sign toggle is
        // checked.
        plf = new PointLabelFormatter(Color.rgb(97, 143, 183));
        plf.hOffset = 40;
        plf.vOffset = 40;

        // Line and point colour for the visible data, with no fill and no label formatter until
        // the sign toggle sets one.
        series1Format = new LineAndPointFormatter(Color.rgb(124, 181, 236), Color.rgb(124, 181, 236), null, null);

        // Whole-number tick labels on both axes, so days read 1, 2, 3 and Y values show no
        // decimals.
        mySimpleXYPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("#####"));
        mySimpleXYPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("#####"));
        mySimpleXYPlot.getGraphWidget().setRangeLabelWidth(40);

        mySimpleXYPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
        mySimpleXYPlot.getLegendWidget().setVisible(false);

    }

    /**
     * Text sizes come from dimension resources, so they scale with screen density and can vary by
     * resource qualifier.
     */
    void setupPlotDimensions() {
        mySimpleXYPlot.getDomainLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_label_font_size));
        mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_tick_label_font_size));
        mySimpleXYPlot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_tick_label_font_size));
        mySimpleXYPlot.getLegendWidget().getTextPaint().setTextSize(getResources().getDimension(R.dimen.legend_text_font_size));
        mySimpleXYPlot.getRangeLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.range_label_font_size));
        mySimpleXYPlot.getTitleWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.title_font_size));
    }

    /**
     * Rebuilds the invisible guide series for the current month and empties the visible one.
     * Callers must set countOfDays, minYValue and maxYValue first, because the guides are built
     * from them.
     */
    void clearData() {
        // Points are removed rather than the series replaced, because these series objects stay
        // registered with the plot.
        while (series[0].size() > 0)
            series[0].removeLast();
        while (series[1].size() > 0)
            series[1].removeLast();
        while (series[3].size() > 0)
            series[3].removeLast();
        // For example, countOfDays 30 with minYValue 40 and maxYValue 63 gives (1,40), (2,63) …
        // (30,63).
        for (int counter = 1; counter < countOfDays + 1; counter++) {
            if (counter == 1)
                // first point at the minimum, the rest at the maximum, so the range spans both
                series[0].addLast(counter, minYValue);
            else
                series[0].addLast(counter, maxYValue);
        }
        // series[3] lies flat at minYValue for every day; its last x is the right boundary used by
        // reset and clampToDomainBounds.
        for (int counter = 1; counter < countOfDays + 1; counter++) {
            series[3].addLast(counter, minYValue);
        }
    }

    /**
     * Rebuilds the guides the same way clearData does, copies the map into series[1] in ascending
     * key order and resets the window. Any exception, including a null map, is only logged, and
     * the series keep whatever points were added before it.
     */
    void fillData(SortedMap<Integer, Double> myDataSortedMap) {
        try {
            while (series[0].size() > 0)
                series[0].removeLast();
            while (series[1].size() > 0)
                series[1].removeLast();
            while (series[3].size() > 0)
                series[3].removeLast();

            for (int counter = 1; counter < countOfDays + 1; counter++) {
                if (counter == 1)
                    // first point at the minimum, the rest at the maximum, so the range spans both
                    series[0].addLast(counter, minYValue);
                else
                    series[0].addLast(counter, maxYValue);
            }
            for (int counter = 1; counter < countOfDays + 1; counter++) {
                series[3].addLast(counter, minYValue);
            }
            // Each key becomes an x value on the same axis as the guide days 1..countOfDays, so
            // keys outside that range fall outside the reset window.
            for (Map.Entry<Integer, Double> entry : myDataSortedMap.entrySet()) {
                series[1].addLast(entry.getKey(), entry.getValue());
            }
            resetButton.callOnClick();
        } catch (Exception e) {
            Log.v("exception !!! " + e.getMessage());

        }
    }

    /**
     * The guides get transparent lines and points, so they only shape the plot bounds around the
     * data. calculateMinMaxVals then reads the bounds of all series to seed minXY and maxXY; e.g.
     * a 30-day month gives x from 1 to 30 when the data stays within those days.
     */
    void addSeriesToPlot() {
        mySimpleXYPlot.addSeries(series[3], new LineAndPointFormatter(Color.TRANSPARENT, null, Color.TRANSPARENT, null));
        mySimpleXYPlot.addSeries(series[1], series1Format);

        mySimpleXYPlot.addSeries(series[0], new LineAndPointFormatter(Color.TRANSPARENT, null, Color.TRANSPARENT, null));

        mySimpleXYPlot.redraw();
        mySimpleXYPlot.calculateMinMaxVals();
        minXY = new PointF(mySimpleXYPlot.getCalculatedMinX().floatValue(), mySimpleXYPlot.getCalculatedMinY().floatValue());
        maxXY = new PointF(mySimpleXYPlot.getCalculatedMaxX().floatValue(), mySimpleXYPlot.getCalculatedMaxY().floatValue());
    }

    /**
     * All three toggles share one listener, which branches on the view id.
     */
    void setListeners() {
        for (ToggleButton toggleButton : tbArray)
            toggleButton.setOnClickListener(listener);
    }

    void getToggleButtons() {
        tbArray[0] = (ToggleButton) findViewById(R.id.tb0);
        tbArray[1] = (ToggleButton) findViewById(R.id.tb1);
        tbArray[2] = (ToggleButton) findViewById(R.id.tb2);
        for (ToggleButton toggleButton : tbArray) {
            toggleButton.setTypeface(typeface);
            toggleButton.setVisibility(View.INVISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
        }
        sign = findViewById(R.id.sign);
        sign.setTypeface(typeface);
        // Turns point labels on the data line on and off by swapping the label formatter on
        // series1Format; that instance is the one registered with the plot, so the redraw picks up
        // the change.
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sign.isChecked())
                    series1Format.setPointLabelFormatter(null);
                else
                    series1Format.setPointLabelFormatter(plf);
                mySimpleXYPlot.refreshDrawableState();
                mySimpleXYPlot.redraw();
            }
        });
    }

    /**
     * Returns true for every event, so the plot consumes all touches and keeps receiving the
     * gesture stream. Only the x window changes; Y is never zoomed or scrolled.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        // Masking strips the pointer index bits, so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                firstFinger = new PointF(event.getX(), event.getY());
                mode = ONE_FINGER_DRAG;
                stopThread = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                distBetweenFingers = spacing(event);
                // If distance between the two fingers is > 5 pixels,
                // the user is zooming, not clicking.
                if (distBetweenFingers > 5f)
                    mode = TWO_FINGERS_DRAG;

                break;

            // Lifting any finger stops both modes; the remaining finger does not drag again until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == TWO_FINGERS_DRAG) {

                    float distance = spacing(event);

                    // calculate pinch ratio
                    float scaleRatio = distBetweenFingers / distance;
                    distBetweenFingers = distance;
                    // set the new x span and update
                    zoom(scaleRatio);
                    mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
                    mySimpleXYPlot.redraw();

                } else if (mode == ONE_FINGER_DRAG) {
                    // Pan is old x minus new x. Moving the finger right gives a negative pan and
                    // moves the window toward earlier days, so the content follows the finger.
                    PointF oldFirstFinger = firstFinger;
                    firstFinger = new PointF(event.getX(), event.getY());
                    scroll(oldFirstFinger.x - firstFinger.x);
                    mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
                    mySimpleXYPlot.redraw();
                }
                break;
        }
        return true;
    }


    /**
     * Straight-line pixel distance between pointers 0 and 1; onTouch calls it only on
     * ACTION_POINTER_DOWN and on moves in pinch mode, when a second pointer exists.
     */
    private float spacing(MotionEvent event) {
        //square root of (x2 - x1)^2 + (y2 - y1)^2.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scales the span around its midpoint. Window 1..29 (span 28, mid 15) with scale 0.5 gives
     * offset 7 and window 8..22.
     */
    private void zoom(float scale) {

        float domainSpan = maxXY.x - minXY.x;
        float domainMidPoint = maxXY.x - domainSpan / 2.0f;
        float offset = domainSpan * scale / 2.0f;
        minXY.x = domainMidPoint - offset;
        maxXY.x = domainMidPoint + offset;


        // The left edge is kept no later than the third-to-last day and the right edge no earlier
        // than day 2, e.g. 27 and 2 in a 29-day month, before the side bounds apply.
        minXY.x = Math.min(minXY.x, series[3].getX(series[3].size() - 3).floatValue());
        maxXY.x = Math.max(maxXY.x, series[0].getX(1).floatValue());
        clampToDomainBounds(domainSpan);
    }

    /**
     * Converts a pixel pan into days. Span 28 over a 700 px plot gives 0.04 days per pixel, so a
     * 50 px drag shifts the window by 2 days.
     */
    private void scroll(float pan) {
        float domainSpan = maxXY.x - minXY.x;
        float step = domainSpan / mySimpleXYPlot.getWidth();
        float offset = pan * step;
        minXY.x = minXY.x + offset;
        maxXY.x = maxXY.x + offset;
        clampToDomainBounds(domainSpan);
    }

    /**
     * Keeps the window within the month at its current width. In a 29-day month, the window 25..33
     * (span 8) moves to 21..29. The left side is checked first, so a window wider than the month
     * is pinned to day 1.
     */
    private void clampToDomainBounds(float domainSpan) {
        float leftBoundary = series[0].getX(0).floatValue();
        float rightBoundary = series[3].getX(series[3].size() - 1).floatValue();

        // enforce left and right scroll boundaries:
        if (minXY.x < leftBoundary) {
            minXY.x = leftBoundary;
            maxXY.x = leftBoundary + domainSpan;
        } else if (maxXY.x > series[3].getX(series[3].size() - 1).floatValue()) {
            maxXY.x = rightBoundary;
            minXY.x = rightBoundary - domainSpan;
        }
    }

    void callDatePickerDialog() {
        Date date = new Date();
        if (mYear > 0) {
            // the first of the month, so a shorter month does not roll over into the next one
            date.setDate(1);
            date.setMonth(mMonth);
            date.setYear(mYear - 1900);
        }

        // Date's deprecated fields count years from 1900, hence the +1900 back to a calendar year;
        // the month stays zero-based, as the picker expects.
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.MyAppTheme, mDateSetListener,
                date.getYear() + 1900, date.getMonth(), 1);

        // The day spinner is found by its platform id name. If the picker has no such view, the
        // exception is printed, the calendar-view call after it is skipped, and the dialog still
        // opens.
        try {
            // hide the day column so only month and year can be picked
            int id = Resources.getSystem().getIdentifier("day", "id", "android");
            dpd.getDatePicker().findViewById(id).setVisibility(View.GONE);
            dpd.getDatePicker().setCalendarViewShown(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dpd.show();
    }

    /**
     * Applies a picked month. The data source moves to it, countOfDays is updated before clearData
     * rebuilds the guides, and refreshChart refills from the checked toggle. The existing plot and
     * series objects are reused here, whereas onResume rebuilds them.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            (view, year, monthOfYear, dayOfMonth) -> {
                mYear = year;
                mMonth = monthOfYear;

                // The deprecated constructor again takes the year minus 1900; this date only feeds
                // the button label.
                Date date = new Date((year - 1900), monthOfYear, dayOfMonth);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dateButton.setText(getMonthAndYearString(calendar));

                getDataForChart.setData((mMonth), mYear);
                countOfDays = getDataForChart.getCountOfDaysInMonth();
                clearData();
                resetButton.callOnClick();
                refreshChart();

            };

    /**
     * The month name comes from string resources named m0 through m11 by zero-based month, e.g.
     * March gives m2; the year is formatted with four digits.
     */
    public String getMonthAndYearString(Calendar calendar) {
        return getStringResourceByName("m" + calendar.getTime().getMonth()) + " " + DateFormat.format("yyyy", calendar).toString();
    }

    /**
     * Resolves the name at run time. getIdentifier returns 0 for an unknown name, and getString
     * then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the help dialog from two resource arrays read side by side, with texts and drawables
     * at the same index.
     */
    void createQuestionDialog() {
        AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
        Resources resources = getResources();
        createHelpDialog(builder, resources, getTitleView(resources.getString(R.string.help)));
    }

    TextView getTitleView(String message) {
        TextView textView = new TextView(this);
        textView.setText(message);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    void createHelpDialog(AlertDialog.Builder builder, Resources resources, TextView tvMessage) {

        String[] items = resources.getStringArray(R.array.chart_help_array);
        TypedArray itemsImages = getResources().obtainTypedArray(R.array.chart_help_drawable_array);

        setBuilderTitle(builder, tvMessage);
        ListAdapter adapter = createHelpAdapter(items, itemsImages, R.layout.help_item);

        builder.setPositiveButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
            // Nothing to do here; AlertDialog dismisses itself when the button is pressed.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setAdapter(adapter, null);
        // The TypedArray stays open while the list shows its images and is recycled only once the
        // dialog is dismissed.
        builder.setOnDismissListener(dialog -> itemsImages.recycle());

        builder.create();
        // Skips showing the dialog when the activity is already finishing, so no dialog is opened
        // for a window that is going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Rows reuse convertView through a ViewHolder kept in the view's tag, so findViewById runs
     * only when a row is first inflated.
     */
    ListAdapter createHelpAdapter(String[] items, TypedArray itemsImages, int helpItem) {
        return new ArrayAdapter<String>(this.getApplicationContext(), helpItem, items) {
            ViewHolder holder;
            final LayoutInflater inflater =
                    (LayoutInflater) Chart.this.getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                if (rowView == null) {

                    rowView = inflater.inflate(helpItem, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }

                holder.title.setText(items[position]);
                // -1 marks an entry with no resource id; setImageResource is then skipped and the
                // icon is not changed.
                int image = itemsImages.getResourceId(position, -1);
                if (image != -1)
                    holder.icon.setImageResource(image);
                return rowView;
            }

            class ViewHolder {
                TextView title;
                ImageView icon;
            }
        };
    }

    void setBuilderTitle(AlertDialog.Builder builder, TextView tv) {
        builder.setCustomTitle(tv);
    }

    AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
        return new AlertDialog.Builder(this, R.style.MyAppTheme2);
    }
}
