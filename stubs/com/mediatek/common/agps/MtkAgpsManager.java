// Stand-in for MediaTek's framework interface com.mediatek.common.agps.MtkAgpsManager, the
// A-GPS client API that only MediaTek firmware has. MtkAgpsManagerImpl implements it.
package com.mediatek.common.agps;

public interface MtkAgpsManager {
}
