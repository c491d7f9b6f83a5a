/*
 * Base activity that owns one BillingManager for its lifetime: onCreate builds and initializes it
 * with this activity as both init listener and purchase host, onDestroy releases it, and activity
 * results go to it first. Subclasses implement onInitialize, which runs once billing is ready.
 */
package application.womancalendarlite.android.activities.billing

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BillingActivity: AppCompatActivity(), BillingInitializeListener {

    lateinit var billingManager: BillingManager
        /**
         * Subclasses can read the manager, but only onCreate assigns it, so reading it before
         * onCreate throws.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingManager = BillingManager(this, this)
        // Must follow construction, because init creates the BillingProcessor that every other
        // manager method relies on.
        billingManager.init(this)
    }

    override fun onDestroy() {
        billingManager.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The default handling runs only when the billing processor reports the result as not its
        // own.
        if (!billingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
