package com.vallalor.common;

/**
 * A view that changes its look when the cover is closed (cover mode) or open.
 */
public interface ViewVallalor {
	void setCoverMode(boolean coverMode);
}
