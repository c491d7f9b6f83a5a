/*
 * Answers another app's import request with no layout of its own. Each time it resumes, a
 * background thread reads this app's history and packs it, with the app name and launcher icon,
 * into a result intent. It then sets RESULT_OK and finishes. The extras match what
 * DataWorker.showDialog1 reads on the requesting side.
 */
package application.womancalendarlite.android.migrate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import application.WomanCalendarLite.R;
import application.womancalendarlite.support.global.Constants;

public class ResponseLoadActivity extends Activity {

    DataWorker dataWorker;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        dataWorker = new DataWorker( this );

    }

    @Override
    protected void onResume() {
        super.onResume();

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        Intent i = new Intent();
                        String[] data = dataWorker.getDataFromPref();

                        i.putExtra( Constants.map , data );
                        i.putExtra( Constants.appName , ResponseLoadActivity.this.getString( R.string.app_name ) );

                        // The icon is sent as a Bitmap extra, which showDialog1 places in its
                        // image view.
                        Bitmap bm = BitmapFactory.decodeResource( getResources() , R.mipmap.ic_launcher );
                        i.putExtra( Constants.bm , bm );

                        setResult( RESULT_OK , i );
                        ResponseLoadActivity.this.finish();

                    }
                }
        ).start();


    }

}
