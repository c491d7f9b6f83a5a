/*
 * Decides when to show a rate-the-app dialog, keeping its state in the shared preference
 * estimateData: -1 means nothing recorded yet, -100 means prompting is over, and any other value
 * is a time in milliseconds. loadDialog records the current time on the first run and, on later
 * runs, shows the dialog once 21 days have passed since that time. "Not now" restarts the wait,
 * while the other two buttons end prompting for good, and only the first of them also opens the
 * store page.
 */
package application.WomanCalendarLite.support.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;

import java.util.Calendar;

public class Estimate {
	SharedPreferences preferences;
	Context context;
	// 21 days in milliseconds
	long difference = 1814400000;

	public Estimate(Context context)
	{
		this.context = context;
	}

	public void loadDialog()
	{
		preferences = Globals.getInstance().getSharedPreferences();
		// -1 is only the default for a missing key, so the first run takes the saving branch and
		// shows nothing.
		long savedTime = preferences.getLong("estimateData", -1);
		if(savedTime != -100)
		{
			if(savedTime == -1)
			{
				saveCurrentData();
			}
			else
			{
				showDialogIfNeeds(savedTime);
			}
		}
	}

	void saveCurrentData()
	{
		SharedPreferences.Editor editor = preferences.edit();
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		editor.putLong("estimateData", now);
		editor.commit();
	}

	void showDialogIfNeeds(long savedTime)
	{
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// For example, with the time saved at day 0, a call at day 20 shows nothing, and any call
		// at day 21 (1814400000 ms) or later shows the dialog.
		if(now - savedTime >= difference)
		{
			showDialog();
		}
	}

	void showDialog()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(context.getString(R.string.raiting)); 
		ad.setView(R.layout.estimate);
		ad.setPositiveButton(context.getString(R.string.five_stars), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		        finishRate(true);
		    }
		});
		ad.setNeutralButton (context.getString(R.string.have_already_set), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		        finishRate(false);
		    }
		});
		ad.setNegativeButton(context.getString(R.string.not_now), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		        saveCurrentData();
		    }
		});
		ad.create().show();
	}

	void finishRate(boolean load)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("estimateData", -100);
		editor.commit();
		if(load)
		{
			String urlString = "https://play.google.com/store/apps/details?id=application.WomanCalendarLite";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			context.startActivity(browserIntent);
		}
	}
}
