/*
 * Shared holder, obtained through Koin, for a banner ad layout and the current interstitial ad;
 * PassActivity writes both.
 */
package application.womancalendarlite.add

import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.interstitial.InterstitialAd

class AddContainer {
    var addContainerLayout: LinearLayout? = null
    val interstitialAdLiveData = MutableLiveData<InterstitialAd?>()
}
