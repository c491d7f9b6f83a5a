/*
 * Draws a circular cycle dial onto a caller-supplied bitmap for a home-screen widget, with one
 * sector per cycle day, an icon per day, a number on every fourth day and an arrow at today. The
 * factory reads stored data into a wrapper, builds an AnalysisForClock from it, publishes it in
 * MyCalendarWidget.analysisForClock and passes the per-day code list to the constructor.
 * drawWatchFace then runs setPaintsAndBitmaps, setParameters, drawDividers, drawAllImages and
 * drawArrow in that order. Each later step reads fields set by the earlier ones: paints, icon
 * bitmaps, centre, radius and sector angles.
 */
package application.womancalendarlite.widget

import application.WomanCalendarLite.widget.IconHelper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface

import application.WomanCalendarLite.R
import application.WomanCalendarLite.android.application.Globals
import application.womancalendarlite.android.dao.converters.Converter
import application.womancalendarlite.android.dao.repository.RepositoryImpl
import application.womancalendarlite.android.serialization.Reader
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper
import application.WomanCalendarLite.support.graphics.AnalysisForClock
import application.WomanCalendarLite.support.settings.SettingsAndParameters
import application.womancalendarlite.util.PreferencesManager

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlin.jvm.JvmStatic
import kotlin.math.cos
import kotlin.math.sin

import org.koin.core.KoinComponent

class MyWatchWorker: KoinComponent  {

    companion object {

        @JvmStatic
        fun createWatchWorkerForWidget(context: Context): MyWatchWorker? {
            // Any failure while reading or analysing is printed and turned into null, so callers
            // must handle a missing worker.
            return try {

                val map = context.getSharedPreferences("map", Context.MODE_PRIVATE)
                val wrapper = GlobalsCollectionWrapper()
                val reader = Reader(
                    wrapper, map,
                    RepositoryImpl(), Converter(context), PreferencesManager(context)
                )

                val preferences =
                    context.getSharedPreferences("setting preferences", Context.MODE_PRIVATE)

                val settingsAndParameters = SettingsAndParameters(preferences)

                // The wrapper must be filled before AnalysisForClock is built from it.
                reader.readBoth()

                val analysisForClock = AnalysisForClock(wrapper, settingsAndParameters)

                // This must be set before the constructor runs, because getNumberOfDay returns -1
                // while the shared analysis is null.
                MyCalendarWidget.analysisForClock = analysisForClock

                val list = analysisForClock.listOfDays

                MyWatchWorker(context, list, wrapper)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }

    lateinit var context: Context
    /**
     * This is the dial radius in pixels. Icons, day numbers and divider arcs are all placed
     * relative to it.
     */
    var mRadius: Int = 0
    var centerX = 0f
    var centerY = 0f
    var arrow: Bitmap? = null
    var canvas: Canvas? = null
    var paintB: Paint? = null
    var paintText: Paint? = null
    var paintText2: Paint? = null
    var paintText3: Paint? = null
    var paintArrow: Paint? = null
    var ovBitmap: Bitmap? = null
    var menstruationBitmap1: Bitmap? = null
    var menstruationBitmap2: Bitmap? = null
    var menstruationBitmap3: Bitmap? = null
    var fertilityBitmap: Bitmap? = null
    val rect = RectF()
    var m = Matrix()
    /**
     * This multiplier turns the degree angles stored in angles into the radians that cos and sin
     * expect.
     */
    var koeff = 0.017453292f
    /**
     * angles[i] holds the start angle of sector i in degrees, measured clockwise from three
     * o'clock, as canvas arcs use.
     */
    var angles = ArrayList<Float>()
    var anglesForBold = ArrayList<Float>()
    var startDay: GregorianCalendar? = null
    var list: ArrayList<Int>? = null
    /**
     * delta is the sweep of one day sector in degrees, and delta2 is the sweep of each divider
     * tick.
     */
    var delta = 0f
    var delta2 = 0f
    /**
     * This is today's zero-based day in the cycle, or -1 when it is unknown or the cycle starts in
     * the future.
     */
    var toDayDay = 0
    var count = 0
    lateinit var dayOfCycle: String
    lateinit var fertileP: String
    var mutableBitmap: Bitmap? = null
    var density = 0f

    /**
     * This constructor takes its cycle start from the Globals singleton and builds a fresh
     * analysis, instead of using an explicit wrapper.
     */
    constructor(context: Context) {
        this.context = context

        list = listFromAnalysis()
        toDayDay = numberOfDay()

        // When the list is null, count stays 0 and drawWatchFace returns before drawing anything.
        if(list != null) count = list!!.size
        dayOfCycle = context.resources.getString(R.string.day) + " "
        fertileP = context.resources.getString(R.string.fertile_period)

        density = context.resources.displayMetrics.density
    }

    constructor(context: Context, list: ArrayList<Int>?, wrapper: GlobalsCollectionWrapper) {
        this.context = context
        this.list = list

        toDayDay = getNumberOfDay(wrapper)

        if(list != null) count = list.size
        dayOfCycle = context.resources.getString(R.string.day) + " "
        fertileP = context.resources.getString(R.string.fertile_period)

        density = context.resources.displayMetrics.density
    }

    private fun listFromAnalysis(): ArrayList<Int> {
        val analysisForClock = AnalysisForClock()
        MyCalendarWidget.analysisForClock = analysisForClock
        return analysisForClock.listOfDays ?: ArrayList()
    }

    private fun getNumberOfDay(wrapper: GlobalsCollectionWrapper): Int {

        try {
            if (MyCalendarWidget.analysisForClock == null) return -1
            val daySt: Date? = wrapper.startDayOfCycle.time

            startDay = GregorianCalendar()
            if (startDay != null) startDay!!.time = daySt

            val toDay = Calendar.getInstance()
            println("getNumberOfDay ---- toDayDay>>> $toDay")

            // The day count comes from whole elapsed seconds divided by 86400, truncated. A start
            // 3 days and 5 hours ago gives 277200 seconds, which becomes index 3, the fourth day.
            val s = toDay.time.time - startDay!!.time.time

            val tD = s / 1000
            // A start date later than now yields -1, so drawArrow draws no arrow.
            if (tD < 0) return -1

            val day = tD / (60 * 60 * 24)

            return day.toInt()
        } catch (error: Exception) {
        }
        return -1
    }

    private fun numberOfDay(): Int {
        return try {

            if (MyCalendarWidget.analysisForClock == null) return -1
            val daySt: Date? = Globals.getInstance().wrapper.startDayOfCycle.time

            startDay = GregorianCalendar()
            if (startDay != null) startDay!!.time = daySt

            val s = Calendar.getInstance().time.time - startDay!!.time.time
            val tD = s / 1000
            if (tD < 0) return -1

            val day = tD / (60 * 60 * 24)
            day.toInt()
        } catch (er: Exception) {
            er.printStackTrace()
            -1
        }
    }

    fun drawWatchFace(watchBitmap: Bitmap?, alpha: Int) {
        try {
            canvas = Canvas(watchBitmap!!)
            mutableBitmap = watchBitmap

            // The canvas and the bitmap are already stored at this point, so the width getter
            // reflects the target bitmap.
            if (list == null) return

            setPaintsAndBitmaps()
            setParameters()
            drawDividers()
            drawAllImages()
            drawArrow(toDayDay)
        }
        catch (e: Exception) { e.printStackTrace() }
    }

    fun setPaintsAndBitmaps() {
        try {
            System.gc()

            val typeFace = Globals.getTypeface1()
            // This is the stroke width of the divider ticks: thinner on density-1 screens.
            var thic = if (density == 1.0f) 15f else 30f

            paintB = Paint()
            paintB!!.setARGB(150, 0, 0, 0)
            paintB!!.strokeWidth = thic
            paintB!!.isAntiAlias = true
            paintB!!.style = Paint.Style.STROKE

            paintArrow = Paint()
            paintArrow!!.alpha = 200

            // The arrow is scaled from the bitmap width. For width 600, the base is 510, l is
            // about 238 and the arrow is about 33 by 238 pixels.
            val arrowBase = (width * 0.85).toInt()
            val l: Double = arrowBase * 0.4666666666666667
            arrow = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.resources, R.drawable.arrow), (l * 0.1411764705882353).toInt(),
                l.toInt(), false
            )

            paintText = Paint()
            paintText!!.style = Paint.Style.FILL

            paintText!!.color = Color.BLACK
            var textSize = (width / 30).toFloat()
            paintText!!.textSize = textSize
            paintText!!.typeface = typeFace

            // wI sizes menstruation icons and wI2 sizes fertility and ovulation icons.
            var wI = width / 12
            var wI2 = width / 13

            if(density == 1.0f) {
                wI /= 2
                wI2 /= 2
            }
            // Cycles longer than 40 days get smaller icons. This replaces the density halving
            // above, and the values are then reduced by 10 further down. For width 600 this gives
            // 30 and 27 pixels.
            if(count > 40) {
                wI = width/15
                wI2 = width/16
            }

            paintText3 = Paint()
            paintText3!!.style = Paint.Style.FILL
            paintText3!!.color = Color.BLACK
            paintText3!!.textSize = textSize
            paintText3!!.typeface = Typeface.create(typeFace, Typeface.BOLD)

            paintText2 = Paint()
            paintText2!!.style = Paint.Style.FILL
            paintText2!!.color = Color.BLACK
            paintText2!!.textSize = textSize
            paintText2!!.typeface = Typeface.create(typeFace, Typeface.BOLD)


            if(count >  40){
                wI -= 10
                wI2 -= 10
            }

            val helper = IconHelper(context)

            val ov1 = helper.ov
            val f1 = helper.f
            val menstr1 = helper.menstr1
            val menstr2 = helper.menstr2
            val menstr3 = helper.menstr3

            ovBitmap = Bitmap.createScaledBitmap(ov1, wI2, wI2, false)

            fertilityBitmap = Bitmap.createScaledBitmap(f1, wI2, wI2, false)
            menstruationBitmap1 = Bitmap.createScaledBitmap(menstr1, wI, wI, false)
            menstruationBitmap2 =
                Bitmap.createScaledBitmap(menstr2, wI, wI, false)
            menstruationBitmap3 =
                Bitmap.createScaledBitmap(menstr3, wI, wI, false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun setParameters() {
        // The centre is the middle of the target bitmap. For a 600-pixel square, the centre is 300
        // and the radius is 300 - 30 - 10 = 260.
        centerX = (mutableBitmap!!.width / 2).toFloat()
        centerY = (mutableBitmap!!.height / 2).toFloat()
        mRadius = centerX.toInt() - width / 20 - 10
        rect[centerX - mRadius, centerY - mRadius, centerX + mRadius] = centerY + mRadius

        // For a 28-day cycle each sector spans about 12.86 degrees.
        delta = 360f / count
        delta2 = 0.535f

        var i = 0


        while (i < count) {
            // Subtracting 90 starts day 0 at twelve o'clock, and the days then run clockwise.
            val ang = i * delta - 90
            angles.add(ang)
            if (i == 0) anglesForBold.add(ang)
            i += 1
        }
    }

    fun drawDividers() {
        var i = 0
        while (i <= angles.size - 1) {
            // Each divider is a short arc drawn with a thick stroke, so it shows as a radial tick
            // at the start of its sector.
            canvas!!.drawArc(rect, angles[i], delta2, false, paintB!!)
            i += 1
        }
    }

    fun drawAllImages() {
        var i = 0
        // Icons are drawn in a first pass and numbers in a second, so numbers are painted over the
        // icons.
        while (i < count) {
            val appropriateBitmap = getAppropriateBitmap(list!![i])
            drawImageInDay(i, appropriateBitmap)

            i += 1
        }

        i = 0
        while (i < count) {
            // Only indices 0, 4, 8 and so on are labelled, and the last day is never labelled. For
            // 29 days the labels are 1 through 25, and 29 is skipped.
            if (i % 4 == 0 && i != count - 1)
                drawTextInDay(i)

            i += 1
        }
    }

    fun drawImageInDay(dayNumber: Int, bitmap: Bitmap?) {
        if (bitmap == null) return
        // The icon sits at the middle of its sector, at a radius reduced by width/30. That is 240
        // pixels for width 600.
        val angle = (angles[dayNumber] + delta / 2.0f) * koeff

        val rr = mRadius.toFloat() - width / 30

        val dx = rr * cos(angle.toDouble()).toFloat()
        val dy = rr * sin(angle.toDouble()).toFloat()

        drawImageInPoint(bitmap, centerX + dx, centerY + dy)
    }

    fun drawImageInPoint(bitmap: Bitmap, x: Float, y: Float) {
        // The bitmap is offset by half its size so that its centre lands on the given point.
        canvas!!.drawBitmap(bitmap, x - (bitmap.width / 2), y - bitmap.height / 2, null)
    }

    fun drawTextInDay(dayNumber: Int) {
        // Numbers sit at the sector's start angle, not its middle, on an inner ring that moves
        // further in when the cycle is longer than 33 days.
        val angle = koeff * angles[dayNumber]

        var r2 = (width / 13).toFloat()
        if(count > 33) r2 = (width / 12).toFloat()

        val r = mRadius - r2

        val dx = r * cos(angle.toDouble()).toFloat()
        val dy = r * sin(angle.toDouble()).toFloat()

        // Adding a quarter of the text size moves the baseline down so the glyphs sit roughly
        // centred on the ring point.
        val ty = centerY + dy + paintText!!.textSize / 4

        drawTextInPoint((dayNumber + 1).toString(), centerX + dx, ty)
    }

    fun drawTextInPoint(day: String?, xCord: Float, yCord: Float) {
        val paint = paintText!!
        // The width is measured with paintText, while the text is drawn with the bold paintText2.
        val textWidth = paint.measureText(day)
        canvas!!.drawText(day!!, xCord - textWidth / 2, yCord, paintText2!!)
    }

    fun getAppropriateBitmap(number: Int): Bitmap? {
        // The list entries are day codes. Codes 0 to 2 select the three menstruation icons, 3
        // selects fertility and 4 selects ovulation. Any other code leaves the sector without an
        // icon.
        return when (number) {
            0 -> menstruationBitmap1
            1 -> menstruationBitmap2
            2 -> menstruationBitmap3
            3 -> fertilityBitmap
            4 -> ovBitmap
            else -> null
        }
    }

    fun drawArrow(numberOfDay: Int) {
        // The arrow is skipped for the -1 sentinel and for days past the end of the list, which
        // also keeps angles[numberOfDay] in range.
        if (numberOfDay != -1 && numberOfDay < count) {

            // The arrow bitmap points straight up, so 90 degrees is added back to the canvas
            // angle, plus half a sector to aim at the sector's middle. For day 0 of 28, that is
            // about 6.4 degrees clockwise from up.
            val angle = (angles[numberOfDay] + 90 + delta / 2.0f)

            val correctN = arrow!!.height * 0.0627451f

            m.setTranslate(centerX - arrow!!.width / 2, centerY - arrow!!.height + correctN)
            // The pivot is the bitmap point that the translation places at the dial centre, so the
            // arrow turns about the centre.
            m.preRotate(angle, (arrow!!.width / 2).toFloat(), arrow!!.height - correctN)

            canvas!!.drawBitmap(arrow!!, m, paintArrow)
        }

    }

    val width: Int
        get() {
            // This uses the target bitmap's width. If no bitmap is set yet, the caught exception
            // falls back to the screen width in pixels.
            var w = 0
            try {
                w = mutableBitmap!!.width
            } catch (er: Exception) {
                w = context.resources.displayMetrics.widthPixels
                er.printStackTrace()
            }
            return w
        }

}
