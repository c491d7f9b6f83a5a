/*
 * Provides the home screen clock widget: updateAppWidget draws the border and face into
 * RemoteViews through DrawImage, sets an optional tap action, and pushes the views to
 * AppWidgetManager. Update and enable events hand off to MyCalendarWidgetActivity.widgetUpdate,
 * and deleting a widget clears its stored pref. A tap comes back to this provider as an
 * ACTION_WIDGET_CLICK broadcast, which opens PassActivity. DrawImage loads the chosen bitmaps from
 * resource arrays, fades and scales the face, and copies each bitmap before it is set.
 */
package application.womancalendarlite.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.RemoteViews
import application.WomanCalendarLite.R
import application.womancalendarlite.android.activities.app.PassActivity
import application.WomanCalendarLite.support.graphics.AnalysisForClock
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity
import kotlin.jvm.JvmStatic

class MyCalendarWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        MyCalendarWidgetActivity.widgetUpdate(context)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        for (i in appWidgetIds) MyCalendarWidgetActivity.deleteTitlePref(context, i)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        MyCalendarWidgetActivity.widgetUpdate(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    /**
     * super.onReceive still dispatches the standard widget broadcasts to onUpdate and the other
     * callbacks; only the tap broadcast built in updateAppWidget matches the branch below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == ACTION_WIDGET_CLICK) {
            val launch = Intent(context, PassActivity::class.java)
            // The receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launch)
        }
    }

    class DrawImage {
        /**
         * スクリーンの横幅を取得
         */
        var screenWidth = 0
        /**
         * 透明度を設定する
         */
        fun drawImageWithAlpha(context: Context, views: RemoteViews, alpha: Int,
                               setClockSize: Int, selectBorderId: Int, mww: MyWatchWorker?) {
            // setClockSize is the stored border position: 0 hides t1 to t4 and keeps the face
            // opaque, 1 hides them and draws the face fully transparent, and any other value shows
            // them with an opaque face.
            when (setClockSize) {
                0 -> {
                    setClockFaceSize(views, true)
                    drawClock(context, views, false, alpha, selectBorderId, mww)
                }
                1 -> {
                    setClockFaceSize(views, true)
                    drawClock(context, views, true, alpha, selectBorderId, mww)
                }
                else -> { //通常
                    setClockFaceSize(views, false)
                    drawClock(context, views, false, alpha, selectBorderId, mww)
                }
            }
        }

        private fun drawClock(context: Context, views: RemoteViews, setClockSize: Boolean,
                              alpha: Int, selectBorderId: Int, mww: MyWatchWorker?) {
            var selectBorderIdT = selectBorderId
            //指定がなければデフォルトの時計のふちを選択
            if (selectBorderIdT == -1) {
                // -1 means no border was chosen, so the entry at the stored default position of
                // the border array is used.
                val borders = context.resources.obtainTypedArray(R.array.clock_border_drawables)
                selectBorderIdT = borders.getResourceId(
                    MyCalendarWidgetActivity.getSelectBorderDefaultPosition(context), -1)
                borders.recycle()
            }
            //時計のふち画像描画
            setBitmap(views, R.id.border, BitmapFactory.decodeResource(context.resources, selectBorderIdT))
            //時計の画像セット
            //ミニマルの場合、時計の文字盤を非表示にする
            var faceAlpha = 255
            // The Boolean is true only for size mode 1; faceAlpha 0 makes the face bitmap fully
            // transparent while the border is drawn unchanged.
            if (setClockSize) {
                faceAlpha = 0
            }
            //文字盤とバックグランドの画像読み込み
            //文字盤を選択
            val selectNumberId = MyCalendarWidgetActivity.getClockFaceFromPref(context)
            // If the stored face index has no resource, the face at the default position is used.
            val faces = context.resources.obtainTypedArray(R.array.clock_face_drawables)
            val clkNDrawableResId = faces.getResourceId(
                    selectNumberId,
                    faces.getResourceId(MyCalendarWidgetActivity.getSelectClockFaceDefaultPosition(context), -1))
            faces.recycle()
            //文字盤描画
            var b = BitmapFactory.decodeResource(context.resources, clkNDrawableResId)
            //バックグランドの透明度変更
            b = setAlpha(b, faceAlpha, context)
            // A new MyWatchWorker is built from the context when none is passed in; either way
            // drawWatchFace gets the already faded and scaled bitmap before it is set on the view.
            if (mww == null)
                MyWatchWorker(context).drawWatchFace(b, 255)
            else mww.drawWatchFace(b, 255)
            //clock描画
            setBitmap(views, R.id.imageViewClock, b)
            //時計の画像の透明度変更
            views.setInt(R.id.border, "setAlpha", alpha)
            // The pref alpha is set on both ImageViews, on top of any alpha already in the face
            // bitmap; 255 leaves them as drawn and 0 hides border and clock alike.
            views.setInt(R.id.imageViewClock, "setAlpha", alpha)
        }

        /**
         * true hides t1 to t4 with GONE and false shows them; drawImageWithAlpha passes true for
         * size modes 0 and 1.
         */
        fun setClockFaceSize(views: RemoteViews, setClockSize: Boolean) {
            if (setClockSize) {
                views.setViewVisibility(R.id.t1, View.GONE) //GONE
                views.setViewVisibility(R.id.t2, View.GONE)
                views.setViewVisibility(R.id.t3, View.GONE)
                views.setViewVisibility(R.id.t4, View.GONE)
            } else {
                views.setViewVisibility(R.id.t1, View.VISIBLE)
                views.setViewVisibility(R.id.t2, View.VISIBLE)
                views.setViewVisibility(R.id.t3, View.VISIBLE)
                views.setViewVisibility(R.id.t4, View.VISIBLE)
            }
        }

        /**
         * アルファーをセットするメソッド
         */
        fun setAlpha(bitmap: Bitmap, alpha: Int, context: Context): Bitmap {
            var bitmap = bitmap
            // Drawing onto a new ARGB_8888 bitmap with the paint's alpha scales each pixel's alpha
            // by alpha/255, so 128 leaves an opaque pixel about half transparent; the input bitmap
            // is not modified.
            val bitmap2 = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap2)
            val paint = Paint()
            paint.alpha = alpha
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            bitmap = bitmap2
            //画像の大きさを調整
            if (screenWidth == 0) {
                // 0 means the width has not been measured yet; it is then cached in this
                // DrawImage, and updateAppWidget creates a new DrawImage on each call.
                screenWidth = getScreenWidth(context)
            }
            // The result is always a square with sides equal to the screen width, such as 1080 by
            // 1080 on a display 1080 pixels wide, whatever the source aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, true)
            return bitmap
        }

        fun getScreenWidth(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val disp = wm.defaultDisplay
            val realSize = DisplayMetrics()
            disp.getMetrics(realSize)
            return realSize.widthPixels
        }

        /**
         * 画像をコピーしてから RemoteViews にセットする
         */
        private fun setBitmap(views: RemoteViews, viewId: Int, image: Bitmap) {
            // Any failure while copying or setting is printed and swallowed, and that image view
            // gets no new bitmap in this update.
            try {
                val noMemory =
                    Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(noMemory)
                canvas.drawBitmap(image, Matrix(), null)
                views.setImageViewBitmap(viewId, noMemory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * The same string tags the tap broadcast in updateAppWidget and is matched in onReceive.
         */
        const val ACTION_WIDGET_CLICK = "ACTION_WIDGET_CLICK"

        var analysisForClock: AnalysisForClock? = null

        @JvmStatic
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // The whole update runs inside one try, so any exception is printed and this widget id
            // is not updated.
            try {
                val watchWorker = MyWatchWorker.createWatchWorkerForWidget(context)
                /*
       アナログ時計画像設定
      */
                val views = RemoteViews(context.packageName, R.layout.widget_clock_layout)
                val drawImage = DrawImage()
                /**
                 * アナログ時計のサイズ取得
                 */
                val clockFacePosition = MyCalendarWidgetActivity.getBorderPositionFromPref(context)
                // The stored border position is used twice: it selects the border id, and
                // drawImageWithAlpha reads it as the size mode.
                val selectBorderId = MyCalendarWidgetActivity.getSelectedBorderClockId(context,
                    clockFacePosition)
                drawImage.drawImageWithAlpha(context,
                    views,
                    MyCalendarWidgetActivity.getAlphaFromPref(context),
                    clockFacePosition,
                    selectBorderId,
                    watchWorker)
                // タップ時の処理
                if (MyCalendarWidgetActivity.getClickFromPref(context)) {
                    // インテントの作成
                    val active = Intent(context, MyCalendarWidget::class.java)
                    // PendingIntent matching ignores extras, so with request code 0 all widget ids
                    // share one PendingIntent; onReceive reads only the action.
                    active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    active.action = ACTION_WIDGET_CLICK
                    // ペンディングインテントの作成
                    val actionPendingIntent =
                        PendingIntent.getBroadcast(context, 0, active, 0)
                    // ペンディングインテントのセット
                    views.setOnClickPendingIntent(R.id.main_clk_layout, actionPendingIntent)
                } else {
                    //タップ無効
                    views.setOnClickPendingIntent(R.id.main_clk_layout, null)
                }
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
