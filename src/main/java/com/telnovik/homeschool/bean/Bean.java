/*
 * Plain holder of two public strings, name and rid, with no behaviour.
 */
package com.telnovik.homeschool.bean;

public class Bean {
	public String name;
	public String rid;

}
