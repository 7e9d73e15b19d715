/*
 * Wraps a list of Function entries on top of Base; the getter returns the held list itself.
 */
package com.telnovik.homeschool.bean;

import java.util.List;

public class Functions extends Base {
	private static final long serialVersionUID = 1L;
	List<Function> Functions;

	public List<Function> getFunctions() {
		return Functions;
	}

	public void setFunctions(List<Function> functions) {
		Functions = functions;
	}

	
}
