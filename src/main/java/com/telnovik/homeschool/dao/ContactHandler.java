/*
 * Runs contacts provider queries and deletes off the calling thread through AsyncQueryHandler, and
 * reports results to one ContactCallBackData listener set with setCallBack. Each query method
 * picks a URI and projection and passes a selection built by the caller, typically from
 * StaticData.ContactSQL. The token given to startQuery decides how onQueryComplete treats the
 * cursor. Phone rows are merged into the shared StaticData contacts map before the cursor is
 * passed on, while group membership rows are turned into a comma-separated id list. The column
 * index constants follow the projection order used in getContactDatas.
 */
package com.telnovik.homeschool.dao;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.telnovik.homeschool.bean.Contact;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.utils.HanziToPinyin;
import com.telnovik.homeschool.utils.LogUtil;

import java.util.HashMap;

public class ContactHandler extends AsyncQueryHandler {

	/**
	 * Insert tokens and query or delete tokens are read by separate callback switches, so the same
	 * number can appear in both sets.
	 */
	public static final int TOKEN_NEW_GROUP = 0;
	
	public static final int TOKEN_NEW_CONTACTS = 1;
	
	public static final int TOKEN_CONTACT_GROUP = 1;
	public static final int TOKEN_CONTACT = 0;
	public static final int TOKEN_CONTACT_ID_IN_GROUP = 2;
	public static final int TOKEN_SINGAL_CONTACT = 3;
	public static final int TOKEN_ALL_CONTACT = 4;
	public static final int TOKEN_DELETE_GROUP = 7;
	public static final int TOKEN_DELETE_CONTACT = 8;
	
	private static final String TAG = "ContactHandler";
	
	/** 电话类型：HOME,WORK,MOBILE,OTHER */
	private static final int[] mPhone_type = {1, 3, 2, 7};
	/** 邮箱类型：HOME,WORK,MOBILE,OTHER */
	private static final int[] mEmail_type = {1, 2, 4, 3};
	
	/**
	 * The order of these columns fixes the GROUP_*_COLUMN_INDEX values below.
	 */
	private String[] mGroupProjection = {Groups._ID,Groups.TITLE,Groups.SYSTEM_ID};
	
	public static final int GROUP_ID_COLUMN_INDEX = 0;
	public static final int GROUP_TITLE_COLUMN_INDEX = 1;
	public static final int GROUP_SYSTEM_ID_COLUMN_INDEX = 2;

	/**
	 * Positions in the getContactDatas projection. getSDkLowContactDatas and getContactByGroupId
	 * match only in the first six positions, so indexes 6 and 7 read different columns for their
	 * cursors.
	 */
	public static final int ID_COLUMN_INDEX = 0;
	public static final int CONTACT_ID_COLUMN_INDEX = 1;
	public static final int DISPLAY_NAME_COLUMN_INDEX = 2;
	public static final int NUMBER_COLUMN_INDEX = 3;
	public static final int PHOTO_ID_COLUMN_INDEX = 4;
	public static final int RAW_CONTACT_ID_COLUMN_INDEX = 5;
	public static final int PHONE_TYPE_COLUMN_INDEX = 6;
    public static final int LOOKUP_KEY_COLUMN_INDEX = 7;
	
	/**
	 * Overwritten by each query method before startQuery, so these hold only the latest request's
	 * values.
	 */
	private Uri mUri;
	private String[] mProjection;
	
	/**
	 * Only one listener is kept; setCallBack replaces it. While it is null, results are still
	 * merged into the map but are not delivered.
	 */
	private ContactCallBackData mCallBack = null;
	
	private ContentResolver cr = null;

	public ContactHandler(ContentResolver cr) {
		super(cr);
		this.cr = cr;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		switch (token) {
		case TOKEN_CONTACT:
			HashMap<String, Contact> mContactsMap = StaticData.getInstance()
					.getContactsMap();
			if (cursor != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String contact_id = cursor.getString(CONTACT_ID_COLUMN_INDEX);
					String display_name = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
					String number = cursor.getString(NUMBER_COLUMN_INDEX);
					// The mobile number is stored only when an id is first seen. Later rows for
					// the same id, from this query or earlier ones, only refresh the name.
					if (!mContactsMap.containsKey(contact_id)) {
						Contact contact = new Contact();
						contact.setContactId(contact_id);
						contact.setDisplayName(display_name);
						contact.setPinyin(HanziToPinyin.getInstance().getSortKey(
								display_name));
						contact.setMobile(number);
						mContactsMap.put(contact_id, contact);
					} else {
						Contact contact = mContactsMap.get(contact_id);
						// The pinyin sort key is recomputed only when the name has changed, which
						// keeps it matched to the display name.
						if (!TextUtils.equals(contact.getDisplayName(), display_name)) {
							contact.setDisplayName(display_name);
							contact.setPinyin(HanziToPinyin.getInstance()
									.getSortKey(display_name));
						}
					}
					cursor.moveToNext();
				}
			}
			if (mCallBack != null) {
				// The cursor is handed over positioned after its last row, and null if the query
				// failed. This method does not close it, so the receiver must move it back before
				// reading.
				mCallBack.handleContactData(cursor, token);
			}
			break;
		case TOKEN_CONTACT_GROUP:

			break;
		case TOKEN_CONTACT_ID_IN_GROUP:
			// 拼接成逗号分隔的联系人id
			String s = "";
			// Builds a comma list such as 12,15,20 for the in(...) selections in
			// StaticData.ContactSQL. The cursor is read here only, so it is closed here; a failed
			// query (null) gives an empty list.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The column index is looked up by name because this cursor's projection is
					// chosen by the caller.
					int contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID);
					String id = cursor.getString(contactId);
					s = s+id+",";
					cursor.moveToNext();
				}
				cursor.close();
			}
			if(s.length()>0){
				// Drops the trailing comma, so 12,15,20, becomes 12,15,20.
				s = s.substring(0, s.length()-1);
			}
			if(mCallBack!=null){
				mCallBack.handleContactData(s, token);
			}
			break;
		case TOKEN_ALL_CONTACT:

			break;
		case TOKEN_SINGAL_CONTACT:
			// The cursor is delivered unread and not closed.
			if (mCallBack != null) {
				mCallBack.handleContactData(cursor, token);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
		switch (token) {
		case TOKEN_NEW_GROUP:

			break;
		case TOKEN_NEW_CONTACTS:

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
		switch (token) {
		case TOKEN_DELETE_GROUP:
			LogUtil.info(TAG, "删除组 res="+result);
			// result is the number of rows the provider deleted; zero is logged as a failure.
			if (result > 0) {
				LogUtil.info(TAG, "删除组成功！！！！！！！");
			} else {
				LogUtil.info(TAG, "删除组失败！！！！！！！");
			}
			break;
		case TOKEN_DELETE_CONTACT:
			LogUtil.info(TAG, "删除联系人 res="+result);
			if (result > 0) {
				LogUtil.info(TAG, "删除联系人成功！！！！！！！");
			} else {
				LogUtil.info(TAG, "删除联系人失败！！！！！！！");
			}
			if(mCallBack!=null){
				// Only contact deletes reach the listener, with the count boxed as an Integer;
				// group deletes are only logged.
				mCallBack.handleContactData(result, token);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

	public void setCallBack(ContactCallBackData cb) {
		mCallBack = cb;
	}
	
	/**
	 * 删除联系人
	 * @param uri
	 */
	public void deleteContact(Uri uri) {
		// No selection is given, so every row the URI addresses is deleted.
		startDelete(TOKEN_DELETE_CONTACT, null, uri, null, null);
	}
	
	


	/**
	 * 查询所有的联系人  
	 * @param token
	 * @param cons sql条件
	 */
	public void getContactDatas(int token, String cons) {
		mUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		mProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
				Phone.SORT_KEY_PRIMARY};
		// Sorted by the primary sort key with localized collation; the result arrives in
		// onQueryComplete under the given token.
		startQuery(token, null, mUri, mProjection, cons, null,
				Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
	}
	
	//低版本SDK下查询联系人
	public void getSDkLowContactDatas(int token, String cons){
		// This projection repeats DISPLAY_NAME at position 6, so PHONE_TYPE_COLUMN_INDEX reads the
		// name for these rows, and sorting is by display name.
		mUri = Uri.parse("content://com.android.contacts/data/phones");
		mProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		startQuery(token, null, mUri, mProjection, cons, null, Phone.DISPLAY_NAME+" COLLATE LOCALIZED asc");
	}
	
	/**
	 * 根据gourp id 获取该组下面的所有联系人
	 * @param token
	 * @param cons 查询条件
	 */
	public void getContactByGroupId(int token,String cons){
		mProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone._ID};
		// Queries the generic Data table, so cons alone decides which kinds of rows come back.
		startQuery(token, null, ContactsContract.Data.CONTENT_URI, mProjection, cons, null, 
				Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
	}
	
	/**
	 * 查询组
	 * @param token int
	 * @param cons 查询条件
	 */
	public void getContactGroupDatas(int token,String cons){
		// No sort order is given, so rows come back in the provider's order.
		startQuery(token, null, ContactsContract.Groups.CONTENT_URI, mGroupProjection, cons, null, null);
	}

	/**
	 * data is a Cursor, a String or an Integer, depending on the token.
	 */
	public interface ContactCallBackData {
		void handleContactData(Object data, int token);
	}
}
