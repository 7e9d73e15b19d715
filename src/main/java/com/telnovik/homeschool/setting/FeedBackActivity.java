/*
 * A screen where the user types feedback and sends it to the server. The send button checks that
 * the text is not empty, then starts a "feed_back" request through AsyncDataLoader with fid and
 * schoolId from preferences, the text and a resolution string, showing a waiting message. The
 * result comes back to handleData with type 0: success shows a toast and closes the screen, and
 * failure shows a toast and keeps the text. A TextWatcher keeps a character-count label up to
 * date, and MobclickAgent is told about each pause and resume.
 */
package com.telnovik.homeschool.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AsyncDataLoader.ICallBackData
{

	private final static String TAG = FeedBackActivity.class.getSimpleName();
	private EditText mFeedBackEt;
	private TextView mFeedBackNum;
	private Button mSendBtn, mTopLeftBtn;
	private TextView mTitleTv;
	private PreferencesHelper mHelper;
	private String fid, schoolId;
	private String resolution;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
		initData();
	}

	private void initView()
	{
		mFeedBackEt = (EditText) findViewById(R.id.feed_back_et);
		mSendBtn = (Button) findViewById(R.id.feed_back_send);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mFeedBackNum = (TextView) findViewById(R.id.feed_back_num);
		mTitleTv.setText("用户反馈");
		mFeedBackEt.addTextChangedListener(this);
		mSendBtn.setOnClickListener(FeedBackActivity.this);
		mTopLeftBtn.setOnClickListener(FeedBackActivity.this);

	}

	private void initData()
	{
		mHelper = new PreferencesHelper(FeedBackActivity.this, "home_school");
		// Missing keys come back as empty strings and are sent as they are; nothing here checks
		// them.
		fid = mHelper.getString("fid", "");
		schoolId = mHelper.getString("schoolId", "");
		new ScreenInfo(FeedBackActivity.this);
		// The resolution sent is always this fixed string, whatever the device's screen is.
		resolution = "480_800";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.feed_back_send:
			String content = mFeedBackEt.getText().toString();
			// Only an empty box is refused; text made only of spaces passes and is sent.
			if (!TextUtils.isEmpty(content))
			{
				doAsyncFeedBack(fid, schoolId, content, resolution);
			}
			else
			{
				ActivityTools.showToast(this, "请输入您要反馈的内容");
			}
			break;
		case R.id.top_bar_left_btn:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The order fid, schoolId, content, resolution is what the loader receives for "feed_back".
	 * Type 0 is the code that handleData matches.
	 */
	private void doAsyncFeedBack(String fid, String schoolId, String content,
			String resolution)
	{
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(fid);
		paramList.add(schoolId);
		paramList.add(content);
		paramList.add(resolution);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(FeedBackActivity.this, "feed_back", paramList, 0);
		async.setShowMessage("发送中...");
		async.setShowWaitingFlag(true);
		async.setCallBack(FeedBackActivity.this);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The label only reports the current length against 200. This method does not shorten the
		// text.
		mFeedBackNum.setText("已输入" + mFeedBackEt.getText().length() + "/200字");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void handleData(Message msg, Object result, int type)
	{
		switch (type)
		{
		// A null result and a result other than "0" both show the failure toast. The activity
		// stays open, so the user can send again.
		case 0:
			if (result != null)
			{
				Base base = (Base) result;
				if (base.getResult().equals("0"))
				{
					ActivityTools.showToast(this, "发送成功");
					this.finish();
				}
				else
				{
					ActivityTools.showToast(this, "发送失败");
				}
			}
			else
			{
				ActivityTools.showToast(this, "发送失败");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Each onPause here has a matching onResume call below, which lets MobclickAgent track
		// time spent on this screen.
		MobclickAgent.onPause(FeedBackActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(FeedBackActivity.this);
	}
}
