/*
 * Receives the alarm broadcasts scheduled by MyAlarmClass and turns each into a status-bar
 * notification that opens CalendarTabActivity when tapped. onReceive reads the id from the extra,
 * and notify builds the tap intent and picks a builder path by OS version. Each path first fills
 * the shared ticker, title, text and icon fields from the id: 101 gives the fertile-period message
 * and 102 the ovulation-day message. Any other id, including the -1 default, shows nothing. These
 * fields live on the receiver instance, so the text setters must run before the builder reads
 * them.
 */
package application.WomanCalendarLite.support.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.WomanCalendarLite.android.application.Globals;

/**
 * Класс наследник для создания оповещения
 */
public class MyNotification extends BroadcastReceiver {
    /**
     * Filled on each call by setFertilePeriodTexts or setOvulationDayTexts, then read straight
     * away by the builder chain.
     */
    String ticker, title, text;
    int id_dr;
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing, which both builders reject in their default branch.
        int notifyID = intent.getIntExtra("notificationName", -1);
        notify(context, notifyID);
    }

    /**Метод для оповещения. Имеет дифференцировку по версии ОС*/
    public void notify(Context context, int NOTIFY_ID) {
        Intent notificationIntent = new Intent(context, CalendarTabActivity.class);
        // Each notification's id is its request code, so FLAG_CANCEL_CURRENT replaces only that
        // notification's earlier tap intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Honeycomb and newer use the platform Notification.Builder; older versions use the
        // NotificationCompat builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setBuilderNewSDK(notificationIntent, contentIntent, context, NOTIFY_ID);
        } else{
            setBuilderOldSDK(notificationIntent, contentIntent, context, NOTIFY_ID);
        }
    }

    /**Построитель для SDK начиная с Honeycomb*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void setBuilderNewSDK(Intent notificationIntent,PendingIntent contentIntent, Context context, int NOTIFY_ID){
        Notification.Builder builder = new Notification.Builder(context);
        switch (NOTIFY_ID) {
            case 101:
                setFertilePeriodTexts();
                break;
            case 102:
                setOvulationDayTexts();
                break;
            default:
                // An unknown id returns before any channel or notification is created.
                return;
        }
            // From API 26 on a notification is shown only in a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists updates it instead of adding a second
                // one, so running this on every alert keeps a single "reminders" channel, named
                // after the title string.
                NotificationChannel channel = new NotificationChannel("reminders", title, NotificationManager.IMPORTANCE_DEFAULT);
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder.setChannelId(channel.getId());
            }
            builder.setContentIntent(contentIntent).setSmallIcon(id_dr)
                    .setTicker(ticker).setWhen(System.currentTimeMillis())
                    .setShowWhen(true).setAutoCancel(true).setContentTitle(title)
                    .setContentText(text);
            Notification notification = builder.build();
            Uri ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Set on the built object after build(); from API 26 on, the channel's sound setting
            // governs instead of this field.
            notification.sound = ringURI;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling the same id first removes a notification from an earlier alert that is
            // still shown, then the new one is posted.
            notificationManager.cancel(NOTIFY_ID);
            notificationManager.notify(NOTIFY_ID, notification);
    }

    /**Построитель для версий ОС до Honeycomb*/
    void setBuilderOldSDK(Intent notificationIntent, PendingIntent contentIntent, Context context,int NOTIFY_ID){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        switch (NOTIFY_ID) {
            case 101:
                setFertilePeriodTexts();
                break;
            case 102:
                setOvulationDayTexts();
                break;
            default:
                return;
        }
        // Same chain as the newer path, but without setShowWhen and without a channel.
        builder.setContentIntent(contentIntent).setSmallIcon(id_dr)
                    .setTicker(ticker).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle(title)
                    .setContentText(text);
            Notification notification = builder.build();
            Uri ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.sound = ringURI;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFY_ID);
            notificationManager.notify(NOTIFY_ID, notification);
    }

    /**Установка переменных для 1 ой сигнализации*/
    void setFertilePeriodTexts(){
        // Ticker and title are both the app-name string; only the text differs between the two
        // alerts.
        ticker = Globals.getInstance().getResources().getString(R.string.app_name2);
        title = Globals.getInstance().getResources().getString(R.string.app_name2);
        text = Globals.getInstance().getResources().getString(R.string.fertile_period);
        //ID ресурса иконки
        id_dr = R.mipmap.ic_launcher;

    }

    /**Установка переменных для 2 ой сигнализации*/
    void setOvulationDayTexts(){
        ticker = Globals.getInstance().getResources().getString(R.string.app_name2);
        title = Globals.getInstance().getResources().getString(R.string.app_name2);
        text = Globals.getInstance().getResources().getString(R.string.ovulation_day);
        //ID ресурса иконки
        id_dr = R.mipmap.ic_launcher;

    }
}
