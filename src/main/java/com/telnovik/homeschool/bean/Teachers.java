/*
 * Teacher list for one class on top of Base, with the JSON key Class mapped onto Clazz.
 */
package com.telnovik.homeschool.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Teachers extends Base {
	private static final long serialVersionUID = 1L;
	/**
	 * Needed because class is a Java keyword and cannot name the field.
	 */
	@SerializedName("Class")
	private String Clazz;
	private List<Teacher> Users;
	
	public String getClazz() {
		return Clazz;
	}
	/**
	 * The setter is named setClass while the getter is getClazz; both use Clazz.
	 */
	public void setClass(String clazz) {
		Clazz = clazz;
	}
	public List<Teacher> getUsers() {
		return Users;
	}

	public void setUsers(List<Teacher> users) {
		Users = users;
	}
}
