/*
 * Screen from which the user imports history from another app or exports it to one. click
 * dispatches the three buttons. Each transfer finds the apps that answer a Constants action, drops
 * this app's own package, and opens a chooser whose result arrives in onActivityResult. An import
 * result is shown through DataWorker.showDialog1; an export result only produces a short toast.
 */
package application.womancalendarlite.android.migrate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.womancalendarlite.support.global.Constants;

import java.util.ArrayList;
import java.util.List;

public class MigrateHistoryActivity extends Activity {

    DataWorker dataWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_migrate_history);

        // Created once per activity and reused by the upload flow and the import dialog.
        dataWorker = new DataWorker( this );
    }

    public void click(View v){

        int id = v.getId();

        switch ( id ) {
            // Button ids come from the layout; any other view falls through and does nothing.
            case R.id.backL:
                onBackPressed();
                break;
            case R.id.uploadHistoryL:
                uploadHistory();
                break;
            case R.id.loadThemeL:
                loadHistory();
                break;

        }

    }

    private void loadHistory(){

        List<Intent> shareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent( Constants.action );

        String myAppPkgName = getPackageName();

        final PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities( shareIntent, 0 );

        // When no app at all handles the action, nothing happens. The toast below appears only
        // when this app is the sole match.
        if ( !activities.isEmpty() ) {
            for ( final ResolveInfo app : activities ) {
                String pkgName = app.activityInfo.packageName;
                final Intent intent = new Intent( Constants.action );
                // Skipping its own package keeps the app from offering itself.
                if ( !myAppPkgName.equals( pkgName ) ) {
                    intent.setPackage( pkgName );
                    shareIntents.add( intent );
                }
            }

            if ( shareIntents.size() == 0 ) {
                Toast.makeText( this , R.string.loadThemeMes , Toast.LENGTH_SHORT ).show();
            } else {
                // remove(0) runs while the chooser is built, before toArray below. The first app
                // becomes the chooser's target and only the rest become initial intents. With
                // three matching apps, that is one target and two extras, and each app is listed
                // once.
                final Intent chooserIntent = Intent.createChooser(
                        shareIntents.remove( 0 ) ,
                        getString( R.string.migrateQuestion )
                );

                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS ,
                        shareIntents.toArray( new Parcelable[ shareIntents.size() ] )
                );

                startActivityForResult( chooserIntent , Constants.requestCode );
            }
        }
    }

    private void uploadHistory(){

        List<Intent> shareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent( Constants.action2 );

        String myAppPkgName = getPackageName();

        final PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities( shareIntent, 0 );

        if ( !activities.isEmpty() ) {
            for ( final ResolveInfo app : activities ) {

                String pkgName = app.activityInfo.packageName;

                final Intent intent = new Intent( Constants.action2 );
                if ( !myAppPkgName.equals( pkgName ) ) {
                    intent.setPackage( pkgName );
                    shareIntents.add( intent );
                }
            }

            if ( shareIntents.size() == 0 ) {
                Toast.makeText( this , R.string.loadThemeMes , Toast.LENGTH_SHORT ).show();
            } else {

                // Each intent gets the same extras, but the history is read and serialised again
                // for every matching app.
                for ( Intent i : shareIntents ) {

                    String[] data = dataWorker.getDataFromPref();

                    i.putExtra( Constants.map , data );
                    i.putExtra( Constants.packageName , getPackageName() );
                    i.putExtra( Constants.appName , getResources().getString( R.string.app_name ) );

                }


                final Intent chooserIntent = Intent.createChooser(
                        shareIntents.remove( 0 ) ,
                        getString( R.string.where_migrate_history_mes )
                );

                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS ,
                        shareIntents.toArray( new Parcelable[ shareIntents.size() ] )
                );

                startActivityForResult( chooserIntent , Constants.requestCode2 );

            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data );

        // The returned intent carries the other app's history and identity, which the dialog shows
        // before saving.
        if ( resultCode == RESULT_OK && requestCode == Constants.requestCode ) {

            dataWorker.showDialog1( getString( R.string.all_data_replace_mes ), data );

        }

        // An export only reports success here.
        if ( resultCode == RESULT_OK && requestCode == Constants.requestCode2 ) {

            Toast.makeText( this , "Done !" , Toast.LENGTH_SHORT ).show();

        }
    }
}
