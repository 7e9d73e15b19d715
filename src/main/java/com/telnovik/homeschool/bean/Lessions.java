/*
 * Gson-shaped container for a class timetable on top of Base: class name, term, week number, total
 * weeks, start date and the list of Lession rows.
 */
package com.telnovik.homeschool.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lessions extends Base {
	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key "Class" is mapped onto Clazz because class cannot be used as a Java field name.
	 */
	@SerializedName("Class")
	private String Clazz;
	private String Term;
	private String Weeknum;
	private String Allweek;
	private String Startdate;
	private List<Lession> Lession;
	
	
	public String getClazz() {
		return Clazz;
	}

	/**
	 * setClass and setClazz both write the same Clazz field.
	 */
	public void setClass(String clazz) {
		Clazz = clazz;
	}

	public String getTerm() {
		return Term;
	}

	public void setTerm(String term) {
		Term = term;
	}

	public String getWeeknum() {
		return Weeknum;
	}

	public void setWeeknum(String weeknum) {
		Weeknum = weeknum;
	}

	public String getAllweek() {
		return Allweek;
	}

	public void setAllweek(String allweek) {
		Allweek = allweek;
	}

	public List<Lession> getLession() {
		return Lession;
	}

	public void setLession(List<Lession> lession) {
		Lession = lession;
	}

	public String getStartdate() {
		return Startdate;
	}

	public void setStartdate(String startdate) {
		Startdate = startdate;
	}

	public void setClazz(String clazz) {
		Clazz = clazz;
	}
}
