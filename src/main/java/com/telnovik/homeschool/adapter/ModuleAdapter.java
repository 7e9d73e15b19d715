/*
 * Builds the grouped main menu: each row is a group title above a grid whose cells come from the
 * matching inner list of mMsgTypes, bound through a new GridViewAdapter. A click on a cell looks
 * up that function's service key and opens the matching screen. The row position and the cell
 * position together select one Function. The context must be an Activity, because every click
 * branch casts it to one in order to start screens.
 */
package com.telnovik.homeschool.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovik.homeschool.AuthorizeActivity;
import com.telnovik.homeschool.PersonInfoActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.FunctionCount;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.campus.ClassMemActivity;
import com.telnovik.homeschool.campus.ClassTeacherActivity;
import com.telnovik.homeschool.campus.SyllabusActivity;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.setting.SettingActivity;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每种消息类型的Adapter
 * 
 * 
 */
public class ModuleAdapter extends BaseAdapter {
	private static final String TAG = ModuleAdapter.class.getSimpleName();
	/**
	 * The row count comes from this list, so mMsgTypes needs an inner list at each of its indexes.
	 */
	private List<String> mTitleList;// 分组List
	private List<List<Function>> mMsgTypes;// 子项List
	private List<FunctionCount> mFunctionCounts;
	private Messages messages;
	private Context mContext;
	private LayoutInflater mInflater;
	private GridViewAdapter mAdapter;
	private NotificationManager notificationManager;
	private ActivityManagerCommon managerCommon;
	private ViewHolder holder;

	public ModuleAdapter(Context context, List<String> titleList,
			List<List<Function>> msgTypes,
			List<FunctionCount> functionCounts, Messages messages) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (titleList != null) {
			mTitleList = titleList;
		} else {
			mTitleList = new ArrayList<String>();
		}
		for (int i = 0; i < mTitleList.size(); i++) {
			LogUtil.info(TAG, "groupName= " + mTitleList.get(i));
		}
		if (msgTypes != null) {
			mMsgTypes = msgTypes;
		} else {
			mMsgTypes = new ArrayList<List<Function>>();
		}

		if (functionCounts != null) {
			mFunctionCounts = functionCounts;
		} else {
			mFunctionCounts = new ArrayList<FunctionCount>();
		}
		this.messages = messages;
		// Both are fetched once here and used from click handlers: the manager on the settings
		// path and the notification service on the message paths.
		managerCommon = ActivityManagerCommon.getScreenManager();
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int getCount() {
		return mTitleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.module_item_view, null);
			holder = new ViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.module_item_tv);
			holder.mGridView = (MyGridView) convertView
					.findViewById(R.id.module_item_gridview);
			convertView.setTag(holder);
		} else {
			// holder is a field, so it is reassigned on every call and only refers to the row
			// being bound.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mGroupName.setText(mTitleList.get(position));
		// A fresh GridViewAdapter is built on every bind, even for recycled rows; mAdapter keeps
		// only the latest one.
		mAdapter = new GridViewAdapter(mContext, mMsgTypes.get(position));
		holder.mGridView.setAdapter(mAdapter);
		holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int child_position, long id) {

				// A key not matched by any branch below leaves the click without effect.
				String serviceValue = mMsgTypes.get(position)
						.get(child_position).getServiceKey();
				if (serviceValue.equals("StudentInfo")) {// 基本信息
					ActivityTools.skipActivity((Activity) mContext, PersonInfoActivity.class);
				} else if (serviceValue.equals("TimeTable")) {// 课程表
					ActivityTools.skipActivity((Activity) mContext, SyllabusActivity.class);
				} else if (serviceValue.equals("ClassTeacher")) {// 班级老师
					ActivityTools.skipActivity((Activity) mContext, ClassTeacherActivity.class);
				} else if (serviceValue.equals("TMessage")
						|| serviceValue.equals("SMessage")) {
					// Both message keys first cancel all notifications this app has shown, then
					// open the notice screen with the function id.
					notificationManager.cancelAll();
					Bundle bundle = new Bundle();
					String functionId = mMsgTypes.get(position)
							.get(child_position).getFunctionid();
					bundle.putString("functionId", functionId);
					// The function id doubles as the request code, so it must parse as an int; for
					// example id "6" starts the screen with request code 6.
					Intent intent = new Intent((Activity) mContext,
							TradeNoticeActivity.class);
					intent.putExtras(bundle);
					((Activity) mContext).startActivityForResult(intent,
							Integer.parseInt(functionId));
				} else if (serviceValue.equals("ClassMember")) {// 班级成员
					ActivityTools.skipActivity((Activity) mContext, ClassMemActivity.class);
				} else if (serviceValue.equals("Authorize")) {// 授权管理
					ActivityTools.skipActivity((Activity) mContext, AuthorizeActivity.class);
				} else if (serviceValue.equals("setting")) {// 用户设置
					// Only the settings path records the current activity with the screen manager
					// before leaving it.
					managerCommon.pushActivity((Activity) mContext);
					ActivityTools.skipActivity((Activity) mContext, SettingActivity.class);
				}
			}
		});
		return convertView;
	}

	/**
	 * holder类
	 */
	class ViewHolder {
		private TextView mGroupName;// 消息的标题
		private MyGridView mGridView;
	}
}
