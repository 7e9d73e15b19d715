/*
 * Holds the service Timestamp as an unparsed string on top of Base.
 */
package com.telnovik.homeschool.bean;

public class ServiceTime extends Base {
	private static final long serialVersionUID = 1L;
	private String Timestamp;
	
	public String getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}
}
