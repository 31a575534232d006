/*
 * Single callback that receives a CoverState whenever onCover is invoked.
 */
package com.vallalor.common.util;

public interface CoverStateCallbackNotify {
	public void onCover(CoverState coverState);
}
