/*
 * Contract for handing out the host's Intent through getHostIntent.
 */
package com.vallalor.loadextapp.permission;

import android.content.Intent;

public interface DataBridgeInterface {

	Intent getHostIntent();
}
