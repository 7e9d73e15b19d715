package com.telnovik.homeschool.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the upload and post URLs in static fields, both empty until set.
 */
public class NetUtility {
	/**
	 * Post URL
	 */
	private static String postURL_ = "";
		
	public static String uploadURL() {
		return defaultUploadURL_;
	}
	
	/**
	 * Upload URL
	 */
	private static String defaultUploadURL_ = "";
	
	public static void setUploadURL(String url) {
		defaultUploadURL_ = url;
	}
	
	/**
	 * Post URL
	 */
	public static String postURL() {
		return postURL_;
	}
	
	public static void setPostURL(String url) {
		postURL_ = url;
	}
	
    /**
     * Same test as HttpUtil.isConnectInternet, but via isConnected().
     */
    public static boolean isNetworkAvailable(Context ctx) {
    	boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);        

        if (cm != null) {
	        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
	        if (netinfo != null) {
		        for (int i=0; i<netinfo.length; i++){ 
		        	if (netinfo[i].isConnected()) {
		        		result = true;
		        		break;
		        	}
		        }
	        }
        }
        return result;
    }
    
    /**
     * Download incoming file to device
     * @param url
     * 		URL for the incoming file
     * @param path
     * 		Path which store incoming file
     * @param listener
     * 		Handle download progress
     */
    public static void download(String url, String path, OnProgressListener listener) {
    	HttpAsyncDownload download = new HttpAsyncDownload(url, path);
    	download.setOnProgressListener(listener);
    	// AsyncTask.execute must be called on the UI thread; each call starts a new task.
    	download.execute();
    }
    
    /**
     * Upload file at the device side to server
     * @param path
     * 		file path
     * @param listener
     * 		UploadEntity listener
     */
    public static void upload(String path, OnUploadListener listener) {
    		// Uses whatever defaultUploadURL_ holds at call time, so call setUploadURL first.
    		HttpAsyncUpload upload = new HttpAsyncUpload(defaultUploadURL_, path);
    		upload.setOnProgressListener(listener);
    		upload.execute();
    }
}
