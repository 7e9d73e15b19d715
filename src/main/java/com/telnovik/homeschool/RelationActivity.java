package com.telnovik.homeschool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.adapter.FlowImagesAdapter;
import com.telnovik.homeschool.adapter.RelationAdapter;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.bean.RelationItem;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.bean.Students;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.BitmapUtil;
import com.telnovik.homeschool.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: RelationActivity.java
 * </p>
 * 
 * <p>
 * Description: 关系确认activity
 * </p>
 * 
 */
public class RelationActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = RelationActivity.class.getSimpleName();
	/**
	 * Request flags passed to AsyncDataLoader and switched on in handleData; each request type
	 * needs its own value.
	 */
	private static final int FLAG_LOAD_STUDENTS = 0;
	private static final int FLAG_SET_RELATION = 1;
	private static final int FLAG_RELATION_TYPE = 2;
	private static final int FLAG_LOAD_STUDENT_BY_SID = 3;

	private View mRelationLayout;
	private TextView mDataTv;
	private GridView mGridView;
	private Button mEnterBtn;
	private String token;
	private List<RelationItem> mRelatiionSet;
	private RelationAdapter mRelationAdapter;
	private Button mBackBtn;
	private TextView mTitleTv;
	private Gallery mFlowImages;
	private TextView mTypeTv;
	private String[] mParentTypes;
	private Bitmap mBitmap;
	private FlowImagesAdapter mFlowImagesAdapter;
	private String fid;
	private PreferencesHelper mHelper;
	private List<Student> mStudents;
	private int mCommitCount;
	private Students students;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation);

		initView();
		initData();
		// 加载数据
		doAsyncGetData(token, fid);
	}

	private void initView() {
		mEnterBtn = (Button) findViewById(R.id.activity_relation_next);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mRelationLayout = findViewById(R.id.activity_relation_layout5);
		mDataTv = (TextView) findViewById(R.id.activity_relation_data);
		mGridView = (GridView) findViewById(R.id.activity_relation_gridview);
		mTypeTv = (TextView) findViewById(R.id.activity_relation_tv);
		mFlowImages = (Gallery) findViewById(R.id.image_flow);
		// The student centred in the gallery is the one whose relation a grid tap records.
		mFlowImages.setOnItemSelectedListener(this);
		mFlowImages.setUnselectedAlpha(0.3f);

		mTitleTv.setText("关系确认");
		mEnterBtn.setOnClickListener(this);
		mEnterBtn.setText(R.string.relation_enter);
		mBackBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);

		// Indexed by relationType, which is a grid position, so this array must list the relation
		// names in the same order as the grid items and have at least as many entries.
		mParentTypes = getResources().getStringArray(R.array.parent_names);
	}

	private void initData() {
		mHelper = new PreferencesHelper(this, "home_school");
		token = mHelper.getString("token", "");
		fid = mHelper.getString("fid", "");
		initGridView();
	}

	/**
	 * Three relation choices; a tapped item's position (0 to 2) becomes the student's
	 * relationType.
	 */
	private void initGridView() {
		mRelatiionSet = new ArrayList<RelationItem>();
		RelationItem relation1 = new RelationItem();
		relation1.setRelationRes(R.drawable.login_status1);
		RelationItem relation2 = new RelationItem();
		relation2.setRelationRes(R.drawable.login_status2);
		RelationItem relation3 = new RelationItem();
		relation3.setRelationRes(R.drawable.login_status3);
		mRelatiionSet.add(relation1);
		mRelatiionSet.add(relation2);
		mRelatiionSet.add(relation3);

		// 开始都没选
		for (int i = 0; i < mRelatiionSet.size(); i++) {
			mRelatiionSet.get(i).setSelect(false);
		}

		mRelationAdapter = new RelationAdapter(this, mRelatiionSet);
		mGridView.setAdapter(mRelationAdapter);
	}

	private void doAsyncGetData(String token, String fid) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(token);
		paramList.add(fid);
		AsyncDataLoader async = new AsyncDataLoader();
		// The reply arrives in handleData under FLAG_LOAD_STUDENTS.
		async.execute(this, "get_students", paramList, FLAG_LOAD_STUDENTS);
		async.setShowWaitingFlag(false);
		async.setCallBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_relation_next:
			// Without students, as when their request failed or found none, there is nothing to
			// confirm.
			if (mStudents == null || mStudents.size() == 0) {
				return;
			}

			// 检测是否都被选中
			int size = mStudents.size();
			for (int i = 0; i < size; i++) {
				Student std = mStudents.get(i);
				if (std.relationType == -1) {
					ActivityTools.showToast(this, getResources().getString(
							R.string.relation_unchoice, std.getSname()));
					mFlowImages.setSelection(i);
					return;
				}
			}

			
			// 假设都选中了
			mCommitCount = 0;
			// The submit requests below are started with the first student's server URL in
			// App.AGENT_URL.
			App.AGENT_URL = mStudents.get(0).getServerurl();
			for (int i = 0; i < size; i++) {
				Student std = mStudents.get(i);
				String type = mParentTypes[std.relationType];
				// Two requests per student, but only set_relative replies count towards leaving
				// this screen.
				doAsyncToMain(token, fid, std.getSid(), type);
				doAsyncSetType(token, fid, std.getSid(), type);
			}
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		}
	}

	/** 提交数据 */
	private void doAsyncToMain(String token, String fid, String sid,
			String relativename) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(fid);
		paramList.add(token);
		paramList.add(sid);
		paramList.add(relativename);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "set_relative", paramList, FLAG_SET_RELATION);
		async.setShowWaitingFlag(false);
		async.setShowMessage("关系确认中...");
		async.setCallBack(this);
	}

	private void doAsyncSetType(String token, String fid, String sid,
			String type) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(token);
		paramList.add(fid);
		paramList.add(sid);
		paramList.add(type);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "set_type", paramList, FLAG_RELATION_TYPE);
		async.setCallBack(this);
	}

	private void doAsyncGetDataBySid(String token, String sid) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(token);
		paramList.add(sid);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "student_info", paramList,
				FLAG_LOAD_STUDENT_BY_SID);
		async.setShowWaitingFlag(true);
		async.setCallBack(this);
	}

	/**
	 * A null obj means the request returned no data; flag tells which request replied.
	 */
	@Override
	public void handleData(Message msg, Object obj, int flag) {

		switch (flag) {
		case FLAG_LOAD_STUDENTS:
			if (obj != null) {
				students = (Students) obj;
				// A non-numeric result makes parseInt throw NumberFormatException.
				int code = Integer.parseInt(students.getResult());
				if (ResponseCode.doResult(this, code)) {
					mStudents = students.getStudents();
					mFlowImagesAdapter = new FlowImagesAdapter(this, mStudents);
					mFlowImages.setAdapter(mFlowImagesAdapter);

					// 再发送请求，去获取student内容
					for (int i = 0; i < mStudents.size(); i++) {
						Student std = mStudents.get(i);
						// Set just before each student_info request so it is sent with that
						// student's server URL.
						App.AGENT_URL = std.getServerurl();
						doAsyncGetDataBySid(token, std.getSid());

						// 将结果插入数据库中
						try {
							// Stores the basic record now; addAnotherStudentInfo stores it again
							// once school, class and sex arrive.
							SqliteUtil.getInstance(getApplicationContext())
									.insertStudentInfo(
											getApplicationContext(), std);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// No student list: the relation controls are hidden and the no-data text is shown.
				mRelationLayout.setVisibility(View.GONE);
				mDataTv.setVisibility(View.VISIBLE);
			}
			break;
		case FLAG_SET_RELATION:

			if (obj != null) {
				Base base = (Base) obj;
				int code = Integer.parseInt(base.getResult());
				if (ResponseCode.doResult(this, code)) {
					int size = mStudents.size();
					mCommitCount++;
					// With one student the first successful reply opens the main screen. With
					// several, every set_relative must succeed: for 3 students the list opens on
					// the third success, and any failure leaves the count short so nothing opens.
					if (size == 1) {
						lauchMain();
					} else {
						if (mCommitCount == size) {
							lauchStudentList();
						}
					}
				}
			} else {
				ActivityTools.showToast(this, "关系确认失败,请重新确认");
			}
			break;
		case FLAG_RELATION_TYPE:

			if (obj != null) {
				Base base = (Base) obj;
				LogUtil.info(TAG, "result= " + base.getResult());
				if (base.getResult().equals("0")) {

				}

			}
			break;

		case FLAG_LOAD_STUDENT_BY_SID:

			if (obj != null) {
				addAnotherStudentInfo((StudentInfo) obj);
			}
			break;

		default:
			break;
		}
	}

	/** 设置另一个Student的简要信息 */
	private void addAnotherStudentInfo(StudentInfo student) {
		int code = Integer.parseInt(student.getResult());
		if (ResponseCode.doResult(this, code)) {
			for (Student std : mStudents) {
				if (std.getSid().equals(student.getSid())) {
					try {
						std.setSchoolname(student.getSchoolname());
						std.setClazz(student.getClazz());
						std.setSex(Integer.parseInt(student.getSex()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// 将结果插入数据库中
					try {
						SqliteUtil.getInstance(getApplicationContext())
								.insertStudentInfo(getApplicationContext(), std);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					mFlowImagesAdapter.notifyDataSetChanged();
					// Only the first student with a matching sid is updated.
					break;
				}
			}

			// Stored whether or not a matching Student was found.
			mHelper.setBoolean("person_info", false);
			// 将结果插入数据库中
			try {
				SqliteUtil.getInstance(getApplicationContext()).insertStudentInfo(
						getApplicationContext(), student);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the first student's URL, sid and schoolId, and sets isfirst_use, which
	 * RelationListActivity reads to decide whether to refresh from the network.
	 */
	private void lauchMain() {
		App.AGENT_URL = mStudents.get(0).getServerurl();
		//保存url
		mHelper.setString("service_url", mStudents.get(0).getServerurl());
		// 首次登陆成功
		mHelper.setBoolean("isfirst_use", true);
		mHelper.setString("sid", mStudents.get(0).getSid());
		mHelper.setString("schoolId", mStudents.get(0).Schoolid);

		Bundle bundle = new Bundle();
		bundle.putSerializable("student", mStudents.get(0));
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/** 跳转到学生列表 */
	private void lauchStudentList() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("students", students);
		Intent intent = new Intent(this, RelationListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 关系类型
		setRelationSelected(position);
		
		if (mStudents == null || mStudents.size() == 0) {
			return;
		}
		// 记录当前学生的关系类型
		mStudents.get(mFlowImages.getSelectedItemPosition()).relationType = position;
	}

	/** 设置选中条目 */
	private void setRelationSelected(int pos) {
		// 只能选中一个
		setRelationAllUnselected();
		mRelatiionSet.get(pos).setSelect(true);
		mRelationAdapter.notifyDataSetChanged();
	}

	/** 清除所有选中状态 */
	private void clearRelationSelected() {
		setRelationAllUnselected();
		mRelationAdapter.notifyDataSetChanged();
	}

	/** 设置关系为非选中状态 */
	private void setRelationAllUnselected() {
		int size = mRelatiionSet.size();
		for (int i = 0; i < size; i++) {
			mRelatiionSet.get(i).setSelect(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recyleBitmap(mBitmap);
	}

	/**
	 * Restores the grid to the relation already chosen for the newly shown student, or clears it
	 * if relationType is -1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		Student std = mStudents.get(position);
		mTypeTv.setText(getResources().getString(R.string.relation_parent,
				std.getSname()));

		if(std.relationType == -1){
			clearRelationSelected();
		}else{
			setRelationSelected(std.relationType);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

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
