package com.telnovik.homeschool.bean;

import java.io.Serializable;

/**
 * One relative authorised for a student. Master "0" marks a relative who cannot be changed from
 * here; Status "0" waits to be sent again and "2" can be cancelled.
 */
public class Relation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;
	private String Telephone;
	private String Status;
	private String Master;

	public String getName() {
		return Name;
	}

	public String getTelephone() {
		return Telephone;
	}

	public String getStatus() {
		return Status;
	}

	public String getMaster() {
		return Master;
	}
}
