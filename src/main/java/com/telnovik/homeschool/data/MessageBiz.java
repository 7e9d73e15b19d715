/*
 * Packs each request's arguments in a fixed order into a list, starts a new AsyncDataLoader with
 * the stored Context, an action name and an integer, and then attaches the caller's callback to
 * receive the result.
 */
package com.telnovik.homeschool.data;

import android.content.Context;

import com.telnovik.homeschool.utils.AsyncDataLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageBiz{

	private Context mContext;

	public MessageBiz(Context context) {
		mContext = context;
	}

	public void doAsyncGetData2(String token,boolean isShow,String fid, AsyncDataLoader.ICallBackData callBack){
		// The list carries no key names, so the order of the add calls (token, then fid) is all
		// that tells the values apart.
		List<Object> paramList=new ArrayList<Object>();
		paramList.add(token);
		paramList.add(fid);
		AsyncDataLoader adl=new AsyncDataLoader();
		adl.execute(mContext, "get_functions", paramList, 1);
		adl.setShowWaitingFlag(isShow);
		adl.setCallBack(callBack);
	}
	
	private void doAsyncUpdateVersion(String key,String version,String resolution, AsyncDataLoader.ICallBackData callBack){
		List<Object> paramList=new ArrayList<Object>();
		paramList.add(key);
		paramList.add(version);
		paramList.add(resolution);
		AsyncDataLoader adl=new AsyncDataLoader();
		adl.execute(mContext, "update_version", paramList, 3);
		adl.setCallBack(callBack);
	}
	
	// 异步获取数据
	public void doAsyncGetData(String token, AsyncDataLoader.ICallBackData callBackData) {
		List<Object> paramList=new ArrayList<Object>();
		paramList.add(token);
		AsyncDataLoader adl=new AsyncDataLoader();
		adl.execute(mContext, "message_type", paramList, 0);
		adl.setCallBack(callBackData);
	}

}
