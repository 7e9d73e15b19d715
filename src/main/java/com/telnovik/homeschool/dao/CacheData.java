/*
 * ORMLite entity for the CacheData table that keeps a JSON string for each function id, together
 * with a date string and a Mid value. Because functionId is unique, there is at most one row per
 * id. _id is generated by the database on insert.
 */
package com.telnovik.homeschool.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CacheData")
public class CacheData implements Serializable{

	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int _id;
	
	@DatabaseField(unique=true)
	private String functionId;
	
	@DatabaseField
	private String date;
	
	@DatabaseField
	private String jsonStr;
	
	@DatabaseField
	private String Mid;

	public String getFunctionId() {
		return functionId;
	}
	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getJsonStr() {
		return jsonStr;
	}
	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
	public String getMid() {
		return Mid;
	}
	public void setMid(String mid) {
		Mid = mid;
	}
	
	
}
