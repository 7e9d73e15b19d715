/*
 * Holds app-wide constants (request URL, storage folders under external storage, SMS content URIs,
 * notice type codes) and a lazily created singleton whose contact and group maps are shared in
 * memory. The nested ContactSQL class builds selection strings for contacts provider queries by
 * concatenating text. Several of them append an unbalanced ") group by (" so that rows collapse to
 * one per contact id. That only forms valid SQL if the selection is wrapped in parentheses when it
 * is placed into the query. ContactHandler runs these selections and fills the shared contacts map
 * from the results.
 */
package com.telnovik.homeschool.common;

import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.TextUtils;

import com.telnovik.homeschool.bean.Contact;

import java.util.HashMap;

/**
 * 静态数据及常量
 */
public class StaticData  {
	
	/**
	 * Created on the first getInstance call and then kept, so every caller works on the same two
	 * maps.
	 */
	private static StaticData mInstance;
	
	/**应用标识*/
	public static final String APPKEY = "YOUR_APP_KEY";
	/** 客户端版本  */
	public static final String VERSION = "1.12";
	/** 版本号 **/
	public static final int VERSION_NUM = 12;
	/**请求地址*/
	public static final String URL_PATH = "http://service.example/interface/HttpHandler.ashx?ac=";
	/** 默认目录 **/
	public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/homeschool";
	/** 项目目录 **/
	public static final String PRJ_PATH = PATH + "/xxt_parent";
	/** 图片目录 **/
	public static final String PIC_PATH = PRJ_PATH + "/pic";
	/** 声音目录 **/
	public static final String VOICE_PATH = PRJ_PATH + "/voice";
	/** 日志目录 **/
	public static final String LOG_PATH = PRJ_PATH + "/log";
	
	public static final String PHONE_NUMBER = "1060000000000000";
	
	public static final String SMS_CONTENT = "s1";
	
	/**
	 * Notice type codes are kept as strings; each of the four constants has a distinct value.
	 */
	public static final String TRADE_NOTICE = "1";
	public static final String FEED_BACK_NOTICE = "2";
	public static final String SCHOOL_NOTICE = "3";
	public static final String RESULT_NOTICE = "4";
	
	public static final String SMS_URI_ALL = "content://sms/";
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	public static final String SMS_URI_SEND = "content://sms/sent";
	public static final String SMS_URI_DRAFT = "content://sms/draft";
	
	/**
	 * Keyed by contact id. ContactHandler adds a Contact for each id it has not seen and refreshes
	 * the name and pinyin of ids already present.
	 */
	public HashMap<String, Contact> mContactsMap = new HashMap<String, Contact>();
	
	public HashMap<String, String> mGroupMap = new HashMap<String, String>();
	
	/**
	 * Returns the live map itself, so changes made by the caller are seen by every other user of
	 * the singleton.
	 */
	public HashMap<String, Contact> getContactsMap() {
		return mContactsMap;
	}
	
	public HashMap<String, String> getGroupMap(){
		return mGroupMap;
	}
	
	/**
	 * Locking on the class keeps two threads from each creating an instance on first use; later
	 * calls also pass through the lock.
	 */
	public static StaticData getInstance(){
		synchronized(StaticData.class){
			if(mInstance==null){
				mInstance = new StaticData();
			}
		}
		return mInstance;
	}
	
	/**
	 * 系统短信存储位置
	 */
	public static class SMS{
		public static final String SMS_URI_ALL = "content://sms/";
		public static final String SMS_URI_INBOX = "content://sms/inbox";
		public static final String SMS_URI_SEND = "content://sms/sent";
		public static final String SMS_URI_DRAFT = "content://sms/draft";
	}
	
	/**
     * 联系人数据库where提交
     */
    public static class GroupSQL {
    	
    	/**
    	 * Matches group membership data rows whose group row id is not 1.
    	 */
    	public static final String ALL_HAS_GROUP_CONTACT = GroupMembership.GROUP_ROW_ID + " !='1' and "
                + ContactsContract.Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";

        /**
         * Limits a groups query to groups not flagged as deleted.
         */
        public static String getVisibleGroup() {
            return ContactsContract.Groups.DELETED + "=0";
        }
    }
    
    public static class ContactSQL{
    	
    	/**
    	 * Used as a complete selection. Wrapped in parentheses it becomes (1==1) GROUP BY
    	 * (contact_id), which keeps every row and leaves one per contact id.
    	 */
    	public static String GROUP_BY = "1==1) GROUP BY (" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    	
    	/**
    	 * 转义查询文本中的单引号
    	 */
    	private static String escape(String value) {
    		// Doubles each single quote so the value stays inside its quoted literal: O'Neil
    		// becomes O''Neil. Null comes back as null, which string concatenation then writes as
    		// the text null.
    		return value == null ? null : value.replace("'", "''");
    	}
    	
    	/**
    	 * 修改联系人电话
    	 * @param contactId 联系人id
    	 * @param phoneType 1=HOME,2=MOBILE,3=WORK,7=OTHER
    	 * @return
    	 */
        public static String updateContactPhone(String contactId, int phoneType) {
    		// contactId and phoneType are inserted unquoted, so contactId must be a numeric raw
    		// contact id. For example, id 7 and type 2 match only that raw contact's phone rows
    		// whose DATA2 is 2.
    		return ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId +
    				" and " + ContactsContract.Data.DATA2 + "=" + phoneType +
    				" and " + ContactsContract.Data.MIMETYPE + "='"+
    				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"; 
    	}
        
        /**
         * 修改联系人邮箱
         * @param contactId 联系人rawId
         * @param emailVersion  1==HOME,2==WORK,3==OTHER,4==MOBILE,5==CUSTOM
         * @return
         */
        public static String updateContactEmail(String contactId,String emailVersion){
        	// emailVersion is a String but is inserted unquoted, so it must hold a number such as
        	// 2.
        	return Email.RAW_CONTACT_ID + "=" + contactId +
    				" and " + Email.DATA2 + "=" + emailVersion +
    				" and " + ContactsContract.Data.MIMETYPE + "='"+
    				Email.CONTENT_ITEM_TYPE + "'";
        }
        
        public static String getContactEmail(String contactId){
        	// Matches every email row of the raw contact whatever its type; getContactEmailByRawId
        	// builds the same two conditions in reverse order.
        	return ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId +
					" and " + ContactsContract.Data.MIMETYPE + "='"+
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
		}
        
    	/**
    	 * 从组中移除联系人
    	 * @param contactId 联系人唯一标识id
    	 * @param groupId   组id
    	 * @return
    	 */
        public static String removeFromGroup(String contactId,String groupId) {
    		// groupId is placed inside in(...), so a comma list such as 4,9 removes the membership
    		// rows for both groups with one delete.
    		return ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId 
    				+ " and "+GroupMembership.GROUP_ROW_ID + " in(" + groupId +")"
    				+ " and "+ContactsContract.Data.MIMETYPE + "='"+
    				GroupMembership.CONTENT_ITEM_TYPE + "'";
    	}
    	
        
    	/**
    	 * 获取一个联系人
    	 * @param contactId 联系人唯一标识id
    	 * @return
    	 */
        public static String getSingleContactById(String contactId) {
    		// Compares the aggregated CONTACT_ID, not the RAW_CONTACT_ID that the update helpers
    		// above use.
    		return ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
    	}
        
        public static String getContactEmailByRawId(String rawId){
        	return ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        			+ "' and " + ContactsContract.Data.RAW_CONTACT_ID + "=" + rawId;
        }
        
        /**
         * 过滤联系人  根据名称和电话筛选
         * @param filter 过滤条件  姓名或者电话
         * @return
         */
        public static String filterByNameOrNumber(String filter){
        	// The ") group by (" closes the outer parenthesis after the OR, so both LIKE tests
        	// stay grouped. For example, filter li gives display_name like '%li%' or data1 like
        	// '%li%') group by (contact_id.
        	return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '%"+
    				escape(filter) + "%' or "+ContactsContract.CommonDataKinds.Phone.NUMBER + " like '%" +
    				escape(filter) + "%') group by (" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        }
    	
    	/**
         * Select联系人  排除部分联系人
         * @param contactId contactId 联系人唯一标识id 多个id用逗号分隔开
         * @return  如 "1==1)GROUP BY ("
         */
    	public static String getContactByExceptId(String contactId){
   		    // A null or empty id list falls back to GROUP_BY and returns every contact. Ids 3,5
   		    // give contact_id not in(3,5)) group by (contact_id.
   		    return TextUtils.isEmpty(contactId) ? GROUP_BY :
   		    	ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " not in(" +
   		    				contactId +")) group by (" 
   		    			+ ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    	}
    	
    	/**
         * Select联系人  排除部分联系人联系人
         * @param contactId contactId 联系人唯一标识id 多个id用逗号分隔开
         * @param filter 过滤条件  姓名或者电话
         * @return
         */
    	public static String getContactByExceptIdLike(String contactId,String filter){
   		    // With an empty id list nothing is excluded and only the name and number filter applies.
   		    return TextUtils.isEmpty(contactId) ? filterByNameOrNumber(filter) :
   		    	ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " not in(" +
   		    				contactId +") and ("+ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '%"+
   		    				escape(filter) + "%' or "+ContactsContract.CommonDataKinds.Phone.NUMBER + " like '%" +
   		    				escape(filter) + "%')) group by (" 
   		    			+ ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    	}
    	
    	/**
         * Select联系人  根据联系人id条件
         * @param contactId contactId 联系人唯一标识id 多个id用逗号分隔开
         * @return
         */
    	public static String getContactById(String contactId){
    		// An empty id list also yields GROUP_BY, so it returns all contacts rather than none.
    		return TextUtils.isEmpty(contactId) ? GROUP_BY :
    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in(" +
    				contactId + ")) group by (" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    	}
    	
    	/**
         * Select 过滤查询
         * @param contactId contactId 联系人唯一标识id 多个id用逗号分隔开
         * @param filter 过滤条件  姓名或者电话
         * @return
         */
    	public static String getContactByIdLike(String contactId,String filter){
    		// Unlike getContactById there is no empty check here, so callers must pass at least
    		// one id.
    		return ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in(" +
    				contactId +") and ("+ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '%"+
    				escape(filter) + "%' or "+ContactsContract.CommonDataKinds.Phone.NUMBER + " like '%" +
    				escape(filter) + "%')) group by (" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    	}
    }
}
