/*
 * Shows the teachers of the stored class: the class name, a headcount, a list and a birthday
 * banner for one teacher whose position matches a fixed string. While the "class_teacher"
 * preference is true (its default), onCreate asks the server. After that it reads the SQLite cache
 * through SqliteUtil and asks the server only if the cache is empty. A successful non-empty reply
 * is written to the cache and clears the flag. A null or rejected reply falls back to the cache.
 * Pull-to-refresh repeats the request without a waiting indicator, and every reply ends the
 * refresh header.
 */
package com.telnovik.homeschool.campus;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.App;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.adapter.ClassTeacherAdapter;
import com.telnovik.homeschool.bean.Teacher;
import com.telnovik.homeschool.bean.Teachers;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.DateUtil;
import com.telnovik.homeschool.utils.DownLoadUtil;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.view.PullToRefreshView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassTeacherActivity extends BaseActivity implements AsyncDataLoader.ICallBackData, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private final static String TAG = ClassTeacherActivity.class.getSimpleName();
	
	private ListView mListView;
	private Button mTopLeftBtn;
	private TextView mTitleTv;
	private RelativeLayout mRLayout;
	private TextView mClassTv;
	private TextView mNumberTv;
	private TextView mBirthTv;
	private TextView mTeacherNameTv;
	private LinearLayout mEmptyLayout;
	private LinearLayout mDataLayout;
	private LinearLayout mBirthLayout;
	private PullToRefreshView pullToRefreshView;
	
	private ClassTeacherAdapter mAdapter;
	
	private PreferencesHelper mHelper;
	
	private String sid;
	private String token;
	
	/**
	 * Set to false only after a successful reply with at least one teacher has been cached.
	 */
	private boolean isFirst;
	
	private List<Teacher> mTeachers;

	private Teachers teachers;
	
	/**
	 * Text appended to the refresh-complete label. It keeps this initial value until the first
	 * pull-to-refresh replaces it with a timestamp.
	 */
	private String refreshStr = "\u4ece\u672a";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_teacher);
		
		initView();
		initData();
		
		if (isFirst) {
			doAsyncGetData(token, sid, true);
		}else {
			try {
				mTeachers = SqliteUtil.getInstance(getApplicationContext()).queryTeacherInfo(getApplicationContext(), sid);
				// An empty cache falls back to a network load with the waiting indicator shown.
				if (mTeachers.size() != 0) {
					mClassTv.setText(mTeachers.get(0).getClazz());
					
					setTeacherUI();
				}else {
					doAsyncGetData(token, sid, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView() {
		mListView = (ListView)this.findViewById(R.id.class_teacher_list);
		mTopLeftBtn = (Button)this.findViewById(R.id.top_bar_left_btn);
		mTitleTv = (TextView)this.findViewById(R.id.top_bar_tv);
		mRLayout = (RelativeLayout)this.findViewById(R.id.class_teacher_layout);
		mClassTv = (TextView)this.findViewById(R.id.class_grade);
		mNumberTv = (TextView)this.findViewById(R.id.class_person_number);
		mBirthTv = (TextView)this.findViewById(R.id.class_teacher_birth);
		mTeacherNameTv = (TextView)this.findViewById(R.id.class_teacher_name);
		pullToRefreshView = (PullToRefreshView)this.findViewById(R.id.class_teacher_pullView);
		mDataLayout = (LinearLayout)this.findViewById(R.id.activity_class_teacher_layout);
		mEmptyLayout = (LinearLayout)this.findViewById(R.id.activity_teacher_empty);
		mBirthLayout = (LinearLayout)this.findViewById(R.id.class_teacher_birth_layout);
		
		mTitleTv.setText("\u73ed\u7ea7\u8001\u5e08");
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
		mTopLeftBtn.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	private void initData() {
		mHelper = new PreferencesHelper(this, "home_school");
		
		token = mHelper.getString("token", "");
		sid = mHelper.getString("sid", "");
		isFirst = mHelper.getBoolean("class_teacher", true);
	}
	
	private void doAsyncGetData(String token, String sid, boolean isShow) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(token);
		paramList.add(sid);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "class_teacher", paramList, 0);
		// Initial loads pass true and pull-to-refresh passes false.
		async.setShowWaitingFlag(isShow);
		async.setCallBack(this);
	}
	
	@Override
	public void handleData(Message msg, Object result, int type) {
		switch (type) {
		case 0:
			if (result != null) {

				teachers = (Teachers)result;
				
				int code = Integer.parseInt(teachers.getResult());
				mTeachers = teachers.getUsers();
				if (ResponseCode.doResult(this, code)){
					// A successful reply with no teachers shows the empty layout instead, and it
					// leaves both the cache and the flag as they are.
					if (mTeachers.size() != 0) {
						mClassTv.setText(teachers.getClazz());
						
						setTeacherUI();
						
						mHelper.setBoolean("class_teacher", false);
						for (int i = 0; i < mTeachers.size(); i++) {
							// Each row is stamped with the sid and class before it is inserted, so
							// later cache reads by sid return rows whose first entry can supply
							// the class name.
							mTeachers.get(i).setSid(sid);
							mTeachers.get(i).setClazz(teachers.getClazz());
							try {
								// A failed insert is only printed, and the loop goes on with the
								// remaining teachers.
								SqliteUtil.getInstance(getApplicationContext()).insertTeacherInfo(getApplicationContext(), mTeachers.get(i));
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}else {
						mDataLayout.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
					}
					

				}else {
					// A code that ResponseCode.doResult rejects is treated like a missing reply:
					// whatever the cache holds is shown.
					getSqliteData();
				}
			}else {
				getSqliteData();
			}
			
			// Runs for every type 0 reply, whether the list came from the network or the cache, so
			// the refresh header always stops.
			pullToRefreshView.onHeaderRefreshComplete("\u6700\u65b0\u66f4\u65b0\u65f6\u95f4\uff1a" + refreshStr);
			break;

		default:
			break;
		}
	}
	
	/**
	 * An empty cache leaves the current views untouched. The list, count and header stay as they
	 * were.
	 */
	private void getSqliteData() {
		try {
			mTeachers = SqliteUtil.getInstance(getApplicationContext()).queryTeacherInfo(getApplicationContext(), sid);
			if (mTeachers.size() != 0) {
				mClassTv.setText(mTeachers.get(0).getClazz());
				
				setTeacherUI();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void doDownLoadPhoto(Teacher teacher) {
		final String picUrl = App.AGENT_URL + "?ac=getface&uid=" + teacher.getTid();
		LogUtil.info(TAG, "picUrl= " + picUrl);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DownLoadUtil.downLoadImage(picUrl, StaticData.PIC_PATH);

			}
		}).start();
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scans every teacher whose position equals the fixed string. A birthdate of "1000-1-1" hides
	 * the banner. If DateUtil.timeDiff returns 0 to 3 (for example 2), the banner shows that
	 * teacher's name and month-day. Any other value, such as -1 or 4, hides it. If several
	 * teachers match, the last one decides. If none match, the banner keeps its layout visibility.
	 * It then reveals the header, sets the count to the list size and builds a new adapter.
	 */
	private void setTeacherUI() {
		for (int i = 0; i < mTeachers.size(); i++) {
			if (mTeachers.get(i).getPosition().equals("\u73ed\u4e3b\u4efb")) {
				if (mTeachers.get(i).getBirthdate().equals("1000-1-1")) {
					mBirthLayout.setVisibility(View.GONE);
				}else if (DateUtil.timeDiff(mTeachers.get(i).getBirthdate()) <= 3 && DateUtil.timeDiff(mTeachers.get(i).getBirthdate()) >= 0) {
					mBirthLayout.setVisibility(View.VISIBLE);
					
					mTeacherNameTv.setText(mTeachers.get(i).getTname() + "\u751f\u65e5");
					mBirthTv.setText(DateUtil.getMonthAndDay(mTeachers.get(i).getBirthdate()));
				}else {
					mBirthLayout.setVisibility(View.GONE);
				}
				
			}
		}
		
		mRLayout.setVisibility(View.VISIBLE);
		mNumberTv.setText(mTeachers.size() + "\u4eba");
		// Each call replaces the previous adapter, and only the last one is cleared in onDestroy.
		mAdapter = new ClassTeacherAdapter(this, mTeachers, mListView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("may", "onItemClick.");
		
		// Moves focus to that row's child view with the id teacher_item_class.
		view.findViewById(R.id.teacher_item_class).requestFocus();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		doAsyncGetData(token, sid, false);
		// The timestamp is taken when the request starts and shown once handleData finishes.
		// SimpleDateFormat formats it in the default time zone.
		refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mAdapter stays null if setTeacherUI never ran, for example when neither the cache nor
		// the server returned teachers.
		if (mAdapter != null) {
			mAdapter.clear();
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent session tracking needs this onPause call to pair with the onResume call
		// below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
