/*
 * From construction on, listens for location fixes from the network provider and keeps the latest
 * one. getLocation returns null until the first fix arrives, and the other callbacks only log.
 */
package application.WomanCalendarLite.support.other;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocation implements LocationListener
{
	Context context;
	Location loc;
	
	public MyLocation(Context context)
	{
		this.context = context;
	    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    // Zero minimum time and distance ask for every update. Nothing here removes the listener,
	    // and without location permission Android throws SecurityException.
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	public Location getLocation()
	{
		if(loc == null) Log.v("Location == NULL");
		else Log.v("Location != NULL");
		return loc;
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		Log.v("Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude());
		loc = location;
	}
	@Override
	public void onProviderDisabled(String provider) {
		Log.v("Latitude disable");
	}
	@Override
	public void onProviderEnabled(String provider) {
		Log.v("Latitude enable");
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.v("Latitude status");
	}
}
