/*
 * Shows GoogleDriveFragment filling the activity's content view.
 */
package application.womancalendarlite.android.googledrive.fragment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The screen that hosts GoogleDriveFragment (opened from Settings).
 */
class GoogleDriveHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it by itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, GoogleDriveFragment())
                .commit()
        }
    }
}
