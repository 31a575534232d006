package com.vallalor.common.settings.util.net;

import android.content.Context;

import java.util.Observable;

/**
 * Sends every network state it is given to its observers, changed or not.
 */
public class NetworkStatusSubject extends Observable {
	public NetworkStatusSubject(Context context) {
		super();
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
