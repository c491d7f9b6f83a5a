/*
 * Builds one smart-size banner in the constructor and loads an ad request for female users into
 * it. The location in MyLocationListener.imHere is added when it is not null, and any failure
 * leaves the banner null. getBanner1 detaches the banner from its parent so the same view can be
 * added to another layout.
 */
package application.WomanCalendarLite.support.other;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyAdvertisement {
	AdView adView1;
	Context context;
	
	public MyAdvertisement(Context context)
	{
		this.context = context;
		adView1 = prepareView("ca-app-pub-0000000000000000/0000000000");
	}
	
	AdView prepareView(String bannerId)
	{
		AdView adView = null;
		try
		{
			adView = new AdView(context);
			adView.setAdUnitId(bannerId);
			adView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = null;
			if(MyLocationListener.imHere == null)adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
			else adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).setLocation(MyLocationListener.imHere).build();
			adView.loadAd(adRequest);
		}
		catch(Exception exc)
		{
			Log.v("ad Exception " + exc.getLocalizedMessage());
			adView = null;
		}
		return adView;
	}
	
	public AdView getBanner1()
	{
		removeParent(adView1);
		return adView1;
	}
	
	void removeParent(AdView view)
	{
		if(view != null)
		{
			try
			{
				// A missing parent, or a parent that is not a LinearLayout, throws here, and the
				// exception is only printed.
				LinearLayout parent = (LinearLayout)view.getParent();
				parent.removeView(view);
			}
			catch(Exception exc)
			{
	            exc.printStackTrace();
	        }
	    }
	}
}
