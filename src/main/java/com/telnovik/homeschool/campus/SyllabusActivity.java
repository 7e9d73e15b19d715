/*
 * Shows a class timetable one weekday at a time, with horizontal swipes moving between days. On
 * create it reads token and sid from preferences, then either downloads the timetable through
 * AsyncDataLoader or reads the current weekday's lessons from SQLite. A successful download copies
 * class-level fields onto each lesson, saves them locally and clears the first-run flag. Both
 * paths fill the header and call initViewFlipper, which loads the previous, current and next
 * weekdays from SQLite into a ViewFlipper. A fling moves weekId by one with wraparound and
 * animates the flipper; when the out animation ends, the flipper is emptied and rebuilt around the
 * new weekId.
 */
package com.telnovik.homeschool.campus;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.adapter.SyllabusAdapter;
import com.telnovik.homeschool.bean.Lession;
import com.telnovik.homeschool.bean.Lessions;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.DateUtil;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.view.MyListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 课程表
 * 1. 当前星期的课程列表
 * 2. 当前日期星期几的课程列表
 * 3. 只要有一项为空，获取该班级课程数据，本地保存班级课程
 */
public class SyllabusActivity extends BaseActivity implements AsyncDataLoader.ICallBackData, View.OnClickListener, View.OnTouchListener {
    
    private static final String TAG = SyllabusActivity.class.getSimpleName();
    
    /**
     * Read from the "home_school" preferences with empty-string defaults; both go to the download,
     * and sid also keys every SQLite query and is stamped onto each downloaded lesson.
     */
    private String token;
    private String sid;
    private Button mTopLeftBtn;
    private TextView mTitleTv;
    
    private TextView mGradeTv;
    private TextView mNumberTv;
    private TextView mWeekTv;
    
    private PreferencesHelper mHelper;
    
    /**
     * Only element 0 is read for class, term, start date and total weeks, so every stored row is
     * expected to carry these class-level values.
     */
    private List<Lession> mLessions;
    /**
     * Pages of the flipper: mAdapter for the shown day, mAdapter2 for the previous day, mAdapter3
     * for the next; each rebuild replaces all three.
     */
    private SyllabusAdapter mAdapter;
    private SyllabusAdapter mAdapter2;
    private SyllabusAdapter mAdapter3;
    /**
     * Mirrors the "sylla_bus" preference, which stays true until a download succeeds; while true,
     * onCreate skips the local store entirely.
     */
    private boolean isFirst;
    
    private TextView mWhichWeekTv;
    private LinearLayout mTableLayout;
    
    //记录系统星期
    private int weekId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        
        initView();
        initData();
        // The local query covers only the current weekday, so a weekday with no stored rows
        // triggers a download even when other days are already stored.
        if (isFirst) {
            doAsyncGetData(token, sid);
        }else {
            try {
                mLessions = SqliteUtil.getInstance(getApplicationContext()).queryClass(getApplicationContext(), sid, String.valueOf(weekId));
                if (mLessions.size() != 0) {
                    mTableLayout.setVisibility(View.VISIBLE);
                    mGradeTv.setText(mLessions.get(0).getClazz());
                    mNumberTv.setText(mLessions.get(0).getTerm());
                    //第几周
                    long weekNum = DateUtil.getQuot(mLessions.get(0).getStartdate(), DateUtil.getNowDate(new Date()));
                    LogUtil.info(TAG, "weekNum= "+ weekNum);
                    // Integer division treats the quotient as a day count: a value of 15 gives 15
                    // / 7 = 2, plus 1, so week 3, shown as "第3周(3/allweek)"; values 0 to 6 give
                    // week 1.
                    int whichWeek = (int)(weekNum / 7)+1;
                    mWeekTv.setText("第"+whichWeek+"周"+"("+whichWeek+ "/" +mLessions.get(0).getAllweek()+")");
                    initViewFlipper(weekId);
                }else {
                    doAsyncGetData(token, sid);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }    
    }

    /**
     * viewFlipper must be bound here before any initViewFlipper call, since that method adds pages
     * to it directly.
     */
    private void initView() {
        mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
        mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
        
        mTableLayout = (LinearLayout) findViewById(R.id.head_table_layout);
        mGradeTv = (TextView) findViewById(R.id.class_grade);
        mNumberTv = (TextView) findViewById(R.id.class_person_number);
        mWeekTv = (TextView) findViewById(R.id.syllabus_weeks);
        mWhichWeekTv = (TextView) findViewById(R.id.syllabus_which_week);
        viewFlipper = (ViewFlipper) findViewById(R.id.syllabus_view_flipper); 
        
        
        mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
        mTopLeftBtn.setOnClickListener(this);
        mTitleTv.setText("课程表");
    }

    /**
     * Subtracting one from DAY_OF_WEEK (Sunday 1 to Saturday 7) gives Sunday 0 to Saturday 6, the
     * same numbering setWeek and the weekday keys of queryClass use.
     */
    private void initData() {
        mHelper = new PreferencesHelper(this, "home_school");
        token = mHelper.getString("token", "");
        sid = mHelper.getString("sid", "");
        //定义当前星期值
        weekId = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        
        lessionList = new ArrayList<Lession>();
        mGesture = new GestureDetector(this, new GestureListener());
        
        isFirst = mHelper.getBoolean("sylla_bus", true);
        
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        
        // Only the out animations get the listener, so each completed flip queues one rebuild
        // rather than two.
        slideLeftOut.setAnimationListener(animationListener);
        slideRightOut.setAnimationListener(animationListener);
    }
    
    /**
     * Parameters go in the order token then sid under the key "sylla_bus"; request code 0 is the
     * case handleData handles, and the result comes back through the callback.
     */
    private void doAsyncGetData(String token,String sid) {
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(token);
        paramList.add(sid);
        
        AsyncDataLoader async = new AsyncDataLoader();
        async.execute(this, "sylla_bus",paramList, Integer.valueOf(0));
        async.setShowWaitingFlag(true);
        async.setCallBack(this);
    }


    @Override
    public void handleData(Message msg, Object result, int code) {
        // Only code 0, the one doAsyncGetData sends, is acted on; any other code is ignored.
        switch (code) {
        case 0:
            if (result != null) {
                Lessions lessions = (Lessions) result;
                // The response's result string is parsed as an int and ResponseCode.doResult
                // decides success; a rejected or null response falls back to the local store.
                int resultCode = Integer.parseInt(lessions.getResult());
                if(ResponseCode.doResult(this, resultCode)) {
                    mLessions = lessions.getLession();
                    // The flag is cleared before the insert, so even if insertion throws, the next
                    // onCreate reads from SQLite instead of downloading.
                    mHelper.setBoolean("sylla_bus", false);
                    // The class-level fields are copied onto every row, together with sid, because
                    // later reads select by sid and take the header values from row 0.
                    for (int i = 0; i < mLessions.size(); i++) {
                        mLessions.get(i).setClazz(lessions.getClazz());
                        mLessions.get(i).setTerm(lessions.getTerm());
                        mLessions.get(i).setAllweek(lessions.getAllweek());
                        mLessions.get(i).setStartdate(lessions.getStartdate());
                        mLessions.get(i).setSid(sid);
                    }
                    try {
                        SqliteUtil.getInstance(getApplicationContext()).insertClass(getApplicationContext(), mLessions);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mTableLayout.setVisibility(View.VISIBLE);
                    mGradeTv.setText(lessions.getClazz());
                    mNumberTv.setText(lessions.getTerm());
                    
                    LogUtil.info(TAG, "startDate= "+ lessions.getStartdate());
                    // Same week formula as in onCreate, applied directly to the response's start
                    // date.
                    int whichWeek = (int)(DateUtil.getQuot(lessions.getStartdate(), DateUtil.getNowDate(new Date())) / 7) + 1;
                    mWeekTv.setText("第"+whichWeek+"周"+"("+whichWeek+ "/" +lessions.getAllweek()+")");
                    initViewFlipper(weekId);
                }else {
                    getSqliteData();
                }
            }else {
                getSqliteData();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.info(TAG, "---------onTouchEvent----------");
        return mGesture.onTouchEvent(event);
    }
    
    /**
     * Same as the local branch of onCreate, except that an empty result does nothing: the header
     * stays hidden and the flipper stays empty.
     */
    private void getSqliteData() {
        try {
            mLessions = SqliteUtil.getInstance(getApplicationContext()).queryClass(getApplicationContext(), sid, String.valueOf(weekId));
            if (mLessions.size() != 0) {
                mTableLayout.setVisibility(View.VISIBLE);
                mGradeTv.setText(mLessions.get(0).getClazz());
                mNumberTv.setText(mLessions.get(0).getTerm());
                //第几周
                long weekNum = DateUtil.getQuot(mLessions.get(0).getStartdate(), DateUtil.getNowDate(new Date()));
                LogUtil.info(TAG, "weekNum= "+ weekNum);
                int whichWeek = (int)(weekNum / 7)+1;
                mWeekTv.setText("第"+whichWeek+"周"+"("+whichWeek+ "/" +mLessions.get(0).getAllweek()+")");
                initViewFlipper(weekId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rows for the shown, previous and next day, replaced on every rebuild.
     */
    private List<Lession> lessionList;
    private List<Lession> lastLessionList;
    private List<Lession> nextLessionList;
    private ListView mListView;
    
    private ListView mLastListView;
    private ListView mNextListView;
    
    /**
     * Children are appended in the order shown day (index 0), next day (1), previous day (2).
     * showNext from index 0 reaches the next day, and showPrevious wraps from 0 to the last child,
     * the previous day. After each flip the rebuild puts the new day back at index 0. Because
     * pages are only appended, the flipper must be empty when this is called.
     */
    private void initViewFlipper(int weekId) {
        LogUtil.info(TAG, "weekId= "+ weekId);
        mWhichWeekTv.setText("星期"+setWeek(weekId));
        try {
            int lastWeekId = weekId - 1;
            int nextWeekId = weekId +1;
            // Wraparound at the week's ends: weekId 0 gives previous 6 and next 1, and weekId 6
            // gives previous 5 and next 0.
            if (weekId == 0) {
                lastWeekId = 6;
            }
            if (weekId == 6) {
                nextWeekId = 0 ; 
            }
            lastLessionList = SqliteUtil.getInstance(getApplicationContext()).queryClass(getApplicationContext(), sid, 
                    String.valueOf(lastWeekId));
            lessionList = SqliteUtil.getInstance(getApplicationContext()).queryClass(getApplicationContext(), sid, 
                    String.valueOf(weekId));
            nextLessionList = SqliteUtil.getInstance(getApplicationContext()).queryClass(getApplicationContext(), sid, 
                    String.valueOf(nextWeekId));
            
            // An empty day still gets a placeholder page, so three children are added whenever all
            // queries succeed, keeping the index positions the fling relies on.
            if ( lessionList.size() != 0) {
                LogUtil.info(TAG, "----------当前日期---------");
                mListView = new MyListView(this);
                mAdapter = new SyllabusAdapter(this, lessionList, "当前日期");
                mListView.setAdapter(mAdapter);
                viewFlipper.addView(mListView);
                
                // Without this listener, flings that start over the list would never reach the
                // gesture detector.
                mListView.setOnTouchListener(this);
            }else {
                addEmptyView();
            }
            if ( nextLessionList.size() != 0) {
                LogUtil.info(TAG, "----------明天---------");
                mNextListView = new MyListView(this);
                mAdapter3 = new SyllabusAdapter(this, nextLessionList, "明天");
                mNextListView.setAdapter(mAdapter3);
                viewFlipper.addView(mNextListView);
                
                mNextListView.setOnTouchListener(this);
            }else {
                addEmptyView();
            }
            if ( lastLessionList.size() != 0) {
                LogUtil.info(TAG, "----------昨天---------");
                mLastListView = new MyListView(this);
                mAdapter2 = new SyllabusAdapter(this, lastLessionList, "昨天");
                mLastListView.setAdapter(mAdapter2);
                viewFlipper.addView(mLastListView);
                
                mLastListView.setOnTouchListener(this);
            }else {
                addEmptyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Builds a full-size centred container holding a grey "无课程安排" label; setTextSize(float) treats
     * 30 as scaled pixels. It stands in as a flipper page for a day without lessons.
     */
    private void addEmptyView() {
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        
        TextView mEmptyTv = new TextView(this);
        mEmptyTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyTv.setText("无课程安排");
        mEmptyTv.setGravity(Gravity.CENTER);
        mEmptyTv.setTextColor(getResources().getColor(R.color.grey));
        mEmptyTv.setTextSize(30f);
        
        mLayout.addView(mEmptyTv);
        viewFlipper.addView(mLayout);
    }

    /**
     * Only the top-bar back button is handled, and it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_bar_left_btn:
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * Returns the Chinese day character rather than setting anything: 0 is 日 (Sunday) through 6 is
     * 六; any other value yields an empty string, so the label reads only "星期".
     */
    private String setWeek(int weekId) {
        String result = "";
        switch (weekId) {
        case 0:
            result = "日";
            break;
        case 1:
            result = "一";
            break;
        case 2:
            result = "二";
            break;
        case 3:
            result = "三";
            break;
        case 4:
            result = "四";
            break;
        case 5:
            result = "五";
            break;
        case 6:
            result = "六";
            break;

        default:
            break;
        }
        return result;
    }


   //--------------------星期左右滑动------------------------------

    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * GestureDetector reports raw pixels and pixels per second, so a fling needs over 120 px of
     * horizontal travel, at most 250 px of vertical drift and over 200 px/s of horizontal speed;
     * the physical distance therefore varies with screen density.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    private ViewFlipper viewFlipper;
    private GestureDetector mGesture = null;

    /**
     * When the detector leaves an event unconsumed, returning false keeps the list's own handling,
     * such as scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.info(TAG, "---------onTouchEvent----------");
        return mGesture.onTouchEvent(event);
    }

    /**
     * Turns horizontal flings into day changes; weekId is updated before the flip so the rebuild
     * after the animation centres on the new day.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A mostly vertical gesture is not treated as a day change, and returning false
                // lets it pass on.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // 向左滑
                if (e1.getX() - e2.getX() >SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    LogUtil.info(TAG, "----weekId-----" + weekId);
                    // Moving left advances the day: weekId 5 becomes 6, and 6 wraps to 0. For
                    // example, a fling from x=400 to x=200 (200 px > 120) on a Saturday shows
                    // Sunday. The label is updated first, then showNext moves to the next-day
                    // page.
                    if (weekId <= 5) {
                    	LogUtil.info(TAG, "----------从右往左---------");
                    	weekId = weekId + 1;
                    	mWhichWeekTv.setText("星期"+setWeek(weekId));
                    	viewFlipper.setInAnimation(slideLeftIn);
                        viewFlipper.setOutAnimation(slideLeftOut);
                        viewFlipper.showNext();
					}else {
						LogUtil.info(TAG, "----------星期六---------");
						weekId = 0;
	                    mWhichWeekTv.setText("星期"+setWeek(weekId));
	                    viewFlipper.setInAnimation(slideLeftIn);
	                    viewFlipper.setOutAnimation(slideLeftOut);
	                    viewFlipper.showNext();
					}
                    return true;
                }

				// 向右滑
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    LogUtil.info(TAG, "----weekId-----" + weekId);
                	// Moving right goes back a day: weekId 1 becomes 0, and 0 wraps to 6;
                	// showPrevious wraps from index 0 to the previous-day page.
                	if(weekId >= 1) {
                    	LogUtil.info(TAG, "----------从左往右---------");
                    	weekId = weekId - 1;
                    	mWhichWeekTv.setText("星期"+setWeek(weekId));
                        viewFlipper.setInAnimation(slideRightIn);
                        viewFlipper.setOutAnimation(slideRightOut);
                        viewFlipper.showPrevious();
					}else {
						LogUtil.info(TAG, "----------星期日---------");
						weekId = 6;
	                    mWhichWeekTv.setText("星期"+setWeek(weekId));
	                    viewFlipper.setInAnimation(slideRightIn);
	                    viewFlipper.setOutAnimation(slideRightOut);
	                    viewFlipper.showPrevious();
					}
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * Runs the rebuild once the out animation has finished; posting defers it until after this
     * callback returns rather than changing the flipper's children inside it.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			viewFlipper.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing first is required because initViewFlipper only appends; without it
                    // pages would pile up and index 0 would no longer be the shown day.
                    viewFlipper.removeAllViews();
                    initViewFlipper(weekId);
                }
            });
		}
	};
    
    //-------------------生命周期-----------------------

    @Override
    protected void onDestroy() {
        // Drops the references held for the flipper, adapters, lists, gesture detector and
        // preferences.
        super.onDestroy();

        mAdapter = null;
        mAdapter3 = null;
        mAdapter2 = null;
        
        slideLeftIn = null;
        slideLeftOut = null;
        slideRightIn = null;
        slideRightOut = null;

        viewFlipper = null;
        mListView = null;
        mLastListView = null;
        mNextListView= null;
        
        lessionList = null;
        lastLessionList = null;
        nextLessionList = null;
        mLessions = null;
        
        mGesture = null;
        mHelper = null;
    }

    /**
     * Pairs with onResume so the Umeng analytics agent can time how long this screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
