/*
 * Builds a prognosis map from day keys to StateForDay entries: type 1 for fertile days, 0 for
 * predicted menstruation and 2 for ovulation. The constructor runs the given Analysis once and
 * caches its shortest cycle, longest cycle and last cycle start. generateMap then places the
 * fertile window using the given cycle length, the shortest and longest cycles (mode 1) or the
 * average length (mode 2), and writes all three kinds of day into one shared map. Every public
 * getter calls generateMap, so each call writes entries again; getMap alone clears the map first.
 */
package application.WomanCalendarLite.support.calculation;

import application.WomanCalendarLite.support.parameters.StateForDay;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalculationPrognosisCycle {

    boolean extendedPrognosis = false;
    boolean averagePrognosis = false;
    boolean  isChangeFactor = false;
    /**
     * With fewer cycles than this, generateMap falls back to the plain given cycle length.
     */
    final int minCount = 4;
    /**
     * Added to every day offset; calculateFactor sets it to 0 only when there are more than three
     * cycles and isChangeFactor is set.
     */
    private int factor = 1;
    private Calendar startFertilePeriod;
    private int startFertileDay;
    private int endFertileDay;
    private Calendar endFertilePeriod;
    private int cycleLength = 28;
    private int countOfMenstrDays = 4;
    private Calendar ovulationDay;
    private HashMap<String, StateForDay> map = new HashMap<String, StateForDay>();
    /**
     * Reused by generateString and emptied at the start of each call.
     */
    private StringBuilder sb = new StringBuilder();
    int mode;
    Analysis analysis;
    private int theMostShortCycle;
    private int theMostLengthCycle;
    private Calendar startCycle;

    /**
     * typeOfProcessing 1 selects the extended prognosis and 2 the average one; any other value
     * uses the given cycleLength and countOfMenstrDays. The shortest cycle, longest cycle and last
     * start are cached here, while the average values are read from analysis later.
     */
    public CalculationPrognosisCycle(Analysis analysis, int typeOfProcessing, int cycleLength, int countOfMenstrDays) {
        mode = typeOfProcessing;
        setTypeOfProcessing(typeOfProcessing);
        this.cycleLength = cycleLength;
        this.countOfMenstrDays = countOfMenstrDays;
        this.analysis = analysis;

        this.analysis.processing();

        theMostShortCycle = this.analysis.getTheMostShortCycle();
        theMostLengthCycle = this.analysis.getTheMostLengthCycle();
        startCycle = analysis.getStartLastCycle();
    }

    /**
     * Runs generateMap for its effect on the map and returns the current time plus five seconds.
     */
    public Calendar getTestHour() {
        generateMap();
        Calendar c = getTestTime();
        return c;
    }

    public Calendar getStartFertilePeriod() {
        generateMap();
        Calendar c = set9Hour(startFertilePeriod);
        return c;
    }

    public Calendar getOvulationDay() {
        generateMap();
        Calendar c = set9Hour(ovulationDay);
        return c;
    }

    /**
     * Returns null for null input; otherwise returns a new Calendar on c's date at 9:00:00 in the
     * morning, with milliseconds left from the current time.
     */
    Calendar set9Hour(Calendar c) {
        if (c == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.AM_PM, Calendar.AM);
        // HOUR is the 12-hour field, so with AM this gives 9 in the morning.
        calendar.set(Calendar.HOUR, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Same as set9Hour but at 10:42, and without the null check.
     */
    Calendar setTestHour(Calendar c) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 10);
        calendar.set(Calendar.MINUTE, 42);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    Calendar getTestTime() {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so 58 + 5 seconds rolls over to 3 seconds into the next
        // minute.
        c.set(Calendar.SECOND, c.get(Calendar.SECOND) + 5);
        return c;
    }

    private void setTypeOfProcessing(int typeOfProcessing) {
        switch (typeOfProcessing) {
            case 1: //extended prognosis
                extendedPrognosis = true;
                averagePrognosis = false;
                break;
            case 2: //averagePrognosis
                extendedPrognosis = false;
                averagePrognosis = true;
                break;
            default:
                extendedPrognosis = false;
                averagePrognosis = false;
                break;
        }
    }

    /**
     * The fertile window opens on day l − 18 + factor, counting startCycle as day 1. With l = 28
     * and factor 1 that is day 11, which is startCycle plus 10 days. Extended mode uses the
     * shortest cycle and average mode uses the average minus one. Returns null when no last start
     * is known, but startFertileDay is set either way.
     */
    Calendar calculationStartFertilePeriod() {
        Calendar c = null;
        int l = cycleLength;
        if(extendedPrognosis ){
            l = theMostShortCycle;
        } else if(averagePrognosis){
            l = analysis.getAverageLength()-1;
        }
        startFertileDay = l - 18 + factor;
        if (startCycle != null) {
            Date d = startCycle.getTime();
            if (d != null) {
                c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.DAY_OF_MONTH, startFertileDay - 1);
            }
        }
        return c;
    }

    /**
     * The window closes on day l − 11 + factor; with l = 28 and factor 1 that is day 18, which is
     * startCycle plus 17 days. Extended mode uses the longest cycle here, so the window covers the
     * range from the shortest to the longest cycle.
     */
    Calendar calculateEndFertilePeriod() {
        Calendar c;
        if (startCycle == null) {
            c = null;
        } else {
            int l = cycleLength;
            if(extendedPrognosis ){
                l = theMostLengthCycle;
            } else if(averagePrognosis){
                l = analysis.getAverageLength()-1;
            }
            endFertileDay = l - 11 + factor;
            c = Calendar.getInstance();
            c.setTime(startCycle.getTime());
            c.add(Calendar.DAY_OF_MONTH, endFertileDay - 1);
        }
        return c;
    }




    /**
     * mark the days of the fertile period in the map
     */
    void fillFertilePeriodDays() {

        if (startFertilePeriod != null) {
            int type = 1;
            int countFertileDays = endFertileDay - startFertileDay + 1;
            Calendar c = Calendar.getInstance();
            // A copy is passed because fillMapByType advances the Calendar it receives.
            c.setTime(startFertilePeriod.getTime());
            fillMapByType(c, type, countFertileDays);
        }

    }

    /**
     * Predicts the next bleeding to begin cycleLength days after the last start; 28 days after 1
     * March gives 29 March. Mode 0 marks countOfMenstrDays days and other modes mark the analysed
     * average; an average of -1 marks none.
     */
    void fillNextMenstruationPrognosis() {

        if (startCycle != null) {
            int type = 0;
            Calendar c = Calendar.getInstance();
            c.setTime(startCycle.getTime());
            c.add(Calendar.DAY_OF_MONTH, cycleLength);
            if(mode == 0){
                fillMapByType(c, type, countOfMenstrDays);
            } else {
                fillMapByType(c, type, analysis.getAverageMenstruationDays());
            }
        }
    }

    /**
     * Ovulation falls on day cycleLength − 14 + factor, so 28 gives day 15, which is startCycle
     * plus 14 days. Because generateMap runs this last, it overwrites that day's fertile entry
     * with type 2.
     */
    void fillOvulationDay() {
        if (startCycle != null) {
            int type = 2;
            int ovDay = cycleLength - 14 + factor;
            Calendar c = Calendar.getInstance();
            c.setTime(startCycle.getTime());
            c.add(Calendar.DAY_OF_MONTH, ovDay - 1);
            ovulationDay = c;
            String str = generateString(c);
            StateForDay day = createDay(type);
            map.put(str, day);
        }
    }

    /**
     * Writes count consecutive days starting at c and advances c itself; a count of zero or less
     * writes nothing.
     */
    void fillMapByType(Calendar c, int type, int count) {

        for (int i = 0; i < count; ++i) {
            String str = generateString(c);
            StateForDay day = createDay(type);
            map.put(str, day);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    StateForDay createDay(int typeOfDay) {
        StateForDay day = new StateForDay();
        day.setPrognosis(typeOfDay);
        return day;
    }

    /**
     * The key is the year, then Calendar's zero-based month padded to two digits, then the day
     * without padding: 5 March 2024 gives "2024025". A null date uses today.
     */
    String generateString(Calendar calendarDate) {
        if (calendarDate == null) {
            calendarDate = Calendar.getInstance();
        }

        int d = calendarDate.get(Calendar.DAY_OF_MONTH);
        int m = calendarDate.get(Calendar.MONTH);
        int y = calendarDate.get(Calendar.YEAR);
        sb.delete(0, sb.length());
        sb.append(y);
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        sb.append(d);

        return sb.toString();
    }


    /**
     * The fallback for fewer than minCount cycles also resets mode and both flags for later calls.
     * The order matters: the factor is set before the periods are computed, the fertile range is
     * computed before it is filled, and the ovulation day is written after the fertile days so
     * that it wins on the shared key.
     */
    void generateMap() {
        if (analysis.getCycles().size() < minCount) {
            extendedPrognosis =false;
            averagePrognosis = false;
            mode =0;
        }
        if (averagePrognosis) {
            // A non-positive average, such as the -1 Analysis gives when no cycle was usable,
            // keeps the given length.
            cycleLength = analysis.getAverageLength() > 0 ? analysis.getAverageLength() : cycleLength;
        }
        calculateFactor();
        startFertilePeriod = calculationStartFertilePeriod();
        endFertilePeriod = calculateEndFertilePeriod();
        fillFertilePeriodDays();
        fillNextMenstruationPrognosis();
        fillOvulationDay();
    }

    void calculateFactor() {
        if (analysis.getCycles().size() > 3) {
            if(isChangeFactor) {
                factor = 0;
            }
        }
    }

    /**
     * Clears the map first, so it returns only this call's prognosis; the returned map is the
     * internal one.
     */
    public HashMap<String, StateForDay> getMap() {
        map.clear();
        generateMap();
        return map;
    }
}
