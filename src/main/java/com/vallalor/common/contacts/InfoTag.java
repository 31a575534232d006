/*
 * Holds one contact's list position, contact id, name and number as a single value, readable
 * through getters, with setters only for name and number.
 */
package com.vallalor.common.contacts;

public class InfoTag {
	int position;
	long contactId;
	String nameString;
	String numberString;
	
	public InfoTag(){
		// -1 marks position and contact id as unset.
		position = -1;
		contactId = -1;
		nameString = null;
		numberString = null;
	}
	
	/**
	 * Name and number stay null with this constructor.
	 */
	public InfoTag(int positionTag,long contactIdTag){
		position = positionTag;
		contactId = contactIdTag;
	}
	
	public InfoTag(int positionTag,long contactIdTag, String nameStringTag, String numberStringTag){
		position = positionTag;
		contactId = contactIdTag;
		nameString = nameStringTag;
		numberString = numberStringTag;
	}
	public long getContactId() {
		return contactId;
	}
	public int getPosition() {
		return position;
	}
	
	public String getNameString(){
		return nameString;
	}
	
	public String getNumberString(){
		return numberString;
	}
	
	public void setNameString(String nameStringTag) {
		nameString = nameStringTag;
	}
	
	public void setNumberString(String numberStringTag) {
		numberString = numberStringTag;
	}
}
