/*
 * Defines one no-argument callback method, FragmentListener, for fragment notifications.
 */
package com.vallalor.contacts.gui;

public interface GuiFragmentListener {
	public void FragmentListener(); 
}
