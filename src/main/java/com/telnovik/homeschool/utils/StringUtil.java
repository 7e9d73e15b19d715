/*
 * Helpers for checking phone numbers and for preparing Message lists, by joining their ids and
 * copying content fields onto each message.
 */
package com.telnovik.homeschool.utils;

import com.telnovik.homeschool.bean.Message;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/** 验证 手机号*/
	public static boolean isMobileNO(String mobiles) {  
		// Requires 13 plus any digit, 15 plus a digit other than 4, or 18 plus the class shown,
		// then exactly 8 digits. So 13812345678 passes and 15412345678 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(mobiles);  
		return m.matches();  
	}  
	public static String nullToString(String str){
		return str==null?"":str;
	}
	//数组转化为字符串, 以，符号分割
	public static String strToComma(List<Message> obj){
		String result = "";
		// Example: mids 5, 8 and 9 give "5,8,9"; an empty list gives "".
		for(int i = 0 ; i < obj.size();i++){
			if(i!=obj.size()-1){
				result = result +(obj.get(i).getMid()+",");
			}else{
				result = result +(obj.get(i).getMid());
			}
		}
		return result;

	}
	/*
	 * 为Message 添加属性
	 */

	public static void doLogic(List<Message> mMessages,String sid,String isRead){
		// Every message must have non-null content. The same sid and isRead are written to all
		// messages.
		for(int i = 0 ;i < mMessages.size();i++){
			mMessages.get(i).Photourl= mMessages.get(i).getContent().getPhotourl();
			mMessages.get(i).Voicelength= mMessages.get(i).getContent().Voicelength;
			mMessages.get(i).Voiceurl= mMessages.get(i).getContent().getVoiceurl();
			mMessages.get(i).Msgcontent= mMessages.get(i).getContent().getMsgContent();
			mMessages.get(i).Subtitle= mMessages.get(i).getContent().Subtitle;
			mMessages.get(i).Title= mMessages.get(i).getContent().Title;
			mMessages.get(i).time = DateUtil.getTime(mMessages.get(i).getSendtime());
			mMessages.get(i).Sid = sid;
			mMessages.get(i).isRead = isRead;
		}
	}
}
