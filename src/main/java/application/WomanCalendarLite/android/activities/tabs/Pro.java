/*
 * Shows four horizontal galleries of three screenshots each, with a buy button under each that
 * opens an https link in whatever app handles it. onCreate first asks SaveRecoverState to write
 * preferences to files. It then gives each Gallery an ImageAdapter whose index picks one of the
 * four drawable arrays. All four buttons go to one listener, which maps the clicked view id to a
 * link. The day-counting helpers match those in Info: getNumberOfDay only reads the cycle start
 * after getListFromAnalysis has created analysisForClock.
 */
package application.WomanCalendarLite.android.activities.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.android.serialization.SaveRecoverState;
import application.WomanCalendarLite.support.graphics.AnalysisForClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Pro extends Activity {


    AnalysisForClock analysisForClock;

    Calendar startDay;

    Button buyCrystal;
    Button buyOcean;
    Button buyPink;
    Button buyLime;

    /**
     * Each array holds three drawable ids, and ImageAdapter's constructor index 0 to 3 selects
     * imageIDs0 to imageIDs3. A fifth gallery would need both a new array and a new case there.
     */
    Integer[] imageIDs0 = {
            R.drawable.sc1,
            R.drawable.sc2,
            R.drawable.sc3
    };
    Integer[] imageIDs1 = {
            R.drawable.sc4,
            R.drawable.sc5,
            R.drawable.sc6
    };
    Integer[] imageIDs2 = {
            R.drawable.sc7,
            R.drawable.sc8,
            R.drawable.sc9
    };
    Integer[] imageIDs3 = {
            R.drawable.sc10,
            R.drawable.sc11,
            R.drawable.sc12
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro);

        // Preferences are written out each time this screen is created, before any view is wired.
        SaveRecoverState recoverState = new SaveRecoverState();
        recoverState.savePreferencesToFiles();

        // Gallery
        Gallery gallery1 = (Gallery) findViewById(R.id.gallery1);
        Gallery gallery2 = (Gallery) findViewById(R.id.gallery2);
        Gallery gallery3 = (Gallery) findViewById(R.id.gallery3);
        Gallery gallery4 = (Gallery) findViewById(R.id.gallery4);

        gallery1.setAdapter(new ImageAdapter(this, 0));
        gallery2.setAdapter(new ImageAdapter(this, 1));
        gallery3.setAdapter(new ImageAdapter(this, 2));
        gallery4.setAdapter(new ImageAdapter(this, 3));

        // Index 1 is the middle of each three-image array, so every gallery opens on its second
        // screenshot.
        gallery1.setSelection(1);
        gallery2.setSelection(1);
        gallery3.setSelection(1);
        gallery4.setSelection(1);

        buyCrystal = (Button) findViewById(R.id.buy1);
        buyOcean = (Button) findViewById(R.id.buy2);
        buyPink = (Button) findViewById(R.id.buy3);
        buyLime = (Button) findViewById(R.id.buy4);

        // One listener instance serves all four buttons and tells them apart by view id in
        // onClick.
        MyOnclickListener listener = new MyOnclickListener();
        buyCrystal.setOnClickListener(listener);
        buyOcean.setOnClickListener(listener);
        buyPink.setOnClickListener(listener);
        buyLime.setOnClickListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces analysisForClock on every call, and getNumberOfDay returns -1 unless this has run
     * first.
     */
    ArrayList<Integer> getListFromAnalysis() {
        analysisForClock = new AnalysisForClock();

        return analysisForClock.getListOfDays();
    }

    /**
     * Returns whole days elapsed since the stored cycle start, truncated. A start 3 days and 5
     * hours ago gives 277200 seconds, and 277200 / 86400 = 3. It returns -1 when analysisForClock
     * is null, when the start lies in the future, or when the lookup throws, since the exception
     * is swallowed.
     */
    int getNumberOfDay() {

        int dayCount = -1;
        try {
            if (analysisForClock != null) {
                final Calendar tempStartDate = Globals.getInstance().getWrapper().getStartDayOfCycle();
                Date d = tempStartDate.getTime();
                // startDay is built from the stored start's Date, so later changes to startDay do
                // not touch the wrapper's Calendar.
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

    /**
     * Builds a fixed 28-entry list: indices 0–3 hold 2, 4–9 hold -1, 10–16 hold 3 and 17–27 hold
     * -1, and then index 14 is overwritten with 4. Fed to Info.setTitles' scan, this list gives a
     * first 3 at 10, a 4 at 14 and a run of 3s ending at 16.
     */
    ArrayList<Integer> createList() {
        ArrayList<Integer> list = new ArrayList<Integer>(28);
        int c = 4;

        for (int i = 0; i < 28; i++) {

            if (i >= 0 && i < c) {
                list.add(new Integer(2));
            } else if (i >= c && i < 10) {
                list.add(new Integer(-1));
            } else if (i >= 10 && i < 17) {
                list.add(new Integer(3));
            } else {
                list.add(new Integer(-1));
            }
        }
        // DAY_OVULYATION
        list.set(14, 4);

        return list;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Any id other than the four buy buttons leaves link null, so nothing is launched.
            String link = null;

            switch (id) {
                case R.id.buy1:
                    link = "https://play.google.com/store/apps/details?id=application.WomanCalendar.cristall";
                    break;
                case R.id.buy2:
                    link = "https://play.google.com/store/apps/details?id=application.WomanCalendar.ocean";
                    break;
                case R.id.buy3:
                    link = "https://play.google.com/store/apps/details?id=application.WomanCalendar";
                    break;
                case R.id.buy4:
                    link = "https://play.google.com/store/apps/details?id=application.WomanCalendar.lime";
                    break;

            }

            if (link != null) {
                // ACTION_VIEW lets the system choose the app that opens the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(browserIntent);
            }
        }
    }

    public class ImageAdapter extends BaseAdapter {
        private Context context;
        Integer[] imageIDs;

        /**
         * Only the values 0 to 3 pick a screenshot array; any other number leaves imageIDs
         * unassigned.
         */
        public ImageAdapter(Context c, int number) {
            context = c;
            switch (number) {
                case 0:
                    imageIDs = imageIDs0;
                    break;
                case 1:
                    imageIDs = imageIDs1;
                    break;
                case 2:
                    imageIDs = imageIDs2;
                    break;
                case 3:
                    imageIDs = imageIDs3;
                    break;
            }
        }

        public int getCount() {
            return imageIDs.length;
        }

        /**
         * Item and id are both just the position, because the gallery only needs the views from
         * getView.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call; convertView is not reused.
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(imageIDs[position]);
            return imageView;
        }
    }
}
