/*
 * Polls a server once a minute for new messages for the logged-in student and passes them on as a
 * broadcast inside the app. On each tick a Timer thread reloads token, sid and fid from the
 * "home_school" preferences, looks up the students stored for fid, and calls isCurrentSid for the
 * one whose sid matches; that call fetches messages newer than the student's lastDate and saves
 * the server time as the new lastDate. When messages arrive it posts GET_NEW_MESSAGE to mHandler,
 * which reports the ids to the server, stores the messages on a worker thread, then posts
 * SHOW_NOTICATION to broadcast them. The fields msgList, messages, token, sid and fid are written
 * by the timer thread and read by the handler.
 */
package com.telnovik.homeschool.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.telnovik.homeschool.App;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements AsyncDataLoader.ICallBackData
{
    private final static String TAG = MyService.class.getSimpleName();
    private static final int GET_NEW_MESSAGE = 0x000;
    private static final int SET_MESSAGE_TYPE = 0x001;
    private static final int SHOW_NOTICATION = 0x002;
    /**
     * Milliseconds between polls: 1000 * 60 = 60,000. The first poll runs at once because schedule
     * gets a delay of 0.
     */
    private static final int PERION = 1000 * 60;// 一分钟
    /**
     * Holds the latest non-empty batch; each successful fetch replaces it, and the handler and its
     * worker thread read it afterwards.
     */
    private List<com.telnovik.homeschool.bean.Message> msgList;
    private PreferencesHelper mHelper;
    private boolean isShow;
    private String token, sid, fid;
    private Messages messages;
    private Timer timer;
    @Override
    public IBinder onBind(Intent intent)
    {
        // With no binder, the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // A fresh Timer is made on each onCreate and cancelled in onDestroy, so each service
        // instance has one polling thread.
        timer  = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Preferences are read again on every tick, so a login or logout takes effect on
                // the next poll without restarting the service.
                initData();
                // An empty fid, which is the default when the key is missing, skips the whole
                // tick.
                if (!TextUtils.isEmpty(fid))
                {
                    try
                    {
                        List<Student>  mStudents = SqliteUtil.getInstance
                                (getApplicationContext()).
                                queryTypeSqlDataByFid(getApplicationContext(), fid);
                        String daoSid = "";
                        for (int i = 0; i < mStudents.size(); i++)
                        {
                            Student std = mStudents.get(i);
                            daoSid = std.getSid();
                            // 获取上次运行时间
                            String lastDate = std.lastDate;
                            // Only the stored student whose sid matches the saved sid is polled;
                            // the others in the list are passed over.
                            if (daoSid.equals(sid))
                            {
                                isCurrentSid(std);
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        // Catching here keeps the TimerTask from throwing, so a failed tick does
                        // not stop the later ones.
                        e.printStackTrace();
                    }
                }
            }
        };
        // With this overload of schedule, each run starts a fixed delay after the previous run
        // started, not at fixed clock times.
        timer.schedule(task, 0,PERION); // 一分钟
    }

    /**
     * Any failure in the network call or in reading the reply is swallowed silently, so that tick
     * simply produces nothing.
     */
    private void isCurrentSid(Student std)
    {
        // 连接网络获取消息
        try
        {
            messages = DataCommple.getInstance().getMessage(token, sid,
                    StringUtil.nullToString(std.lastDate), fid, MyService.this);
            // Only a result of "0" goes on; any other result leaves lastDate unchanged, so the
            // same range is asked for again next minute.
            if (messages.getResult().equals("0"))
            {
                msgList = messages.getMessages();
                if (msgList == null || msgList.size() == 0)
                {
                    return;
                }
                else
                {
                    // lastDate is moved to the server's Curtime before the handler runs, so the
                    // next poll asks only for newer messages even if storing them later fails.
                    try
                    {
                        // 更新最后时间
                        std.lastDate = messages.Curtime;
                        SqliteUtil
                                .getInstance(getApplicationContext())
                                .insertStudentInfo(getApplicationContext(), std);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                    // The rest of the work is handed to mHandler, so the broadcast and the ids
                    // report start from the main thread rather than the timer thread.
                    mHandler.sendEmptyMessage(GET_NEW_MESSAGE);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void initData()
    {
        // Every call makes a new helper and falls back to empty strings for missing keys.
        mHelper = new PreferencesHelper(this, "home_school");
        //获取token
        token = mHelper.getString("token", "");
        //获取sid
        sid = mHelper.getString("sid", "");
        //获取fid
        fid = mHelper.getString("fid", "");
        // Sets the static App.AGENT_URL on every tick, before any request in that tick.
        App.AGENT_URL = mHelper.getString("service_url", "");
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the service, which for an
     * Android service is the main thread.
     */
    Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_NEW_MESSAGE:
                    // The ids of the whole current msgList are sent in one request; the server's
                    // reply is only logged in handleData.
                    String mids = StringUtil.strToComma(msgList);
                    doAsyncSetMsgType(token, fid, mids);
                    // 更新所有消息类型为已接受状态
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            StringUtil.doLogic(msgList, sid, "1");
                            for (int i = 0; i < msgList.size(); i++)
                            {
                                try
                                {
                                    // Each insert has its own catch, so one failed row does not
                                    // stop the rest of the batch.
                                    SqliteUtil.getInstance(getApplicationContext()).insertMsgInfo(getApplicationContext(), msgList.get(i));
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            mHandler.sendEmptyMessage(SHOW_NOTICATION);
                        }
                    }).start();
                    break;

                case SET_MESSAGE_TYPE:

                    break;

                case SHOW_NOTICATION:
                    Bundle bundle = new Bundle();
                    // The whole Messages reply goes under the "message" key, which is the key
                    // NotificationReceiver reads.
                    bundle.putParcelable("message",messages);
                    Intent intent = new Intent("org.allin.android.receiver");
                    // Setting the package keeps the broadcast inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The polling stops with the service; onCreate starts it again when the service returns.
        timer.cancel();
        // Starts whatever service of this app handles this action each time this one is destroyed;
        // the package makes the intent explicit enough for Android 5 and later.
        Intent intent = new Intent("org.allin.android.musicService");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    /**
     * The order token, fid, mids is the order the loader receives for "set_message_type".
     * SET_MESSAGE_TYPE is the type code that brings the result back to handleData.
     */
    private void doAsyncSetMsgType(String token, String fid, String mids)
    {
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(token);
        paramList.add(fid);
        paramList.add(mids);
        AsyncDataLoader async = new AsyncDataLoader();
        async.execute(MyService.this, "set_message_type", paramList, SET_MESSAGE_TYPE);
        async.setCallBack(MyService.this);
    }

    @Override
    public void handleData(Message msg, Object result, int type)
    {
        // A null result is ignored. Otherwise the only effect is a log line, and a failed report
        // is not retried.
        switch (type)
        {
            case SET_MESSAGE_TYPE:
                if (result != null)
                {
                    Base base = (Base) result;
                    if (base.getResult().equals("0"))
                    {
                        LogUtil.info(TAG, "------设置成功------");
                    }
                    else
                    {
                        LogUtil.info(TAG, "------设置失败------");
                    }
                }
                break;

            default:
                break;
        }

    }

}
