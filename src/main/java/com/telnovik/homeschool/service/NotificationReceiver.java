/*
 * Turns each broadcast carrying a Messages parcel into a system notification that opens
 * JumpActivity. Each onReceive builds a new Notification with sound, vibration and auto-cancel,
 * raises a static counter to get an id and request code, puts the parcel on the activity intent,
 * sets the custom layout's text from the last message, and posts the notification.
 */
package com.telnovik.homeschool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telnovik.homeschool.JumpActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.Messages;

public class NotificationReceiver extends BroadcastReceiver
{
    private final static String TAG = NotificationReceiver.class.getSimpleName();
    private Notification notification;
    private Messages entity;
    private NotificationManager manager;
    /**
     * Because the counter is static, it keeps counting across receiver instances for as long as
     * the process lives.
     */
    private static int NOTIFICATION_ID = 0;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        initNotification(context);
        entity = intent.getParcelableExtra("message");
        Bundle bundle = new Bundle();
        bundle.putParcelable("message",entity);
        // The counter is raised before use, so the first notification gets id 1. Each broadcast
        // gets a new id, so earlier notifications stay rather than being replaced.
        NOTIFICATION_ID ++;
        Intent mIntent  = new Intent(context,JumpActivity.class);
        mIntent.putExtras(bundle);
        // 每条通知使用独立的 requestCode. The counter restarts with the process, so a shown
        // notification may already hold this code; FLAG_UPDATE_CURRENT gives it these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent= pendingIntent;
        // This must come after initNotification, because it writes into the contentView that
        // initNotification creates.
        setMsgTitle();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Only the last message sets the text; with three messages, index 2 is used. Voice wins over
     * picture when both URLs are set. A null or empty entity leaves the layout's default text.
     */
    private void setMsgTitle()
    {
        if (entity == null || entity.getMessages().size() ==0)
            return;
        int size = entity.getMessages().size()-1;
        Message msg =  entity.getMessages().get(size);
        String voiceUrl = msg.getContent().getVoiceurl();
        String picUrl   = msg.getContent().getPhotourl();
        String content  = msg.getContent().getMsgContent();
        if (TextUtils.isEmpty(voiceUrl) && TextUtils.isEmpty(picUrl))
        {
            notification.contentView.setTextViewText(R.id.txt_downTitle, content);
        }
        else
        {
            if (!TextUtils.isEmpty(voiceUrl))
            {
                notification.contentView.setTextViewText(R.id.txt_downTitle, "你有一条【声音】信息");
            }
            else
            {
                notification.contentView.setTextViewText(R.id.txt_downTitle, "你有一条【图片】信息");
            }
        }
    }
    @SuppressWarnings("static-access")
    private void initNotification(Context context)
    {
        notification = new Notification(R.drawable.ic_launcher, "你有新消息", System.currentTimeMillis());
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //设置  Notification 属性
        // 点击后自动清除
        notification.flags = notification.FLAG_AUTO_CANCEL;
        //设置声音和振动
        notification.defaults   |= Notification.DEFAULT_SOUND;
        notification.defaults   |= Notification.DEFAULT_VIBRATE;
        notification.audioStreamType = -1;
        //加载  Notification 的布局文件
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.custom_dialog);
    }
}
