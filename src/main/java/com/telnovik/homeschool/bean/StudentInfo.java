package com.telnovik.homeschool.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * A student's details, as the server sends them and as they are cached by Sid.
 */
public class StudentInfo extends Base {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增
	@DatabaseField
	private String Sid;
	@DatabaseField
	private String Sname;
	@DatabaseField
	private String Schoolname;
	/**
	 * The JSON key "Class" fills Clazz.
	 */
	@SerializedName("Class")
	@DatabaseField
	private String Clazz;
	/** "0" is a girl */
	@DatabaseField
	private String Sex;
	@DatabaseField
	private String Birthdate;
	/** 关心的亲属，逗号分隔 */
	@DatabaseField
	private String Relatives;

	public String getSid() {
		return Sid;
	}

	public String getSname() {
		return Sname;
	}

	public String getSchoolname() {
		return Schoolname;
	}

	public String getClazz() {
		return Clazz;
	}

	public String getSex() {
		return Sex;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public String getRelatives() {
		return Relatives;
	}
}
