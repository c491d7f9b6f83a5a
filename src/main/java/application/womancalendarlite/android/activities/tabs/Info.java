/*
 * Shows a cycle summary built from the analysis day list, next to a preview of the clock widget's
 * face and border as stored in the widget preferences. onResume builds the list with
 * getListFromAnalysis, then computes elapsed days with getNumberOfDay, which also resets startDay.
 * It passes both to setTitles, which turns list indices into dates by stepping startDay forward.
 * The clock preview is drawn in a task posted to the main-thread handler, so it runs after
 * onResume returns. That task reads the face, border, position and alpha from preferences and
 * creates watchWorker, which drawClock needs. The help button opens a dialog that pairs a string
 * array with an icon array.
 */
package application.womancalendarlite.android.activities.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.graphics.AnalysisForClock;
import application.WomanCalendarLite.support.graphics.MyImageView;
import application.womancalendarlite.widget.DrawParentActivity;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;
import application.womancalendarlite.widget.MyWatchWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Info extends DrawParentActivity {

    TextView t1, t2, t3, t4;
    TextView tv1, tv2, tv3, tv4, tv5, tv6;
    TextView tvT1, tvT2, tvT3, tvT4, tvT5, tvT6;
    Calendar startDay;
    /**
     * Read once when the activity object is constructed; setTitles fetches Globals.getTypeface1()
     * again for the value views.
     */
    Typeface typeface = Globals.getTypeface1();
    Handler handler;

    ImageView clockFace;
    ImageView border;

    MyWatchWorker watchWorker;
    /**
     * Border and face drawables from resources, indexed by positions read from the widget
     * preferences.
     */
    TypedArray imgs;
    TypedArray clockFacesImgs;

    /**
     * -1 means no border is chosen, and drawBorder then hides the border view.
     */
    int selectedClockId = -1;
    /**
     * Opacity from 0 to 255, read from the widget preferences. It is applied to both image views
     * and passed to watchWorker when drawing.
     */
    int alpha = 255;

    /**
     * Static caches for the display size, shared by all instances. A value of 0 means not yet
     * read, so getWidth and getHeight query the display metrics on first use and reuse the value
     * afterwards.
     */
    private static int size;
    private static int height;

    Bitmap clockBitmap;

    /**
     * Border position from preferences; it stays -1 until the posted onResume task reads it, and
     * setWidget reads it itself if still -1.
     */
    int pos = -1;

    AnalysisForClock analysisForClock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while binding views is swallowed and leaves the later fields null;
        // setVisibility checks each view for null before using it.
        try {
            setContentView(R.layout.info);

            // Tasks posted to this main-looper handler run after the current lifecycle callback
            // has returned.
            handler = new Handler(getMainLooper());

            try {
                t1 = (TextView) findViewById(R.id.t1);
                t2 = (TextView) findViewById(R.id.t2);
                t3 = (TextView) findViewById(R.id.t3);
                t4 = (TextView) findViewById(R.id.t4);

                clockFace = (ImageView) findViewById(R.id.imageViewClock);
                border = (ImageView) findViewById(R.id.border);
                imgs = getResources().obtainTypedArray(R.array.clock_border_drawables);
                clockFacesImgs = getResources().obtainTypedArray(R.array.clock_face_drawables);

            } catch (Exception e) {
                e.printStackTrace();
            }


            tv1 = (TextView) findViewById(R.id.lengthC);
            tv2 = (TextView) findViewById(R.id.dateNO);
            tv3 = (TextView) findViewById(R.id.fertilePhase);
            tv6 = (TextView) findViewById(R.id.fertilePhase2);
            tv4 = (TextView) findViewById(R.id.menstruationDate);
            tv5 = (TextView) findViewById(R.id.daysLeft);
            tvT1 = (TextView) findViewById(R.id.lengthCV);
            tvT2 = (TextView) findViewById(R.id.dateNOV);
            tvT3 = (TextView) findViewById(R.id.fertilePhaseV);
            tvT4 = (TextView) findViewById(R.id.fertilePhase2V);
            tvT5 = (TextView) findViewById(R.id.menstruationDateV);
            tvT6 = (TextView) findViewById(R.id.daysLeftV);


            // Only the label views get the typeface here; the value views get it in setTitles each
            // time they are filled.
            tv1.setTypeface(typeface);
            tv2.setTypeface(typeface);
            tv3.setTypeface(typeface);
            tv4.setTypeface(typeface);
            tv5.setTypeface(typeface);
            tv6.setTypeface(typeface);

            Button question = (Button) findViewById(R.id.question);
            question.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createQuestionDialog();
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Replaces analysisForClock each time, which getNumberOfDay requires before it will read the
     * cycle start.
     */
    ArrayList<Integer> getListFromAnalysis() {
        analysisForClock = new AnalysisForClock();

        return analysisForClock.getListOfDays();
    }

    /**
     * Same calculation as in Pro: whole elapsed days, or -1 if analysisForClock is null, the start
     * is in the future or the lookup throws. It also replaces startDay with a fresh copy of the
     * cycle start. setTitles then advances that copy day by day, so this must run before every
     * setTitles call.
     */
    int getNumberOfDay() {

        int dayCount = -1;
        try {
            if (analysisForClock != null) {
                final Calendar tempStartDate = Globals.getInstance().getWrapper().getStartDayOfCycle();
                Date d = tempStartDate.getTime();
                startDay = new GregorianCalendar();
                startDay.setTime(d);

                Calendar toDayDay = Calendar.getInstance();
                Date start = startDay.getTime();
                Date today = toDayDay.getTime();
                long delta = (today.getTime() - start.getTime()) / 1000;

                if (delta >= 0) {

                    dayCount = (int) (delta / 86400);
                }
            }
        } catch (Exception e) {
        }
        return dayCount;
    }

    public static int getWidth() {
        if (size == 0) {
            size = Globals.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        return size;
    }

    public static int getHeight() {
        if (height == 0) {
            height = Globals.getInstance().getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // This call must come first because it creates analysisForClock; without it
            // getNumberOfDay returns -1 and leaves startDay unchanged.
            ArrayList<Integer> list = getListFromAnalysis();

            int numberOfDays = getNumberOfDay();

            setTitles(list, numberOfDays);

            // Everything the preview uses is read from preferences again on each resume, so
            // changes made in the widget settings show up here.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {

                        int position = MyCalendarWidgetActivity.getClockFaceFromPref(getBaseContext());
                        // getResourceId falls back to 0 if the face array has no entry at this
                        // position.
                        int selectClockFaceImgId = clockFacesImgs.getResourceId(position, 0);
                        clockBitmap = BitmapFactory.decodeResource(getResources(), selectClockFaceImgId);

                        pos = MyCalendarWidgetActivity.getBorderPositionFromPref(Info.this);

                        selectedClockId = MyCalendarWidgetActivity.getSelectedBorderClockId(getBaseContext(), pos);

                        watchWorker = MyWatchWorker.createWatchWorkerForWidget(Info.this);

                        // The border and face are drawn here with default settings. setWidget then
                        // redraws both through selectItem for the stored position.
                        drawBorder();

                        drawClock(false);

                        alpha = MyCalendarWidgetActivity.getAlphaFromPref(Info.this);

                        setWidget(alpha);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored opacity to both image views and redraws for the border position. It reads
     * the position from preferences if the posted task has not set it yet.
     */
    void setWidget(int alpha) {
        clockFace.setAlpha(alpha);
        border.setAlpha(alpha);

        if (pos == -1) {
            pos = MyCalendarWidgetActivity.getBorderPositionFromPref(this);
        }
        selectItem(pos);
    }

    /**
     * Position 0 hides the four t views and draws the face with 255. Position 1 hides them and
     * calls drawClock(true), which passes 0 to setAlpha. Any other position shows them and draws
     * with 255. The border is redrawn in every case, and a failure is only printed.
     */
    void selectItem(int position) {

        try {

            switch (position) {
                case 0:
                    setClockFaceSize(true);

                    drawClock(false);
                    break;
                case 1:

                    setClockFaceSize(true);
                    drawClock(true);
                    break;
                default:

                    setClockFaceSize(false);
                    drawClock(false);
                    break;

            }

            drawBorder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setClockFaceSize(boolean isBig) {
        if (isBig) {
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
        } else {
            t1.setVisibility(View.VISIBLE);
            t2.setVisibility(View.VISIBLE);
            t3.setVisibility(View.VISIBLE);
            t4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the value views from the day list and the elapsed day count. All summary views are
     * hidden when the list is null or empty, or when the count leaves no days.
     */
    void setTitles(ArrayList<Integer> list, int numberOfDays) {

        if (list == null || list.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        // Days left after today: a 28-entry list with numberOfDays 10 gives 28 - 10 - 1 = 17. When
        // numberOfDays is 28 or more the result is negative and the summary is hidden. A
        // numberOfDays of -1 gives 28, so the views still show.
        int countNextMenstr = list.size() - numberOfDays - 1;

        if (countNextMenstr >= 0) {

            setVisibility(View.VISIBLE);

            String dn = getResources().getString(R.string.days);
            int color = getResources().getColor(R.color.font1_color);

            tvT1.setTypeface(Globals.getTypeface1());
            tvT1.setText(list.size() + " " + dn);
            tvT1.setTextColor(color);

            int countOv = -1;
            int countStartFertile = -1;
            int countEndFertile = -1;
            boolean isFertileStartPending = true;

            // One pass over the list. The first 3 sets the fertile start, and each 4 overwrites
            // the ovulation index. The first -1 after the start sets the end to the previous index
            // and stops the scan. For a list like Pro.createList's this yields start 10, ovulation
            // 14 and end 16. Any index that is not found stays -1.
            for (int i = 0; i < list.size(); i++) {
                int f = list.get(i);
                if (f == 3 && isFertileStartPending) {
                    countStartFertile = i;
                    isFertileStartPending = false;
                }
                if (f == 4) {
                    countOv = i;
                }
                if (!isFertileStartPending && f == -1) {
                    countEndFertile = i - 1;
                    break;
                }
            }

            // Each date starts as the current time, which is what is displayed when its index was
            // not found or startDay is null.
            Date startF = new Date();
            Date endF = new Date();
            Date ov = new Date();
            Date nextM = new Date();

            if (startDay != null) {

                int size = list.size();

                // After iteration i, startDay is the start plus i + 1 days, so matching i == index
                // - 1 records the start plus index days. Ovulation index 14 gives the start plus
                // 14 days, and nextM is the start plus size days. startDay is left advanced by
                // size days.
                for (int i = 0; i < size; i++) {
                    startDay.add(Calendar.DATE, 1);

                    if (i == countOv - 1) {
                        ov.setTime(startDay.getTime().getTime());
                    }
                    if (i == countStartFertile - 1) {
                        startF.setTime(startDay.getTime().getTime());
                    }
                    if (i == countEndFertile - 1) {
                        endF.setTime(startDay.getTime().getTime());
                    }
                    if (i == size - 1) {
                        nextM.setTime(startDay.getTime().getTime());
                    }
                }
            }
            tvT2.setTypeface(Globals.getTypeface1());
            tvT2.setText(MyImageView.dt.format(ov));
            tvT2.setTextColor(color);

            tvT3.setTypeface(Globals.getTypeface1());
            tvT3.setText(MyImageView.dt.format(startF));
            tvT3.setTextColor(color);

            tvT4.setTypeface(Globals.getTypeface1());
            tvT4.setText(MyImageView.dt.format(endF));
            tvT4.setTextColor(color);

            tvT5.setTypeface(Globals.getTypeface1());
            tvT5.setText(MyImageView.dt.format(nextM));
            tvT5.setTextColor(color);

            tvT6.setTypeface(Globals.getTypeface1());
            tvT6.setText(new StringBuilder().append(String.valueOf(countNextMenstr)).append(" ").append(dn).toString());
            tvT6.setTextColor(color);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Each view is null-checked because onCreate may have stopped before binding all of them.
     */
    void setVisibility(int visibility) {
        if (tv1 != null) {
            tv1.setVisibility(visibility);
        }
        if (tv2 != null) {
            tv2.setVisibility(visibility);
        }
        if (tv3 != null) {
            tv3.setVisibility(visibility);
        }
        if (tv4 != null) {
            tv4.setVisibility(visibility);
        }
        if (tv5 != null) {
            tv5.setVisibility(visibility);
        }
        if (tv6 != null) {
            tv6.setVisibility(visibility);
        }

        if (tvT1 != null) {
            tvT1.setVisibility(visibility);
        }
        if (tvT2 != null) {
            tvT2.setVisibility(visibility);
        }
        if (tvT3 != null) {
            tvT3.setVisibility(visibility);
        }
        if (tvT4 != null) {
            tvT4.setVisibility(visibility);
        }
        if (tvT5 != null) {
            tvT5.setVisibility(visibility);
        }
        if (tvT6 != null) {
            tvT6.setVisibility(visibility);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    void createQuestionDialog() {

        // The dialog is assembled in steps: a builder with a theme where supported, a centered
        // title view, then the list and close button in createHelpDialog.
        AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();

        Resources res = getResources();
        String help = res.getString(R.string.help);
        TextView tv = getTitleView(help);

        createHelpDialog(builder, res, tv);
    }

    TextView getTitleView(String string) {
        TextView title = new TextView(this);
        title.setText(string);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // This gray replaces the white set a few lines above.
        title.setTextColor(Color.GRAY);

        return title;
    }

    void createHelpDialog(AlertDialog.Builder builder, Resources res, TextView tv) {
        // The adapter pairs texts and icons by index, so the two resource arrays must list their
        // items in the same order.
        String[] text_array = res.getStringArray(R.array.info_help_array);
        final TypedArray icons_array = getResources().obtainTypedArray(R.array.info_help_drawable_array);

        setBuilderTitle(builder, tv);

        final int listItem = R.layout.help_item;

        ListAdapter la = createHelpAdapter(text_array, icons_array, listItem);

        String closeS = res.getString(R.string.close);

        // The close button's listener does nothing; clicking an AlertDialog button dismisses it,
        // which triggers the dismiss listener below.
        builder.setPositiveButton(closeS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setAdapter(la, null);
        // The adapter keeps reading icons from icons_array while the dialog is shown, so it is
        // recycled only on dismiss.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                icons_array.recycle();
            }
        });

        builder.create();
        // Nothing is shown while the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Recycled rows are reused through a ViewHolder stored as the view tag, so findViewById runs
     * only when a row is first inflated.
     */
    ListAdapter createHelpAdapter(final String[] items, final TypedArray icons, final int listItem) {

        ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), listItem, items) {
            ViewHolder holder;
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(listItem, null);

                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(items[position]);

                // -1 is returned when the icon array has no resource at this position, and the
                // icon view is then left as it is.
                int res = icons.getResourceId(position, -1);
                if (res != -1) {
                    holder.icon.setImageResource(res);
                }
                return convertView;
            }
        };
        return adapter;
    }

    void setBuilderTitle(AlertDialog.Builder builder, TextView tv) {
        builder.setCustomTitle(tv);
    }

    AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
        AlertDialog.Builder builder;
        // The constructor that takes a theme exists only from Honeycomb on, so older devices fall
        // back to the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, R.style.MyAppTheme2);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        return builder;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the border when no border id was chosen. Otherwise it decodes the drawable and shows a
     * mutable ARGB_8888 copy of it.
     */
    void drawBorder() {
        if (selectedClockId == -1) {
            border.setVisibility(View.GONE);
        } else {
            border.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), selectedClockId);

            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            border.setImageBitmap(mutableBitmap);
        }
    }

    /**
     * isMinimal passes 0 to setAlpha and otherwise 255. The resulting bitmap goes to watchWorker
     * along with the stored alpha field, and then to the face view.
     */
    public void drawClock(boolean isMinimal) {
        int i = isMinimal ? 0 : 255;
        Bitmap newBitmap = setAlpha(clockBitmap, i, this);
        // watchWorker is created in the posted onResume task, so this must not run before that task has
        // executed.
        watchWorker.drawWatchFace(newBitmap, alpha);
        clockFace.setImageBitmap(newBitmap);
    }

}
