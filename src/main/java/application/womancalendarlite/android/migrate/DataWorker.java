/*
 * Holds the user-facing and storage steps of moving history between apps: two confirmation
 * dialogs, the write of received history into the "map" preferences, and the export of the current
 * history as two strings. Everything runs against the activity given to the constructor, whose
 * inflater, package manager and preferences it uses. The OK button of each dialog calls saveData
 * and then finishes that activity. getDataFromPref produces the array that saveData consumes:
 * element 0 is stored as saved_text and element 1 as saved_text2.
 */
package application.womancalendarlite.android.migrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.support.global.Constants;

import com.google.gson.Gson;

public class DataWorker {

    // *************************************************************************************************
    // *
    // *                                       Variables
    // *
    // ***************************************************************************************************

    Activity activity;

    // *************************************************************************************************
    // *
    // *                                       Constructors
    // *
    // ***************************************************************************************************


    public DataWorker(Activity activity) {
        // Every dialog, preference access and finish call below goes through this activity.
        this.activity = activity;
    }

    // *************************************************************************************************
    // *
    // *                                       Methods
    // *
    // ***************************************************************************************************


    public void showDialog1(
            String mes ,
            final Intent data
    ) {
        // Builds the import confirmation. data must carry the app name and a Bitmap under
        // Constants.bm, as the result intent from ResponseLoadActivity does.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view1, null);

        TextView title1 = (TextView) dialogView.findViewById(R.id.title);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.image);

        TextView ok_action = (TextView) dialogView.findViewById(R.id.ok_action);
        TextView cancel_action = (TextView) dialogView.findViewById(R.id.cancel_action);

        String appName = data.getStringExtra(Constants.appName);
        Bitmap bm = data.getParcelableExtra(Constants.bm);

        iv.setImageBitmap(bm);

        title1.setText(mes);
        title2.setText(R.string.load_history_mes);
        title3.setText(appName);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        // OK saves the data and finishes the host activity without dismissing the dialog first.
        ok_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData(data);
                activity.finish();
            }
        });

        cancel_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and leaves the host activity open.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showDialog2(
            String mes ,
            final Intent data
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view2, null);

        TextView title1 = (TextView) dialogView.findViewById(R.id.title);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.image);

        TextView ok_action = (TextView) dialogView.findViewById(R.id.ok_action);
        TextView cancel_action = (TextView) dialogView.findViewById(R.id.cancel_action);

        String appName = data.getStringExtra( Constants.appName );
        String packName = data.getStringExtra( Constants.packageName );

        Bitmap bm = null;
        try {
            // The icon is looked up by the sender's package name. If that lookup throws, the
            // exception is caught and bm stays null, so the layout's own image is kept.
            bm = drawableToBitmap( activity.getPackageManager().getApplicationIcon( packName ) );
        }
        catch ( Exception ex ){
            ex.printStackTrace();
        }

        if ( bm != null )
        iv.setImageBitmap(bm);

        title1.setText(mes);
        title2.setText(R.string.load_history_mes);
        title3.setText(appName);

        builder.setView(dialogView);

        // Cancelling the dialog, as with the back key, also finishes the activity.
        builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialogInterface ) {
                activity.finish();
            }
        } );

        final AlertDialog dialog = builder.create();

        ok_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData(data);
                activity.finish();
            }
        });

        cancel_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss does not fire the cancel listener above, so finish is called explicitly
                // here.
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
    }

    public static Bitmap drawableToBitmap( Drawable drawable ) {
        Bitmap bitmap;

        // A BitmapDrawable that already holds a bitmap is returned as is, without drawing a copy.
        if ( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bitmapDrawable = ( BitmapDrawable ) drawable;
            if ( bitmapDrawable.getBitmap() != null ) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables with no intrinsic size report 0 or less, for example -1 for width. They get a
        // 1x1 bitmap, since createBitmap rejects a zero or negative size.
        if ( drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ) {
            bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 ); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
        }

        Canvas canvas = new Canvas( bitmap );
        // Bounds cover the whole canvas so the drawable fills the bitmap; an icon of intrinsic
        // size 48x48 is drawn at 48x48.
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );
        return bitmap;
    }

    public void saveData( Intent data ) {
        try {
            // A null array, or one with fewer than two entries, throws before anything is cleared,
            // and the catch below leaves the stored history untouched.
            String[] map = data.getStringArrayExtra( Constants.map );

            String savedText = map[ 0 ];
            String savedText2 = map[ 1 ];

            // The in-memory map is emptied and a refresh is flagged before the new strings are
            // stored.
            Globals.getInstance().getWrapper().getGlobalMap().clear();
            Globals.getInstance().setRefresh(true);

            SharedPreferences sPref = activity.getSharedPreferences( "map" ,
                    Activity.MODE_PRIVATE );
            SharedPreferences.Editor ed;
            ed = sPref.edit();
            ed.putString( "saved_text" , savedText );
            ed.putString( "saved_text2" , savedText2 );
            // commit writes synchronously, so the preferences already hold the new strings when
            // moveHistoryToDataBase runs.
            ed.commit();
            Globals.getInstance().moveHistoryToDataBase();
        }
        catch ( Exception e ){
            e.printStackTrace();
        }
    }

    public String[] getDataFromPref(){

        // the history lives in Room: read it and hand it on in the "map" preferences' form
        Globals.getInstance().getReader().readBoth();

        // readBoth fills the global map first, and Gson then serialises that map to JSON.
        String s1 = new Gson().toJson( Globals.getInstance().getWrapper().getGlobalMap() );
        // The second element is a fixed marker string, which saveData stores as saved_text2.
        String s2 = "<\u007E>";

        // saveData reads index 0 and index 1 in this same order, so the order must not change.
        return new String[]{ s1 , s2 };
    }

}
