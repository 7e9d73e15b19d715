package com.telnovik.homeschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.LogUtil;

import java.util.Stack;

public class JumpActivity extends BaseActivity{
	private static final String TAG=JumpActivity.class.getSimpleName();
	private ActivityManagerCommon managerCommon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.info(TAG, "--------onCreate----------");
		super.onCreate(savedInstanceState);
		Intent mIntent=getIntent();
		Intent intent;
		managerCommon=ActivityManagerCommon.getScreenManager();
		Stack<Activity> stackList=managerCommon.getStackActivity();
		if(stackList!=null&&stackList.size()!=0){
			for(int i=0;i<stackList.size();i++){
				LogUtil.info(TAG, "移除前= "+stackList.get(i).getClass());
			}
			// Each pass checks only the current top activity and pops it if it is a
			// TradeNoticeActivity. This clears stacked notice screens before a fresh one opens; the
			// passes are counted from the size before any pop.
			for(int i=stackList.size();i>0;i--){
				Activity activity=managerCommon.currentActivity();
				
				if(activity.getClass().equals(TradeNoticeActivity.class)){
					managerCommon.popActivity(activity);
				}
			}
			for(int i=0;i<stackList.size();i++){
				LogUtil.info(TAG, "移除后= "+stackList.get(i).getClass());
			}
		}

		intent=new Intent(this,TradeNoticeActivity.class);
		// The launching intent must carry extras, because they are copied straight into the new
		// intent.
		intent.putExtras(mIntent.getExtras());
		startActivity(intent);
		// Finishing right away keeps this pass-through screen out of the back stack.
		this.finish();
		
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
