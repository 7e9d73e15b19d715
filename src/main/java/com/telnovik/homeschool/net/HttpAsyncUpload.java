/*
 * Background task that posts one file as the multipart part "uploaded_file" to the URL given at
 * construction. It counts bytes as the body is written and parses the JSON reply into an
 * UploadEntity. onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and forward
 * to the optional OnUploadListener, which must be set before execute() to receive onPreExecute.
 * doInBackground does the upload on a worker thread.
 */
package com.telnovik.homeschool.net;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.telnovik.homeschool.bean.UploadEntity;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpAsyncUpload extends AsyncTask<String, Integer, UploadEntity> {

	private static String LOG_TAG = "HttpUpload"; 
	// Variables
	private String uploadURL_;
	private String path_;
	/**
	 * Set from the entity's length before sending. progress_ is written on the worker thread and
	 * read in onProgressUpdate on the UI thread.
	 */
	private long   totalSize_;
	private long   progress_;
	
	// Listener
	private OnUploadListener listener_;

	public HttpAsyncUpload(String url, String path) {
		this.uploadURL_ = url;
		this.path_      = path;
		this.totalSize_ = 0;
		this.progress_  = 0;
	}

	public void setOnProgressListener(OnUploadListener listener) {
		listener_ = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener_ != null)
			listener_.onPreExecute();
		
		Log.v(LOG_TAG, "Uploading File...");
	}

	@Override
	protected UploadEntity doInBackground(String... params) {
		// Setup 
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(uploadURL_);	
		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new ProgressListener() {
						@Override
						public void transferred(long num) {
							progress_ = num;
							// Example: 2500 of 10000 bytes gives 0.25 × 100 = 25. The callback
							// fires on every write, so one upload publishes many updates.
							int progress = (int)(((float)num / (float)totalSize_) * 100);
							
							// Logger
							Log.v("Upload", String.format("%d/%d(%d%%)", totalSize_, progress_, progress));
							publishProgress(progress);
						}
					});

			// set file path
			multipartContent.addPart("uploaded_file", new FileBody(new File(path_)));

			// Measured after the part is added, so the total includes the file and the multipart
			// framing that the counted writes add up to.
			totalSize_ = multipartContent.getContentLength();

			// Send it
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// The server's reply, with the uploaded file's address, is what onPostExecute gets.
			return new Gson().fromJson(EntityUtils.toString(response.getEntity()), UploadEntity.class);
			
		} catch (Exception e) {
			// Any exception, such as a missing file, an I/O failure or unparseable JSON, is logged
			// here, and the method then returns null.
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// Null only when the upload failed.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {	
		if (listener_ != null) 
			listener_.onProgressUpdate(progress_, totalSize_);
		
		Log.v(LOG_TAG, progress[0].toString());
	}
	
	@Override
	protected void onPostExecute(UploadEntity entity) {
		if (listener_ != null)
			listener_.onPostExecute(entity);
	}
	
	/*
	 * Need a custom version of MultiPartEntity so that we can override the 
	 * output stream to keep track of upload progress.
	 */
	private class CustomMultiPartEntity extends MultipartEntity {
		private final ProgressListener listener;

		public CustomMultiPartEntity(final ProgressListener listener) {
			super();
			this.listener = listener;
		}

		/**
		 * Wraps the real stream so that every byte the entity writes passes through the counter.
		 */
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			super.writeTo(new CountingOutputStream(outstream, this.listener));
		}
	}

	private static interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * Reports cumulative totals, not the size of each write. For example, writes of 4096 and then
	 * 1000 bytes report 4096 and then 5096.
	 */
	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writes straight to out because FilterOutputStream's bulk write calls write(int) once
			// per byte, which here would count each byte a second time.
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
