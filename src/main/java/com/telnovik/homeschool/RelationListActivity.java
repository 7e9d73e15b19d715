package com.telnovik.homeschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.adapter.RelationListAdapter;
import com.telnovik.homeschool.bean.FunctionCount;
import com.telnovik.homeschool.bean.MessageCount;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.net.HttpUtil;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.view.PullToRefreshView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Title: RelationListActivity.java
 * </p>
 * 
 * <p>
 * Description: 学生列表
 * </p>
 * 
 */
public class RelationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = RelationListActivity.class
			.getSimpleName();
	private ListView mListView;
	private RelationListAdapter mAdapter;
	private String token;
	private Button mTopLeftBtn;
	private ImageView mTopLeftImg;
	private TextView mTitleTv;
	private PreferencesHelper mHelper;
	private List<Student> mStudents;
	private String fid;
	private ActivityManagerCommon managerCommon;
	private PullToRefreshView mPullToRefreshView;
	private ProgressDialog progressDialog;
	/**
	 * Header text shown until the first pull-to-refresh sets a timestamp.
	 */
	private String refreshStr = "从未";
	/**
	 * Only the first load shows a progress dialog; pull-to-refresh sets this to false.
	 */
	private boolean isShowDialog = true;
	private boolean isFirst;
	private boolean isFirstUse;// 是否已经使用过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_list);
		initView();
		initData();
	}

	private void initView() {
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftImg = (ImageView) findViewById(R.id.top_bar_left_line);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mListView = (ListView) findViewById(R.id.activity_relation_list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.relation_list_pullView);

		mTopLeftBtn.setVisibility(View.GONE);
		mTopLeftImg.setVisibility(View.GONE);
		mTitleTv.setText("关注学生列表");
		mListView.setOnItemClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	private void initData() {
		mHelper = new PreferencesHelper(this, "home_school");
		managerCommon = ActivityManagerCommon.getScreenManager();
		token = mHelper.getString("token", "");
		isFirst = mHelper.getBoolean("relation_list", true);
		isFirstUse = mHelper.getBoolean("isfirst_use", false);
		fid = mHelper.getString("fid", "");
		
		try {
			mStudents = SqliteUtil.getInstance(getApplicationContext())
					.queryTypeSqlDataByFid(getApplicationContext(), fid);
			//首次登陆
			 if((!isFirstUse) && HttpUtil.isConnectInternet(this)){
				 doAsyncGetData();
			 }else if(isFirst && HttpUtil.isConnectInternet(this)){
					mHelper.setBoolean("relation_list", false);
					doAsyncGetData();
			}else{
				mAdapter = new RelationListAdapter(this, mStudents);
				mListView.setAdapter(mAdapter);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests message counts for each student on a background thread and reports each result to
	 * handler. Each student posts its own message, so the list is rebuilt once per student.
	 */
	private void doAsyncGetData() {
		if(isShowDialog) initProgressDialog();
		
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < mStudents.size(); i++) {
					try {
						// Set before each request so the count is fetched with that student's
						// server URL.
						App.AGENT_URL = mStudents.get(i).getServerurl();
						String sid = mStudents.get(i).getSid();
						
						String timeLast = mStudents.get(i).lastDate;
						if(timeLast == null){
							// A student with no lastDate is sent an empty string.
							timeLast = "";
						}
						
						MessageCount msgCount = DataCommple
								.getInstance()
								.getMessageCount(token, sid,timeLast,fid, RelationListActivity.this);
						if (msgCount.getResult().equals("0")) {
							mStudents.get(i).setClazz(msgCount.getClassname());
							mStudents.get(i).setSchoolname(msgCount.getSchoolname());
							int count = 0;
							// Sums new-message counts across all functions. Counts 2, 0 and 5 give
							// "7".
							for (int j = 0; j < msgCount.getFun().size(); j++) {
								count += Integer.parseInt(((FunctionCount) msgCount.getFun().get(j)).getNewmsgcount());
							}
							mStudents.get(i).setMsgCount(count+"");
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// As for a failure code: the stored students show, without counts.
						handler.sendEmptyMessage(1);
					}
				}
				// No stored student sends nothing above, so the dialog and the header are ended here.
				if (mStudents.size() == 0) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * What 0 means the counts were fetched: all students are saved to SQLite and the list is
	 * rebuilt. What 1 rebuilds the list without saving.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				disMissDialog();
				mPullToRefreshView
						.onHeaderRefreshComplete("最新更新时间："
								+ refreshStr);
				for (int i = 0; i < mStudents.size(); i++) {
					try {
						SqliteUtil
								.getInstance(getApplicationContext())
								.insertStudentInfo(getApplicationContext(),
										mStudents.get(i));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				mAdapter = new RelationListAdapter(RelationListActivity.this,
						mStudents);
				mListView.setAdapter(mAdapter);
				break;

			case 1:
				disMissDialog();
				mPullToRefreshView
				.onHeaderRefreshComplete("最新更新时间："
						+ refreshStr);
				mAdapter = new RelationListAdapter(RelationListActivity.this,
						mStudents);
				mListView.setAdapter(mAdapter);
				break;
			}
		}
	};

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(RelationListActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same preferences as RelationActivity.lauchMain, for the tapped student; isfirst_use
		// makes later visits use the cached list.
		App.AGENT_URL = mStudents.get(position).getServerurl();
		//保存url
		mHelper.setString("service_url", mStudents.get(position).getServerurl());
		// 首次登陆成功
		mHelper.setBoolean("isfirst_use", true);
		mHelper.setString("sid", mStudents.get(position).getSid());
		mHelper.setString("schoolId", mStudents.get(position).Schoolid);

		managerCommon.popAllActivityExceptOne(RelationListActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("student", mStudents.get(position));
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (HttpUtil.isConnectInternet(this)) {
			isShowDialog = false;
			doAsyncGetData();
			// Timestamp taken right after the load is started, for the header text.
			refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
		} else {
			ActivityTools.showToast(this, "网络异常");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing when no dialog was shown. Clearing the field makes repeated calls from
	 * per-student messages do nothing.
	 */
	private void disMissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
