/*
 * Receives exported history from another app. On each resume it shows showDialog2 with the
 * launching intent, whose map, packageName and appName extras are the ones
 * MigrateHistoryActivity.uploadHistory attaches.
 */
package application.womancalendarlite.android.migrate;

import android.app.Activity;
import android.os.Bundle;

import application.WomanCalendarLite.R;

public class UploadHistoryActivity extends Activity {

    DataWorker dataWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        dataWorker = new DataWorker( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        String appName = this.getResources().getString( R.string.app_name );

        // replaceFirst takes a regular expression. ooo has no special characters, so the first ooo
        // in the message simply becomes the app name.
        String mes = getString( R.string.replace_message).replaceFirst( "ooo" , appName );

        dataWorker.showDialog2( mes , this.getIntent() );
    }

}
