/*
 * Passes every received broadcast Intent, synchronously inside onReceive, to each Observer added
 * through addObserver, by way of a private Observable.
 */
package com.vallalor.emergency.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives the Bluetooth broadcasts and hands each Intent to the registered observers.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private final BluetoothObservable mObservable = new BluetoothObservable();

    @Override
    public void onReceive(Context context, Intent intent) {
        mObservable.notifyIntent(intent);
    }

    public void addObserver(Observer observer) {
        mObservable.addObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        mObservable.deleteObserver(observer);
    }

    private static class BluetoothObservable extends Observable {
        void notifyIntent(Intent intent) {
            // Observable delivers nothing unless it was marked changed, so each Intent needs this
            // call first.
            setChanged();
            notifyObservers(intent);
        }
    }
}
