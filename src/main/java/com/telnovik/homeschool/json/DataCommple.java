/*
 * Wraps each server action in a blocking method. It asks JsonData for a parameter map and passes
 * it, with a URL whose ac value names the action, to HttpUtil.getResponseForGet. It then hands the
 * returned text to the matching GsonParser method to get a bean. The reply comes back as the
 * return value, so these calls wait on the network and belong off the Android main thread. A null
 * response gives a null result, not an exception, so callers must null-check. updateVersion
 * instead builds its own query and parses XML through AppParser.
 */
package com.telnovik.homeschool.json;

import android.content.Context;

import com.telnovik.homeschool.App;
import com.telnovik.homeschool.bean.AppInfo;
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
import com.telnovik.homeschool.net.HttpUtil;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.xml.AppParser;
import com.telnovik.homeschool.xml.XMLParser;

import java.io.IOException;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * 网络请求接口
 */
public class DataCommple {
	
	/**
	 * Log tag passed to LogUtil.info by the methods that log URLs or raw responses.
	 */
	private static String TAG = DataCommple.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance; the class keeps no per-request state, so one shared object
	 * serves every caller.
	 */
	public static DataCommple instance;
	
	private DataCommple() {
	}
	
	/**
	 * The first null test avoids locking once the object exists; the second, inside the lock,
	 * stops two threads that both passed the first test from each creating an object.
	 */
	public static  DataCommple getInstance() {
		if (instance == null) {
			synchronized (DataCommple.class) {
				if (instance == null) {
					instance = new DataCommple();
				}
			}
		}
		return instance;
	}
		
	/**
	 * 登录认证
	 * @param phoneNumber
	 * @param password
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public LoginResult userAuthent(String phoneNumber, String password,
			Context context) throws ParseException, IOException, JSONException {
		// 构造请求参数
		Map<String, String> params = JsonData.getInstance().authentParams(
				phoneNumber, password);
		// Only the action name rides in the URL; the phone number and password travel in the
		// params map, which is handed to HttpUtil separately.
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=authenticate";
		LoginResult result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		// A null response leaves result null; a non-null body that is not valid JSON makes Gson
		// throw an unchecked exception that is not among the declared ones.
		if (response != null) {
			result = GsonParser.getInstance().getLoginResult(response);
		}
		return result;
	}
	
	/**
	 * 获取学生资料
	 * @param token
	 * @param fid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Students getStudents(String token,String fid ,Context context) throws ParseException, IOException, JSONException{
		// studentParams takes fid before token, the reverse of this method's own order; swapping
		// the arguments there would send each value under the other's key.
		Map<String, String> params = JsonData.getInstance().studentParams(fid,token);
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=getstudents";
		Students result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getStudents(response);
		}
		return result;
	}
	
	/**
	 * 设置和孩子关系
	 * @param fid
	 * @param token
	 * @param sid
	 * @param relativename
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Base setRelative(String fid,String token,String sid,String relativename, Context context ) throws ParseException, IOException, JSONException{
		// relativeParams also takes fid first and sends Token, Fid, Sid and Relativename; compare
		// setRelativeType, which adds Status and goes to App.AGENT_URL.
		Map<String, String> params = JsonData.getInstance().relativeParams(fid,token,sid,relativename);
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=confirmrelative";
		Base result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getBase(response);
		}
		return result;
	}
	
	/**
	 * 获取服务器时间
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	
	public ServiceTime getServiceTime(Context context) throws ParseException, IOException, JSONException{
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=getservicetime";
		ServiceTime result = null;
		// This action needs no parameters, so null replaces the map and getResponseForGet is
		// relied on to handle that.
		String response = HttpUtil.getResponseForGet(urlPath, null, context);
		if (response != null) {
			result = GsonParser.getInstance().getServiceTime(response);
		}
		return result;
	}
	
	/**
	 * 获取用户信息
	 * @param token
	 * @param sid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public StudentInfo getUserInfo(String token,String sid,Context context) throws ParseException, IOException, JSONException{
		// From here on most actions are addressed relative to App.AGENT_URL, so changing that
		// constant moves them together while the fixed-address actions stay put.
		String urlPath = App.AGENT_URL+"?ac=getuserinfo";
		// userInfoParams yields only Token and Sid; getRelatives, getTeachers and getClassUser
		// reuse the same builder and differ only in the ac value and the parser.
		Map<String, String> params = JsonData.getInstance().userInfoParams(token,sid);
		StudentInfo result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getStudentInfo(response);
		}
		return result;
	}
	
	/**
	 * 修改学生接送关系
	 * @param token
	 * @param fid
	 * @param mid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Base setReceive(String token,String  fid,String mid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=setreceive";
		// receiveParams stores mid under the key Mids and fixes Status at "1".
		Map<String, String> params = JsonData.getInstance().receiveParams(token, fid, mid);
		Base result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		// String concatenation logs a missing response as "result= null", so this line appears
		// even when parsing is skipped.
		LogUtil.info(TAG, "result= "+response);
		if (response != null) {
			result = GsonParser.getInstance().getBase(response);
		}
		return result;
	}
	/**
	 * 和孩子绑定
	 * @param token
	 * @param sid
	 * @param telephone
	 * @param action
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Base setRelativeAction(String token,String sid,String telephone,String action,Context context) throws ParseException, IOException, JSONException{
		// Shares the setrelative action name with setRelativeType, but goes to a fixed address and
		// sends Telephone and Action rather than Fid and Relativename.
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=setrelative";
		Map<String, String> params = JsonData.getInstance().setRelative(token, sid, telephone, action);
		Base result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getBase(response);
		}
		return result;
	}
	
	/**
	 * 获取关系列表
	 * @param token
	 * @param sid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Relations getRelatives(String token,String sid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getrelatives";
		Map<String, String> params = JsonData.getInstance().userInfoParams(token,sid);
		Relations result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getRelations(response);
		}
		return result;
	}
	
	/**
	 * 获取今日课表
	 * @param token
	 * @param sid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Lessions getTimetable(String token,String sid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=gettimetable";
		// timeParams builds the same Token and Sid map as userInfoParams.
		Map<String, String> params = JsonData.getInstance().timeParams(token,sid);
		Lessions result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		LogUtil.info(TAG, "result= "+response);
		if (response != null) {
			result = GsonParser.getInstance().getLessions(response);
		}
		return result;
	}
	
	/**
	 * 获取老师列表
	 * @param token
	 * @param sid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Teachers getTeachers(String token,String sid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getteachers";
		Map<String, String> params = JsonData.getInstance().userInfoParams(token,sid);
		Teachers result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getTeachers(response);
		}
		return result;
	}
	
	/**
	 * 获取同班同学列表
	 * @param token
	 * @param sid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Users getClassUser(String token,String sid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getclassuser";
		Map<String, String> params = JsonData.getInstance().userInfoParams(token,sid);
		Users result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getUsers(response);
		}
		return result;
	}
	
	/**
	 * 获取消息列表
	 * @param token
	 * @param sid
	 * @param Lastdate
	 * @param fid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Messages getMessage(String token,String sid,String Lastdate ,String fid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getmessage";
		// Lastdate is forwarded unchanged; messageParams sends it under the key Lastdate and fid
		// under Fid.
		Map<String, String> params = JsonData.getInstance().messageParams(token,sid,Lastdate,fid);
		Messages result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		LogUtil.info(TAG, "result= "+response);
		if (response != null) {
			// getMessages maps the text onto Messages; fields missing from the JSON stay at their
			// Java defaults.
			result = GsonParser.getInstance().getMessages(response);
		}
		return result;
	}
	
	/**
	 * 获取消息类型
	 * @param token
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public MessageTypes getMessageType(String token,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getmessagetype";
		// typeParams sends the token alone, the same map getGloba uses.
		Map<String, String> params = JsonData.getInstance().typeParams(token);
		MessageTypes result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getTypes(response);
		}
		return result;
	}
	
	/**
	 * 动态获取功能键
	 * @param token
	 * @param fid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Functions getFunctions(String token,String fid,Context context) throws ParseException, IOException, JSONException{
		String urlPath = App.AGENT_URL+"?ac=getfunctions";
		// msgTypeParams sends fid under the key Uid and adds a fixed Type of "0".
		Map<String, String> params = JsonData.getInstance().msgTypeParams(token,fid);
		Functions result = null;
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getFunctions(response);
		}
		return result;
	}
	
	/**
	 * 获取全局功能
	 * @param token
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String getGloba(String token,Context context) throws ParseException, IOException, JSONException{
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=getglobal";
		Map<String, String> params = JsonData.getInstance().typeParams(token);
		// No parser runs here: the caller receives the raw body, or null, exactly as HttpUtil
		// returned it.
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		LogUtil.info(TAG, "result= "+response);
		return response;
	}
	
	/**
	 * 获取新消息数
	 * @param token
	 * @param sid
	 * @param lastDate
	 * @param fid
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public MessageCount getMessageCount(String token,String sid ,String lastDate,String  fid ,Context context) throws ParseException, IOException, JSONException{
		MessageCount result = null;
		String urlPath = App.AGENT_URL+"?ac=getnewmessagecount";
		LogUtil.info(TAG, "urlPath= "+urlPath);
		// messageCountParams uses the lower-case keys lastDate and fid, whereas getMessage sends
		// Lastdate and Fid.
		Map<String, String> params = JsonData.getInstance().messageCountParams(token, sid, lastDate, fid);
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		LogUtil.info(TAG, "result= "+response);
		if (response != null) {
			result = GsonParser.getInstance().getMsgCount(response);
		}
		return result;
	}
	/**
	 * 关系设置
	 * @param token
	 * @param fid
	 * @param sid
	 * @param relativename
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Base setRelativeType(String token,String fid,String sid,String relativename,Context context) throws ParseException, IOException, JSONException{
		Base result = null;
		String urlPath = App.AGENT_URL+"?ac=setrelative";
		LogUtil.info(TAG, "urlPath= "+urlPath);
		// relativeTypeParams takes fid first and sends the four values that relativeParams sends,
		// plus Status "1".
		Map<String, String> params = JsonData.getInstance().relativeTypeParams(fid,token,sid,relativename);
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getBase(response);
		}
		return result;
	}
	
	/**
	 * 意见反馈
	 * @param uid
	 * @param schoolId
	 * @param content
	 * @param resolution
	 * @param context
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Base feedBack(String uid,String schoolId,String content,String resolution,Context context) throws ParseException, IOException, JSONException{
		Base result = null;
		String urlPath = "http://api.school.example/interface/HttpHandler.ashx?ac=setfeedback";
		LogUtil.info(TAG, "urlPath= "+urlPath);
		// The caller supplies uid, schoolId, content and resolution; feedBack adds fixed AppKey,
		// Version and Type values.
		Map<String, String> params = JsonData.getInstance().feedBack(uid,schoolId,content,resolution);
		String response = HttpUtil.getResponseForGet(urlPath, params, context);
		if (response != null) {
			result = GsonParser.getInstance().getBase(response);
		}
		return result;
	}
	
	/**
	 * 获取最新版本号
	 * @param key
	 * @param version
	 * @param resolution
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public AppInfo updateVersion(String key,String version ,String resolution) throws ParseException, IOException {
		// Unlike the other methods, the query string is assembled here by concatenation, so the
		// three values appear in the URL exactly as given. The one-argument getResponseForGet is
		// used, without a Context or map.
		String urlPath = "http://update.school.example/upgrade/AppUpgrade.ashx?app="+key+"&version="+version+"&resolution="+resolution;
		LogUtil.info(TAG, "urlPath= "+urlPath);
		String response = HttpUtil.getResponseForGet(urlPath);
		// The parser is created before the null check so getAppInfo below always has an object to
		// call. On a null response it is never fed text, and the method returns whatever an
		// unparsed AppParser reports.
		AppParser appParser = new AppParser();
		if (response != null) {
			XMLParser xmlParser = XMLParser.getInstance();
			// Parser fills appParser as a side effect; the result is read back through getAppInfo
			// afterwards.
			xmlParser.Parser(appParser, response);
		}
		// getAppInfo is read even when parsing was skipped, so every path reaches the return
		// unless HttpUtil or the XML parser throws.
		AppInfo appInfo = appParser.getAppInfo();
		return appInfo;
	}
}
