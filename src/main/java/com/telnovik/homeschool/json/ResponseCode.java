/*
 * Maps a server result code to a boolean: only 0 returns true; -1, -6 and -9 also show a toast,
 * and any other code returns false silently.
 */
package com.telnovik.homeschool.json;

import android.content.Context;

import com.telnovik.homeschool.utils.ActivityTools;

/**
 * 返回结果处理
 */
public class ResponseCode {

	public static boolean doResult(Context context,int responseResult){
		boolean isResult = false;
		switch(responseResult){
		case 0:	// 成功
			isResult = true;
			break;
		case -1:	// 服务器异常
			ActivityTools.showToast(context, "服务器异常");
			break;
		case -6:	// 没有数据
			ActivityTools.showToast(context, "暂无相关数据");
			break;
		case -9:	// 网络异常
			ActivityTools.showToast(context, "网络异常");
			break;
		default:
			break;
		}
		
		return isResult;
	}

}
