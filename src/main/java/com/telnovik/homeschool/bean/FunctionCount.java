/*
 * Serializable pair of a function id and its new-message count, both kept as strings; MessageCount
 * holds a list of these.
 */
package com.telnovik.homeschool.bean;

import java.io.Serializable;

public class FunctionCount implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Functionid;
	/**
	 * The count arrives as a string, so callers must parse it before doing arithmetic.
	 */
	private String Newmsgcount;

	public String getFunctionid() {
		return Functionid;
	}
	public void setFunctionid(String functionid) {
		Functionid = functionid;
	}
	public String getNewmsgcount() {
		return Newmsgcount;
	}
	public void setNewmsgcount(String newmsgcount) {
		Newmsgcount = newmsgcount;
	}
}
