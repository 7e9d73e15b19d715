/*
 * Loads images by URL, first from a local cache directory and otherwise by downloading on a new
 * thread and saving into that directory. Each result reaches its ImageCallback through one shared
 * static Handler. That Handler also removes the URL from the static map of pending downloads and
 * skips holders marked cancelled. The map keeps one ItemHolder per URL in flight, so repeated
 * requests do not start duplicate downloads. loadAdapterDrawable additionally cancels a view's
 * older requests, and clear cancels all pending ones. getFileName sets the cache path used by both
 * the reader and the downloader.
 */
package com.telnovik.homeschool.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.telnovik.homeschool.common.StaticData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

public class AsyncImageLoader {

    /**
     * Pending downloads keyed by URL. No locking guards the map, so the load methods and clear
     * should run on the handler's thread.
     */
    private static HashMap<String,ItemHolder> mItems = new HashMap<String, ItemHolder>(13);

    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class,
     * so callbacks run on that thread.
     */
    private static final Handler mHandler = new Handler(){
        public void handleMessage(Message message) {
            ItemHolder holder = (ItemHolder )message.obj;
            // Removed before the callback, so a callback that asks for the same URL again starts a
            // fresh lookup.
            mItems.remove(holder.url);
            if(!holder.cancel){
                holder.callback.imageLoaded(holder.d, holder.url);
            }
        }
    };

    public static void loadDrawable(final String imageUrl,int flag,
        final ImageCallback imageCallback) {
        final ItemHolder holder = new ItemHolder();
        holder.url = imageUrl;
        holder.callback = imageCallback;
        Drawable drawable = loadImageFromLocal(imageUrl,flag);
        if(drawable!=null){
        	holder.d = drawable;
    		// A cache hit is still delivered through the handler, so the callback runs later, not
    		// inside this call.
    		Message message = mHandler.obtainMessage(0, holder);
    		mHandler.sendMessage(message);
        }else{
            // If this URL is already downloading, this call returns without registering its
            // callback. Only the first requester's callback is kept.
            if(!mItems.containsKey(imageUrl)){
	            //启动新线程加载图片
	            Thread t = new Thread(){
	                public void run() {
	                    Drawable drawable = loadImageFromUrl(imageUrl,flag);
	                    holder.d = drawable;
	                    Message message = mHandler.obtainMessage(0, holder);
	                    mHandler.sendMessage(message);
	                }};
	            t.start();
	            // Registered after start. On the handler's thread the result message cannot be
	            // handled before this method returns, so the entry exists by then.
	            mItems.put(imageUrl, holder);
            }
        }
    }

    /**
     * hashCode identifies the requesting view. A request that must wait for a download cancels
     * that view's earlier pending downloads, so a reused row does not get an old image; if this
     * URL's own download is among them, this request takes it over. A cache hit cancels nothing.
     */
    public static void loadAdapterDrawable(final int hashCode, String imageUrl,int flag,ImageCallback imageCallback){
        final ItemHolder holder = new ItemHolder();
        holder.url = imageUrl;
        holder.callback = imageCallback;
        holder.hash = hashCode;
        Drawable drawable = loadImageFromLocal(imageUrl,flag);
        if(drawable!=null){
        	holder.d = drawable;
    		Message message = mHandler.obtainMessage(0, holder);
    		mHandler.sendMessage(message);
        }else{
        	 // Example: view 42 asked for a.jpg, which is still pending, and now asks for b.jpg.
        	 // The a.jpg holder is flagged and b.jpg starts downloading. If view 42 then asks for
        	 // a.jpg again, b.jpg is flagged and the a.jpg holder is revived below with hash 42
        	 // and the new callback.
        	 Collection<ItemHolder> c = mItems.values();
             for(ItemHolder dh : c){
                 if(dh.hash == hashCode){
                     dh.cancel = true;
                 }
             }
             ItemHolder pending = mItems.get(imageUrl);
             if(pending != null && pending.cancel){
                 pending.cancel = false;
                 pending.hash = hashCode;
                 pending.callback = imageCallback;
             }
        	 // A pending download held by another, uncancelled view is left alone, and this
        	 // request gets no callback.
        	 if(!mItems.containsKey(imageUrl)){
                 Thread t = new Thread(){
                     public void run(){
                    	 Drawable drawable = loadImageFromUrl(imageUrl,flag);
		                 holder.d = drawable;
		                 Message message = mHandler.obtainMessage(0, holder);
		                 mHandler.sendMessage(message);
                     }
                 };
                 t.start();
                 // Kept so that clear can interrupt the thread.
                 holder.t = t;
                 mItems.put(imageUrl, holder);
        	 	}
        }
    }

    /**
     * Saves the response beside the cache file and gives it the cache file's name only once it is
     * whole, so a failed or unfinished download is never read as a cached image; then decodes it
     * from there. Returns null for a malformed URL or a failed fetch. An OutOfMemoryError retries
     * through loadImageFromLocal.
     */
    public static Drawable loadImageFromUrl(String url,int flag) {
        String fileName = getFileName(url,flag);
        InputStream is = null;
        try {
            URL url1 = new URL(url);
            is = (InputStream) url1.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = null;
        if(is != null){
            // StaticData.PIC_PATH is the cache directory; mkdirs also creates any missing parent
            // directories.
            File file = new File(StaticData.PIC_PATH);
            if(!file.exists()){
                file.mkdirs();
            }
            // 将文件保存到本地
            FileOutputStream out1 = null;
            // Copies in 1024-byte chunks. len is the count actually read, so a short final read
            // writes only those bytes.
            byte[] buffer = new byte[1024];
            int len = 0;
            boolean saved = false;
            try {
                out1 = new FileOutputStream(fileName + ".part");
                while ((len = is.read(buffer)) != -1) {
                    out1.write(buffer, 0, len);
                }
                out1.flush();
                saved = true;
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    if(out1 != null){
                        out1.close();
                    }
                    if(is != null){
                        is.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if(saved){
                new File(fileName + ".part").renameTo(new File(fileName));
            }
            // 从本地加载图片
            try{
                // If this save failed, only a file that already carries the cache name can be
                // decoded here.
                d = Drawable.createFromPath(fileName);
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                d = loadImageFromLocal(url,flag);
            }
        }
        return d;
    }

    public static String getFileName(String url,int flag){
        // 获取文件的完整路径
        String temp = null;
        if(flag==0){
            temp = url.substring(url.lastIndexOf("/") + 1, url.length());
        }else{
            temp = url.substring(url.lastIndexOf("=") + 1, url.length())+".jpg";
        }
        return new StringBuilder(StaticData.PIC_PATH).append("/").append(temp).toString();
    }

    /**
     * Returns null when the cache file is absent, cannot be opened, or runs out of memory while
     * decoding. It decodes with the options BitmapUtil.getOptions builds for that file.
     */
    public static Drawable loadImageFromLocal(String imageUrl,int flag){
    	Drawable d = null;
        String fileName = getFileName(imageUrl,flag);
        File imagePath = new File(fileName);
        if(imagePath.exists()){
            // 从本地加载图片
            BitmapFactory.Options options = BitmapUtil.getOptions(imagePath);
            FileInputStream in = null;
	            try {
	            	in = new FileInputStream(fileName);
	            	d = Drawable.createFromResourceStream(null,null,in,null,options);
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (OutOfMemoryError e) {
	                e.printStackTrace();
	            } finally {
	                try {
	                    if(in != null){
	                        in.close();
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
        }
        return d;
    }


    /**
     * Holders from loadDrawable have no recorded thread, so they are only flagged. Any later
     * result message finds cancel set and skips its callback.
     */
    public static void clear(){
        try{
            for(ItemHolder item:mItems.values()){
                item.cancel = true;
                if(item.t != null){
                    item.t.interrupt();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            mItems.clear();
        }

    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * One request: its URL and callback, the drawable once loaded, the requesting view's hash, the
     * download thread when recorded, and the cancel flag the handler checks.
     */
    private static class ItemHolder{
        boolean cancel;
        String url;
        Thread t;
        ImageCallback callback;
        Drawable d;
        int hash;
    }
}
