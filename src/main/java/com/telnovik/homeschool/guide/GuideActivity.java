/*
 * Shows three guide images in an ImageScroller linked to a PagerIndicator. Tapping the third image
 * is the only exit: it stores false under isfirst_login in the home_school preferences, opens
 * LoginActivity and finishes. onCreate must set the layout before initView looks up views, and
 * initPager needs the views that initView found.
 */
package com.telnovik.homeschool.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.login.LoginActivity;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.view.ImageScroller;
import com.telnovik.homeschool.view.PagerIndicator;

/**
 * 引导页
 */
public class GuideActivity extends  BaseActivity implements View.OnClickListener{
	private ImageView mGuideOne,mGuideTwo,mGuidThree;
	private ImageScroller mScroller;
	private PagerIndicator mIndicator;
	private PreferencesHelper mHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mHelper=new PreferencesHelper(this, "home_school");
		initView();
		initPager();
	}

	/**
	 * 初始化控件
	 * void
	 */
	private void initView() {
		mGuideOne=(ImageView) findViewById(R.id.guide_one);
		mGuideTwo=(ImageView) findViewById(R.id.guide_two);
		mGuidThree=(ImageView) findViewById(R.id.guide_three);
		mScroller=(ImageScroller) findViewById(R.id.activity_guide);
		mIndicator=(PagerIndicator) findViewById(R.id.page_indicator);
		mGuideOne.setOnClickListener(this);
		mGuideTwo.setOnClickListener(this);
		mGuidThree.setOnClickListener(this);
	}
	
	/**
	 * 初始化滚动View
	 * void
	 */
	private void initPager(){
		mScroller.setPageIndicator(mIndicator);
		// Three matches the three guide images wired in initView, so adding a page means changing
		// both.
		mIndicator.setTotalItems(3);
		mIndicator.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_three:
			mHelper.setBoolean("isfirst_login", false);
			ActivityTools.skipActivity(this, LoginActivity.class);
			// finish removes the guide from the back stack, so pressing Back on the login screen
			// does not return here.
			finish();
			break;		
		// Taps on the first two images also reach onClick but fall through to here and do nothing.
		default:
			break;
		}
	}
}
