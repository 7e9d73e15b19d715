package com.telnovik.homeschool.bean;

import java.io.Serializable;

/**
 * Common part of every server reply: Result "0" is success, other codes are read by
 * ResponseCode; Message carries the server's text.
 */
public class Base implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Result;
	private String Message;

	public String getResult() {
		return Result;
	}
}
