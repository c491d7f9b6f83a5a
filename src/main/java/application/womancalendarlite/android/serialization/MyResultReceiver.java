/*
 * A ResultReceiver that forwards each result, on the Handler given to the constructor, to a
 * listener set later with setReceiver. Results that arrive while no listener is set are dropped.
 */
package application.womancalendarlite.android.serialization;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the reader service's result on to the screen that waits for it.
 */
public class MyResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Each setReceiver call replaces this listener, and passing null clears it.
     */
    private Receiver receiver;

    public MyResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
