package application.WomanCalendarLite.support.other;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Keeps the latest network location in imHere (null until the first fix) for the ad requests.
 */
public class MyLocationListener implements LocationListener {
	/**
	 * This value is shared by every instance and written from the callback. It stays null while
	 * there is no last known fix and no update has arrived.
	 */
	public static Location imHere;

	public static void SetUpLocationListener(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Throws SecurityException if location permission has not been granted.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, new MyLocationListener());
		imHere = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		imHere = location;
	}
}
