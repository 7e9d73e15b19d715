package com.telnovik.homeschool.net;

import com.telnovik.homeschool.bean.UploadEntity;

/**
 * Callbacks from HttpAsyncUpload on the UI thread; progress is bytes written and total is the
 * multipart length.
 */
public interface OnUploadListener {

	/**
	 * execution before upload() function get executed
	 */
	void onPreExecute();
	
	/**
	 * execution when uploading
	 * @param progress
	 * 		has uploaded size
	 * @param total
	 * 		total size
	 */
	void onProgressUpdate(long progress, long total);
	
	/**
	 * execute after upload() get executed
	 * @param entity
	 * 		UploadEntity
	 */
	void onPostExecute(UploadEntity entity);
}
