package com.telnovik.homeschool.bean;

import java.io.Serializable;

/**
 * One class member. Sex "0" is a girl; Position is empty for members without a class post.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Sid;
	private String Sname;
	private String Sex;
	private String Position;
	private String Birthdate;

	public String getSid() {
		return Sid;
	}

	public String getSname() {
		return Sname;
	}

	public String getSex() {
		return Sex;
	}

	public String getPosition() {
		return Position;
	}

	public String getBirthdate() {
		return Birthdate;
	}
}
