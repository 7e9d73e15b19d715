package com.telnovik.homeschool.net;

/**
 * Progress interface
 *
 */
public interface OnProgressListener {
	/**
	 * execution before download() function get executed
	 */
	void onPreExecute();
	
	/**
	 * execution when downloading
	 * @param progress
	 * 		has downloaded size
	 * @param total
	 * 		total size
	 */
	void onProgressUpdate(long progress, long total);
	
	/**
	 * execute after download() get executed
	 * @param success
	 */
	void onPostExecute(boolean success);
}
