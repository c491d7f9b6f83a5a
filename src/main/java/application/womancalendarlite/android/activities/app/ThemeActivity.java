/*
 * Builds a screen that lists the other apps named in a resource array, plus a migration entry and
 * a back button. For each listed app other than this one, fillThemes inflates a row with the app's
 * name and icon. Tapping a row launches that app if the package manager knows it, and otherwise
 * opens its store page through openGooglePlay.
 */
package application.womancalendarlite.android.activities.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.migrate.MigrateHistoryActivity;

import java.util.ArrayList;

public class ThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        LinearLayout migration = (LinearLayout) findViewById(R.id.rMigration);
        migration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThemeActivity.this, MigrateHistoryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must run after setContentView, because fillThemes looks up themeList in the inflated
        // layout.
        fillThemes();
    }


    void fillThemes() {
        try {
            LinearLayout themeList = (LinearLayout) findViewById(R.id.themeList);
            LayoutInflater inflater = getLayoutInflater();
            Resources res = getResources();

            // Текущая программа
            String currentPackage = this.getPackageName();

            // Each entry of appNs refers to another array. That array is read twice: as strings,
            // giving the name at index 0 and the package at index 1, and as a TypedArray, giving
            // the icon resource at index 2.
            TypedArray xa = res.obtainTypedArray(R.array.appNs);
            int lenXa = xa.length();
            String[][] apps = new String[lenXa][];

            ArrayList<TypedArray> appIcons = new ArrayList<>();
            for (int idx=0; idx < lenXa; ++idx) {
                int id = xa.getResourceId(idx, 0);
                if (id > 0) {
                    apps[idx] = res.getStringArray(id);
                    appIcons.add(res.obtainTypedArray(id));
                }
            }
            // The outer array is no longer needed once the referenced ids are read. The per-app
            // TypedArrays are kept until the rows are built.
            xa.recycle();

            for (int i = 0; i < lenXa; i++) {
                String[] app = apps[i];
                final String packageName = app[1];
                // Skips the running app, so a list of three entries that includes this package
                // yields two rows.
                if (!currentPackage.equals(packageName)) {
                    View template = inflater.inflate(R.layout.template, null);
                    ImageView image = (ImageView) template.findViewById(R.id.iconImage);
                    TextView text = (TextView) template.findViewById(R.id.appName);

                    // The launcher bitmap is only a default, and the icon read below replaces it.
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                    text.setText(app[0]);

                    // Only the pass with j equal to 2 does anything. It reads the icon resource at
                    // index 2 of this app's entry and decodes it into the row image.
                    for (int j = 0; j < 3; j++) {
                        int imageRes = 0;
                        if (j == 2) {
                            imageRes = appIcons.get(i).getResourceId(j, 0);
                            image.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageRes));
                        }
                    }
                    template.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The package name is captured as a final local, so each row's
                            // listener checks its own app.
                            if (isPackageInstalled(packageName, getPackageManager()))
                            {
                                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                                ThemeActivity.this.startActivity(intent);
                            }
                            else
                                openGooglePlay(packageName);
                        }
                    });

                    themeList.addView(template);
                    // Margins are set after addView. A view inflated with a null root has no
                    // layout params until its parent assigns some. Here the row gets a 50 px
                    // bottom gap.
                    ThemeActivity.setMargins(template,0, 0, 0,50);
                }
            }
            // Recycled only after every row has read its icon id.
            for (TypedArray icons : appIcons) {
                icons.recycle();
            }

        } catch (Resources.NotFoundException e) {
            // A missing resource is only logged. Rows added before the failure stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market scheme first. The web page is the fallback.
     */
    void openGooglePlay(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store as a separate document task and keeps it out of this app's back stack.
        googlePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                 Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                 Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(googlePlay);
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity handles the market URI. It opens the same details page
            // over http instead.
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Treats NameNotFoundException from getPackageInfo as "not installed". Any successful lookup
     * counts as installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setMargins (View view, int left, int top, int right, int bottom) {
        // Does nothing when the view has no margin-capable layout params. The values are applied
        // as pixels.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
