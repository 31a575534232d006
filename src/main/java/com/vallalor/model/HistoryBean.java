package com.vallalor.model;

/**
 * One call log entry of a contact's call history: a CallLogBean that also keeps the call's
 * duration. The duration is whole seconds as a decimal string, "0" until setTime is called.
 */
public class HistoryBean extends CallLogBean {

	private String time = "0";

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
