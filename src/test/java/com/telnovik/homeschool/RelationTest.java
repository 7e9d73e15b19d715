/*
 * Covers choosing the relation to each student and the list of students. relativeName reads back
 * what the fake server stored for a sid and phone. face reduces a downloaded photo with colour, so
 * a row's picture can be compared with the file. The tests walk the relation screen student by
 * student, then check the list rows, refresh, photo binding with recycled rows, and that failed
 * requests leave the stored students with no way onward.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telnovik.homeschool.adapter.RelationListAdapter;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.SqliteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Confirming the relation to each student, and the list of students. */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {

	/**
	 * Scans the relatives array under sid in the server data and returns the Name of the entry
	 * with that telephone, or null when none matches.
	 */
	private static String relativeName(JsonObject data, String sid, String telephone) {
		for (JsonElement e : data.getAsJsonObject("relatives").getAsJsonArray(sid)) {
			if (e.getAsJsonObject().get("Telephone").getAsString().equals(telephone)) {
				return e.getAsJsonObject().get("Name").getAsString();
			}
		}
		return null;
	}

	/**
	 * Loads the stored photo of sid from PIC_PATH and reduces it with colour so it can be compared
	 * with a row's drawable.
	 */
	private static int face(String sid) {
		return colour(Drawable.createFromPath(StaticData.PIC_PATH + "/" + sid + ".jpg"));
	}

	@Test
	public void relationIsChosenForEveryStudentAndSent() throws Exception {
		JsonObject data = server();
		login("15987654321", "1357");
		RelationActivity relation = open(RelationActivity.class, null);
		Gallery gallery = (Gallery) relation.findViewById(R.id.image_flow);
		GridView grid = (GridView) relation.findViewById(R.id.activity_relation_gridview);
		TextView type = (TextView) relation.findViewById(R.id.activity_relation_tv);
		// The gallery holds both students, and the prompt names the first.
		await(() -> gallery.getCount() == 2 && type.getText().toString().equals("您是李小红的"));

		// Choosing a relation for the first student and pressing next moves to the second student,
		// with a toast asking for that relation.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		relation.findViewById(R.id.activity_relation_next).performClick();
		assertEquals("请选择您和李小刚的关系", ShadowToast.getTextOfLatestToast());
		await(() -> gallery.getSelectedItemPosition() == 1 && type.getText().toString().equals("您是李小刚的"));

		// With both relations chosen, next sends them, finishes the screen and opens the list. The
		// server then holds a different relation name for each student.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		relation.findViewById(R.id.activity_relation_next).performClick();
		await(relation::isFinishing);
		assertEquals(RelationListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("老妈", relativeName(data, "S2", "15987654321"));
		assertEquals("亲人", relativeName(data, "S3", "15987654321"));
	}

	@Test
	public void studentListShowsSchoolClassAndNewCountsRefreshesAndOpensMain() throws Exception {
		server();
		signIn("15987654321", "1357", 0);
		RelationListActivity list = open(RelationListActivity.class, null);
		ListView listView = (ListView) list.findViewById(R.id.activity_relation_list);
		await(() -> listView.getChildCount() == 2);
		// A row shows name, school, class and new count, and the count is left out when the
		// student has none.
		assertEquals("李小红|实验小学|三年级二班|1|", texts(listView.getChildAt(0)));
		assertEquals("李小刚|实验小学|一年级一班|", texts(listView.getChildAt(1)));

		pull(list.findViewById(R.id.relation_list_pullView));
		TextView updated = (TextView) list.findViewById(R.id.pull_to_refresh_updated_at);
		await(() -> updated.getText().toString().matches("最新更新时间：\\d{4}-.*"));

		// A row keeps the photo of the student it shows now, whatever arrives late for another.
		List<Student> students = new ArrayList<Student>();
		// Four students whose photos download from the agent URL into PIC_PATH.
		for (String sid : new String[] { "S3", "S7", "S8", "S9" }) {
			Student student = new Student();
			student.setSid(sid);
			student.setServerurl(App.AGENT_URL);
			students.add(student);
		}
		RelationListAdapter adapter = new RelationListAdapter(list, students);
		await(() -> new File(StaticData.PIC_PATH + "/S3.jpg").exists());
		// The row built for S9 is rebound to S3 before S9's photo arrives. After S9's file lands
		// and the main looper runs, the row must still show S3's photo.
		View row = adapter.getView(3, null, listView);
		adapter.getView(0, row, listView);
		await(() -> new File(StaticData.PIC_PATH + "/S9.jpg").exists());
		// The sleep gives the late S9 load time to post its result before idle runs the queued
		// tasks.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(face("S3"), colour(((ImageView) row.findViewById(R.id.relation_item_photo)).getDrawable()));
		// A row bound to S7, then S8, then S7 again must end with S7's photo.
		View other = adapter.getView(1, null, listView);
		adapter.getView(2, other, listView);
		adapter.getView(1, other, listView);
		ImageView photo = (ImageView) other.findViewById(R.id.relation_item_photo);
		await(() -> photo.getDrawable() != null);
		assertEquals(face("S7"), colour(photo.getDrawable()));

		// Clicking the second row opens main for S3 and saves S3 as the current sid.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("S3", ((Student) main.getSerializableExtra("student")).getSid());
		assertEquals("S3", prefs().getString("sid", ""));
	}

	@Test
	public void failedRequestsLeaveStoredStudentsAndNothingToConfirm() throws Exception {
		server();
		signIn("15987654321", "1357", 0);
		for (Student student : SqliteUtil.getInstance(app()).queryTypeSqlDataByFid(app(), "F200")) {
			// Each stored student under F200 is given a server url that its requests cannot reach,
			// so the list's refresh fails.
			student.setServerurl("http://127.0.0.1:9/");
			SqliteUtil.getInstance(app()).insertStudentInfo(app(), student);
		}
		RelationListActivity list = open(RelationListActivity.class, null);
		ListView listView = (ListView) list.findViewById(R.id.activity_relation_list);
		// The list still shows both stored students, and its progress dialog has closed.
		await(() -> listView.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

		// With this token the relation screen's request fails with a server error toast, and next
		// leaves the screen open.
		prefs().setString("token", "expired");
		RelationActivity relation = open(RelationActivity.class, null);
		await(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		relation.findViewById(R.id.activity_relation_next).performClick();
		assertFalse(relation.isFinishing());
	}
}
