/*
 * Builds the request parameter maps that DataCommple hands to HttpUtil, one method per action.
 * Each puts the server's exact key names and any fixed values into a fresh HashMap, and case
 * matters, as in Lastdate versus lastDate. Every method replaces the shared jsonData field with a
 * new map before filling it, so a map returned earlier is not changed by a later call. Null
 * arguments are still stored as values, since HashMap accepts them.
 */
package com.telnovik.homeschool.json;

import java.util.HashMap;
import java.util.Map;

/**
 *网络请求参数 
 */
public class JsonData {

	private static final String TAG = JsonData.class.getSimpleName();

	public static JsonData instance;

	/**
	 * Only ever points at the map most recently built; nothing reads it except the method that has
	 * just filled it.
	 */
	private HashMap<String, String> jsonData;

	public static JsonData getInstance() {
		if (instance == null) {
			synchronized (JsonData.class) {
				if (instance == null) {
					instance = new JsonData();
				}
			}
		}
		return instance;
	}

	private JsonData() {

	}

	/**
	 * Returns Mobile, Pwd and a fixed UserType of "1"; unlike the other builders, no Token is
	 * sent.
	 */
	public Map<String, String> authentParams(String phoneNumber, String password) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Mobile", phoneNumber);
		jsonData.put("Pwd", password);
		jsonData.put("UserType", "1");

		return jsonData;
	}
	
	/**
	 * 获取学生资料
	 * @return
	 */
	public Map<String, String> studentParams(String fid,String token) {
		// Parameter order is fid then token, unlike most methods here, which take token first.
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Fid", fid);
		return jsonData;
	}
	
	/**
	 *绑定学生
	 * @return
	 */
	public Map<String, String> relativeParams(String fid,String token,String sid,String relativename) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Fid", fid);
		jsonData.put("Sid", sid);
		jsonData.put("Relativename", relativename);
		return jsonData;
	}
	
	/**
	 * 关系设置
	 * @param fid
	 * @param token
	 * @param sid
	 * @param relativename
	 * @return
	 */
	public Map<String, String> relativeTypeParams(String fid,String token,String sid,String relativename) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Fid", fid);
		jsonData.put("Sid", sid);
		// Status is the only key that distinguishes this map from the one relativeParams builds.
		jsonData.put("Status","1");
		jsonData.put("Relativename", relativename);
		return jsonData;
	}
	
	/**
	 * 获取用户信息
	 * @param token
	 * @param sid
	 * @return
	 */
	public Map<String, String> userInfoParams(String token,String sid) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Sid", sid);
		return jsonData;
	}
	
	/**
	 * 修改学生接送关系
	 * @param token
	 * @param fid
	 * @param mid
	 * @return
	 */
	public Map<String, String> receiveParams(String token,String fid,String mid) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Fid", fid);
		// The single mid value is stored under the plural key Mids.
		jsonData.put("Mids", mid);
		jsonData.put("Status","1");
		return jsonData;
	}
	
	/**
	 * 和孩子绑定
	 * @param token
	 * @param sid
	 * @param telephone
	 * @param action
	 * @return
	 */
	public Map<String, String> setRelative(String token,String sid,String telephone,String action) {
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Sid", sid);
		jsonData.put("Telephone", telephone);
		jsonData.put("Action", action);
		return jsonData;
	}
	
	/**
	 * 获取今日课表
	 * @param token
	 * @param sid
	 * @return
	 */
	public Map<String, String> timeParams(String token,String sid){
		// Produces the same Token and Sid map as userInfoParams.
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Sid", sid);
		return jsonData;
	}
	
	/**
	 * 获取消息列表
	 * @param token
	 * @param sid
	 * @return
	 */
	public Map<String, String> messageParams(String token,String sid,String Lastdate,String fid){
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Sid", sid);
		jsonData.put("Fid", fid);
		jsonData.put("Lastdate", Lastdate);
		return jsonData;
	}
	
	/**
	 * 获取消息类别
	 * @param token
	 * @return
	 */
	public Map<String, String> typeParams(String token){
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		return jsonData;
	}
	/**
	 * 动态获取功能键
	 * @param token
	 * @param uid
	 * @return
	 */
	public Map<String, String> msgTypeParams(String token,String uid){
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		// uid is filled from the fid that getFunctions passes in.
		jsonData.put("Uid", uid);
		jsonData.put("Type", "0");
		return jsonData;
	}
	/**
	 * 获取新消息数
	 * @param token
	 * @param sid
	 * @param lastDate
	 * @param fid
	 * @return
	 */
	public Map<String ,String> messageCountParams(String token,String sid ,String lastDate,String  fid ){
		jsonData = new HashMap<String, String>();
		jsonData.put("Token", token);
		jsonData.put("Sid", sid);
		// Lower-case keys, unlike the Lastdate and Fid keys that messageParams uses.
		jsonData.put("lastDate", lastDate);
		jsonData.put("fid", fid);
		return jsonData;
	}
	
	/**
	 * 意见反馈
	 * @param uid
	 * @param schoolId
	 * @param content
	 * @return
	 */
	public Map<String ,String> feedBack(String uid,String schoolId,String content,String resolution){
		jsonData = new HashMap<String, String>();
		jsonData.put("Uid", uid);
		jsonData.put("SchoolId", schoolId);
		jsonData.put("Content", content);
		// AppKey, Version and Type are constants here, so they never come from the caller; only
		// resolution and the three user values vary.
		jsonData.put("AppKey", "yjxx_parent");
		jsonData.put("Version", "1.12");
		jsonData.put("Resolution", resolution);
		jsonData.put("Type", "0");
		return jsonData;
	}
}
