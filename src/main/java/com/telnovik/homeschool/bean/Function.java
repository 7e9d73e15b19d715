/*
 * One function entry, stored as a table row by ORMLite through its @DatabaseField fields, with
 * getters and setters for the private columns. The database assigns id on insert. msgCount has no
 * @DatabaseField, so it lives only in memory and is lost when rows are reloaded. The public Sid
 * column has no accessor and is read and written directly.
 */
package com.telnovik.homeschool.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Function implements Serializable {

	/**
	 * generatedId makes ORMLite fill this key on insert, so new objects leave it unset.
	 */
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增
	@DatabaseField
	/** 功能id */
	private String Functionid;
	@DatabaseField
	/** 功能图标id */
	private String Iconid;
	@DatabaseField
	private String Tfunctionname;
	@DatabaseField
	private String Ffunctionname;
	@DatabaseField
	/** 服务key */
	private String ServiceKey;
	@DatabaseField
	/** 功能组名称 */
	private String Groupname;
	/**未读信息数量*/
	public String msgCount;
	@DatabaseField
	public String Sid;

	public String getFunctionid() {
		return Functionid;
	}

	public void setFunctionid(String functionid) {
		Functionid = functionid;
	}

	public String getIconid() {
		return Iconid;
	}

	public void setIconid(String iconid) {
		Iconid = iconid;
	}

	public String getTfunctionname() {
		return Tfunctionname;
	}

	public void setTfunctionname(String tfunctionname) {
		Tfunctionname = tfunctionname;
	}

	public String getFfunctionname() {
		return Ffunctionname;
	}

	public void setFfunctionname(String ffunctionname) {
		Ffunctionname = ffunctionname;
	}

	public String getServiceKey() {
		return ServiceKey;
	}

	public void setServiceKey(String serviceKey) {
		ServiceKey = serviceKey;
	}

	public String getGroupname() {
		return Groupname;
	}

	public void setGroupname(String groupname) {
		Groupname = groupname;
	}

}
