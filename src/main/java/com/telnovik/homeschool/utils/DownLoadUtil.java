/*
 * Downloads an image over HTTP and decodes it to a Bitmap. When external storage is present, it
 * writes the image as a JPEG into the given directory, unless a file of that name already exists.
 * The name is the text after the last '=' in the URL, so "...?pic=12" is saved as "12" with no
 * extension added.
 */
package com.telnovik.homeschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadUtil  {
	/**
	 * application log tag.
	 */
	private static final String TAG = DownLoadUtil.class.getSimpleName();
	public static void downLoadImage(String url,String path){
		String picName = url.substring(url.lastIndexOf('=')+1,url.length());
		Bitmap bitmap = GetNetBitmap(url);
		if(bitmap!=null){
			LogUtil.info(TAG, "bitmap is not null");
			if(ActivityTools.isSDCardExist()){
				LogUtil.info(TAG, "-------SD卡存在--------");
				File dirFile = new File(path);
				if (!dirFile.exists()) {
					// mkdir creates only the last directory level, so the parent of path must
					// already exist.
					dirFile.mkdir();
				}
				File file = new File(path, picName);
				// An existing file is kept as it is, even though the image has already been
				// downloaded.
				if (!file.exists()) {
					FileOutputStream file_out = null;
					try {
						file_out = new FileOutputStream(new File(path, picName));
						// Re-encodes at quality 100, whatever format the server sent.
						if(bitmap.compress(Bitmap.CompressFormat.JPEG,
								100, file_out)){
							file_out.flush();
							LogUtil.info("DownLoadUtil", "Success");
						}
					} catch (FileNotFoundException e) {
						LogUtil.info("DownLoadUtil", "文件没发现！！");
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						LogUtil.info("DownLoadUtil", "数据流错误！！");
					} finally {
						try {
							if(file_out != null){
								file_out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Returns null on a malformed URL, an I/O error, or data BitmapFactory cannot decode.
	 */
	private static Bitmap GetNetBitmap(String path){
        URL url =null;
        Bitmap bit = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url !=null) {
            try {
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bit = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {
        	LogUtil.info("DownLoadUtil", "json is null!!!");
        }
        return bit;
    }
	
}
