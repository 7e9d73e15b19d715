/*
 * One timetable lesson, stored by ORMLite with a database-generated id and string columns, and
 * displayed by SyllabusAdapter. The adapter matches Weekid as a string against its weekday number,
 * where Sunday is 0. It also parses Starttime and Endtime as HH:mm for its current-lesson check. A
 * value in any other format only means the row is never highlighted.
 */
package com.telnovik.homeschool.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Lession implements Serializable {

	/**
	 * generatedId makes ORMLite assign this key on insert.
	 */
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增
	@DatabaseField
	private String Clazz;
	@DatabaseField
	private String Term;
	@DatabaseField
	private String Weeknum;
	@DatabaseField
	private String Allweek;
	@DatabaseField
	private String Startdate;
	/**
	 * Must equal String.valueOf of a 0 to 6 weekday with no padding, e.g. "1" for Monday, for the
	 * adapter's highlight to apply.
	 */
	@DatabaseField
	private String Weekid;
	/**
	 * Expected as HH:mm, e.g. 08:00; the adapter shows it followed by " -".
	 */
	@DatabaseField
	private String Starttime;
	@DatabaseField
	private String Endtime;
	@DatabaseField
	private String Subject;
	@DatabaseField
	private String Tname;
	@DatabaseField
	private String Sid;
	
	public String getStarttime() {
		return Starttime;
	}
	public void setStarttime(String starttime) {
		Starttime = starttime;
	}
	public String getEndtime() {
		return Endtime;
	}
	public void setEndtime(String endtime) {
		Endtime = endtime;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getTname() {
		return Tname;
	}
	public void setTname(String tname) {
		Tname = tname;
	}
	public String getClazz() {
		return Clazz;
	}
	public void setClazz(String clazz) {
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
	public String getStartdate() {
		return Startdate;
	}
	public void setStartdate(String startdate) {
		Startdate = startdate;
	}
	public String getSid() {
		return Sid;
	}
	public void setSid(String sid) {
		Sid = sid;
	}
	public String getWeekid() {
		return Weekid;
	}
	public void setWeekid(String weekid) {
		Weekid = weekid;
	}
}
