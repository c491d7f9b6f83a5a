/*
 * Draws the cycle dial: a ring split into one sector per entry of a list of day codes, with
 * today's index marked by an arrow. Each onDraw runs a fixed sequence when the list is non-null:
 * build paints and scaled bitmaps, compute centre, radius and sector angles, then draw divider
 * ticks, the central text, day images, day numbers and finally the arrow. The helpers share state
 * through fields (canvas, centre, radius, delta, angles), so setParameters must run before any
 * drawing step. Any exception during a frame is logged and the rest of that frame is skipped.
 */
package application.WomanCalendarLite.support.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.ImageView;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.activities.tabs.Info;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyImageView extends ImageView {

    public static SimpleDateFormat dt =  new SimpleDateFormat("yyyy-MM-dd");

    /**
     * When true, the central text is skipped and the day images are shrunk to three quarters.
     */
    boolean isWidget;

    Paint paintArrow, paintB, paintText, paintText2, paintText3;

    Bitmap arrow, ovBitmap, fertilityBitmap, menstruationBitmap1, menstruationBitmap2, menstruationBitmap3;

    ArrayList<Integer> list;
    /**
     * count is the number of sectors, taken from the list size, and stays 0 if the list is null;
     * toDayDay is today's zero-based index, where -1 means no today.
     */
    int count, toDayDay;
    /**
     * Start angle of each sector in degrees as Canvas measures them (clockwise from three
     * o'clock); anglesForBold only ever receives day 0's angle.
     */
    ArrayList<Float> angles = new ArrayList<Float>();
    ArrayList<Float> anglesForBold = new ArrayList<Float>();
    final RectF rect = new RectF();
    float centerX, centerY;
    /**
     * delta is the sweep of one day sector; delta2 is the fixed sweep in degrees of each divider
     * arc.
     */
    float delta,delta2;
    float radiansPerDegree = 0.017453292f; // PI/180

    float density;

    int mRadius; // radius of the dial
    Matrix matrix = new Matrix();
    /**
     * Set at the start of onDraw so the helper methods draw on the current frame's canvas; it is
     * only meaningful during a draw.
     */
    Canvas canvas;

    String dayOfCycle;
    String fertileP;
    String infertileP;

    public MyImageView(Context context,boolean isWidget,ArrayList<Integer> list,int toDayDay) {
        super(context);
        this.isWidget = isWidget;
        this.list = list;

        // A density of exactly 1 halves the ring thickness and the central image sizes below.
        density = getResources().getDisplayMetrics().density;

        if(list != null){
            count = list.size();
        }
        this.toDayDay = toDayDay;


        // Trailing space so the one-based day number can be appended directly.
        dayOfCycle = getResources().getString(R.string.day)+" ";
        fertileP = getResources().getString(R.string.fertile_period);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        this.canvas = canvas;

        try{
            if(list != null){

                // Paints and bitmaps are rebuilt on every draw, before any helper uses them.
                setPaintsAndBitmaps();

                setParameters();

                drawDividers();

                drawCentralText();

                // Images come after the dividers and text, and the arrow last, so each later layer
                // is drawn on top.
                drawAllImages();

                drawArrow(toDayDay);

            }
        }
        catch(Exception ex){
            Log.v("exception ex = " + ex.getMessage());
        }


    }

    /**
     * create paints and scaled bitmaps
     * for the elements of clock
     * */
    void setPaintsAndBitmaps(){

        try{
            System.gc();

            Typeface tp = Globals.getTypeface1();

            int txtSize;
            int blackAlfa = 150;
            float blackThickness = 30;

            // Halves the ring stroke from 30 to 15 on density-1 screens.
            if(density == 1){
                blackThickness = blackThickness/2;
            }

            paintB = new Paint();
            paintB.setARGB(blackAlfa, 0, 0, 0);
            paintB.setStrokeWidth(blackThickness);
            paintB.setAntiAlias(true);
            paintB.setStyle(Paint.Style.STROKE);

            paintArrow = new Paint();
            paintArrow.setAlpha(200);

            // arrow
            double koeff = (double)120/850;
            double koeff2 = 0.4;
            int arrowBase = (int) (Info.getWidth() * 0.85);
            Bitmap tempArr =  BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
            arrow = Bitmap.createScaledBitmap(tempArr, (int) (arrowBase * koeff2 * koeff), (int) (arrowBase * koeff2), false);

            paintText = new Paint();
            paintText.setStyle(Paint.Style.FILL);
            paintText.setColor(Color.BLACK);
            txtSize = Info.getWidth()/30;
            paintText.setTextSize(txtSize);
            paintText.setTypeface(tp);

            int txtSizeCenter = Info.getWidth()/12;
            int txtSizeCenter2 = Info.getWidth()/13;
            if(density == 1){
                txtSizeCenter = txtSizeCenter/2;
                txtSizeCenter2 = txtSizeCenter2/2;
            }
            /**
             * smaller images for long cycles
             * */
            if(count > 40){
                txtSizeCenter = Info.getWidth()/15;
                txtSizeCenter2 = Info.getWidth()/16;
            }

            paintText2 = new Paint();
            paintText2.setStyle(Paint.Style.FILL);
            paintText2.setColor(Color.BLACK);
            paintText2.setTextSize(txtSize);
            paintText2.setTypeface(Typeface.create(tp, Typeface.BOLD));

            paintText3 = new Paint();
            paintText3.setStyle(Paint.Style.FILL);
            paintText3.setColor(Color.BLACK);
            paintText3.setTextSize(txtSize);
            paintText3.setTypeface(Typeface.create(tp, Typeface.BOLD));


            if(count > 40){
                txtSizeCenter = txtSizeCenter - 10;
                txtSizeCenter2 = txtSizeCenter2 - 10;
            }

            Bitmap tempOv =  BitmapFactory.decodeResource(getResources(), R.drawable.ovulation_clock);
            Bitmap ovF =  BitmapFactory.decodeResource(getResources(), R.drawable.fertility_clock);

            Bitmap tempMenstr1 =  BitmapFactory.decodeResource(getResources(), R.drawable.blob_clock1);
            Bitmap tempMenstr2 =  BitmapFactory.decodeResource(getResources(), R.drawable.blob_clock2);
            Bitmap tempMenstr3 =  BitmapFactory.decodeResource(getResources(), R.drawable.blob_clock3);

            // transform widget
            if(isWidget){

                // Dividing before multiplying truncates first, e.g. 55 becomes 13 * 3 = 39.
                txtSizeCenter2 = (txtSizeCenter2/4) * 3;
                txtSizeCenter = (txtSizeCenter/4) * 3;
            }


            // Ovulation and fertility images use the second, slightly smaller size; menstruation
            // images use the first.
            ovBitmap = Bitmap.createScaledBitmap(tempOv, txtSizeCenter2, txtSizeCenter2, false);
            fertilityBitmap = Bitmap.createScaledBitmap(ovF, txtSizeCenter2, txtSizeCenter2, false);

            menstruationBitmap1 = Bitmap.createScaledBitmap(tempMenstr1, txtSizeCenter, txtSizeCenter, false);
            menstruationBitmap2 = Bitmap.createScaledBitmap(tempMenstr2, txtSizeCenter, txtSizeCenter, false);
            menstruationBitmap3 = Bitmap.createScaledBitmap(tempMenstr3, txtSizeCenter, txtSizeCenter, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    void setParameters(){

        // Integer division, so an odd view size drops half a pixel.
        centerX = getWidth()/2;
        centerY = getHeight()/2;

        // Ring radius is half the view width minus 1/20 of Info's width, e.g. 720 and 720 give
        // centreX 360 and radius 324.
        mRadius = (int) centerX - (int) Info.getWidth()/20;
        rect.set(centerX - mRadius, centerY - mRadius,
                centerX + mRadius, centerY + mRadius);

        // With 28 days each sector spans about 12.857 degrees, and day i starts at i*delta - 90,
        // so day 0 begins at twelve o'clock and day 7 at three o'clock.
        delta = (float) 360/count;
        delta2 = 0.535f;

        // angles are rebuilt on every draw
        angles.clear();
        anglesForBold.clear();

        for (int i=0; i<count; i++) {
            Float f = new Float(i*delta-90);
            angles.add(f);
            if(i == 0){
                anglesForBold.add(f);
            }

        }

    }

    /**
     * draw dividers-rectangles
     * */
    void drawDividers(){

        for (int i=0; i<angles.size(); i++) {
            // Each divider is a short arc at the sector's start angle; with the wide stroke it
            // reads as a radial tick across the ring.
            canvas.drawArc(rect, angles.get(i), delta2 , false, paintB);
        }

    }

    void drawCentralText(){

        // Skipped for widgets and when today is not a valid index into the list.
        if(isWidget || toDayDay < 0 || count <= toDayDay){
            return;
        }

        Date d = new Date();

        //  calculate formatted date
        drawDate(dt.format(d));
        drawDayOfCycle(dayOfCycle+String.valueOf(toDayDay+1));
        int ret = list.get(toDayDay);
        // The state label comes from the same day code that chooses the day's image.
        drawDayState(getAppropriateString(ret));

    }
    void drawDate(String s){
        float txt_width = paintText3.measureText(s);
        float txt_height = paintText3.getTextSize();
        // Three lines are stacked around centreY - mRadius/2: the date one text height above it,
        // the day line a quarter height below, the state 7/4 heights below, e.g. -24, +6, +42 for
        // size 24.
        canvas.drawText(s, centerX -  txt_width/2 , centerY -  (mRadius/2) - txt_height, paintText3);
    }
    void drawDayOfCycle(String s){
        float txt_width = paintText.measureText(s);
        float txt_height = paintText.getTextSize();
        canvas.drawText(s, centerX - txt_width/2 , centerY -  (mRadius/2) + txt_height/4, paintText);
    }
    void drawDayState(String s){
        float txt_width = paintText.measureText(s);
        float txt_height = paintText.getTextSize();
        canvas.drawText(s, centerX - txt_width/2 , centerY -  (mRadius/2) + (7 * txt_height/4), paintText);
    }

    void drawAllImages(){

        for(int i=0; i < count;i++){

            int el = list.get(i);
            drawImageInDay(i, getAppropriateBitmap(el));

        }

        for(int i=0; i < count; i++){
            // Numbers days 1, 5, 9 and so on, but never the last day; with 29 days, day 29 gets no
            // label.
            if(i%4 == 0 && (i != count-1)){
                drawTextInDay(i);
            }

        }
    }

    Bitmap getAppropriateBitmap(int n){

        Bitmap b = null;

        // Codes -1 to 4 map to nothing, three menstruation images, fertility and ovulation; any
        // other value also yields null, and drawImageInDay then draws nothing.
        switch(n){

            case -1:{
                break;
            }
            case 0:{
                b = menstruationBitmap1;
                break;
            }
            case 1:{
                b = menstruationBitmap2;
                break;
            }
            case 2:{
                b = menstruationBitmap3;
                break;
            }
            case 3:{
                b = fertilityBitmap;
                break;
            }
            case 4:{
                b = ovBitmap;
                break;
            }


        }

        return b;

    }



    String getAppropriateString(int n){

        String s = "";

        // All three menstruation codes share one label; -1 and unknown codes give an empty string,
        // which draws nothing visible.
        switch(n){

            case -1:{
                break;
            }
            case 0:
            case 1:
            case 2:{
                s = getResources().getString(R.string.menstrM);
                break;
            }
            case 3:{
                s = getResources().getString(R.string.fertile_period);
                break;
            }
            case 4:{
                s = getResources().getString(R.string.ovulation_day);
                break;
            }
        }

        return s;

    }

    void drawImageInDay(int numberOfDay, Bitmap b){

        if(b != null){

            // Images sit at the middle of their sector, 30 pixels inside the radius; day 0 of 28
            // lands at about -83.6 degrees.
            float angleInRadians = radiansPerDegree * (angles.get(numberOfDay) + (0.5f * delta));
            float bias = (float) 30; /// center of image between two sectors
            float tX =  ((float)mRadius - bias) * (float) Math.cos(angleInRadians);
            float tY =  ((float)mRadius - bias) * (float) Math.sin(angleInRadians);

            float point_x, point_y;
            point_x = centerX + tX;
            point_y = centerY + tY;

            drawImageInPoint(b,point_x,point_y);
        }

    }

    void drawImageInPoint(Bitmap b, float x, float y){
        // Offsets by half the bitmap size so the image is centred on the point.
        canvas.drawBitmap(b, x - (b.getWidth()/2), y - (b.getHeight()/2), null);
    }


    void drawArrow( int numberOfDay){

        if(numberOfDay != -1)
        if(numberOfDay < count){
            // The arrow bitmap is drawn pointing up from the centre, so 90 is added to turn Canvas
            // angles into that frame, plus half a sector to aim at the middle of today's sector.
            float angle = angles.get(numberOfDay) + 90 + 0.5f * delta;
            // The translation puts the bitmap above the centre, and the pivot dx above its bottom
            // then falls exactly on the view centre, so rotation keeps the arrow's base fixed
            // there.
            float dx = arrow.getHeight() * 0.0627451f;
            matrix.setTranslate( centerX -  (arrow.getWidth()/2), centerY -  arrow.getHeight() + ( dx ) );
            matrix.preRotate( angle, arrow.getWidth()/2, arrow.getHeight() - (dx) ) ;

            canvas.drawBitmap(arrow, matrix, paintArrow);

        }

    }


    void drawTextInDay(int numberOfDay){

        // Numbers sit on the sector's start angle, pulled further inward for cycles over 33 days,
        // and a quarter of the text height is added to the baseline to roughly centre them
        // vertically.
        float angleInRadians = radiansPerDegree * (angles.get(numberOfDay));
        float bias = (float) (Info.getWidth()/13); /// center of image between two sectors
        if(count > 33){
            bias = (float) (Info.getWidth()/12);
        }

        float tX =  ((float)mRadius - bias) * (float) Math.cos(angleInRadians);
        float tY =  ((float)mRadius - bias) * (float) Math.sin(angleInRadians);

        float textHeight = paintText.getTextSize();

        float point_x, point_y;
        point_x = centerX + tX;
        point_y = centerY + tY + (textHeight/4);

        drawTextInPoint(String.valueOf(numberOfDay+1), point_x, point_y );
    }

    void drawTextInPoint(String s,float x, float y){
        float textWidth = paintText.measureText(s);

        // Width comes from paintText but the bold paintText2 draws it; both share one text size.
        canvas.drawText(s, x - (textWidth/2), y, paintText2);
    }

    @Override
    public void setAlpha(float alpha) {

        super.setAlpha(alpha);
    }
}
