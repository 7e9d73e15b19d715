package com.telnovik.homeschool.bean;

import java.util.List;

/**
 * The members of a student's class.
 */
public class Users extends Base {
	private static final long serialVersionUID = 1L;
	private List<User> Users;

	public List<User> getUsers() {
		return Users;
	}
}
