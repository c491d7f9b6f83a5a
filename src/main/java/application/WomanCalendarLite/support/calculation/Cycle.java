/*
 * Holds one cycle: its start date, an end that is set later to the day before the next start, a
 * menstruation day count that starts at 1 for the start day, and a deletion flag. Length is
 * counted inclusively in days and checked against the static bounds in Analysis, and out-of-range
 * cycles are flagged for deletion.
 */
package application.WomanCalendarLite.support.calculation;

import java.util.Calendar;

class Cycle {


    private int countOfMenstruationDays = 1;
    private Calendar start;
    private Calendar end;
    public boolean forDelete = false;

    public int getCountOfMenstruationDays() {
        return countOfMenstruationDays;
    }

    public void endMenstruationDayPlusPlus() {
        countOfMenstruationDays++;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    /**
     * Rounds the millisecond difference to whole days and adds one, so 1 to 28 January gives 27 +
     * 1 = 28; rounding absorbs small time-of-day and daylight-saving differences. An open cycle
     * gives -1. Besides returning the length, it sets forDelete when the length is out of bounds.
     */
    public long getLength() {
        long diffDays;
        if (start != null && end != null) {
            long milliseconds1 = start.getTimeInMillis();
            long milliseconds2 = end.getTimeInMillis();
            long diff = milliseconds2 - milliseconds1;
            diffDays = Math.round(diff * 1.0 / (24 * 60 * 60 * 1000) + 1);
            if (diffDays > Analysis.maxLength || diffDays < Analysis.minLength) {
                forDelete = true;
            }
        } else {
            diffDays = -1;
        }
        return diffDays;
    }

    /**
     * For an open cycle the result is negative: -1 minus the count.
     */
    long getWithoutMenstruationsDays() {
        long l = getLength();
        long emptyDays = l - countOfMenstruationDays;
        return emptyDays;
    }



    /**
     * An open cycle (length -1) is not flagged here.
     */
    void checkCycle(){
        long l = getLength();
        if(l != -1) {
            if( l > Analysis.maxLength || l < Analysis.minLength) {
                forDelete = true;
            }
        }
    }

    void addMenstruationDays(int mDays){
        countOfMenstruationDays += mDays;
    }
}
