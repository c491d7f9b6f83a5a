/*
 * Works out when the fertile-period and ovulation alerts should fire and passes those times to
 * MyAlarmClass under ids 101 and 102. Two Boolean flags mirror two preference checkboxes.
 * refreshNotifications loads both flags if either is unset and reschedules each enabled alert. The
 * two setters store a new flag, then schedule or cancel their alert. Each time comes from a new
 * Analysis and CalculationPrognosisCycle, built from the stored cycle settings and the global data
 * map. Scheduling runs on a new thread, and any exception there is only logged.
 */
package application.WomanCalendarLite.support.notification;

import android.content.SharedPreferences;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.calculation.Analysis;
import application.WomanCalendarLite.support.calculation.CalculationPrognosisCycle;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.other.Log;
import application.WomanCalendarLite.support.settings.SettingsAndParameters;

import java.util.Calendar;

/**
 * Класс для анализа времени и запуска оповещения
 */
public class NotificationAnalysis {
    MyAlarmClass myAlarm = new MyAlarmClass();
    /**
     * Null until loaded or set; refreshNotifications uses the null to tell that the preferences
     * still need reading.
     */
    private Boolean checkBox1;
    private Boolean checkBox2;

    /**Запускает заного пересчет временных границ оповещения*/
    public void refreshNotifications() {
        // Reloads only while one of the flags is null; after that, refreshes reuse the in-memory
        // values even if the stored preferences change.
        if (checkBox1 == null || checkBox2 == null) {
            SharedPreferences sPref = Globals.getInstance().getSharedPreferences("setting preferences", 0);
            checkBox1 = sPref.getBoolean("CHECKBOX1", false);
            checkBox2 = sPref.getBoolean("CHECKBOX2", false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both alerts share one try block, so an exception while computing the first alert
                // skips the second.
                try {
                    if (checkBox1) {
                        long l1 = getTimeNextFertilePeriod();
                        myAlarm.setAlarm(l1, 101);
                    }
                    if (checkBox2) {
                        long l1 = getOvulationTime();
                        myAlarm.setAlarm(l1, 102);
                    }
                } catch (Exception e) {
                    Log.v("notification exception");
                }
            }
        }).start();
    }

    public void setCheckBox1Changed(final boolean checkBox1Changed) {
        // Stored before the thread starts, so a later refreshNotifications sees the new value at
        // once.
        checkBox1 = checkBox1Changed;
        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (checkBox1Changed) {
                            // If the computed start is already in the past, setAlarm schedules
                            // nothing until a later refresh.
                            long l1 = getTimeNextFertilePeriod();
                            myAlarm.setAlarm(l1, 101);
                        } else {
                            // Turning the flag off cancels any pending alarm for 101 and computes
                            // nothing.
                            myAlarm.cancelAlarm(101);
                        }
                    } catch (Exception e) {
                        Log.v("notification exception");
                    }
                }
            }).start();
    }

    public void setCheckBox2Changed(final boolean checkBox2Changed) {
        checkBox2 = checkBox2Changed;
        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (checkBox2Changed) {
                            long l1 = getOvulationTime();
                            myAlarm.setAlarm(l1, 102);
                        } else {
                            myAlarm.cancelAlarm(102);
                        }
                    } catch (Exception e) {
                        Log.v("notification exception");
                    }
                }
        }).start();
    }

    /**Возврат времени овуляции*/
    public long getOvulationTime() {
        SettingsAndParameters s = Globals.getInstance().getSettingsAndParameters();
        int mode = s.getMode().getCheckPosition();
        // Defaults when nothing is stored: a 28-day cycle, 4 days of menstruation, and min and max
        // lengths of 18 and 45 passed to Analysis.
        int length = s.getValueFromPref("LENGTHCYCLE", 28);
        int menstrLength = s.getValueFromPref("LMENSTRUATION", 4);
        int minLength = s.getValueFromPref("MIN_LENGTH", 18);
        int maxLength = s.getValueFromPref("MAX_LENGTH", 45);
        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
        Analysis analysis = new Analysis(wrapper.getGlobalMap(), minLength, maxLength);
        CalculationPrognosisCycle cc = new CalculationPrognosisCycle(analysis, mode, length, menstrLength);
        Calendar c = cc.getOvulationDay();
        // The Calendar's epoch milliseconds become the alarm time, so its time-of-day fields
        // decide when the alert fires.
        return c.getTimeInMillis();
    }

    /**Возврат времени следующего фертильного периода*/
    public long getTimeNextFertilePeriod() {
        SettingsAndParameters s = Globals.getInstance().getSettingsAndParameters();
        int mode = s.getMode().getCheckPosition();
        int length = s.getValueFromPref("LENGTHCYCLE", 28);
        int menstrLength = s.getValueFromPref("LMENSTRUATION", 4);
        int minLength = s.getValueFromPref("MIN_LENGTH", 18);
        int maxLength = s.getValueFromPref("MAX_LENGTH", 45);
        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
        Analysis analysis = new Analysis(wrapper.getGlobalMap(), minLength, maxLength);
        CalculationPrognosisCycle cc = new CalculationPrognosisCycle(analysis, mode, length, menstrLength);
        // Takes the same inputs as getOvulationTime; only this call differs, returning the start
        // of the fertile period instead of the ovulation day.
        Calendar c = cc.getStartFertilePeriod();
        return c.getTimeInMillis();
    }
}
