/*
 * Lists the stored notices of one function type for the stored sid, read from the local SQLite
 * store. If notices are pushed in through the intent, a worker thread first writes them to the
 * store and then loads the list on the UI thread; direct entry loads at once. Loading marks every
 * message of the type as read in the background and starts voice downloads for messages that have
 * a voice URL. Template "0" shows a paged list that grows through a load-more footer. Other
 * templates group messages by send time and page through the groups with buttons or horizontal
 * flings, sliding a snapshot of the old list out as the new one comes in.
 */
package com.telnovik.homeschool.notice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.adapter.NoticeAdapter;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.MessageContent;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.bean.Messagetype;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.net.NetUtility;
import com.telnovik.homeschool.net.OnProgressListener;
import com.telnovik.homeschool.utils.ActivityManagerCommon;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.BitmapUtil;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.utils.StringUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知界面
 */
public class TradeNoticeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/** 头部控件 */
	private Button mTopLeftBtn; //返回主界面
	private TextView mTitleTv; //标题
	private TextView mTimeTv;
	private ListView mListView;
	private NoticeAdapter mAdapter; //自定义适配器
	private List<Message> mMessages;
	private PreferencesHelper mHelper;
	/**
	 * Read from the home_school preferences; empty when none is stored.
	 */
	private String sid;
	private String functionId;
	/**
	 * Display mode taken from the message type. "0" is the paged plain list and other values are
	 * the send-time groups, while doLeft and doRight act only on "1".
	 */
	private String template;
	/**
	 * Function name shown in the title bar and in the empty-list text.
	 */
	private String title;
	/**
	 * Position in mTimeList of the group on screen; it starts at the last entry.
	 */
	private int index;
	private AsyncDataLoader async;
	private Button mNoticeLeftBtn;
	private Button mNoticeRightBtn;
	private RelativeLayout mEmptyLayout;
	private LinearLayout mHeadLayout;
	private TextView mEmptyContent;
	private ActivityManagerCommon managerCommon; //管理activity类
	/**
	 * Row offset passed to queryMessageLimit. doMore advances it by count, so the second page is
	 * read at 10 and the third at 20.
	 */
	private int cursor = 0;
	private int count = 10;
	private ImageView mMoveImg;
	/**
	 * Snapshot of the list taken before a page change; recycled in onDestroy.
	 */
	private Bitmap mMoveBitmap;
	private Animation leftStartAnimation;
	private Animation leftEndAnimation;
	private Animation rightStartAnimation;
	private Animation rightEndAnimation;
	public static final String OFTEN_MESSAGE = "1";
	public static final String NOT_OFTEN_MESSAGE = "0";
	/**
	 * Value written to isRead when messages are marked read.
	 */
	public static final String MESSAGE_IS_READ = "0";
	public static final String MESSAGE_NOT_READ = "1";
	private static final String TAG = TradeNoticeActivity.class.getSimpleName();
	private static final int MESSAGE_MAX_NUM = 10;
	/**
	 * Distinct send times of the grouped messages, in query order, keeping first occurrences.
	 */
	private List<String> mTimeList = new ArrayList<String>();
	private GestureDetector mGesture = null;
	/**
	 * Fling thresholds in pixels and pixels per second, checked in GestureListener.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 140;
	private static final int SWIPE_THRESHOLD_VELOCITY = 220;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Footer row created by addFootView. removeFooterView needs this same instance.
	 */
	private View footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		managerCommon = ActivityManagerCommon.getScreenManager();
		managerCommon.pushActivity(this);
		mGesture = new GestureDetector(this, new GestureListener());
		initView();
		initData();
		initAnimation();
	}
	
	/**
	 * Reads all messages of functionId for sid and marks them read on a worker thread. For grouped
	 * templates it also collects their send times into mTimeList, which is only appended to here.
	 */
	private void updateMessageInfo(){
		try {
			final List<Message> l = SqliteUtil.getInstance(getApplicationContext())
			                .queryMessage(getApplicationContext(), functionId, sid);
			// The writes run off the UI thread and nothing waits for them, so the list loaded next
			// may be read before all updates land.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i = 0; i < l.size(); i++){
						Message message = l.get(i);
						message.isRead = MESSAGE_IS_READ;
						try {
							SqliteUtil.getInstance(getApplicationContext()).updateMsgInfo(TradeNoticeActivity.this, message);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
			if(!template.equals("0")){  //表示为作业消息
				for(int i = 0; i < l.size(); i++){
					mTimeList.add(l.get(i).getSendtime());
				}
					
				// Removes later duplicates and keeps first occurrences. j runs down from the end,
				// so each removal shifts only entries already checked. For [a, b, a, c, b], i = 0
				// removes the a at 2, giving [a, b, c, b], and i = 1 removes the b at 3, giving
				// [a, b, c].
				for (int i=0; i<mTimeList.size(); i++)
				{
			        for (int j=mTimeList.size()-1; j>i; j--)
			        {
			            if  (mTimeList.get(i).equals(mTimeList.get(j)))
			            {
			            	mTimeList.remove(j);
			            }
			        }
			    }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills mMessages for the current template, starts voice downloads and renders the list.
	 * setTitleTv must have set template first.
	 */
	private void getSqliteData(){
		try {
			long startTime = System.currentTimeMillis();
			// The logged time covers only the query and the loop; the read updates run afterwards
			// on their own thread.
			updateMessageInfo();
			
			long endTime = System.currentTimeMillis();
			
			long time1 = endTime - startTime;
			
			LogUtil.info(TAG, "time1= " + time1);
			
			if(template.equals("0")){  //普通消息
				mHeadLayout.setVisibility(View.GONE);
				// Reads the first page at cursor, which is still 0 here.
				mMessages = SqliteUtil.getInstance(getApplicationContext())
						.queryMessageLimit(getApplicationContext(), functionId, sid, cursor);
			}
			else{  //表示为作业消息
				// With no send times, mMessages stays null and updateData shows the empty state.
				if(mTimeList.size() != 0){
					mHeadLayout.setVisibility(View.VISIBLE);
					// Opens on the last group in mTimeList, and doRight cannot go past it.
					index = mTimeList.size() - 1;
					homeworkMsg(index);
				}
			}
			
			if(mMessages != null && mMessages.size() != 0){
				downLoadVoice(mMessages);
			}
			updateData(mMessages);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Shows the empty message, or builds display content for each message and a fresh adapter over
	 * msgList itself. Because the adapter holds that same list, rows later added to it by doMore
	 * appear after notifyDataSetChanged.
	 */
	private void updateData(List<Message> msgList){
		if(msgList == null || msgList.size() == 0){
			mEmptyLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mEmptyContent.setText("还没有" + title + "哦");
			return;
		}
		
		mEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		for(int i = 0; i < msgList.size(); i++){
			MessageContent content = new MessageContent();
			content.Voicelength = msgList.get(i).Voicelength;
			content.setVoiceurl(msgList.get(i).Voiceurl);
			content.setPhotourl(msgList.get(i).Photourl);
			content.setMsgContent(msgList.get(i).Msgcontent);
			content.Subtitle = msgList.get(i).Subtitle;
			content.Title = msgList.get(i).Title;
			
			msgList.get(i).setContent(content);
		}
		
		if(template.equals("0")){
			// A first page of 10 or more rows suggests more exist, so the load-more footer is
			// added; this is the only place it is added.
			if(msgList.size() >= 10){
				addFootView();
			}
		}
		
		mAdapter = new NoticeAdapter(TradeNoticeActivity.this, msgList, template, mListView);
		mListView.setAdapter(mAdapter);
	}
	
	private void initView() {
		/** 顶部 */
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mTimeTv = (TextView) findViewById(R.id.activity_relation_tv);
		mListView = (ListView) findViewById(R.id.activity_notice_list);
		mNoticeLeftBtn = (Button) findViewById(R.id.notice_left_btn);
		mNoticeRightBtn = (Button) findViewById(R.id.notice_right_btn);
		mEmptyLayout = (RelativeLayout) findViewById(R.id.notice_empty_layout);
		mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2_selector);
		mHeadLayout = (LinearLayout) findViewById(R.id.activity_notice_layout);
		mEmptyContent = (TextView) findViewById(R.id.notice_empty_content);
		mMoveImg = (ImageView) findViewById(R.id.notice_animaIv);
		
		mTopLeftBtn.setOnClickListener(this);
		mNoticeLeftBtn.setOnClickListener(this);
		mNoticeRightBtn.setOnClickListener(this);
		mListView.setOnTouchListener(this);
	}

	/**
	 * Sets template from the first Messagetype row and title from the first Function row for sid
	 * and functionId. With no Function row, the inner catch leaves title unset and the title bar
	 * unchanged.
	 */
	private void setTitleTv(String functionId) {
		try {
			template = ((Messagetype) SqliteUtil.getInstance(getApplicationContext())
					.queryMessageType(getApplicationContext(), sid, functionId).get(0)).getTemplate();
			try {
				title = ((Function) SqliteUtil.getInstance(
						getApplicationContext()).queryFunction(
						getApplicationContext(), sid, functionId).get(0))
						.getFfunctionname();
				mTitleTv.setText(title);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void initData() {
		functionId = getIntent().getExtras().getString("functionId");
		mHelper = new PreferencesHelper(this, "home_school");
		sid = mHelper.getString("sid", "");
		
		initMsgData();
	}
	
	/**
	 * 初始消息数据
	 */
	private void initMsgData(){
		// Pushed messages arrive as a Parcelable Messages. Without any, everything comes from the
		// local database.
		final Messages messages = (Messages)getIntent().getParcelableExtra("message");
		if(messages == null || messages.getMessages() == null || messages.getMessages().size() == 0){   //直接进入此界面，数据都是从本地数据库取出
			setTitleTv(functionId);
			getSqliteData();
		}else{   //表示从消息推送进入
			// The last pushed message decides which type is shown, overriding the functionId
			// extra.
			int i = messages.getMessages().size() - 1;
			functionId = messages.getMessages().get(i).getMtypeid();
			// Runs on the UI thread before the worker starts, so template is already set when
			// getSqliteData runs.
			setTitleTv(functionId);
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					StringUtil.doLogic(messages.getMessages(), sid, "0");
					for(int i = 0; i < messages.getMessages().size(); i++){
						try {
							SqliteUtil.getInstance(getApplicationContext()).insertMsgInfo(getApplicationContext(), messages.getMessages().get(i));
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					// The list is read, and marked read, once the pushed messages are stored.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSqliteData();
						}
					});
				}
			}).start();
		}
	}

	
	/**
	 * 下载语音
	 */
	private void downLoadVoice(List<Message> mMessages2) {
		// Starts a download for each message that has a voice URL and whose file is not yet under
		// StaticData.VOICE_PATH. Results are ignored and nothing waits for them.
		for (int j = 0; j < mMessages2.size(); j++) {
			
			final String voiceUrl = mMessages2.get(j).Voiceurl;
			if(TextUtils.isEmpty(voiceUrl)){
				continue;
			}
			File musicPath = new File(StaticData.VOICE_PATH);  //语音目录
			if(!musicPath.exists()){
				musicPath.mkdirs();
			}
			// The local name keeps the URL's last segment with its leading slash: a URL ending in
			// /v/a.amr becomes VOICE_PATH + "/a.amr".
			final String voicePath = StaticData.VOICE_PATH + voiceUrl.substring(voiceUrl.lastIndexOf("/"), voiceUrl.length());  //语音路径
			
			File voiceFile = new File(voicePath);
			// A file already present is not fetched again.
			if(!voiceFile.exists()){
				new NetUtility().download(voiceUrl, voicePath, new OnProgressListener() {
					
					@Override
					public void onPreExecute() {
						
					}
					
					@Override
					public void onPostExecute(boolean succeed) {
						
					}
					
					@Override
					public void onProgressUpdate(long progress, long total) {
						
					}
				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_left_btn:
			doLeft();
			break;
		case R.id.notice_right_btn:
			doRight();
			break;
		// These clicks come from the footer's inner layout, which addFootView wires to this
		// listener.
		case R.id.foot_view:  //底部加载更多
			doMore();
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 前翻几天的消息
	 */
	private void doLeft(){
		// Steps to the previous group (index - 1). The snapshot overlay starts sliding right at
		// once while the list is reloaded underneath.
		if(template.equals("1")){  //表示为作业通知
			// Index 0 is the first group, so there is nothing before it.
			if(index < 1 || mListView == null){  //到最后一页
				ActivityTools.showToast(this, "已到最后一页");
				return;
			}
		
			try {
				
				// Draws the current list into a bitmap laid over the list, so the old page can
				// animate away while the list itself is refilled.
				mMoveBitmap = BitmapUtil.getBitmapByView(mListView);
				mMoveImg.setImageBitmap(mMoveBitmap);
				mMoveImg.setVisibility(View.VISIBLE);
				
				mMoveImg.startAnimation(rightStartAnimation);
				index --;
				homeworkMsg(index);
				// Rows are redrawn only when the new group has messages.
				if(mMessages != null && mMessages.size() != 0){
					downLoadVoice(mMessages);
					updateData(mMessages);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 后翻几天的消息
	 */
	private void doRight(){
		if(template.equals("1")){  //表示为作业通知
			// Stops on the last entry. With three times, index 2 is refused and index 1 moves to
			// 2.
			if(index > mTimeList.size()-1 -1 || mListView == null){  //已是第一页
				ActivityTools.showToast(this, "已是最新一页");
				return;
			}
			
			try {
				mMoveBitmap = BitmapUtil.getBitmapByView(mListView);
				mMoveImg.setImageBitmap(mMoveBitmap);
				mMoveImg.setVisibility(View.VISIBLE);
				
				mMoveImg.startAnimation(leftStartAnimation);
				index ++;
				homeworkMsg(index);
				if(mMessages != null && mMessages.size() != 0){
					downLoadVoice(mMessages);
					updateData(mMessages);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads the messages sent at mTimeList[i] into mMessages and shows that time in the header. On
	 * a database error, mMessages keeps its previous rows.
	 */
	private void homeworkMsg(int i){
		try {
			mMessages = SqliteUtil.getInstance(getApplicationContext())
					.queryMessage(getApplicationContext(), functionId, sid, mTimeList.get(i));
			
			mTimeTv.setText(mTimeList.get(i));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void addFootView(){
		footView = LayoutInflater.from(this).inflate(R.layout.foot_view,
				null);
		LinearLayout mFootLayout = (LinearLayout) footView
				.findViewById(R.id.foot_view);

		mFootLayout.setOnClickListener(this);
		mListView.addFooterView(footView);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * NoticeAdapter keeps its playback timer, task and player in static fields shared by all
	 * instances. Cancelling and clearing them here stops playback progress after this screen
	 * closes; the player is stopped but its field is kept.
	 */
	private void closeTimer(){
		// 清除定时器
		if(NoticeAdapter.timer != null){
			NoticeAdapter.timer.cancel();
			NoticeAdapter.timer = null;
		}
		
		if(NoticeAdapter.timerTask != null){
			NoticeAdapter.timerTask.cancel();
			NoticeAdapter.timerTask = null;
		}
		if(NoticeAdapter.musicPlayer != null){
			NoticeAdapter.musicPlayer.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops shared playback first, then releases the adapter, drops this screen from the
		// activity stack and frees the snapshot bitmap.
		closeTimer();
		if (async != null){
			async.cancel(true);
		}
		if(mAdapter != null){
			mAdapter.clear();
		}
		
		managerCommon.popActivity(this);
		BitmapUtil.recyleBitmap(mMoveBitmap);
	}
	
	private void doMore() {
		// Moves to the next page offset: 0 becomes 10, then 20.
		cursor = cursor + count;
		try {
			mHeadLayout.setVisibility(View.GONE);
			List<Message> msgList = SqliteUtil.getInstance(
					getApplicationContext()).queryMessageLimit(
					getApplicationContext(), functionId, sid, cursor);
			
			// No more rows: the footer is removed if present and a toast ends the paging.
			if(msgList == null || msgList.size() == 0){
				if(mListView.getFooterViewsCount() != 0){
					mListView.removeFooterView(footView);
				}
				
				ActivityTools.showToast(this, "已到最后一页");
				return;
			}
			
			mEmptyLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			for(int i = 0; i < msgList.size(); i++){
				MessageContent content = new MessageContent();
				content.Voicelength = msgList.get(i).Voicelength;
				content.setVoiceurl(msgList.get(i).Voiceurl);
				content.setPhotourl(msgList.get(i).Photourl);
				content.setMsgContent(msgList.get(i).Msgcontent);
				content.Subtitle = msgList.get(i).Subtitle;
				content.Title = msgList.get(i).Title;
				
				msgList.get(i).setContent(content);
			}
			
			// mMessages is the list the adapter was built on, so appending and notifying shows the
			// new rows below the old ones.
			mMessages.addAll(msgList);
			mAdapter.notifyDataSetChanged();
			
			// A page shorter than 10 rows is taken as the last one and removes the footer.
			if(msgList.size() < 10){
				if(mListView.getFooterViewsCount() != 0){
					mListView.removeFooterView(footView);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All list touches go through the detector, so horizontal flings can change groups.
		return mGesture.onTouchEvent(event);
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				// A vertical drift of more than 250 pixels counts as a scroll, not a swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// A leftward move of over 140 px at over 220 px/s shows the next group. For
				// example, x from 500 to 300 at velocity -900 gives 200 and 900, so doRight runs.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Right to left
					doRight();
					result = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Left to right
					doLeft();
					result = true;
				} 
			} catch (Exception e) {
				// Any exception only leaves the fling unhandled.
				e.printStackTrace();
			}

			return result;
		}
	}
	
	/**
	 * Pairs each out-animation for the snapshot with an in-animation for the list. The
	 * out-animation's onAnimationStart starts the in-animation, so both move together. fillAfter
	 * keeps each at its end state, and the snapshot is hidden when its slide ends.
	 */
	private void initAnimation(){
		leftStartAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		leftStartAnimation.setFillAfter(true);
		leftEndAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		leftEndAnimation.setFillAfter(true);
		leftStartAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
					mListView.startAnimation(leftEndAnimation);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				mMoveImg.setVisibility(View.GONE);
			}
		});
		
		rightStartAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		rightStartAnimation.setFillAfter(true);
		rightEndAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		rightEndAnimation.setFillAfter(true);
		rightStartAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mListView.startAnimation(rightEndAnimation);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				mMoveImg.setVisibility(View.GONE);
			}
		});
	}
	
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
