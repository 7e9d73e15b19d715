package com.telnovik.homeschool.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads url_ into the file at path_ and reports byte progress. Execute parameters are
 * ignored.
 */
public class HttpAsyncDownload extends AsyncTask<String, Long, Boolean> {

	private static String LOG_TAG = "HttpDownload";
	private String url_;
	private String path_;

	private OnProgressListener listener_;

	public HttpAsyncDownload(String url, String path) {
		this.url_ = url;
		this.path_ = path;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		listener_ = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener_ != null)
			listener_.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url_));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			long progress = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(path_);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				progress += len;
				publishProgress(progress, total);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		if (listener_ != null)
			listener_.onProgressUpdate(progress[0], progress[1]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (listener_ != null)
			listener_.onPostExecute(success);
	}
}
