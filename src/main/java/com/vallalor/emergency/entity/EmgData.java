/*
 * Holds one emergency contact slot: its zero-based position, contact id, display name, two flags
 * and a phone number. A negative contact id marks an empty slot, and two slots compare as equal by
 * position and contact id alone.
 */
package com.vallalor.emergency.entity;

public class EmgData {
    /**
     * Starts at -1, meaning no slot is assigned; getContentText would then label it with 0.
     */
    private int position = -1;
    private int contactId;
    private String name;
    private boolean hasPrivate;
    private boolean hasSendMessage;
    private String phoneNumber;

    public EmgData() {
    }

    public EmgData(int position, int contactId, String name) {
        this.position = position;
        this.contactId = contactId;
        this.name = name;
    }

    public EmgData(int position, int contactId, String name, boolean hasPrivate, boolean hasSendMessage, String phoneNumber) {
        this.position = position;
        this.contactId = contactId;
        this.name = name;
        this.hasPrivate = hasPrivate;
        this.hasSendMessage = hasSendMessage;
        this.phoneNumber = phoneNumber;
    }

    public int getPosition() {
        return position;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isHasPrivate() {
        return hasPrivate;
    }

    public void setHasPrivate(boolean hasPrivate) {
        this.hasPrivate = hasPrivate;
    }

    public boolean isHasSendMessage() {
        return hasSendMessage;
    }

    public void setHasSendMessage(boolean hasSendMessage) {
        this.hasSendMessage = hasSendMessage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Builds a one-based label from the zero-based position, e.g. position 0 with name "Home"
     * gives "1.Home".
     */
    public String getContentText() {
        return (position + 1) + "." + name;
    }

    /**
     * Null-tolerant comparison on position and contactId only; name, flags and phone number are
     * ignored. The same reference, including both null, gives true; exactly one null gives false.
     */
    public static boolean equals(EmgData lData, EmgData rData) {
        boolean result = true;
        if (lData != rData) {
            if (lData != null && rData != null) {
                if (lData.position != rData.position
                        || lData.contactId != rData.contactId) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Empty placeholder slots carry contactId -1, so any negative id counts as empty.
     */
    public boolean isEmpty(){
        return contactId < 0;
    }

    /**
     * Name and phone number are wrapped in single quotes; a null value prints as null.
     */
    @Override
    public String toString() {
        return "EmgData{" +
                "position=" + position +
                ", contactId=" + contactId +
                ", name='" + name + '\'' +
                ", hasPrivate=" + hasPrivate +
                ", hasSendMessage=" + hasSendMessage +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
