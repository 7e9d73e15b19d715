/*
 * Robolectric tests of the campus screens against the data server() returns: each signs in, opens
 * an activity, waits for loading and checks the shown text, visibility and colours. Several then
 * call server() again so that the old token stops working, reopen the screen and find the last
 * loaded data still shown. The timetable and birthday tests build their expected values from the
 * current date, so they hold on any day.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.adapter.ClassTeacherAdapter;
import com.telnovik.homeschool.campus.ClassMemActivity;
import com.telnovik.homeschool.campus.ClassTeacherActivity;
import com.telnovik.homeschool.campus.SyllabusActivity;
import com.telnovik.homeschool.common.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The student's details, the timetable, the class's teachers and members. */
@RunWith(RobolectricTestRunner.class)
public class CampusTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void personInfoShowsSchoolBirthdayCarersAndPhotoOrDefault() throws Exception {
		server();
		signIn(MOBILE, CODE, 0);
		PersonInfoActivity boy = open(PersonInfoActivity.class, null);
		// The first account's student: the title is the name, and the school and class share one
		// line.
		assertEquals("王小明", text(boy, R.id.top_bar_tv));
		assertEquals("实验小学  三年级二班", text(boy, R.id.person_info_school));
		assertEquals("2016-3-8 0:00:00", text(boy, R.id.person_info_birth));
		assertEquals("有3个人在关心他", text(boy, R.id.person_info_mark));
		// With no photo saved, the picture area has a plain colour background; the second
		// account's student later gets a different one.
		assertEquals(0xFF4A7BD0, colour(boy.findViewById(R.id.activity_person_info_img).getBackground()));

		// An 8x8 PNG stored as the student's picture under PIC_PATH replaces the colour, and its
		// width proves the file was used.
		new File(StaticData.PIC_PATH).mkdirs();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(StaticData.PIC_PATH + "/S1.jpg"));
		View photo = open(PersonInfoActivity.class, null).findViewById(R.id.activity_person_info_img);
		assertEquals(8, photo.getBackground().getIntrinsicWidth());

		// The second account has no birthday, so that row is hidden, and it has one carer, with
		// the pronoun changed.
		signIn("15987654321", "1357", 0);
		PersonInfoActivity girl = open(PersonInfoActivity.class, null);
		assertEquals(View.GONE, girl.findViewById(R.id.person_info_birth_layout).getVisibility());
		assertEquals("有1个人在关心她", text(girl, R.id.person_info_mark));
		assertEquals(0xFFE86A92, colour(girl.findViewById(R.id.activity_person_info_img).getBackground()));
	}

	/**
	 * Feeds a down, a midway move and an up straight to the activity's onTouchEvent, all at y 200
	 * and within 60 ms.
	 */
	private static void swipe(SyllabusActivity activity, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void timetableShowsTodayWithCurrentLessonWeekNumberAndSwipesDays() throws Exception {
		JsonObject lesson = new JsonObject();
		// getValue counts Monday as 1 through Sunday as 7; modulo 7 makes Sunday 0, matching the
		// days array.
		int today = LocalDate.now().getDayOfWeek().getValue() % 7;
		lesson.addProperty("Weekid", String.valueOf(today));
		// Spanning the whole day makes the lesson current whenever the test runs, so it gets the
		// highlight.
		lesson.addProperty("Starttime", "00:00");
		lesson.addProperty("Endtime", "23:59");
		lesson.addProperty("Subject", "班会");
		lesson.addProperty("Tname", "张老师");
		server().getAsJsonObject("timetables").getAsJsonObject("三年级二班").getAsJsonArray("Lession").add(lesson);
		signIn(MOBILE, CODE, 0);
		String[] days = { "日", "一", "二", "三", "四", "五", "六" };
		// The expected week number: whole weeks since a fixed start date, counting from 1.
		long week = ChronoUnit.DAYS.between(LocalDate.of(2026, 9, 1), LocalDate.now()) / 7 + 1;

		SyllabusActivity timetable = open(SyllabusActivity.class, null);
		ViewFlipper flipper = (ViewFlipper) timetable.findViewById(R.id.syllabus_view_flipper);
		await(() -> flipper.getChildCount() == 3);
		assertEquals("三年级二班", text(timetable, R.id.class_grade));
		assertEquals("第" + week + "周(" + week + "/20)", text(timetable, R.id.syllabus_weeks));
		assertEquals("星期" + days[today], text(timetable, R.id.syllabus_which_week));
		ListView todays = (ListView) flipper.getChildAt(0);
		// The added lesson is appended, so it is the day's last row.
		View current = todays.getChildAt(todays.getCount() - 1);
		assertTrue(texts(current).contains("班会"));
		assertEquals(0xFFFFE766, ((ColorDrawable) current.getBackground()).getColor());

		// A leftward swipe shows the next day and flipper page 1; two rightward ones then go back
		// two days, to the day before today.
		swipe(timetable, 300, 20);
		assertEquals("星期" + days[(today + 1) % 7], text(timetable, R.id.syllabus_which_week));
		assertEquals(1, flipper.getDisplayedChild());
		swipe(timetable, 20, 300);
		swipe(timetable, 20, 300);
		assertEquals("星期" + days[(today + 6) % 7], text(timetable, R.id.syllabus_which_week));

		server(); // the old token no longer works: the cached timetable shows
		SyllabusActivity cached = open(SyllabusActivity.class, null);
		assertEquals(3, ((ViewFlipper) cached.findViewById(R.id.syllabus_view_flipper)).getChildCount());
		assertTrue(texts(cached.findViewById(R.id.syllabus_view_flipper)).contains("班会"));
	}

	@Test
	public void classTeachersShowHeadTeachersComingBirthdayAndRefresh() throws Exception {
		// A birthday two days ahead on the first teacher makes the header announce that teacher's
		// birthday with month and day.
		LocalDate birthday = LocalDate.now().plusDays(2);
		server().getAsJsonObject("teachers").getAsJsonArray("三年级二班").get(0).getAsJsonObject()
				.addProperty("Birthdate", "1980-" + birthday.getMonthValue() + "-" + birthday.getDayOfMonth());
		signIn(MOBILE, CODE, 0);
		ClassTeacherActivity teachers = open(ClassTeacherActivity.class, null);
		ListView list = (ListView) teachers.findViewById(R.id.class_teacher_list);
		await(() -> list.getChildCount() == 2);
		assertEquals("三年级二班", text(teachers, R.id.class_grade));
		assertEquals("2人", text(teachers, R.id.class_person_number));
		assertEquals("张老师生日", text(teachers, R.id.class_teacher_name));
		assertEquals(birthday.getMonthValue() + "月" + birthday.getDayOfMonth() + "日", text(teachers, R.id.class_teacher_birth));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.teacher_item_img).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.teacher_item_img).getVisibility());
		ImageView face = (ImageView) list.getChildAt(0).findViewById(R.id.teacher_item_photo);
		// Photos load in the background, hence the waits.
		await(() -> face.getDrawable() != null);
		// A cleared cache fills again as rows bind.
		ClassTeacherAdapter adapter = (ClassTeacherAdapter) list.getAdapter();
		adapter.clear();
		ImageView again = (ImageView) adapter.getView(0, null, list).findViewById(R.id.teacher_item_photo);
		await(() -> again.getDrawable() != null);

		// Pulling the list down refreshes it; on completion the header's update line shows a
		// timestamp.
		pull(teachers.findViewById(R.id.class_teacher_pullView));
		TextView updated = (TextView) teachers.findViewById(R.id.pull_to_refresh_updated_at);
		await(() -> updated.getText().toString().matches("最新更新时间：\\d{4}-.*"));

		server(); // the old token no longer works: the cached teachers show
		ClassTeacherActivity cached = open(ClassTeacherActivity.class, null);
		// The reopened screen shows the kept rows, beginning with the first teacher's subject and
		// class.
		assertTrue(texts(cached.findViewById(R.id.class_teacher_list)).startsWith("张老师|语文|三年级二班|刘老师|"));
	}

	@Test
	public void classMembersShowInAGrid() throws Exception {
		server();
		signIn(MOBILE, CODE, 0);
		ClassMemActivity members = open(ClassMemActivity.class, null);
		GridView grid = (GridView) members.findViewById(R.id.class_mem_gridview);
		await(() -> grid.getChildCount() == 4);
		// Each of the four cells shows a number followed by a name.
		assertEquals("1|王小明|2|李小红|3|赵婷|4|钱浩|", texts(grid));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.class_mem_flag).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.class_mem_flag).getVisibility());
		ImageView photo = (ImageView) grid.getChildAt(1).findViewById(R.id.class_mem_item_photo);
		// The photo loads in the background, so the test waits for its width.
		await(() -> photo.getDrawable().getIntrinsicWidth() == 64);
	}
}
