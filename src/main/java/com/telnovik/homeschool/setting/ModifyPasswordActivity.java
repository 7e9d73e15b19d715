package com.telnovik.homeschool.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;

/**
 * 修改密码: the page opened from the settings.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		TextView mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		Button mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv.setText(R.string.modify_password);
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
		mTopLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_left_btn) {
			finish();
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
