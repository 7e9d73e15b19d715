package com.telnovik.homeschool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.homeschool.App;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.MessageContent;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.media.MusicPlayer;
import com.telnovik.homeschool.net.HttpUtil;
import com.telnovik.homeschool.notice.ImageZoomActivity;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncImageLoader;
import com.telnovik.homeschool.utils.DateUtil;
import com.telnovik.homeschool.utils.LogUtil;
import com.telnovik.homeschool.view.MyTextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Binds notice rows: teacher name, text, an optional voice clip, an optional picture, and either a
 * subject icon or the teacher's face depending on template. Playback state is static, so at most
 * one clip plays across all instances.
 */
public class NoticeAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = NoticeAdapter.class.getSimpleName();
    private static final int FREQUENT_NOTICE = 1;
    private static final int OFTEN_NOTICE = 0;

    private Context mContext;
    private boolean isFirstClick = true;
    private LayoutInflater mInflater;
    private List<Message> mMessages;
    /**
     * Content-picture cache and teacher-face cache, both keyed by URL. Soft references let the GC
     * drop drawables under memory pressure, and a cleared reference just triggers a reload.
     */
    private HashMap<String, SoftReference<Drawable>> mImages = new HashMap<String, SoftReference<Drawable>>(13);
    private HashMap<String, SoftReference<Drawable>> mPhotos = new HashMap<String, SoftReference<Drawable>>(13);
    
    /**
     * Shared by every adapter instance. doResetObject cancels and stops whatever the last voice
     * click started, whichever instance started it.
     */
    public static MusicPlayer musicPlayer = null;
    public static Timer timer = null;
    public static TimerTask timerTask = null;
    
    private String voiceTime;
    private int voiceLength;
    private String template;
    
    private ListView mListView;
    
    private final Drawable DEFALUT_DRAWABLE;

    /**
     * A null list becomes an empty one, and a non-null list is kept by reference. template must be
     * non-null because getView calls equals on it. context must be an Activity because clicks and
     * playback cast it.
     */
    public NoticeAdapter(Context context, List<Message> messages, String t,
            ListView listView) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        template = t;
        if (messages != null) {
            mMessages = messages;
        } else {
            mMessages = new ArrayList<Message>();
        }
        mListView = listView;
        DEFALUT_DRAWABLE = context.getResources().getDrawable(R.drawable.default_image);
    }

    @Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_item_view, null);
			holder = new ViewHolder();
			holder.mTNameTv = (TextView) convertView
					.findViewById(R.id.notice_teacher_name);
			holder.mTSendTime = (TextView) convertView
					.findViewById(R.id.notice_send_time);
			holder.mTPhoto = (ImageView) convertView
					.findViewById(R.id.notice_content_img);
			holder.mTPhoto.setOnClickListener(this);
			holder.mTLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_content_layout);
			holder.mTLayout.setOnClickListener(mVoiceListner);
			holder.mTTime = (TextView) convertView
					.findViewById(R.id.notice_content_time);
			holder.mTContent = (MyTextView) convertView
					.findViewById(R.id.notice_content);
			holder.mTTypeImg = (ImageView) convertView
					.findViewById(R.id.work_sub1);
			holder.mTSubject = (TextView) convertView
					.findViewById(R.id.notice_item_subject);
			holder.mTTime2 = (TextView) convertView
					.findViewById(R.id.notice_send_time2);
			holder.mTTitle = (TextView) convertView
					.findViewById(R.id.notice_item_title);
			holder.mSoundImg = (ImageView) convertView
					.findViewById(R.id.sound_anim_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTNameTv.setText(mMessages.get(position).getTname());
		// The voice listener reads this position back to find the message.
		holder.mTLayout.setTag(position);

		String content = mMessages.get(position).getContent().getMsgContent();
		holder.mTContent.setText(content);
		String subTitle = mMessages.get(position).getContent().Subtitle;
		holder.mTSubject.setText(subTitle);
		String title = mMessages.get(position).getContent().Title;
		if (!TextUtils.isEmpty(title)) {
			holder.mTTitle.setVisibility(View.VISIBLE);
			holder.mTTitle.setText("【" + title + "】");
		} else {
			holder.mTTitle.setVisibility(View.GONE);
		}
		String voiceUrl = mMessages.get(position).getContent().getVoiceurl();
		// The voice block is hidden without a URL, so the voice listener never receives an empty
		// one.
		if (TextUtils.isEmpty(voiceUrl)) {
			holder.mTLayout.setVisibility(View.GONE);
		} else {
			holder.mTLayout.setVisibility(View.VISIBLE);
			// During playback this field holds the countdown written by playVoice, so a rebind
			// shows the remaining time.
			holder.mTTime.setText(mMessages.get(position).getContent().Voicelength);
			// A recycled row stops the animation of the clip it showed before; the countdown
			// starts it again on the playing row at its next tick.
			holder.mSoundImg.setBackgroundResource(R.anim.sound_anim);
		}
		
		MessageContent msg = mMessages.get(position).getContent();
		String picUrl = resolveImageUrl(msg);
		LogUtil.info(TAG, "picUrl= " + picUrl + ", position: " + position);
		
		// Rows without a picture are hidden here, and setDrawable makes the view visible again
		// once a drawable arrives.
		if (picUrl != null && !picUrl.isEmpty()) {
			// The tag holds the full-size URL for the zoom screen, while the thumbnail is what
			// gets loaded.
			holder.mTPhoto.setTag(msg.getPhotourl());
			loadImage(picUrl, holder, OFTEN_NOTICE);
		} else {
			holder.mTPhoto.setVisibility(View.GONE);
		}

		String photoUrl = App.AGENT_URL + "?ac=getface&Uid="
				+ mMessages.get(position).getTid();
		// Date and time are joined with a space before being parsed into milliseconds.
		String time = mMessages.get(position).getSendtime() + " " + mMessages.get(position).time;
		long timeLong = DateUtil.getTimeByLong(time);

		LogUtil.info(TAG, "photoUrl= " + photoUrl + ", position: " + position);

		// Template "1" shows only hour and minute plus a subject icon. Any other template shows a
		// date string and loads the teacher's face into the same ImageView.
		if (template.equals("1")) {
			holder.mTTime2.setText(DateUtil.getHourAndMin(timeLong));
			setTypeImg(holder.mTTypeImg, subTitle);

		} else {
			holder.mTTime2.setText(DateUtil.GetDateStringMethod(timeLong));
			if (!TextUtils.isEmpty(photoUrl))
            {
                holder.mTTypeImg.setTag(AsyncImageLoader.getFileName(
                        photoUrl, 1));
                loadImage(photoUrl, holder, FREQUENT_NOTICE);
            }
		}
		

		return convertView;
	}
    
    // Derives the thumbnail url by inserting "_s" before the file extension.
    private String resolveImageUrl(MessageContent msg) {
		// Example: ".../img/a.jpg" becomes ".../img/a_s.jpg". The photo URL must contain a '.',
		// because insert at index -1 throws. An explicit thumbUrl wins. If both are empty, the
		// result is empty or null and the caller hides the photo.
		final String url = msg.getPhotourl();
		String thumbnail = msg.thumbUrl;
		if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(thumbnail)) {
			StringBuilder sb = new StringBuilder(url);
			thumbnail = sb.insert(url.lastIndexOf('.'), "_s").toString();

			// The derived URL is written back to the message so later binds skip the derivation.
			msg.thumbUrl = thumbnail;
		}

		return thumbnail;
	}
	/**
	 * flag selects the cache. A missing entry or a collected drawable falls through to an async
	 * load.
	 */
	private void loadImage(String url, ViewHolder holder, int flag) {
		SoftReference<Drawable> reference;
		if (flag == OFTEN_NOTICE) {
			reference = mImages.get(url);
		} else {
			reference = mPhotos.get(url);
		}

		if (reference == null) {
			setImage(url, holder, flag);
		} else {
			Drawable drawable = reference.get();
			if (drawable == null) {
				setImage(url, holder, flag);
			} else {
				setDrawable(drawable, holder, flag);
			}
		}
	}

	private void setImage(String url, final ViewHolder holder, final int flag) {
		
		AsyncImageLoader.loadAdapterDrawable(holder.hashCode(), url, flag,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Only real drawables are cached. A failed load shows the default image
						// and is retried on the next bind.
						if (imageDrawable != null) {
							if (flag == OFTEN_NOTICE) {
								mImages.put(imageUrl, new SoftReference<Drawable>(imageDrawable));
							} else {
								mPhotos.put(imageUrl, new SoftReference<Drawable>(imageDrawable));
							}
						} else{
							imageDrawable = DEFALUT_DRAWABLE;
						}
						setDrawable(imageDrawable, holder, flag);
					}
				});
	}

	private void setDrawable(Drawable drawable, ViewHolder holder, int flag) {
		ImageView imageView;
		// OFTEN_NOTICE targets the content photo, which getView may have hidden. The face or type
		// image is never hidden.
		if (flag == OFTEN_NOTICE) {
			imageView = holder.mTPhoto;
			imageView.setVisibility(View.VISIBLE);
			
		} else {
			imageView = holder.mTTypeImg;
		}

		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Without a connection only a toast is shown, and the zoom screen is not opened.
		if (HttpUtil.isConnectInternet(mContext)) {
			
			// The tag is the full photo URL set in getView. An unset or empty tag does nothing.
			String url = (String) v.getTag();
			if (!TextUtils.isEmpty(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", url);

				Intent intent = new Intent((Activity) mContext,
						ImageZoomActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			
		} else {
			ActivityTools.showToast(mContext, "网络异常");
		}

	}

	public void clear() {
		// Empties both caches but keeps the maps, so a row bound or a load completed afterwards
		// simply fills them again. With both caches empty, nothing changes.
		if (!mImages.isEmpty() || !mPhotos.isEmpty()) {
			mPhotos.clear();
			mImages.clear();
		}
	}

	class ViewHolder {
		TextView mTNameTv;
		TextView mTSendTime;
		ImageView mTPhoto;
		LinearLayout mTLayout;
		TextView mTTime;
		MyTextView mTContent;
		ImageView mTTypeImg;
		TextView mTSubject;
		TextView mTTime2;
		TextView mTTitle;
		ImageView mSoundImg;
	}

    // Converts a voice length like "01:25" into seconds.
    private int doTime(String time)
    {
        // Only the second character is read as minutes, and seconds are read from index 3 on.
        // "01:25" gives 25 + 1*60 = 85, and "00:07" gives 7. Input must be in "mm:ss" form or
        // substring and parseInt throw.
        String hour = time.substring(1, 2);
        int len;

        if (hour.equals("0"))
        {
            if (time.substring(3, 4).equals("0"))
                len = Integer.parseInt(time.substring(4, time.length()));
            else
                len = Integer.parseInt(time.substring(3, time.length()));
        } else if (time.substring(3, 4).equals("0"))
        {
            len = Integer.parseInt(time.substring(4, time.length()))
                    + Integer.parseInt(hour) * 60;
        } else
        {
            len = Integer.parseInt(time.substring(3, time.length()))
                    + Integer.parseInt(hour) * 60;
        }

        return len;
    }

    /**
     * Formats the countdown back into doTime's form: 5 gives "00:05", 42 gives "00:42", 85 gives
     * "01:25". Minutes get a single leading "0", which matches "mm:ss" only below ten minutes.
     */
    private String showTime(int len)
    {
        String mRecordTime;

        if (len >= 0 && len < 10)
        {
            mRecordTime = "00:0" + len;
        } else if (len >= 10 && len < 60)
        {
            mRecordTime = "00:" + len;
        } else
        {
            int mini = len / 60;
            int second = len - (mini * 60);

            if (second >= 0 && second < 10)
                mRecordTime = "0" + mini + ":0" + second;
            else
                mRecordTime = "0" + mini + ":" + second;
        }

        return mRecordTime;
    }

    /**
     * Counts voiceLength down once per second and mirrors it into the message's Voicelength. The
     * Timer runs on its own thread, so view changes go through runOnUiThread.
     */
    private void playVoice(final int position)
    {
            timer = new Timer();
            timerTask = new TimerTask()
            {
                /**
                 * However the countdown ends, by itself, by a click in another instance or by the
                 * page closing, its row gets the full length back and this adapter's rows play
                 * again.
                 */
                @Override
                public boolean cancel()
                {
                    mMessages.get(position).getContent().Voicelength = voiceTime;
                    isFirstClick = true;
                    ((Activity) mContext).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyDataSetChanged();
                        }
                    });
                    return super.cancel();
                }

                public void run()
                {
                    // voiceLength is only decremented while positive, so showTime never receives a
                    // negative value here.
                    if (voiceLength > 0)
                    {
                        voiceLength--;
                        mMessages.get(position).getContent().Voicelength = showTime(voiceLength);
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Only an on-screen row is updated. getChildAt returns null for an
                                // off-screen offset, and getView picks up the stored countdown
                                // when the row returns.
                                int visiblePosition = mListView.getFirstVisiblePosition();
                                int offset = position - visiblePosition;
                                if (mListView.getChildAt(offset) != null)
                                {
                                    ImageView imageView = (ImageView) mListView
                                            .getChildAt(offset).findViewById(
                                                    R.id.sound_anim_img);
                                    try
                                    {
                                        // Starts only if the background is an AnimationDrawable;
                                        // any other background is logged and skipped.
                                        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
                                        anim.start();
                                    } catch (ClassCastException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    TextView textView = (TextView) mListView
                                            .getChildAt(offset).findViewById(
                                                    R.id.notice_content_time);
                                    textView.setText(mMessages.get(position)
                                            .getContent().Voicelength);
                                }
                            }
                        });
                    } else
                    {
                        // At zero the original length string is restored, so the row shows the
                        // full duration again.
                        mMessages.get(position).getContent().Voicelength = voiceTime;

                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int visiblePosition = mListView
                                        .getFirstVisiblePosition();
                                int offset = position - visiblePosition;
                                if (mListView.getChildAt(offset) != null)
                                {
                                    ImageView imageView = (ImageView) mListView
                                            .getChildAt(offset).findViewById(
                                                    R.id.sound_anim_img);
                                    try
                                    {
                                        AnimationDrawable anim = (AnimationDrawable) imageView
                                                .getBackground();
                                        anim.stop();
                                        imageView
                                                .setBackgroundResource(R.anim.sound_anim);
                                    } catch (ClassCastException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    TextView textView = (TextView) mListView
                                            .getChildAt(offset).findViewById(
                                                    R.id.notice_content_time);
                                    textView.setText(mMessages.get(position)
                                            .getContent().Voicelength);
                                }
                            }
                        });

                        // Re-enables clicks, then cancels this timer from inside its own task.
                        // Timer allows this, and the current run still completes.
                        isFirstClick = true;
                        doResetObject();
                    }
                }
            };
            // First tick runs immediately, then every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
    }

    private View.OnClickListener mVoiceListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// The tag is the row position set in getView. A null tag is ignored.
        	Integer integer = (Integer) v.getTag();
        	if (integer == null) {
        		return;
        	}
        	int position = integer;
            String voiceUrl = mMessages.get(position).getContent()
                    .getVoiceurl();
            // Keeps the slash from the URL: ".../v/a.amr" maps to VOICE_PATH + "/a.amr". The URL
            // must contain '/' or substring throws. Only a clip already on disk is played.
            String voicePath = StaticData.VOICE_PATH
            		+ voiceUrl.substring(voiceUrl.lastIndexOf("/"), voiceUrl.length());

            LogUtil.info(TAG, "voicePath= " + voicePath);

            File file = new File(voicePath);
            if (file.exists())
            {
                // While a clip plays, isFirstClick is false, so further clicks on any row are
                // ignored until the countdown ends.
                if (isFirstClick)
                {
                    // Clears any timer or player left in the static fields, including one started
                    // by another instance.
                    doResetObject();

                    isFirstClick = false;

                    musicPlayer = new MusicPlayer(mContext, voicePath);
                    musicPlayer.play();

                    // The original string is kept so playVoice can restore it at zero.
                    voiceTime = mMessages.get(position).getContent().Voicelength;

                    voiceLength = doTime(voiceTime);
                    playVoice(position);
                }
            } else
            {
                ActivityTools.showToast(mContext, "录音不存在");
            }
        }
    };

    public void doResetObject()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        if (musicPlayer != null)
            musicPlayer.stop();
    }

    /**
     * Unknown subject names fall back to the same icon as the first entry. subTitle must be
     * non-null.
     */
    private void setTypeImg(ImageView view, String subTitle) {
		if (subTitle.equals("语文")) {
			view.setImageResource(R.drawable.work_sub1);
		} else if (subTitle.equals("数学")) {
			view.setImageResource(R.drawable.work_sub3);
		} else if (subTitle.equals("外语")) {
			view.setImageResource(R.drawable.work_sub2);
		} else if (subTitle.equals("政治")) {
			view.setImageResource(R.drawable.work_sub8);
		} else if (subTitle.equals("历史")) {
			view.setImageResource(R.drawable.work_sub7);
		} else if (subTitle.equals("化学")) {
			view.setImageResource(R.drawable.work_sub5);
		} else if (subTitle.equals("生物")) {
			view.setImageResource(R.drawable.work_sub6);
		} else if (subTitle.equals("物理")) {
			view.setImageResource(R.drawable.work_sub4);
		} else if (subTitle.equals("地理")) {
			view.setImageResource(R.drawable.work_sub9);
		} else if (subTitle.equals("科学")) {
			view.setImageResource(R.drawable.work_sub14);
		} else if (subTitle.equals("其它")) {
			view.setImageResource(R.drawable.work_sub15);
		} else {
			view.setImageResource(R.drawable.work_sub1);
		}
	}
}
