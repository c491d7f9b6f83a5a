package application.WomanCalendarLite.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import application.WomanCalendarLite.R;

/**
 * This is a class for work with Bitmaps for widget
 * - find set and return necessary pictures/bitmaps
 *
 * - for all work clock labels in widget creates Bitmap immediately after opening class
 */
public class IconHelper {
    Context context;
    Bitmap tempMenstr1;
    Bitmap tempMenstr2;
    Bitmap tempMenstr3;
    Bitmap tempF;
    Bitmap tempOv;

    int position;

    /**
     * Method, construct gets current labels set from preferences, and create all 5 bitmaps,
     * if image wasn't find - returns Bitmap with null value
     *
     * @param cxt   - Context. Current application/activity context
     */
    public IconHelper(Context cxt){
        context = cxt;
        Bitmap b;
        Resources res = context.getResources();

        position = MyCalendarWidgetActivity.getLabelsFromPref(context);
        TypedArray labelSet = res.obtainTypedArray(R.array.labels_array);
        // Falls back to resource id 0 if the position has no entry in the label set array.
        int labelRes = labelSet.getResourceId(position,0);
        labelSet.recycle();
        TypedArray imgs = res.obtainTypedArray(labelRes);

        // Entry order in the label array fixes the meaning: 0 to 2 menstruation stages, 3
        // fertility, 4 ovulation; entries past index 4 are decoded but discarded.
        for (int i = 0; i < imgs.length(); i++) {
            int id = imgs.getResourceId(i, 0);
            // A missing or undecodable resource leaves the matching field null, so every getter
            // may return null.
            b = BitmapFactory.decodeResource(res, id);
            // Arrays shorter than five entries leave the remaining fields null as well.
            switch(i){
                case 0:
                    tempMenstr1 = b;
                    break;
                case 1:
                    tempMenstr2 = b;
                    break;
                case 2:
                    tempMenstr3 = b;
                    break;
                case 3:
                    tempF = b;
                    break;
                case 4:
                    tempOv = b;
                    break;
            }
        }
        imgs.recycle();
    }

    /**
     *
     * @return  Bitmap.Ovulation label (or null if image wasn't found)
     */
    public Bitmap getOv(){
        return tempOv;
    }

    /**
     *
     * @return  Bitmap.Fertility label (or null if image wasn't found)
     */
    public Bitmap getF(){
        return tempF;
    }

    /**
     *
     * @return  Bitmap. Menstruation label (or null if image wasn't found):
     *          1. beginning
     */
    public Bitmap getMenstr1(){
        return tempMenstr1;
    }

    /**
     *
     * @return  Bitmap. Menstruation label (or null if image wasn't found):
     *           2. middle
     */
    public Bitmap getMenstr2(){
        return tempMenstr2;
    }

    /**
     *
     * @return  Bitmap. Menstruation label (or null if image wasn't found):
     *        3. ending
     */
    public Bitmap getMenstr3(){
        return tempMenstr3;
    }

}
