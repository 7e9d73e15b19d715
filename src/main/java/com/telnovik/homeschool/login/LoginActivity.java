/*
 * Login screen that takes a phone number and a login code, checks connectivity and the number's
 * format, and runs the "login" task in the background. On success it saves fid and token to
 * preferences, then counts the students stored locally for that fid. No students opens
 * RelationActivity, one opens MainActivity with that student, and more opens RelationListActivity.
 * The activity also keeps a remaining-digits badge beside the phone field, highlights the focused
 * field, opens an SMS composer from the get-code button and reports pause and resume to Umeng
 * analytics.
 */
package com.telnovik.homeschool.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.App;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.MainActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.RelationActivity;
import com.telnovik.homeschool.RelationListActivity;
import com.telnovik.homeschool.bean.LoginResult;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.net.HttpUtil;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the target for its own click, focus, text-change and async-result callbacks.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,AsyncDataLoader.ICallBackData,View.OnFocusChangeListener,TextWatcher{
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Badge beside the phone field that shows how many of 11 digits are still missing.
	 */
	private TextView login_showNumber;
	
	private Button mLoginBtn;
	private Button mGetNumberBtn;
	
	private EditText mPhoneNumberEt;
	/**
	 * The field whose text is sent as the password in the login request.
	 */
	private EditText mLoginNumberEt;
	private LinearLayout login_numberLayout;
	
	/**
	 * Read from preferences at startup. handleData writes a new value to preferences through its
	 * own local variable and does not update this field.
	 */
	private String fid;
	
	/**
	 * Preferences file "home_school", where this screen writes fid, token, service_url, sid,
	 * schoolId and isfirst_use.
	 */
	private PreferencesHelper mHelper;
	
	/**
	 * Screen-stack manager; it is used only by the back-key handler.
	 */
	private ActivityManagerCommon managerCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityTools.showKeyboard(this);
		initView();
		initData();
	}

	private void initView(){
		this.login_numberLayout=(LinearLayout)findViewById(R.id.login_numberLayout);
		login_showNumber = (TextView) findViewById(R.id.login_showNumber);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mGetNumberBtn = (Button) findViewById(R.id.get_login_number);
		
		mPhoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		mLoginNumberEt = (EditText) findViewById(R.id.login_number_et);
		
		mLoginBtn.setOnClickListener(this);
		mGetNumberBtn.setOnClickListener(this);
		this.mPhoneNumberEt.setOnFocusChangeListener(this);
		this.mLoginNumberEt.setOnFocusChangeListener(this);
		this.mPhoneNumberEt.addTextChangedListener(this);
		// Selecting all on focus lets a new number replace the old one instead of being added to
		// it.
		this.mPhoneNumberEt.setSelectAllOnFocus(true);
		mLoginNumberEt.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of an Enter press logs in, so one press sends one
				// request rather than two. Returning false lets the key event go on to normal
				// handling.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					toLogin();
				}
				return false;
			}
		});
	}
	
	private void initData(){
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device's own line number is only logged and is never put into the phone field.
		LogUtil.info(TAG, "phoneNumber= "+phoneManager.getLine1Number());
		managerCommon=ActivityManagerCommon.getScreenManager();
		
		mHelper = new PreferencesHelper(this, "home_school");
		// Gives an empty string when no earlier login has saved a fid.
		fid = mHelper.getString("fid", "");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_login_number:
			// Opens the SMS composer with a prefilled recipient and body. If no app handles smsto,
			// ActivityNotFoundException is caught and a toast says the device cannot send SMS.
			try{
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:10690000000000"));
			intent.putExtra("sms_body", "s1");
			startActivity(intent);
			}catch(ActivityNotFoundException e){
				ActivityTools.showToast(this, "当前设备不支持发短信");
			}
			break;

		case R.id.login_btn:
			toLogin();
			break;
		}
	}
	
	
	
	/**
	 * 验证登录
	 */
	private void toLogin(){
		// The checks run in a fixed order: connectivity, then the phone number format through
		// StringUtil.isMobileNO, then a non-empty code. Each failure shows its own toast and sends
		// no request.
		String mobile_number = mPhoneNumberEt.getText().toString();
		String password = mLoginNumberEt.getText().toString();
		if(HttpUtil.isConnectInternet(this)){
			if(!StringUtil.isMobileNO(mobile_number)){
				ActivityTools.showToast(LoginActivity.this, "您输入的手机号不在登记列表");
			}else{
				// Only a completely empty code is rejected; a code of spaces counts as entered.
				if(!password.equals("")){
					doAsyncLogin(mobile_number, password);
				}else{
					ActivityTools.showToast(LoginActivity.this, "您输入的密码不对，请检查您的输入后重新使用【打开】功能");
				}
			}
		}else{
			ActivityTools.showToast(LoginActivity.this, "网络异常");
		}
	}
	
	/**
	 * 验证登录信息是否正确
	 * @param number  手机号码
	 * @param password 登录口令
	 */
	private void doAsyncLogin(String number,String password){
		// The number and then the password are passed by position to the task named "login".
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(number);
		paramList.add(password);
		AsyncDataLoader async = new AsyncDataLoader();
		// Task id 0 is the value that handleData switches on to recognise this result.
		async.execute(this, "login", paramList, 0);
		async.setShowMessage("正在验证,请稍候...");
		async.setShowWaitingFlag(true);
		async.setCallBack(this);
	}

	@Override
	public void handleData(Message msg, Object obj, int taskId) {
		switch (taskId) {
		case 0:
			if(obj != null){
				LoginResult loginResult = (LoginResult)obj;
				int code = Integer.parseInt(loginResult.getResult());
				if(ResponseCode.doResult(this, code)){
					ActivityTools.showToast(this, "验证成功，正在打开有教信箱");
					
					String fid = loginResult.getFid();
					String token = loginResult.getToken();
					// The fid and token are stored before the student lookup, so they are saved
					// even when the lookup throws.
					mHelper.setString("fid", fid);
					mHelper.setString("token", token);
					try {
						// The number of local students for this fid picks the next screen: 0 opens
						// RelationActivity, 1 opens the main screen and 2 or more opens the list.
						// On SQLException the trace is printed and the user stays on the login
						// screen.
						List<Student> mStudents = SqliteUtil.getInstance(getApplicationContext()).queryTypeSqlDataByFid(this,fid);
						if(mStudents.size() == 0){
							ActivityTools.skipActivity(this, RelationActivity.class);
						}else if(mStudents.size() == 1){
							this.lauchMain(mStudents);
						}else{
							this.lauchStudentList();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				}else{
					ActivityTools.showToast(this,"验证失败,请稍后再试");
				}
			}else{
				ActivityTools.showToast(this, "网络异常");
			}
			break;
		}
	}
	
	private void lauchMain(List<Student> mStudents){
		// The first student's server URL goes to both the static App.AGENT_URL and "service_url".
		// Its sid and school id are also saved, and the whole student goes to MainActivity as the
		// Serializable extra "student". finish() takes the login screen off the back stack.
		App.AGENT_URL = mStudents.get(0).getServerurl();
		mHelper.setString("service_url",mStudents.get(0).getServerurl());
		mHelper.setBoolean("isfirst_use", true);
		mHelper.setString("sid", mStudents.get(0).getSid());
		mHelper.setString("schoolId", mStudents.get(0).Schoolid);
		Bundle bundle = new Bundle();
		bundle.putSerializable("student", mStudents.get(0));
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	private void lauchStudentList(){
		// Starts the list screen without extras and closes this one.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this,RelationListActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On back, every other tracked activity except LoginActivity is popped first; the
			// default back handling then runs through super.
			managerCommon.popAllActivityExceptOne(LoginActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The phone field's highlight goes on its surrounding layout, while the code field's
		// highlight goes on the field itself.
		if(v.getId()==R.id.phone_number_et){
			if(hasFocus){
				this.login_numberLayout.setBackgroundResource(R.drawable.login_text_bg_s);
			}else{
				this.login_numberLayout.setBackgroundResource(R.drawable.login_text_bg);
			}
		}else if(v.getId()==R.id.login_number_et){
			if(hasFocus){
				this.mLoginNumberEt.setBackgroundResource(R.drawable.login_text_bg_s);
			}else{
				this.mLoginNumberEt.setBackgroundResource(R.drawable.login_text_bg);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: with 7 characters the badge shows "4" on the plain background. With exactly 11
		// it switches to the ok background with empty text and keeps its visibility. At 11 or more
		// characters, focus moves to the code field.
		if(s.length()==0){
			this.login_showNumber.setVisibility(View.GONE);
		}else if(s.length()==11){
			this.login_showNumber.setBackgroundResource(R.drawable.stu_bg_news_ok);
			this.login_showNumber.setText("");
		}else{
			this.login_showNumber.setBackgroundResource(R.drawable.stu_bg_news);
			this.login_showNumber.setVisibility(View.VISIBLE);
			this.login_showNumber.setText((11-s.length())+"");
		}
		if(s.length()>=11){
			this.mLoginNumberEt.requestFocus();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each Umeng pause is paired with a resume call in onResume, so the analytics session
		// follows the activity's lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
