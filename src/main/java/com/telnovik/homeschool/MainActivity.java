package com.telnovik.homeschool;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.adapter.ModuleAdapter;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.Functions;
import com.telnovik.homeschool.bean.MessageTypes;
import com.telnovik.homeschool.bean.Messagetype;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.data.MessageBiz;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.service.MyService;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.AsyncImageLoader;
import com.telnovik.homeschool.view.PullToRefreshView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主界面: the chosen student's header and the school's functions in groups, each with the count
 * of its unread messages. The functions and message types are cached under the student's Sid, and
 * the cached functions show when the server cannot be reached.
 */
public class MainActivity extends BaseActivity implements AsyncDataLoader.ICallBackData,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	/** Request types handed to MessageBiz and switched on in handleData. */
	private static final int FLAG_MESSAGE_TYPE = 0;
	private static final int FLAG_FUNCTIONS = 1;

	private Student student;
	private PreferencesHelper mHelper;
	private String token;
	private String fid;
	private MessageBiz mMessageBiz;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private List<Function> mFunctions;
	private String refreshStr = "从未";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		student = (Student) getIntent().getSerializableExtra("student");
		mHelper = new PreferencesHelper(this, "home_school");
		token = mHelper.getString("token", "");
		fid = mHelper.getString("fid", "");
		initView();
		startService(new Intent(this, MyService.class));
		mMessageBiz = new MessageBiz(this);
		mMessageBiz.doAsyncGetData(token, this);
		mMessageBiz.doAsyncGetData2(token, true, fid, this);
	}

	private void initView() {
		TextView mNameTv = (TextView) findViewById(R.id.usr_name);
		TextView mSchoolTv = (TextView) findViewById(R.id.school_name);
		final ImageView mPhotoImg = (ImageView) findViewById(R.id.usr_img);
		Button mSwitchBtn = (Button) findViewById(R.id.switch_student);
		mListView = (ListView) findViewById(R.id.operations);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_main_pullView);

		mNameTv.setText(student.getSname());
		mSchoolTv.setText(student.getSchoolname() + "  " + student.getClazz());
		// Sex 0 is a girl, as in the student gallery.
		mPhotoImg.setImageResource(student.getSex() == 0 ? R.drawable.ic_female : R.drawable.ic_male);
		AsyncImageLoader.loadDrawable(student.getServerurl() + "?ac=getface&uid=" + student.getSid(), 1,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							mPhotoImg.setImageDrawable(imageDrawable);
						}
					}
				});
		mSwitchBtn.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void handleData(Message msg, Object obj, int type) {
		switch (type) {
		case FLAG_MESSAGE_TYPE:
			if (obj != null && "0".equals(((MessageTypes) obj).getResult())) {
				for (Messagetype messagetype : ((MessageTypes) obj).getMessagetype()) {
					messagetype.Sid = student.getSid();
					try {
						SqliteUtil.getInstance(getApplicationContext()).insertMessageInfo(getApplicationContext(), messagetype);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case FLAG_FUNCTIONS:
			mPullToRefreshView.onHeaderRefreshComplete("最新更新时间：" + refreshStr);
			try {
				if (obj != null && ResponseCode.doResult(this, Integer.parseInt(((Functions) obj).getResult()))) {
					mFunctions = ((Functions) obj).getFunctions();
					for (Function function : mFunctions) {
						function.Sid = student.getSid();
						SqliteUtil.getInstance(getApplicationContext()).insertFunction(getApplicationContext(), function);
					}
				} else {
					mFunctions = SqliteUtil.getInstance(getApplicationContext()).queryFunction(getApplicationContext(), student.getSid());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			showFunctions();
			break;
		default:
			break;
		}
	}

	/**
	 * Groups the functions by Groupname in the server's order, with each function's count of
	 * unread messages, which MyService stores with isRead "1".
	 */
	private void showFunctions() {
		if (mFunctions == null) {
			return;
		}
		List<com.telnovik.homeschool.bean.Message> unread = new ArrayList<com.telnovik.homeschool.bean.Message>();
		try {
			unread = SqliteUtil.getInstance(getApplicationContext()).queryMessageByIsRead(getApplicationContext(), student.getSid(), "1");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<String> titles = new ArrayList<String>();
		List<List<Function>> groups = new ArrayList<List<Function>>();
		for (Function function : mFunctions) {
			int count = 0;
			for (com.telnovik.homeschool.bean.Message message : unread) {
				if (function.getFunctionid().equals(message.getMtypeid())) {
					count++;
				}
			}
			function.msgCount = count == 0 ? "" : String.valueOf(count);
			int group = titles.indexOf(function.getGroupname());
			if (group == -1) {
				titles.add(function.getGroupname());
				groups.add(new ArrayList<Function>());
				group = titles.size() - 1;
			}
			groups.get(group).add(function);
		}
		mListView.setAdapter(new ModuleAdapter(this, titles, groups, null, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_student:
			// Stacked so that choosing a student in the list closes this screen.
			ActivityManagerCommon.getScreenManager().pushActivity(this);
			ActivityTools.skipActivity(this, RelationListActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mMessageBiz.doAsyncGetData2(token, false, fid, this);
		refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The messages screen was opened for a result, so its read marks show in the counts. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showFunctions();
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
		showFunctions();
	}
}
