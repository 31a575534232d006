/*
 * Receives the old index and the item after a delete animation removes it.
 */
package com.vallalor.common.list;

public interface ListAdapterAnimationReporter {
	void onAnimationEnd(int index, ListItemBase item);
}
