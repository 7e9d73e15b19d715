/*
 * One student record stored by ORMLite. Its columns are the generated id, Fid, Sid, name, service
 * URL, class, school name, school id, lastDate and sex. relationType starts at -1 and, like
 * msgCount, has no @DatabaseField, so both reset whenever a record is reloaded from the database.
 */
package com.telnovik.homeschool.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Student implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId makes ORMLite assign this key on insert.
	 */
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增

	@DatabaseField
	private String Fid;
	@DatabaseField
	private String Sid;
	@DatabaseField
	private String Sname;
	@DatabaseField
	private String Serviceurl;
	@DatabaseField
	private String Clazz;
	@DatabaseField
	private String Schoolname;
	/**
	 * In memory only; -1 until a caller sets it.
	 */
	public int relationType = -1;
	/**未读消息数量*/
	private String msgCount;
	@DatabaseField
	public String lastDate;
	@DatabaseField
	public String Schoolid;
	/**
	 * A stored int, so a student saved without a sex set gets 0.
	 */
	@DatabaseField
	private int sex;
	public String getFid() {
		return Fid;
	}

	public void setFid(String fid) {
		Fid = fid;
	}

	public String getSid() {
		return Sid;
	}

	public void setSid(String sid) {
		Sid = sid;
	}

	public String getSname() {
		return Sname;
	}

	public void setSname(String sname) {
		Sname = sname;
	}

	/**
	 * The Serverurl accessors read and write the Serviceurl column.
	 */
	public String getServerurl() {
		return Serviceurl;
	}

	public void setServerurl(String serverurl) {
		Serviceurl = serverurl;
	}

	public String getClazz() {
		return Clazz;
	}

	public void setClazz(String clazz) {
		Clazz = clazz;
	}

	public String getSchoolname() {
		return Schoolname;
	}

	public void setSchoolname(String schoolname) {
		Schoolname = schoolname;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(String msgCount) {
		this.msgCount = msgCount;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
