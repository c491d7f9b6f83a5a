package application.womancalendarlite.android.serialization;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.support.global.Constants;

/**
 * Reads the saved history in the background and tells the receiver passed as RECEIVER when done.
 */
public class MyReaderService extends IntentService {

    public MyReaderService() {
        super("MyReaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reading finishes before the receiver is told, so STATUS_FINISHED means the global state
        // is loaded. Without a receiver the read still runs.
        Globals.getInstance().readGlobalState();
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        if (receiver != null) {
            receiver.send(Constants.STATUS_FINISHED, Bundle.EMPTY);
        }
    }
}
