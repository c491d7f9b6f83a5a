/*
 * Shows the format_incorrect message as a short toast, then a background thread finishes the
 * activity after three seconds. Once the activity stops, System.exit(0) ends the whole process.
 */
package application.womancalendarlite.android.activities.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import application.WomanCalendarLite.R;

public class ExitActivity extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getResources().getString(R.string.format_incorrect);
		Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT).show();
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		      SystemClock.sleep(3000);
		      finish();
		    }
		  };
		 thread.start(); 
	}
	
	@Override
	protected void onStop() { 
	   super.onStop(); 
	   System.exit(0); 
	}
	
}
