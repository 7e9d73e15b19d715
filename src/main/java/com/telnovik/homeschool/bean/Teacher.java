/*
 * One teacher record stored by ORMLite, with a generated id and string columns for id, name,
 * class, position, birth date, subject, classes and Sid.
 */
package com.telnovik.homeschool.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Teacher implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId makes ORMLite assign this key on insert.
	 */
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增
	@DatabaseField
	private String Tid;
	@DatabaseField
	private String Tname;
	@DatabaseField
	private String WhichClass;
	@DatabaseField
	private String Position;
	@DatabaseField
	private String Birthdate;
	@DatabaseField
	private String Subject;
	@DatabaseField
	private String Classes;
	@DatabaseField
	private String Sid;
	
	

	public String getTid() {
		return Tid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getTname() {
		return Tname;
	}

	public void setTname(String tname) {
		Tname = tname;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getClasses() {
		return Classes;
	}

	public void setClasses(String classes) {
		Classes = classes;
	}

	public String getSid() {
		return Sid;
	}

	public void setSid(String sid) {
		Sid = sid;
	}

	/**
	 * The Clazz accessors read and write the WhichClass column, which is separate from Classes.
	 */
	public String getClazz() {
		return WhichClass;
	}

	public void setClazz(String clazz) {
		WhichClass = clazz;
	}
}
