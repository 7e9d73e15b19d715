package com.telnovik.homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.guide.GuideActivity;
import com.telnovik.homeschool.login.LoginActivity;
import com.telnovik.homeschool.utils.ActivityTools;

import java.sql.SQLException;
import java.util.List;

/**
 * 启动页: the first run goes to the guide, a parent whose chosen student is stored goes to the
 * main screen, anyone else to login.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PreferencesHelper mHelper = new PreferencesHelper(this, "home_school");
		if (mHelper.getBoolean("isfirst_login", true)) {
			ActivityTools.skipActivity(this, GuideActivity.class);
		} else {
			List<Student> mStudents = null;
			try {
				mStudents = SqliteUtil.getInstance(getApplicationContext())
						.queryTypeSqlData(getApplicationContext(), mHelper.getString("sid", ""), mHelper.getString("fid", ""));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (mStudents != null && mStudents.size() != 0) {
				App.AGENT_URL = mStudents.get(0).getServerurl();
				Bundle bundle = new Bundle();
				bundle.putSerializable("student", mStudents.get(0));
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ActivityTools.skipActivity(this, LoginActivity.class);
			}
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_welcome, menu);
		return true;
	}
}
