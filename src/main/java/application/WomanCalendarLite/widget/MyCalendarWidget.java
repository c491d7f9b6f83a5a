package application.WomanCalendarLite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.activities.app.PassActivity;
import application.WomanCalendarLite.support.graphics.AnalysisForClock;

/**
 * This class implement work for widget - implement all onWork types for it.
 *
 * It have special class for draw bitmaps to widget-clock ("DrawImage") - draws clock face with border and
 * also sets clock alpha value.
 *
 * Here work with types of onUpdate, onEnable, onDisable, onDelete, onClick-
 * events which are necessary for widget provider work. It is widget-updater and
 * widget - runner
 */

public class MyCalendarWidget extends AppWidgetProvider {

    public static AnalysisForClock analysisForClock;

    // unique string for transport action message
    final static String ACTION_WIDGET_CLICK = "ACTION_WIDGET_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // All widgets are refreshed through the activity helper rather than by iterating
        // appWidgetIds here.
        MyCalendarWidgetActivity.widgetUpdate(context);
    }

    /**
     * This method updates (relaunch) for every widget clock from widget
     * Also creates and draw image on its background
     * @param context               Context
     * @param appWidgetManager      AppWidgetManager
     * @param appWidgetId           widget ID
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Any failure while building the views is printed and swallowed, leaving that widget
        // showing its previous content.
        try {
            MyWatchWorker mww = MyWatchWorker.createWatchWorkerForWidget(context);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock_layout);
            DrawImage di = new DrawImage();

            // The border position decides the layout: 0 and 1 hide the text views, any other value
            // shows them.
            int pos = MyCalendarWidgetActivity.getBorderPositionFromPref(context);
            int selectedClockId = MyCalendarWidgetActivity.getSelectedBorderClockId(context, pos);
            int a = MyCalendarWidgetActivity.getAlphaFromPref(context);

            di.drawImageWithAlpha(context, views, a, pos, selectedClockId, mww);

            // check access to click
            boolean isClickAllow = MyCalendarWidgetActivity.getClickFromPref(context);
            if (isClickAllow) {
                // prepare Intent for action Broadcast
                Intent intent = new Intent(context,
                        MyCalendarWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId);
                // create action's unique name
                intent.setAction(MyCalendarWidget.ACTION_WIDGET_CLICK);
                // create PendingIntent for it, to launch it in next step
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        0, intent, 0);
                // set intent on trigger on icon click

                views.setOnClickPendingIntent(R.id.main_clk_layout, pendingIntent);
            } else {

                // Passing null removes a click handler set by an earlier update when clicking is
                // turned off.
                views.setOnClickPendingIntent(R.id.main_clk_layout, null);
            }

            // update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Event getting when widget was deleted by user. Native system method
     * @param context       Context
     * @param appWidgetIds  appWidgetIds[]
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Per-widget preferences are removed so deleted widget ids leave no stale entries.
            MyCalendarWidgetActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    /**
     * Event getting when widget was enabled by user-first time. Native system method
     * @param context   Context
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        MyCalendarWidgetActivity.widgetUpdate(context);
    }

    /**
     * Event getting when widget was disabled by user. Native system method
     * @param context   Context
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Event catcher. If widget was clicked - start PassActivity.
     * @param context   Context
     * @param intent    Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);
        // Switching on a null action throws a NullPointerException, so an intent without action
        // must not reach here.
        switch(intent.getAction()){
            case ACTION_WIDGET_CLICK:
                Intent i = new Intent(context, PassActivity.class);
                // Starting an activity from a broadcast receiver context needs a new task flag.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                break;
        }
    }

    static class DrawImage {
        /**
         * Cached after the first lookup; zero means not yet measured.
         */
        int screenWidth;

        /**
         * Method, which sets clock face resource,
         * Recognizes clock position and size,
         * Invoke method which draws clock
         *
         * @param context               Context
         * @param views                 RemoteViews
         * @param alpha                 Clock face Alpha value
         */
        public void drawImageWithAlpha(Context context, RemoteViews views, int alpha, int position, int selectedClockId, MyWatchWorker mww) {

            switch (position){
                case 0:
                    setClockFaceSize(views, true);
                    drawClock(context,views, false, alpha, selectedClockId, mww);
                    break;
                case 1:
                    setClockFaceSize(views, true);
                    // Position 1 is the only one drawn minimal, which makes the face overlay fully
                    // transparent.
                    drawClock(context,views, true, alpha, selectedClockId, mww);
                    break;
                default:
                    setClockFaceSize(views, false);
                    drawClock(context,views, false, alpha, selectedClockId, mww);
            }
        }

        /**
         * Method, which sets clock border and face resources,
         * Transmits post processing of resources and loading in views based in paramets from selected clock
         *
         * @param context                   Context
         * @param views                     RemoteView
         * @param isMinimal                 boolean - clock size and show information on its face or not
         * @param alpha   Alpha           clock face value
         */
        void drawClock(Context context, RemoteViews views, boolean isMinimal, int alpha, int selectedClockId, MyWatchWorker mww){

            // -1 marks no stored border, so the default border from the drawable array is used
            // instead.
            if(selectedClockId == -1 ){
                TypedArray bdImages = context.getResources().obtainTypedArray(R.array.clock_border_drawables);
                int totalPos = MyCalendarWidgetActivity.getSelectBorderDefaultPosition(context);
                selectedClockId = bdImages.getResourceId(totalPos, -1);
                bdImages.recycle();
            }

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), selectedClockId);
            setBitmap(views, R.id.border, bitmap);

            int hA = 0;
            // Alpha 255 draws the face image opaque; 0 leaves an empty transparent canvas for the
            // watch worker to draw on.
            if (!isMinimal){ // full image, with use all clock face space
                hA = 255;
            }

            int clockFacePosition = MyCalendarWidgetActivity.getClockFaceFromPref(context);
            TypedArray imgs = context.getResources().obtainTypedArray(R.array.clock_face_drawables);
            // When the entry is missing, the face at the default position is used.
            int totalPos = imgs.getResourceId(clockFacePosition, imgs.getResourceId(MyCalendarWidgetActivity.getSelectClockFaceDefaultPosition(context), -1));
            imgs.recycle();
            bitmap = BitmapFactory.decodeResource(context.getResources(), totalPos);
            Bitmap tmpBitmap = setAlpha(bitmap, hA, context);

            MyWatchWorker watchWorker;
            if (mww == null) {
                watchWorker = new MyWatchWorker(context);
            } else{

                watchWorker = mww;
            }
            // The watch worker draws into the same bitmap that is sent to the view, so this must
            // happen before setBitmap copies it.
            watchWorker.drawWatchFace( tmpBitmap, 255);

            setBitmap(views,R.id.imageViewClock, tmpBitmap);

            // The user alpha is applied on the views, separately from the bitmap alpha used for
            // the face image.
            views.setInt(R.id.border, "setAlpha", alpha);
            views.setInt(R.id.imageViewClock, "setAlpha", alpha);

        }

        /**
         * This is a method which manipulates with invisibility/visibility of views (for widget)
         *
         * @param views     RemoteViews
         * @param isBig     boolean
         */
        void setClockFaceSize(RemoteViews views, boolean isBig){

            if (isBig){
                views.setViewVisibility(R.id.t1, View.GONE);
                views.setViewVisibility(R.id.t2, View.GONE);
                views.setViewVisibility(R.id.t3, View.GONE);
                views.setViewVisibility(R.id.t4, View.GONE);
            } else { // text visibility (or invisibility)
                views.setViewVisibility(R.id.t1, View.VISIBLE);
                views.setViewVisibility(R.id.t2, View.VISIBLE);
                views.setViewVisibility(R.id.t3, View.VISIBLE);
                views.setViewVisibility(R.id.t4, View.VISIBLE);
            }

        }

        /**
         * This method, which transmitted bitmap
         * changes him alpha value to selected (for now)
         * creates on the basis of bitmap bitmap by adding to it opacity
         * @param original  Bitmap
         * @param alpha     int
         *
         * @return          Bitmap
         */
        public Bitmap setAlpha(Bitmap original, int alpha, Context context) {

            // Draws onto a fresh ARGB_8888 copy so the decoded resource bitmap is never modified.
            Bitmap bmpSrcAlpha = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasForBitmap = new Canvas(bmpSrcAlpha);

            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvasForBitmap.drawBitmap(original, 0, 0, paint);

            if (screenWidth == 0)
                screenWidth = getScreenWidth(context);
            // Scaled to a square of screen width, e.g. 1080 gives 1080x1080 regardless of the
            // source aspect ratio.
            bmpSrcAlpha = Bitmap.createScaledBitmap(bmpSrcAlpha, screenWidth, screenWidth, true);

            return bmpSrcAlpha;
        }

        /**
         * This method for screen size data
         * @return      Int. screen width in pixels
         */
        public int getScreenWidth(Context context){
            int myWidth;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            myWidth = metrics.widthPixels;

            return myWidth;
        }

        /**
         *
         * @param views             RemoteViews
         * @param id                int
         * @param resultBitmap      Bitmap
         */
        private void setBitmap(RemoteViews views, int id, Bitmap resultBitmap) {

            // Copies into a new ARGB_8888 bitmap before handing it to RemoteViews; a null input is
            // caught and the view keeps its old image.
            try {
                Bitmap tmp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(tmp);
                // The identity matrix draws the bitmap unscaled at the origin.
                Matrix matrix = new Matrix();
                c.drawBitmap(
                        resultBitmap,
                        matrix,
                        null);

                views.setImageViewBitmap(id, tmp);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
