/*
 * Wraps the Users list of Relation entries on top of Base.
 */
package com.telnovik.homeschool.bean;

import java.util.List;

public class Relations extends Base {
	private static final long serialVersionUID = 1L;
	private List<Relation> Users;
	
	public List<Relation> getUsers() {
		return Users;
	}

	public void setUsers(List<Relation> users) {
		Users = users;
	}
}
