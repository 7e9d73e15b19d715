/*
 * Shows the current student's profile, read only from the local SQLite store and never from the
 * network. The sid is read from preferences, and the first matching StudentInfo row fills in the
 * school and class, the name as the title, and the birth date. It also fills in a count of
 * relatives and a photo. The photo is decoded from PIC_PATH/<sid>.jpg, with a default image chosen
 * by sex when that file cannot be decoded. The decoded bitmap is kept in a field so onDestroy can
 * recycle it.
 */
package com.telnovik.homeschool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.utils.AsyncDataLoader.ICallBackData;
import com.telnovik.homeschool.utils.BitmapUtil;
import com.telnovik.homeschool.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

//NOTE 个人资料
public class PersonInfoActivity extends BaseActivity implements ICallBackData,OnClickListener{
	private static final String TAG=PersonInfoActivity.class.getSimpleName();
	private TextView mTitleTv;
	private Button mTopLeftBtn;
	private ImageView mPhotoImg;
	private LinearLayout mBirthLayout;
	private TextView mSchoolTv;
	private TextView mBirthTv;
	private TextView mMarkTv;
	private PreferencesHelper mHelper;
	private StudentInfo info;
	private String sid;
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before any content is set, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		initView();
		// The order matters: views and sid must be ready before getSqliteData queries the database
		// and fills the UI.
		initData();
		getSqliteData();
	}
	private void initView(){
		mTitleTv=(TextView) findViewById(R.id.top_bar_tv);
		mTopLeftBtn=(Button) findViewById(R.id.top_bar_left_btn);
		mPhotoImg=(ImageView) findViewById(R.id.activity_person_info_img);
		mBirthLayout=(LinearLayout) findViewById(R.id.person_info_birth_layout);
		mSchoolTv=(TextView) findViewById(R.id.person_info_school);
		mBirthTv=(TextView) findViewById(R.id.person_info_birth);
		mMarkTv=(TextView) findViewById(R.id.person_info_mark);
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
		mTopLeftBtn.setOnClickListener(this);
		
	}
	private void initData(){
			mHelper=new PreferencesHelper(this, "home_school");
			// A missing sid yields an empty string, and the query below then runs with it.
			sid=mHelper.getString("sid", "");
	
	}
	/**
	 * Left empty: this screen starts no async loads, so no callback arrives.
	 */
	@Override
	public void handleData(Message msg, Object result, int doWhat) {
		
	}
	private void getSqliteData(){
		try {
			List<StudentInfo> infos=SqliteUtil.getInstance(getApplicationContext()).queryStudentInfo(getApplicationContext(), sid);
			// Only the first row is used; with no rows, the views keep their layout defaults and
			// mBitmap stays null.
			if(infos.size()!=0){
				info=infos.get(0);
				setPersonInfoUI();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_left_btn:
			finish();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recyleBitmap(mBitmap);
	}
	private void setPersonInfoUI(){
		
		LogUtil.info(TAG, "Class= "+info.getClazz());
		mSchoolTv.setText(info.getSchoolname()+"  "+info.getClazz());
		mTitleTv.setText(info.getSname());
		LogUtil.info(TAG, "birth= "+info.getBirthdate());
		// placeholder birth date stored for students without one
		if(info.getBirthdate().equals("1000-1-1 0:00:00")){
			mBirthLayout.setVisibility(View.GONE);
			
		}else{
			mBirthLayout.setVisibility(View.VISIBLE);
			mBirthTv.setText(info.getBirthdate());
		}
		// Counts comma-separated entries. "a,b,c" gives 3, and an empty string none.
		String[] relatives=TextUtils.isEmpty(info.getRelatives())?new String[0]:info.getRelatives().split(",");
		LogUtil.info(TAG, "length= "+relatives.length);
		// Sex "0" picks the text ending in 她, and any other value picks 他.
		if(info.getSex().equals("0")){
			mMarkTv.setText("有"+relatives.length+"个人在关心她");
		}else{
			mMarkTv.setText("有"+relatives.length+"个人在关心他");
		}
		// For example, sid "1024" gives PIC_PATH + "/1024.jpg".
		String picPath=StaticData.PIC_PATH+"/"+info.getSid()+".jpg";
		LogUtil.info(TAG, "picPath= "+picPath);
		// decodeFile returns null when the file is missing or cannot be decoded, which leads to
		// the default image below.
		mBitmap=BitmapFactory.decodeFile(picPath);
		if(mBitmap!=null){
			mPhotoImg.setBackgroundDrawable(new BitmapDrawable(mBitmap));
		}else{
			// The female default is replaced by the male one for any sex value other than "0".
			int res=R.drawable.ic_female;
			if(!info.getSex().equals("0")){
				res=R.drawable.ic_male;
			}
			mPhotoImg.setBackgroundResource(res);
		}
	}
	 @Override
	    protected void onPause()
	    {
	        super.onPause();
	        //友盟统计
	        MobclickAgent.onPause(this);

	    }

	    @Override
	    protected void onResume(){
	        super.onResume();
	       //友盟统计
	        MobclickAgent.onResume(this);

	    }
}
