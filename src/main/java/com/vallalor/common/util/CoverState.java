/*
 * The states delivered to CoverStateCallbackNotify.onCover.
 */
package com.vallalor.common.util;

public enum CoverState {
	Invalid,
	Opened,
	Closed,
	OutOfRange
}
