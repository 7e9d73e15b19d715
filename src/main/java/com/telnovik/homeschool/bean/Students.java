package com.telnovik.homeschool.bean;

import java.util.List;

/**
 * The students linked to a parent.
 */
public class Students extends Base {
	private static final long serialVersionUID = 1L;
	private List<Student> Students;

	public List<Student> getStudents() {
		return Students;
	}
}
