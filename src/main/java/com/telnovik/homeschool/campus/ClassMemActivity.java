/*
 * Loads the members of the class stored under "sid" and shows them in a grid. onCreate binds the
 * grid to a ClassMemAdapter, reads token and sid from the "home_school" preferences, and starts an
 * AsyncDataLoader request named "class_member" with type 0. handleData receives the parsed Users
 * reply, turns its result string into a code, and passes the member list to the adapter. Item
 * clicks are received but do nothing.
 */
package com.telnovik.homeschool.campus;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.adapter.ClassMemAdapter;
import com.telnovik.homeschool.bean.User;
import com.telnovik.homeschool.bean.Users;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of class members for the stored sid. A successful reply is logged and handed to the
 * adapter.
 */
public class ClassMemActivity extends BaseActivity implements AdapterView.OnItemClickListener, AsyncDataLoader.ICallBackData {

	private final static String TAG = ClassMemActivity.class.getSimpleName();
	
	private GridView mGridView;
	
	private ClassMemAdapter mAdapter;
	
	private PreferencesHelper mHelper;
	
	private String token;
	private String sid;
	
	private List<User> mUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mem);
		
		initView();
		// initView must run first because initData sets the adapter on the grid it finds.
		initData();
		// token and sid are only filled by initData, so this call must come after it.
		doAsyncGetData(token, sid);
	}
	
	private void initView() {
		mGridView = (GridView)this.findViewById(R.id.class_mem_gridview);
		mGridView.setOnItemClickListener(this);
	}
	
	private void initData() {
		mAdapter = new ClassMemAdapter(this);
		mGridView.setAdapter(mAdapter);
		
		mHelper = new PreferencesHelper(this, "home_school");
		
		// Missing keys give empty strings, which are still sent to the loader as they are.
		token = mHelper.getString("token", "");
		sid = mHelper.getString("sid", "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	private void doAsyncGetData(String token, String sid) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(token);
		paramList.add(sid);
		AsyncDataLoader async = new AsyncDataLoader();
		// The 0 passed here is the type that handleData matches in its case 0; other types fall
		// through to default.
		async.execute(this, "class_member", paramList, 0);
		async.setCallBack(this);
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		switch (type) {
		case 0:
			if (result != null) {
				Users users = (Users)result;
				
				// getResult must hold a decimal integer string, since Integer.parseInt throws
				// NumberFormatException otherwise.
				int code = Integer.parseInt(users.getResult());
				mUsers = ((Users)users).getUsers();
				// The members are logged and shown only when ResponseCode.doResult accepts the code.
				if (ResponseCode.doResult(this, code)){
					for (int i = 0; i < mUsers.size(); i++) {
						LogUtil.info(TAG, "sid= " + mUsers.get(i).getSid());
						LogUtil.info(TAG, "Sname= " + mUsers.get(i).getSname());
						LogUtil.info(TAG, "Sex= " + mUsers.get(i).getSex());
						LogUtil.info(TAG, "Position= " + mUsers.get(i).getPosition());
						LogUtil.info(TAG, "Birthdate= " + mUsers.get(i).getBirthdate());
					}
					// The adapter gets the same list instance that is kept in mUsers.
					mAdapter.setUsers(mUsers);
				
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void doResult(Users users) {
		int code = Integer.parseInt(users.getResult());
		switch (code) {
		default:
			break;
		}
	}

}
