/*
 * Derives cycle statistics from a map of day keys to StateForDay. processing() runs a fixed
 * sequence. First, getListOfCycles turns menstruation-marked days of the current and previous year
 * into Cycle objects. Then preparingList closes each cycle on the day before the next one starts,
 * and markCycles and deleteInappropriateCycles merge or drop cycles. Last, analysis computes the
 * shortest, longest and average lengths and the average menstruation days over cycles within the
 * length bounds. All steps share listOfCycles, so they must run in this order, and the getters
 * return only what the last processing() call computed.
 */
package application.WomanCalendarLite.support.calculation;

import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.parameters.StateForDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Analysis {

    //cycles shorter or longer than these bounds are not taken into account
    static long minLength = 18;
    /**
     * Both bounds are static and are read by Cycle.getLength and Cycle.checkCycle, so the values
     * passed to any constructor replace them for every Analysis and Cycle.
     */
    static long maxLength = 40;
    /**
     * Cycles in date order, rebuilt by getListOfCycles on each processing() call.
     */
    ArrayList<Cycle> listOfCycles = new ArrayList<Cycle>();
    HashMap<String, StateForDay> globalMap;
    private long averageLength;
    private long theMostShortCycle;
    private long theMostLengthCycle = 0;
    private long averageMenstruationDays = 0;
    private Calendar startLastCycle;
    /**
     * The map is kept by reference, so processing() reads whatever it holds at the time of the
     * call.
     */
    public Analysis(HashMap<String, StateForDay> map, int minLength, int maxLength) {
        this.globalMap = map;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getAverageMenstruationDays() {
        return (int) averageMenstruationDays;
    }

    public int getTheMostShortCycle() {

        return (int) theMostShortCycle;
    }

    public int getTheMostLengthCycle() {
        return (int) theMostLengthCycle;

    }

    public int getAverageLength() {
        return (int) averageLength;
    }

    public Calendar getStartLastCycle() {
        System.out.println(" startLastCycle is null " + (startLastCycle == null));
        return startLastCycle;
    }

    public void processing() {
        getListOfCycles();
        preparingList();
        processingCycles();
        analysis();
    }

    void processingCycles() {
        markCycles();
        deleteInappropriateCycles();
    }

    /**
     * With a single cycle it is only range-checked. Otherwise a cycle is merged into the next one
     * when exactly one day without menstruation lies between its bleeding and the next start. For
     * example, bleeding on days 1–3, day 4 unmarked and the next start on day 5 give length 4
     * minus 3 days = 1. Merges chain, because the merged cycle becomes c1 of the next pair.
     * getWithoutMenstruationsDays calls getLength, which also flags out-of-range cycles.
     */
    void markCycles() {
        int size = listOfCycles.size();
        if (size == 1) {
            listOfCycles.get(0).checkCycle();
        }
        for (int i = 0; i < size - 1; i++) {
            Cycle c1 = listOfCycles.get(i);
            Cycle c2 = listOfCycles.get(i + 1);
            if (c1.getWithoutMenstruationsDays() == 1) {
                combineTwoCycles(c1, c2);
            }
        }
    }

    /**
     * c2 takes c1's start and gains c1's menstruation days plus one for the unmarked gap day, so
     * in the example above its count grows by 3 + 1. c2's end is unchanged, so its length now
     * spans both cycles.
     */
    void combineTwoCycles(Cycle c1, Cycle c2) {
        c2.setStart(c1.getStart());
        c2.addMenstruationDays(c1.getCountOfMenstruationDays() + 1);
        c1.forDelete = true;
    }

    /**
     * Removes flagged cycles through the iterator, because removing them through the list inside
     * the loop would throw ConcurrentModificationException.
     */
    void deleteInappropriateCycles() {
        Iterator<Cycle> iterator = listOfCycles.iterator();
        while (iterator.hasNext()) {
            Cycle cycle = iterator.next();
            if (cycle.forDelete) {
                iterator.remove();
            }
        }
    }

    /**
     * Skips the open last cycle (length -1) and any length outside minLength..maxLength. The first
     * counted length replaces the 100 and -100 starting values. Averages are rounded: lengths 27,
     * 28 and 30 give 85 / 3 ≈ 28.3, so 28.
     */
    void analysis() {
        theMostShortCycle = 100;
        theMostLengthCycle = -100;
        averageLength = 0;
        averageMenstruationDays = 0;
        int countOfPreparedCycles = 0;

        if (listOfCycles.size() != 0) {
            for (Cycle c : listOfCycles) {
                long l = c.getLength();
                if (l == -1 || l > maxLength || l < minLength) {
                    continue;
                }
                if (l < theMostShortCycle) {
                    theMostShortCycle = l;
                }
                if (l > theMostLengthCycle) {
                    theMostLengthCycle = l;
                }
                averageLength += l;
                averageMenstruationDays += c.getCountOfMenstruationDays();
                countOfPreparedCycles++;
            }
            // Runs whether or not any cycle was counted, so the last start is known even when
            // every length is out of range.
            calculateStartLastCycle();
            if (countOfPreparedCycles != 0) {
                averageLength = Math.round(averageLength * 1.0 / countOfPreparedCycles);
                averageMenstruationDays = Math.round(averageMenstruationDays * 1.0 / countOfPreparedCycles);
            } else {
                // -1 in all four values means no usable cycle, as on an empty list.
                averageMenstruationDays = -1;
                averageLength = -1;
                theMostLengthCycle = -1;
                theMostShortCycle = -1;
            }
        } else {
            averageMenstruationDays = -1;
            averageLength = -1;
            theMostLengthCycle = -1;
            theMostShortCycle = -1;
        }
    }

    /**
     * The last list element is the most recent cycle because the list is in date order. On an
     * empty list startLastCycle keeps its earlier value.
     */
    void calculateStartLastCycle() {
        if (listOfCycles.size() != 0) {
            Cycle lastCycle = listOfCycles.get(listOfCycles.size() - 1);
            startLastCycle = lastCycle.getStart();
        }
    }

    /**
     * Gives each cycle except the last an end one day before the next cycle's start; a next start
     * on 29 January ends the previous cycle on 28 January. The last cycle keeps a null end, so its
     * length stays -1.
     */
    void preparingList() {
        if (listOfCycles != null && listOfCycles.size() != 0) {
            int size = listOfCycles.size();
            for (int i = 0; i < size - 1; i++) {
                Cycle cycleS = listOfCycles.get(i);
                Cycle cycleE = listOfCycles.get(i + 1);

                Calendar cal = cycleE.getStart();

                // Works on a copy so that the next cycle's start Calendar is not moved back a day.
                Calendar endCal = copyCalendar(cal);
                endCal.add(Calendar.DAY_OF_MONTH, -1);

                cycleS.setEnd(endCal);
            }
        }
    }

    /**
     * Copies only year, month and day; the time of day comes from the moment of the call, as set
     * by Calendar.getInstance.
     */
    Calendar copyCalendar(Calendar originalCal) {
        Calendar endCal = Calendar.getInstance();

        int year = originalCal.get(Calendar.YEAR);
        int month = originalCal.get(Calendar.MONTH);
        int day = originalCal.get(Calendar.DAY_OF_MONTH);

        endCal.set(Calendar.YEAR, year);
        endCal.set(Calendar.MONTH, month);
        endCal.set(Calendar.DAY_OF_MONTH, day);
        return endCal;
    }

    /**
     * A day starts a new cycle when it is a menstruation day and the entry before it is not a
     * menstruation day on the directly preceding date. A menstruation day that directly follows
     * one instead adds one to the last cycle's count. For example, marked days 1, 2, 3 and 30 give
     * one cycle from day 1 with three days and a new cycle from day 30. oldEntry moves on with
     * every entry, marked or not.
     */
    void getListOfCycles() {
        if (listOfCycles.size() > 0) {
            listOfCycles.clear();
        }
        Calendar c = Calendar.getInstance();
        String currentYear = String.valueOf(c.get(Calendar.YEAR));
        // Taking the previous year as well lets cycles that span the turn of the year be read.
        c.add(Calendar.YEAR, -1);
        String lastYear = String.valueOf(c.get(Calendar.YEAR));
        SortedMap<Calendar, StateForDay> sMap = getOnlyLastElements(currentYear, lastYear);

        Map.Entry<Calendar, StateForDay> oldEntry = null;

        for (Map.Entry<Calendar, StateForDay> entry : sMap.entrySet()) {
            //check start of menstruation

            StateForDay day = entry.getValue();
            boolean isStart = true;
            //check menstruation in day
            if (!checkMenstruation(day)) {
                isStart = false;
            }

            if (oldEntry != null) {
                if (checkMenstruation(oldEntry.getValue())) {
                    // If a date between two marked days has no map entry, this test fails and the
                    // later day starts a separate cycle.
                    if (isPreviousDay(entry.getKey(), oldEntry.getKey())) {
                        isStart = false;
                        //count only menstruation days
                        if (listOfCycles.size() > 0) {
                            if (entry.getValue().getMenstruation() != -1) {
                                listOfCycles.get(listOfCycles.size() - 1).endMenstruationDayPlusPlus();
                            }
                        }

                    }
                }
            }

            //if we find a new cycle, we add it to the list
            if (isStart) {
                Cycle cycle = new Cycle();
                cycle.setStart(entry.getKey());
                listOfCycles.add(cycle);
            }
            oldEntry = entry;
        }
    }

    //check that dayCal is the day right after oldDayCal
    boolean isPreviousDay(Calendar dayCal, Calendar oldDayCal) {
        // Adds the day to a copy in the same time zone, so oldDayCal is unchanged. Month and year
        // roll over, so 31 December is followed by 1 January.
        Calendar oldDayCal2 = Calendar.getInstance(oldDayCal.getTimeZone());
        oldDayCal2.setTime(oldDayCal.getTime());
        oldDayCal2.add(Calendar.DAY_OF_MONTH, 1);
        return isEquals(dayCal, oldDayCal2);
    }

    /**
     * Compares only day, month and year, so different times of day still count as the same date.
     */
    boolean isEquals(Calendar day1, Calendar day2) {
        boolean same = false;
        int date1 = day1.get(Calendar.DAY_OF_MONTH);
        int date2 = day2.get(Calendar.DAY_OF_MONTH);
        if (date1 == date2) {
            int month1 = day1.get(Calendar.MONTH);
            int month2 = day2.get(Calendar.MONTH);
            if (month1 == month2) {
                int year1 = day1.get(Calendar.YEAR);
                int year2 = day2.get(Calendar.YEAR);
                if (year1 == year2) {
                    same = true;
                }
            }
        }
        return same;
    }

    boolean checkMenstruation(StateForDay day) {
        return day.getMenstruation() != -1;
    }

    /**
     * Reads four year digits, two month digits and the rest as the day, the same layout
     * CalculationPrognosisCycle.generateString writes. For example, "2024025" gives year 2024,
     * Calendar month 2 (March) and day 5. The month value goes into Calendar.MONTH unchanged. The
     * substrings are taken outside the try, so a key shorter than six characters throws
     * StringIndexOutOfBoundsException; non-numeric parts are logged and give null.
     */
    public static Calendar generateCalendarFromString(String dateString) {
        String year = dateString.substring(0, 4);
        String month = dateString.substring(4, 6);
        String day = dateString.substring(6, dateString.length());
        Calendar instance;
        try {
            int y = Integer.parseInt(year);
            int m = Integer.parseInt(month);
            int d = Integer.parseInt(day);

            instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, y);
            instance.set(Calendar.MONTH, m);
            instance.set(Calendar.DAY_OF_MONTH, d);
        } catch (Exception ex) {
            Log.v(ex.getMessage());
            instance = null;
        }
        return instance;
    }

    /**
     * get from map Calendar and StateForDay
     * from current year and last year
     */
    SortedMap<Calendar, StateForDay> getOnlyLastElements(String currentYear, String lastYear) {
        Set<String> set = globalMap.keySet();
        // indexOf == 0 below works as a prefix test. The TreeMap orders entries by Calendar time,
        // so getListOfCycles visits days in date order; keys that fail to parse are left out.
        SortedMap<Calendar, StateForDay> sMap = new TreeMap<Calendar, StateForDay>();
        for (String key : set) {
            // Keys must start with the year.
            if (key.indexOf(currentYear) == 0 || key.indexOf(lastYear) == 0) {
                Calendar c = generateCalendarFromString(key);
                if (c != null) {
                    sMap.put(c, globalMap.get(key));
                }
            }
        }


        return sMap;
    }

    /**
     * Writes the summary values and each cycle's start, end, menstruation days and length to the
     * log; an open cycle shows a null end.
     */
    void showList() {
        //log the list of cycles
        Log.v("size of list = " + listOfCycles.size());
        Log.v("min size is  = " + theMostShortCycle);
        Log.v("max size is  = " + theMostLengthCycle);
        Log.v("averageLength is = " + averageLength);
        for (Cycle c : listOfCycles) {
            StringBuilder sb = new StringBuilder("cycle start : " + c.getStart().getTime().toString() + " cycle end : ");
            if (c.getEnd() != null) {
                sb.append(c.getEnd().getTime().toString());
            } else {
                sb.append(" null ");
            }
            sb.append("  count of menstruation days : ").append(c.getCountOfMenstruationDays());
            sb.append("  length of cycle : " + c.getLength());

            Log.v(sb.toString());
        }
    }

    List<Cycle> getCycles() {
        return listOfCycles;
    }

    /**
     * Menstruation days of the most recent cycle, or 0 when there is no cycle.
     */
    public int getCountOfMenstruationsDays() {
        return listOfCycles.size() < 1 ? 0 : listOfCycles.get(listOfCycles.size() - 1).getCountOfMenstruationDays();
    }
}
