/*
 * Turns JSON response text into bean objects with Gson, one method per bean type. Each method
 * builds a default Gson through GsonBuilder and calls fromJson with that bean's class. DataCommple
 * calls these only with non-null responses. Gson maps JSON fields onto bean fields by name, so a
 * renamed bean field silently keeps its default value. Malformed text makes fromJson throw
 * JsonSyntaxException, an unchecked exception that none of these methods declare.
 */
package com.telnovik.homeschool.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.bean.Functions;
import com.telnovik.homeschool.bean.Lessions;
import com.telnovik.homeschool.bean.LoginResult;
import com.telnovik.homeschool.bean.MessageCount;
import com.telnovik.homeschool.bean.MessageTypes;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.bean.Relations;
import com.telnovik.homeschool.bean.ServiceTime;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.bean.Students;
import com.telnovik.homeschool.bean.Teachers;
import com.telnovik.homeschool.bean.Users;

/**
 * 解析JSON
 */
public class GsonParser {
	private static final String TAG = GsonParser.class.getSimpleName();

	/**
	 * Holds no state; the object exists only to be reached through getInstance.
	 */
	public static GsonParser instance;

	private GsonParser() {

	}

	/**
	 * The outer null test skips the lock once the object exists; the inner test stops two racing
	 * threads from each creating one.
	 */
	public static GsonParser getInstance() {
		if (instance == null) {
			synchronized (GsonParser.class) {
				if (instance == null) {
					instance = new GsonParser();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 解析登录返回结果
	 * @param result
	 * @return
	 */
	public LoginResult getLoginResult(String result) {
		// A new Gson is built on every call. Since no builder options are set, this behaves like
		// new Gson(), and nothing is shared between calls or between parser methods.
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, LoginResult.class);
	}
	
	/**
	 * 解析学生资料
	 * @param result
	 * @return
	 */
	public Students getStudents(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Students.class);
	}
	
	/**
	 * 解析返回(true or false)
	 * @param result
	 * @return
	 */
	public Base getBase(String result) {
		// Base serves every action whose reply is only a success flag: setRelative, setReceive,
		// setRelativeAction, setRelativeType and feedBack in DataCommple.
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Base.class);
	}
	
	/**
	 * 解析服务器时间
	 * @param result
	 * @return
	 */
	public ServiceTime getServiceTime(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, ServiceTime.class);
	}
	
	/**
	 * 解析用户信息
	 * @param result
	 * @return
	 */
	public StudentInfo getStudentInfo(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, StudentInfo.class);
	}
	
	/**
	 * 获取关系列表
	 * @param result
	 * @return
	 */
	public Relations getRelations(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Relations.class);
	}
	/**
	 * 获取今日课表
	 * @param result
	 * @return
	 */
	public Lessions getLessions(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Lessions.class);
	}
	
	/**
	 * 获取老师列表
	 * @param result
	 * @return
	 */
	public Teachers getTeachers(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Teachers.class);
	}
	
	/**
	 * 获取同班同学列表
	 * @param result
	 * @return
	 */
	public Users getUsers(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Users.class);
	}
	
	/**
	 * 获取消息列表
	 * @param result
	 * @return
	 */
	public Messages getMessages(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Messages.class);
	}
	/**
	 * 获取消息类别
	 * @param result
	 * @return
	 */
	public MessageTypes getTypes(String result) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, MessageTypes.class);
	}
	/**
	 * 动态获取功能键
	 * @param result
	 * @return
	 */
	public Functions getFunctions(String result){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, Functions.class);
	}
	
	/**
	 * 获取新消息数
	 * @param result
	 * @return
	 */
	public MessageCount getMsgCount(String result){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		return gson.fromJson(result, MessageCount.class);
	}
}
