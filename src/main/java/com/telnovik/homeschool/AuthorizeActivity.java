/*
 * Screen that lists the relatives authorized for the student and adds new ones. The token and sid
 * are read from the "home_school" preferences and sent with a "get_relative" request. Its reply
 * fills the list and the count in the title. The add button and the footer row open
 * SelectContactActivity, and the number it returns is sent as an "add_relative" request. Both
 * replies come back through handleData, told apart by the tag passed to execute, and a successful
 * add reloads the list.
 */
package com.telnovik.homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.homeschool.adapter.ContactAdapter;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.bean.Relation;
import com.telnovik.homeschool.bean.Relations;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.AsyncDataLoader.ICallBackData;
import com.telnovik.homeschool.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

//NOTE 授权管理
@SuppressWarnings("deprecation")
public class AuthorizeActivity extends BaseActivity implements OnClickListener, OnItemLongClickListener,ICallBackData {
	private static final String TAG = AuthorizeActivity.class.getSimpleName();
	private ListView mListView;
	private Button mAddAuthorize;
	private Button mTopLeftBtn;
	private TextView mTitleTv;
	private List<Relation> mRelations;
	private ContactAdapter mAdapter;
	private Relations relations;
	private PreferencesHelper mHelper;
	private String token;
	private String sid;
	/**
	 * Never reassigned here, so every add_relative request carries "add" as its fourth parameter.
	 */
	private String action="add";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		initView();
		// Must run before doAsyncGetData, because that call reads token and sid from the fields
		// set here.
		initData();
		doAsyncGetData(token, sid);		
	}
	//NOTE 初始化View
	private void initView(){
		mListView=(ListView) findViewById(R.id.activity_authorize_list);
		mAddAuthorize=(Button) findViewById(R.id.activity_add_authorize);
		mTopLeftBtn=(Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv=(TextView) findViewById(R.id.top_bar_tv);
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2);
		mTopLeftBtn.setOnClickListener(this);
		mAddAuthorize.setOnClickListener(this);
		mListView.setOnItemLongClickListener(this);		
		// The footer is added in initView, before handleData sets any adapter; older ListView
		// versions reject a footer added after setAdapter.
		addFootView();
		
	}
	
	private void addFootView(){
		View view=LayoutInflater.from(this).inflate(R.layout.module_child_item_view, null);
		RelativeLayout mLayout=(RelativeLayout) view.findViewById(R.id.module_child_item_layout);
		mLayout.setBackgroundResource(R.drawable.other_mem_bg4);
		ImageView mImg=(ImageView) view.findViewById(R.id.module_child_item_type);
		mImg.setImageResource(R.drawable.other_mem_con3);
		TextView mTv=(TextView) view.findViewById(R.id.module_child_item_name);
		mTv.setText("添加授权");
		TextView mNumber=(TextView) view.findViewById(R.id.module_child_item_number);
		mNumber.setVisibility(View.GONE);
		// The footer row's id is module_child_item_layout, which onClick treats the same as the
		// add button.
		mLayout.setOnClickListener(this);
		mListView.addFooterView(view);
		
	}
	private void initData(){
		// PersonInfoActivity reads the same preferences file; a missing key yields an empty
		// string, which is then sent as is.
		mHelper=new PreferencesHelper(this,"home_school");
		token=mHelper.getString("token", "");
		sid=mHelper.getString("sid", "");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_left_btn:
			finish();
			break;
		// The add button and the footer row pass the last loaded relations, which stay null until
		// the first reply arrives.
		case R.id.activity_add_authorize:
		case R.id.module_child_item_layout:
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("relations", relations);
			Intent mIntent = new Intent(this,SelectContactActivity.class);
			mIntent.putExtras(mBundle);
			// Request code 0 is not checked in onActivityResult, which acts on any RESULT_OK reply
			// that carries data.
			startActivityForResult(mIntent, 0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * The contact picker returns the chosen number, which is sent as a new relative.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			doAsyncAuthor(token, sid, data.getStringExtra("number"), action);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed, so it has no effect of its own.
		return false;
	}

	//NOTE 查询授权成员列表	
	private void doAsyncGetData(String mToekn,String mSid){
		 // The parameters are positional: token first, then sid.
		 List<Object> paramList = new ArrayList<Object>();
		 paramList.add(mToekn);
		 paramList.add(mSid);
		 AsyncDataLoader asyncTask = new AsyncDataLoader();
		 // Tag 0 is the value handled by case 0 in handleData.
		 asyncTask.execute(this, "get_relative", paramList, 0);
		 asyncTask.setShowWaitingFlag(true);
		 asyncTask.setCallBack(this);
	}
	@Override
	public void handleData(Message msg, Object result, int arg) {
		switch(arg){
		case 0:
		if(result!=null){
			relations=(Relations) result;
			// The result string is parsed as an int, so a non-numeric result throws
			// NumberFormatException here.
			int code=Integer.parseInt(relations.getResult());
			mRelations =relations.getUsers();
			// The relations field has already been replaced even when the code is a failure, but
			// the list and title change only on success.
			if(ResponseCode.doResult(this, code)){
				for(int i=0;i<mRelations.size();i++){
					LogUtil.info(TAG, "telephone= "+mRelations.get(i).getTelephone());
					LogUtil.info(TAG, "Name= "+mRelations.get(i).getName());
					LogUtil.info(TAG, "Status= "+mRelations.get(i).getStatus());
					LogUtil.info(TAG, "Master= "+mRelations.get(i).getMaster());
				}
				// Shows the count against a limit of five; for example, 3 users show as (3/5).
				mTitleTv.setText("授权成员("+mRelations.size()+"/5)");
				// A new adapter is built on each load, so a reload after an add replaces the whole
				// list.
				mAdapter=new ContactAdapter(this,mRelations);
				mListView.setAdapter(mAdapter);
			}
		}
			break;
		// The reply to add_relative from doAsyncAuthor. The code is reported through
		// ResponseCode, and on success the list is loaded again.
		case 1:
			if(result!=null){
				Base base=(Base) result;
				int code=Integer.parseInt(base.getResult());
				if(ResponseCode.doResult(this, code)){
					doAsyncGetData(token, sid);
				}
			}
		break;
		
		default:
			break;
		}
	}
	//NOTE 执行添加授权	
	private void doAsyncAuthor(String mToekn,String mSid,String telephone,String action){
		List<Object> paramList = new ArrayList<Object>();
		 paramList.add(mToekn);
		 paramList.add(mSid);
		 paramList.add(telephone);
		 paramList.add(action);
		 AsyncDataLoader asyncTask = new AsyncDataLoader();
		 // Tag 1 routes the reply to case 1 in handleData.
		 asyncTask.execute(this, "add_relative", paramList, 1);
		 asyncTask.setShowWaitingFlag(true);
		 asyncTask.setCallBack(this);
	}
	

}
