/*
 * A settings screen that opens feedback and password change, checks for updates and logs out. The
 * update check runs only when online: it sends an "update_version" request with the key
 * "yjxx_parent", the built-in version "1.12" and a fixed resolution. handleData compares the
 * returned version with 1.12 as floats and offers the download link in a dialog. Logout clears the
 * "home_school" preferences, the same store that MyService reads on every tick, and opens
 * LoginActivity.
 */
package com.telnovik.homeschool.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.AppInfo;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.login.LoginActivity;
import com.telnovik.homeschool.net.HttpUtil;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AsyncDataLoader.ICallBackData
{
	private Button mUpdateVersionBtn, mFeedBackBtn, mBtnModifyPassword,
			mLogOutBtn;
	private TextView mTitleTv;
	private Button mTopLeftBtn;
	private PreferencesHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initView()
	{
		mUpdateVersionBtn = (Button) findViewById(R.id.update_version);
		mFeedBackBtn = (Button) findViewById(R.id.feed_back);
		mBtnModifyPassword = (Button) findViewById(R.id.modify_password);
		mLogOutBtn = (Button) findViewById(R.id.logOut);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
		mTopLeftBtn.setOnClickListener(SettingActivity.this);
		mUpdateVersionBtn.setOnClickListener(SettingActivity.this);
		mFeedBackBtn.setOnClickListener(SettingActivity.this);
		mLogOutBtn.setOnClickListener(SettingActivity.this);
		mBtnModifyPassword.setOnClickListener(SettingActivity.this);
		mTitleTv.setText("系统设置");
	}

	private void initData()
	{
		mHelper = new PreferencesHelper(SettingActivity.this, "home_school");
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.feed_back:
			ActivityTools.skipActivity(SettingActivity.this,
					FeedBackActivity.class);
			break;
		case R.id.update_version:
			// When offline only a toast is shown and no request is made.
			if (HttpUtil.isConnectInternet(SettingActivity.this))
			{
				new ScreenInfo(SettingActivity.this);
				String resolution = "480_800";
				// This version literal must match the two "1.12" literals in handleData; the
				// comparison and the "latest version" toast both use those copies.
				doAsyncUpdateVersion("yjxx_parent", "1.12",
						resolution);
			}
			else
			{
				ActivityTools.showToast(SettingActivity.this, "您的网络有问题,请重新设置");
			}
			break;
		case R.id.modify_password:
			ActivityTools.skipActivity(SettingActivity.this,
					ModifyPasswordActivity.class);
			break;
		case R.id.logOut:
			logOut();
			break;
		case R.id.top_bar_left_btn:
			this.finish();
			break;
		default:
			break;
		}

	}

	private void logOut()
	{
		// After the clear, fid is empty, so MyService's timer skips its polls until the next
		// login. isfirst_login is written back after the clear, so that flag survives.
		mHelper.clear();
		mHelper.setBoolean("isfirst_login", false);
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		startActivity(intent);
		// Finishing here keeps Back from returning to settings after logout.
		finish();
	}

	private void doAsyncUpdateVersion(String key, String version,
			String resolution)
	{
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(key);
		paramList.add(version);
		paramList.add(resolution);
		AsyncDataLoader async = new AsyncDataLoader();
		// Type 0 sends the result to case 0 of handleData; a null result shows nothing at all.
		async.execute(SettingActivity.this, "update_version", paramList, 0);
		async.setShowWaitingFlag(true);
		async.setShowMessage("检测更新中...");
		async.setCallBack(SettingActivity.this);
	}

	@Override
	public void handleData(Message msg, Object result, int type)
	{
		switch (type)
		{
		case 0:
			if (result != null)
			{
				final AppInfo appInfo = (AppInfo) result;
				// The versions are compared as decimal numbers. A server version of "1.2" gives
				// 1.2 > 1.12 and shows the dialog, while "1.10" gives 1.1 < 1.12 and shows the
				// toast. A version that is not a number makes parseFloat throw.
				if (appInfo.getVersion() != null
						&& Float.parseFloat("1.12") < Float
								.parseFloat(appInfo.getVersion()))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingActivity.this);
					// A need of "1" changes only the title; both buttons are offered either way.
					if (appInfo.getNeed().equals("1"))
					{
						builder.setTitle("您的版本我们不再维护，只有升级后才能继续使用。是否升级？");
					}
					else
					{
						builder.setTitle("已有新版本，是否升级？");
					}
					if (!TextUtils.isEmpty(appInfo.getRemark()))
					{
						// The remark is rendered as HTML, so markup sent by the server shows as
						// formatted text.
						builder.setMessage(Html.fromHtml(appInfo.getRemark()));
					}
					builder.setPositiveButton("现在更新",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// apkurl is opened with ACTION_VIEW, so whichever app handles
									// that URI does the download.
									Uri uri = Uri.parse(appInfo.getApkurl());
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
					builder.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							});
					builder.show();
				}
				else
				{
					// This also runs when the server sends no version at all.
					ActivityTools.showToast(SettingActivity.this,
							"当前已是最新版本" + "   " + "版本号" + ":"
									+ "1.12");
				}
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
		MobclickAgent.onPause(SettingActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(SettingActivity.this);
	}

}
