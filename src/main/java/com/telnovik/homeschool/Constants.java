/*
 * Holds the string key "url" as a shared constant.
 */
package com.telnovik.homeschool;

public class Constants {

	public final static String URL = "url";
}
