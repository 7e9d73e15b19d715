/*
 * Response on top of Base holding school and class names and the Fun list of per-function
 * new-message counts as FunctionCount entries.
 */
package com.telnovik.homeschool.bean;

import java.util.List;

public class MessageCount extends Base {
	private static final long serialVersionUID = 1L;
	private String Schoolname;
	private String Classname;

	public String getSchoolname() {
		return Schoolname;
	}

	public void setSchoolname(String schoolname) {
		Schoolname = schoolname;
	}

	public String getClassname() {
		return Classname;
	}

	public void setClassname(String classname) {
		Classname = classname;
	}

	/**
	 * Null until set; the getter returns the held list itself.
	 */
	List<FunctionCount> Fun;

	public List<FunctionCount> getFun() {
		return Fun;
	}

	public void setFun(List<FunctionCount> fun) {
		Fun = fun;
	}
	
}
