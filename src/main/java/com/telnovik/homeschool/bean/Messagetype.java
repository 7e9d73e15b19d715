/*
 * Settings for one message type, keyed by function id. Only id, Functionid, Template and Sid carry
 * @DatabaseField, so ORMLite stores just those. The Is* flags and Subtitle exist only in memory
 * and are strings, not booleans.
 */
package com.telnovik.homeschool.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Messagetype implements Serializable {
	/**
	 * generatedId makes ORMLite assign this key on insert.
	 */
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private String Functionid;
	private String Isface;
	private String Ispic;
	private String Issound;
	private String Istitle;
	private String Subtitle;
	private String Issubject;
	@DatabaseField
	private String Template;
	@DatabaseField
	public String Sid;

	/**
	 * The FunctionId accessors read and write the Functionid column.
	 */
	public String getFunctionId() {
		return Functionid;
	}

	public void setFunctionId(String functionId) {
		this.Functionid = functionId;
	}
	public String getIstitle() {
		return Istitle;
	}

	public void setIstitle(String istitle) {
		Istitle = istitle;
	}

	public String getSubtitle() {
		return Subtitle;
	}

	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}
	public String getIspic() {
		return Ispic;
	}

	public void setIspic(String ispic) {
		Ispic = ispic;
	}

	public String getIsface() {
		return Isface;
	}

	public void setIsface(String isface) {
		Isface = isface;
	}

	public String getIssound() {
		return Issound;
	}

	public void setIssound(String issound) {
		Issound = issound;
	}

	public String getIssubject() {
		return Issubject;
	}

	public void setIssubject(String issubject) {
		Issubject = issubject;
	}

	public String getTemplate() {
		return Template;
	}

	public void setTemplate(String template) {
		Template = template;
	}

}
