/*
 * Shared constants: a font asset path, two broadcast action strings with request codes, intent key
 * names, identifiers named for calendar, settings, info and chart, a Russian locale tag and a
 * receiver key.
 */
package application.womancalendarlite.support.global;

public class Constants {
    public static final int STATUS_FINISHED = 0;
    public static final String fontPath = "fonts/pt_serif_italic.ttf";
    /**
     * The action, key and request-code fields are not final, so any code can reassign them while
     * the app runs.
     */
    public static String action = "application.WomanCalendar.work.sampleuser.broadcastreceiver.request";
    public static String action2 = "application.WomanCalendar.work.sampleuser.broadcastreceiver.request2";
    public static String map = "datamap";
    public static String bm = "bm";
    public static int requestCode = 10001;
    public static int requestCode2 = 10002;
    public static String appName = "appName";
    public static String packageName = "packageName";


    public static final String calendarId = "Calendar";
    public static final String settingsId = "Settings";
    public static final String infoId = "Info";
    public static final String chartId = "Chart";

    public static final String ruLocale = "ru_RU";

    public static final String RECEIVER = "RECEIVER";

}
