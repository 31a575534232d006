/*
 * Checks the notify methods of ManagerControlToken and how ReceiverRecorder builds its key from a
 * ControlAppInfo. Each notify returns true once the callback has run and false when the callback
 * throws RemoteException. It also returns true when no callback is set.
 */
package com.mediatek.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.RemoteException;

import com.mediatek.common.mom.IMobileConnectionCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ManagerControlTokenTest {

    @Test
    public void tellsTheCallbackWhenTheConnectionEndsOrResumes() {
        final List<String> told = new ArrayList<>();
        // Each anonymous callback method only records a word, so told shows which notifications
        // ran and in what order. asBinder returns null because there is no real binder.
        ManagerControlToken token = new ManagerControlToken(10001, 2,
                new IMobileConnectionCallback() {
                    public void onConnectionEnded() { told.add("ended"); }
                    public void onConnectionResume() { told.add("resume"); }
                    public IBinder asBinder() { return null; }
                });
        assertTrue(token.notifyConnectionEnded());
        assertTrue(token.notifyConnectionResume());
        assertEquals("[ended, resume]", told.toString());
    }

    @Test
    public void aDeadCallbackIsReportedAsFailed() {
        ManagerControlToken token = new ManagerControlToken(10001, 2,
                new IMobileConnectionCallback() {
                    public void onConnectionEnded() throws RemoteException {
                        throw new RemoteException("gone");
                    }
                    public void onConnectionResume() throws RemoteException {
                        throw new RemoteException("gone");
                    }
                    public IBinder asBinder() { return null; }
                });
        assertFalse(token.notifyConnectionEnded());
        assertFalse(token.notifyConnectionResume());
        // With the callback cleared, notifying is not treated as a failure and returns true.
        token.setCallback(null);
        assertTrue(token.notifyConnectionEnded());
    }

    @Test
    public void receiverRecordKeyComesFromTheControlApp() {
        // Only the third ControlAppInfo value, 12, shows up as the record id. The key suffix is
        // that id after an underscore, and toString lists all three values in order.
        ReceiverRecorder recorder = new ReceiverRecorder(
                new ControlAppRegistry.ControlAppInfo("com.example.manager", 3, 12));
        assertEquals(12, recorder.getRecordId());
        assertEquals("_12", recorder.getKeySuffix());
        assertEquals("ReceiverRecorder {com.example.manager, 3, 12}", recorder.toString());
    }
}
