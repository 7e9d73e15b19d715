/*
 * Feeds a list of Lession rows to an Android list view, one syllabus_item_view row per lesson,
 * showing start and end time, subject and teacher name. getView reuses rows through a ViewHolder
 * kept in each row's tag. It stripes rows crimson and white by position, then paints yellow the
 * lesson whose Weekid equals today's weekday and whose time range contains the current minute. The
 * weekday is read once in the constructor, and isInDate does the time check on HH:mm strings.
 */
package com.telnovik.homeschool.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Lession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyllabusAdapter extends BaseAdapter {
    /**
     * Held by reference rather than copied, so later changes to the caller's list show after
     * notifyDataSetChanged; never null once the constructor has run.
     */
    private List<Lession> mLessions;
    private Context mContext;
    private String type;
    private LayoutInflater mInflater;
    private final static String TAG = SyllabusAdapter.class.getSimpleName();
    /**
     * Today's weekday with Sunday as 0 through Saturday as 6, fixed at construction and not
     * refreshed.
     */
    private int week;

    public SyllabusAdapter(Context context, List<Lession> mLessionList, String type) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list is swapped for an empty one so getCount returns 0 instead of throwing.
        if (mLessionList != null) {
            this.mLessions = mLessionList;
        } else {
            this.mLessions = new ArrayList<Lession>();
        }

        this.type = type;
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday gives 2 - 1 =
        // 1, later compared as the string "1" against Lession Weekid.
        week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    public int getCount() {
        return mLessions.size();
    }

    @Override
    public Object getItem(int position) {
        return mLessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the lesson, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflates and looks up the child views only for a fresh row; a recycled row gets its
        // holder back from the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.syllabus_item_view, null);
            holder = new ViewHolder();
            holder.mStartTime = (TextView) convertView.findViewById(R.id.syllabus_start_time);
            holder.mEndTime = (TextView) convertView.findViewById(R.id.syllabus_end_time);
            holder.mTeacherName = (TextView) convertView.findViewById(R.id.syllabus_teacher_name);
            holder.mSubjectName = (TextView) convertView.findViewById(R.id.syllabus_subject_name);
            holder.mTeacherLayout = (LinearLayout) convertView.findViewById(R.id.syllabus_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The trailing " -" makes start and end read as a range next to each other.
        holder.mStartTime.setText(mLessions.get(position).getStarttime() + " -");
        holder.mEndTime.setText(mLessions.get(position).getEndtime());
        holder.mSubjectName.setText(mLessions.get(position).getSubject());
        holder.mTeacherName.setText(mLessions.get(position).getTname());
        // Background is set on every bind because a recycled row keeps its old colour; odd
        // positions are crimson, even ones white.
        if (position % 2 == 1) {
            holder.mTeacherLayout.setBackgroundColor(mContext.getResources().getColor(R.color.crimson));
        } else {
            holder.mTeacherLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        // Yellow overrides the stripe only when both tests hold, e.g. on a Monday a lesson with
        // Weekid "1" and range 08:00 to 08:45 at 08:30.
        if ((String.valueOf(week)).equals(mLessions.get(position).getWeekid()) && isInDate(mLessions.get(position).getStarttime(), mLessions.get(position).getEndtime())) {
            holder.mTeacherLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
        }
        return convertView;
    }

    /**
     * 判断当前时间在时间区间内
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isInDate(String strDateBegin, String strDateEnd) {
        // Formatting now as HH:mm and parsing it back puts all three Dates on the same base day,
        // so they compare by hour and minute only.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String strDate = sdf.format(new Date());
        Date date = null;
        Date dateBegin = null;
        Date dateEnd = null;

        // Any parse failure, such as a null or non-HH:mm time, returns false and leaves the stripe
        // colour.
        try {
            date = sdf.parse(strDate);
            dateBegin = sdf.parse(strDateBegin);
            dateEnd = sdf.parse(strDateEnd);
        } catch (Exception e) {
            return false;
        }

        // Both ends are exclusive: for 08:00 to 08:45, the result is false at 08:00, true at 08:30
        // and false at 08:45.
        if (date.after(dateBegin) && date.before(dateEnd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches a row's child views; mTeacherLayout is the container whose background gets the stripe
     * or highlight colour.
     */
    class ViewHolder {
        TextView mStartTime;
        TextView mEndTime;
        TextView mTeacherName;
        TextView mSubjectName;
        LinearLayout mTeacherLayout;
    }
}
