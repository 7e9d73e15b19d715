/*
 * Exercises the main screen of a signed-in student. After the server is set up and the student
 * signed in, receive stores that student's messages as unread, and openMain starts the main
 * activity and returns once its function list has three rows. cell digs one grid cell out of a
 * list row so it can be clicked, and the other tests reuse openMain, cell and receive. The test
 * checks the headings, unread counts and started service, then the screen each cell opens, a pull
 * refresh and a reopen that reads from the cache.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.campus.ClassMemActivity;
import com.telnovik.homeschool.campus.ClassTeacherActivity;
import com.telnovik.homeschool.campus.SyllabusActivity;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.service.MyService;
import com.telnovik.homeschool.setting.SettingActivity;
import com.telnovik.homeschool.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Starts MainActivity with the student as the "student" extra, so callers must have signed in
	 * first. It returns only once the operations list shows three rows, so callers can index rows
	 * 0 to 2 without racing the background load.
	 */
	static MainActivity openMain(Student student) throws Exception {
		Intent intent = new Intent(app(), MainActivity.class).putExtra("student", student);
		MainActivity main = open(MainActivity.class, intent);
		ListView list = (ListView) main.findViewById(R.id.operations);
		await(() -> list.getChildCount() == 3);
		return main;
	}

	/**
	 * Row picks a function group in the operations list and column picks a function in that
	 * group's grid. Both are child indices, so only rows and cells already laid out can be
	 * reached.
	 */
	static View cell(MainActivity main, int row, int column) {
		ViewGroup item = (ViewGroup) ((ListView) main.findViewById(R.id.operations)).getChildAt(row);
		return ((GridView) item.findViewById(R.id.module_item_gridview)).getChildAt(column);
	}

	/** Stores the student's new messages, unread, as the polling service does. */
	static List<Message> receive(Student student) throws Exception {
		// Fetches with the stored token and fid and an empty third argument. doLogic with "1" then
		// readies each message for the store with its unread flag set.
		List<Message> messages = DataCommple.getInstance().getMessage(prefs().getString("token", ""),
				student.getSid(), "", prefs().getString("fid", ""), app()).getMessages();
		StringUtil.doLogic(messages, student.getSid(), "1");
		for (Message message : messages) {
			SqliteUtil.getInstance(app()).insertMsgInfo(app(), message);
		}
		return messages;
	}

	@Test
	public void mainShowsStudentFunctionGroupsWithUnreadCountsAndOpensEachScreen() throws Exception {
		server();
		Student student = signIn(MOBILE, CODE, 0);
		receive(student);
		MainActivity main = openMain(student);
		// Opening the main screen must also start the polling service.
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals("王小明", ((TextView) main.findViewById(R.id.usr_name)).getText().toString());
		assertEquals("实验小学  三年级二班", ((TextView) main.findViewById(R.id.school_name)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.operations);
		// texts joins a row's visible texts with bars: the group heading, then each function name,
		// followed by its unread count when it has one. So 12 and 3 are the unread notices and
		// homework that receive stored.
		assertEquals("消息|学校通知|12|家庭作业|3|", texts(list.getChildAt(0)));
		assertEquals("校园|个人资料|课程表|班级老师|班级成员|", texts(list.getChildAt(1)));
		assertEquals("设置|授权管理|系统设置|", texts(list.getChildAt(2)));
		// Functions and message types are written to the store in the background. Eight functions
		// for S1 match the 2 + 4 + 2 cells across the three groups.
		await(() -> SqliteUtil.getInstance(app()).queryMessageType(app(), "S1").size() == 2);
		assertEquals(8, SqliteUtil.getInstance(app()).queryFunction(app(), "S1").size());

		// Row by row, the activity each cell must start; both message functions open
		// TradeNoticeActivity.
		Class<?>[][] screens = { { TradeNoticeActivity.class, TradeNoticeActivity.class },
				{ PersonInfoActivity.class, SyllabusActivity.class, ClassTeacherActivity.class, ClassMemActivity.class },
				{ AuthorizeActivity.class, SettingActivity.class } };
		for (int row = 0; row < screens.length; row++) {
			for (int column = 0; column < screens[row].length; column++) {
				View cell = cell(main, row, column);
				((GridView) cell.getParent()).performItemClick(cell, column, column);
				assertEquals(screens[row][column].getName(), nextStarted().getComponent().getClassName());
			}
		}
		main.findViewById(R.id.switch_student).performClick();
		assertEquals(RelationListActivity.class.getName(), nextStarted().getComponent().getClassName());

		// After the pull, the updated-at label must show a timestamp that begins with a four-digit
		// year.
		pull(main.findViewById(R.id.activity_main_pullView));
		TextView updated = (TextView) main.findViewById(R.id.pull_to_refresh_updated_at);
		await(() -> updated.getText().toString().matches("最新更新时间：\\d{4}-.*"));

		// Without a valid token the functions come from the cache.
		server();
		// Row 1 must match the campus row seen earlier exactly.
		assertEquals("校园|个人资料|课程表|班级老师|班级成员|", texts(((ListView) openMain(student)
				.findViewById(R.id.operations)).getChildAt(1)));
	}
}
