// Stand-in for MediaTek's framework class com.mediatek.common.agps.MtkAgpsProfile: one SUPL
// server profile of the A-GPS service, which only MediaTek firmware has. MtkAgpsManagerImpl only
// passes it on, so it has no members here.
package com.mediatek.common.agps;

public class MtkAgpsProfile {
}
