/*
 * Schedules and cancels one-shot wake-up alarms that broadcast to MyNotification, keyed by a
 * notification id that also serves as the PendingIntent request code.
 */
package application.WomanCalendarLite.support.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import application.WomanCalendarLite.android.application.Globals;

/**
 * Класс для установки и отмены сигнализации
 */
public class MyAlarmClass {
    public MyAlarmClass(){

    }

    /**Метод для установки бродкаста*/
   public void setAlarm(long alarm_time, int notifyID) {
       long millis = alarm_time - System.currentTimeMillis();
       // A time earlier than now is dropped without scheduling; a time equal to now is still
       // scheduled.
       if (millis >= 0L) {
           Intent intent = new Intent(Globals.getInstance(), MyNotification.class);
           intent.putExtra("notificationName", notifyID);
           // With the same request code, FLAG_UPDATE_CURRENT reuses the existing PendingIntent, so
           // setting a new time for an id replaces that id's earlier alarm.
           PendingIntent pendingIntent = PendingIntent.getBroadcast(Globals.getInstance(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
           AlarmManager alarmManager = (AlarmManager) Globals.getInstance().getSystemService(Globals.getInstance().ALARM_SERVICE);
           alarmManager.set(AlarmManager.RTC_WAKEUP, alarm_time, pendingIntent);
       }
    }

    /**Метод для отмены оповещения*/
    public void cancelAlarm(int notifyID){
        Intent intent = new Intent(Globals.getInstance(), MyNotification.class);
        // For cancel to find the alarm, this intent must match the one from setAlarm in component
        // and request code; extras are not part of that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Globals.getInstance(), notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) Globals.getInstance().getSystemService(Globals.getInstance().ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }

}
