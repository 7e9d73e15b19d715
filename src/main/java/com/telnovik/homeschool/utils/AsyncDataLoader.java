/*
 * Runs one server request off the UI thread, chosen by a string flag, and hands the result to a
 * callback on the UI thread. A caller first configures the task with setCallBack,
 * setShowWaitingFlag and setShowMessage. It then executes the task with a Context, the flag, an
 * argument list and, optionally, an int type. doInBackground copies those arguments into fields,
 * triggers onProgressUpdate to show a spinner, and maps the flag to one DataCommple call.
 * onPostExecute then dismisses the spinner and passes the result and the type to ICallBackData.
 * Each instance runs once, since AsyncTask allows a single execute.
 */
package com.telnovik.homeschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;

import com.telnovik.homeschool.json.DataCommple;

import java.util.List;

/**
 * Params are plain Objects so one execute call can carry the context, flag, list and type
 * together. The result is Object because each flag yields a different DataCommple result.
 */
public class AsyncDataLoader extends AsyncTask<Object, Void, Object> {
    /**application log tag.*/
    private static final String TAG = AsyncDataLoader.class.getSimpleName();
    /**登录认证*/
    public static final String LOGIN = "login";
    public static final String CLASS_MEMBER = "class_member";
    /**获取班级下的所有学生*/
    public static final String GET_STUDENTS = "get_students";
    public static final String SET_RELATIVE = "set_relative";
    /**获取班级老师*/
    public static final String CLASS_TEACHER = "class_teacher";
    /**课表*/
    public static final String SYLLA_BUS = "sylla_bus";
    /**直系亲属*/
    public static final String GET_RELATIVE = "get_relative";
    /**添加用户*/
    public static final String ADD_RELATIVE = "add_relative";
    /**student_info接口*/
    public static final String STUDENT_INFO = "student_info";
    /**message_type接口*/
    public static final String MESSAGE_TYPE = "message_type";
    /**get_function接口*/
    public static final String GET_FUNCTIONS = "get_functions";
    /** 
     *NOTICE_MESSAGE 信息接口
     * */
    public static final String NOTICE_MESSAGE = "notice_message";
    /**set_type接口*/
    public static final String SET_RELATIVE_TYPE = "set_type";
    /**feed_back接口*/
    public static final String FEED_BACK = "feed_back";
    /**update_version接口*/
    public static final String UPDATE_VERSION = "update_version";
    /**get_messget_count接口*/
    public static final String GET_MESSAGE_COUNT = "get_messget_count";
    /**set_message_type接口*/
    public static final String SET_MESSAGE_TYPE = "set_message_type";
    /**
     * Taken from the first execute argument. onProgressUpdate casts it to Activity, so it must be
     * an Activity when the waiting flag is on.
     */
    private Context mContext = null;
    private String urlFlag;
    /**
     * Positional arguments for the chosen call. Each is passed on via toString(), so the list
     * order must match that DataCommple method's parameters.
     */
    private List<Object> paramsList = null;

    /**
     * Read on the UI thread in onProgressUpdate and onPostExecute, so set it before execute.
     */
    private boolean showWaitingFlag = false;
    private String showMessage = "加载中...";
    private Message msg = new Message();
    private ICallBackData callBack = null;
    private Dialog loadingDialog;
    /**
     * Passed back to the callback unchanged, so one handler can tell several loaders apart. It
     * stays 0 when no fourth argument is given.
     */
    private int type;
    @Override
    protected Object doInBackground(Object... params) {
        Object obj = null;
        // Arguments are positional: 0 is the context, 1 the flag, 2 the argument list and 3 the
        // type. Any missing trailing ones leave their fields at the defaults.
        if (params != null) {
            mContext = (Context) params[0];
            if (params.length >= 2) {
                urlFlag = (String) params[1];
            }
            if (params.length >= 3) {
                paramsList = (List<Object>) params[2];
            }
            if (params.length >=4) {
                // Parsed from the argument's text, so an Integer 3 and the String "3" both give 3.
                // The argument must be numeric text, since this parse is outside the try below.
                type = Integer.parseInt(params[3].toString());
            }
        }
        // Called before the request so the spinner shows first. publishProgress posts to the UI
        // thread, where onProgressUpdate builds the dialog.
        publishProgress();
        try {
            // If the flag or list was not supplied, or the list is shorter than the call needs,
            // the exception is caught below and the result stays null. An unknown flag also yields
            // null.
            if (urlFlag.equals(LOGIN)) {
                obj = DataCommple.getInstance().userAuthent(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(CLASS_MEMBER)) {
                obj = DataCommple.getInstance().getClassUser(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(GET_STUDENTS)) {
                obj = DataCommple.getInstance().getStudents(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(SET_RELATIVE)) {
                obj = DataCommple.getInstance().setRelative(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.CLASS_TEACHER)) {
                obj = DataCommple.getInstance().getTeachers(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.SYLLA_BUS)) {
                obj = DataCommple.getInstance().getTimetable(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.GET_RELATIVE)) {
                obj = DataCommple.getInstance().getRelatives(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.ADD_RELATIVE)) {
                obj = DataCommple.getInstance().setRelativeAction(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.STUDENT_INFO)) {
                obj = DataCommple.getInstance().getUserInfo(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.MESSAGE_TYPE)) {
                // The only call here that takes a single list argument.
                obj = DataCommple.getInstance().getMessageType(paramsList.get(0).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.GET_FUNCTIONS)) {
                obj = DataCommple.getInstance().getFunctions(paramsList.get(0).toString(), paramsList.get(1).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.NOTICE_MESSAGE)) {
                obj = DataCommple.getInstance().getMessage(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.SET_RELATIVE_TYPE)) {
                obj = DataCommple.getInstance().setRelativeType(paramsList.get(0).toString(), paramsList.get(1).toString(),
                        paramsList.get(2).toString(), paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.FEED_BACK)) {
                obj = DataCommple.getInstance().feedBack(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.UPDATE_VERSION)) {
                // The only call here made without the Context.
                obj = DataCommple.getInstance().updateVersion(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString());
            } else if (urlFlag.equals(AsyncDataLoader.GET_MESSAGE_COUNT)) {
                obj = DataCommple.getInstance().getMessageCount(paramsList.get(0).toString(),paramsList.get(1).toString(), paramsList.get(2).toString(),paramsList.get(3).toString(), mContext);
            } else if (urlFlag.equals(AsyncDataLoader.SET_MESSAGE_TYPE)) {
                obj = DataCommple.getInstance().setReceive(paramsList.get(0).toString(),paramsList.get(1).toString(), paramsList.get(2).toString(), mContext);
            } 
        } catch (Exception e) {
            // Failures are only printed; the callback still runs and receives a null result.
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // Dismisses only a dialog this task created that is still visible. A run without the
            // waiting flag skips this.
            if (showWaitingFlag && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (callBack != null) {
                // Runs on the UI thread, so the handler may update views directly.
                callBack.handleData(msg, result,type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (showWaitingFlag && mContext != null) {
            // A new dialog is built for each run.
            loadingDialog = getDialog((Activity) mContext, showMessage);
            loadingDialog.show();
        }
    }

    public void setCallBack(ICallBackData cb) {
        this.callBack = cb;
    }

    private ProgressDialog getDialog(Activity act, String message) {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Back-key and outside-touch cancels are blocked. Only a cancel made in code reaches the
        // listener, which cancels this task with interruption.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                AsyncDataLoader.this.cancel(true);
            }
        });
        return dialog;
    }

    public boolean isShowWaitingFlag() {
        return showWaitingFlag;
    }
    public void setShowWaitingFlag(boolean showWaitingFlag) {
        this.showWaitingFlag = showWaitingFlag;
    }
    public String getShowMessage() {
        return showMessage;
    }
    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    /**
     * Callers implement this to receive the outcome. msg is this task's own Message field; type is
     * the fourth execute argument, or 0.
     */
    public interface ICallBackData {
        public void handleData(Message msg, Object obj,int type);
    }

}
