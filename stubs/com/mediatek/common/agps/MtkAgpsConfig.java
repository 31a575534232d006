// Stand-in for MediaTek's framework class com.mediatek.common.agps.MtkAgpsConfig: the A-GPS
// service's settings, which only MediaTek firmware has. Only the member MtkAgpsManagerImpl reads
// is here.
package com.mediatek.common.agps;

import android.os.Parcelable;

public class MtkAgpsConfig {
    /** Target areas of an area-event SUPL session. */
    public Parcelable[] targetAreaList;
}
