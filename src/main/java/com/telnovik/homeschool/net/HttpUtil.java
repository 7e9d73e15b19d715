/*
 * Static HTTP helpers that share one DefaultHttpClient with a 5 s connect timeout and a 6 s read
 * timeout. GET builds a query string from a map, and POST sends a UTF-8 string body. Both go
 * through getRespose, which runs under a lock on the client and returns the body only for status
 * 200, otherwise null. When offline, the map-based GET returns a JSON error object, while POST
 * returns null.
 */
package com.telnovik.homeschool.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovik.homeschool.utils.LogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	
	/**
	 * Shared by every caller; getRespose synchronizes on it, so requests run one at a time.
	 */
	private static DefaultHttpClient client;
	static{
		HttpParams params = new BasicHttpParams();
        params.setParameter("Keep-Alive ",true);
		// Both values are in milliseconds: 5000 to connect and 6000 to wait for data.
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);   
		HttpConnectionParams.setSoTimeout(params, 6 * 1000);
		client = new DefaultHttpClient(params);
	}
	/**
	 * 验证网络连接是否正常
	 */
	 public static boolean isConnectInternet(Context context){ 
		 // True as soon as any network reports CONNECTED; false if the service or its array is
		 // missing. Only the reported state is checked, and no request is made.
		 boolean isConnect=false; 
		 ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 if(conn!=null){ 
		  NetworkInfo[] networkArr=conn.getAllNetworkInfo(); 
		  if(networkArr!=null){ 
		   for(int i=0;i<networkArr.length;i++){ 
	       if(networkArr[i].getState()==NetworkInfo.State.CONNECTED) { 
	          isConnect=true; 
	          break; 
	       } 
		   } 
		  } 
		 } 
		 return isConnect; 
	}
	 /**
	 * 拼装URL并调用 getResponse获取请求结果
	 * @param baseurl
	 * @param params
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getResponseForGet(String baseurl ,Map<String, String> params,Context context)throws ParseException, IOException, JSONException{
		String strUrl=null;
		if(isConnectInternet(context)){
			StringBuilder Url = new StringBuilder(baseurl);
			if (null != params && params.size() > 0) {
				// Parameters follow an "&", so they extend a query that baseurl already holds.
				// Example: "x?a=1" with {b:"c"} gives "x?a=1&b=c&", and the trailing "&" is then
				// removed. Keys are appended without encoding.
				Url.append("&");
				for (Map.Entry<String, String> mEntry : params.entrySet() ) {
					// Values are encoded as UTF-8, so text such as "a&b=c #1" reaches the server whole.
					Url.append(mEntry.getKey()).append("=").append(URLEncoder.encode(mEntry.getValue(), "UTF-8"))
					.append("&");
				}
				Url.deleteCharAt(Url.length()-1);
			}
			// Only the action is logged: the parameters carry the login code and the token.
			LogUtil.info("json",baseurl);
			// URLEncoder already turns spaces in values into "+", so this replacement affects
			// spaces in baseurl or keys.
			strUrl=getResponseForGet(Url.toString().replaceAll(" ", "%20"));
		}else {
			// Offline returns a JSON object with Result -9, the same shape as a server reply.
			JSONObject obj = new JSONObject();
			obj.put("Result", "-9");
			obj.put("Message", "网络有问题");
			strUrl = obj.toString();
		}
		return strUrl;
	}
	
	public static String getResponseForGet(String strUrl)throws ParseException, IOException{
		// Only the text before the first "&" is logged.
		LogUtil.info(TAG, "strUrl= "+strUrl.split("&")[0]);
		// 通过HttpGet连接网络
		HttpGet httpRequest = new HttpGet(strUrl); 
		return getRespose(httpRequest);
	}
	
	/**
	 * 发送post请求并返回请求结果
	 * @param market_uri
	 * @param request
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static  String getResponseForPost(String market_uri, String request,Context context)throws ParseException, IOException{
		// Unlike the GET helper, this returns null when offline instead of a JSON error object.
		return isConnectInternet(context)?sendRequest(market_uri,request):null;
	}
	
	public static String sendRequest(String market_uri, String request) throws ParseException, IOException {
		String response=null;
		// A null or empty URI returns null without sending anything.
		if (market_uri!=null&&!market_uri.equals("")) {
		    HttpPost post = new HttpPost(market_uri);
			StringEntity tmpEntity;
		    tmpEntity = new StringEntity(request, "UTF-8");
		    post.setEntity(tmpEntity);
			response = getRespose(post);
		}
		return response;
	}
	
	/**
	 * 处理HTTP请求并返回请求结果
	 * @param request
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getRespose(HttpUriRequest request)throws ParseException, IOException{
		String response=null;
		// The lock is held for the whole request, so a slow server can block other callers for up
		// to the timeouts.
		synchronized (client) {
			HttpResponse httpResponse = client.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtil.info(TAG, "statusCode= "+statusCode);
			// 请求成功
			if (statusCode == HttpStatus.SC_OK) {
				// 接受请求后的响应
			    response = EntityUtils.toString(httpResponse.getEntity());  
			    // The entity is consumed after its body is read, and the request is aborted in
			    // both branches, so the shared client does not keep the connection tied up.
			    HttpEntity entity = httpResponse.getEntity();
			    entity.consumeContent();
				request.abort();
			} else {
				// A non-200 status returns null and discards the body; exceptions from execute go
				// straight to the caller.
				request.abort();          
			}
		}
		return response;
	}
}
