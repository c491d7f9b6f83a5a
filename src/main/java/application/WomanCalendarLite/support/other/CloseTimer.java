/*
 * Runs a ten-second countdown on a background thread once the service is started, logging each
 * remaining second, then stops the service and ends the whole process with System.exit; onDestroy
 * sets a flag that makes the countdown return without exiting.
 */
package application.WomanCalendarLite.support.other;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class CloseTimer extends Service {
	int quantity = 10;
	Thread thread;
	/**
	 * Volatile so the countdown thread sees the value that onDestroy writes on the main thread.
	 */
	volatile boolean destroyed = false;
	@Override
	public void onCreate()
	{
	    super.onCreate();
	    Runnable r = new Runnable(){
			@Override
			public void run() {
				while(quantity > 0)
				{
					SystemClock.sleep(1000);
					quantity--;
					Log.v(String.valueOf(quantity));
					if(destroyed) return;
				}
				stopSelf();
				System.exit(0);
			}
		};
		thread = new Thread(r);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    startCountdown();
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}

	void startCountdown()
	{
		Log.v("onStartCommand");
		thread.start();
	}

	@Override
	public void onDestroy()
	{
		Log.v("onDestroy");
		super.onDestroy();
		destroyed = true;
		stopSelf();
	}
}
