/*
 * Root type for list-item view holders; each subclass's init() clears its cached view lookups.
 */
package com.vallalor.common.list.holder;

public abstract class HolderBase {

	public abstract void init ();

}
