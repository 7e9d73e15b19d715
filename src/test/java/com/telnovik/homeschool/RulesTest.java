/*
 * Checks the helpers the screens and jobs build on, one test per area. These are DateUtil's day
 * counts, time splitting and birthday distance; ResponseCode's toasts; and StringUtil's phone
 * check and message preparation. They also cover SqliteUtil's keyed inserts and paging, and
 * DataCommple's requests against the fake server. message and lesson build minimal beans for the
 * store and StringUtil tests.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovik.homeschool.bean.Lession;
import com.telnovik.homeschool.bean.LoginResult;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.MessageContent;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.dao.SqliteHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.DateUtil;
import com.telnovik.homeschool.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on: dates, result codes, phone rule, the store and the wire format. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void dateUtilCountsDaysSplitsSendtimesAndFindsBirthdays() {
		// getQuot counts the days between two dates with or without leading zeros: day 1 to day 15
		// of a month gives 14. An unparsable date gives 0.
		assertEquals(14, DateUtil.getQuot("2026-9-1", "2026-09-15"));
		assertEquals(0, DateUtil.getQuot("no date", "2026-09-15"));
		assertEquals(DateUtil.getNowDate(new Date()), LocalDate.now().toString());
		assertEquals("08:30:00", DateUtil.getTime("2026-12-10 08:30:00"));
		assertEquals("2026-12-10", DateUtil.subTime("2026-12-10 08:30:00"));
		long time = DateUtil.getTimeByLong("2026-12-10 08:30:00");
		assertEquals("08:30", DateUtil.getHourAndMin(time));
		assertEquals("2026-12-10 08:30", DateUtil.GetDateStringMethod(time));
		assertEquals("12月17日", DateUtil.getMonthAndDay("1980-12-17 0:00:00"));

		LocalDate today = LocalDate.now();
		// timeDiff ignores the year and counts days to the next occurrence of that month and day:
		// today gives 0 and three days ahead gives 3.
		assertEquals(0, DateUtil.timeDiff("1980-" + today.getMonthValue() + "-" + today.getDayOfMonth()));
		LocalDate soon = today.plusDays(3);
		assertEquals(3, DateUtil.timeDiff("1980-" + soon.getMonthValue() + "-" + soon.getDayOfMonth()));
		// A day already past this year counts to next year's occurrence. For the first of last
		// month that is the days from today to that date a year on.
		LocalDate past = today.minusMonths(1).withDayOfMonth(1);
		assertEquals(past.plusYears(1).toEpochDay() - today.toEpochDay(),
				DateUtil.timeDiff("1980-" + past.getMonthValue() + "-" + past.getDayOfMonth()));
	}

	@Test
	public void responseCodeAcceptsZeroAndNamesKnownFailures() {
		// 0 succeeds with no toast, while -1, -6 and -9 each fail and toast their own message.
		assertTrue(ResponseCode.doResult(app(), 0));
		assertNull(ShadowToast.getTextOfLatestToast());
		String[] texts = { "服务器异常", "暂无相关数据", "网络异常" };
		int[] codes = { -1, -6, -9 };
		for (int i = 0; i < codes.length; i++) {
			assertFalse(ResponseCode.doResult(app(), codes[i]));
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		// -3 fails without a toast, so three toasts are shown in all.
		assertFalse(ResponseCode.doResult(app(), -3));
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void stringUtilChecksPhonesAndPreparesMessages() {
		// Accepted numbers have eleven digits and prefixes 130, 159, 180 or 185. The rejected ones
		// have prefixes 154, 181 or 120, or ten or twelve digits.
		for (String phone : new String[] { "13012345678", "15912345678", "18012345678", "18512345678" }) {
			assertTrue(phone, StringUtil.isMobileNO(phone));
		}
		for (String phone : new String[] { "15412345678", "18112345678", "1381234567", "138123456789", "12012345678" }) {
			assertFalse(phone, StringUtil.isMobileNO(phone));
		}
		Message one = message("M1", "2026-12-10 08:30:00");
		one.getContent().Title = "开学";
		one.getContent().Voicelength = "00:05";
		List<Message> messages = Arrays.asList(one, message("M2", "2026-12-11 09:00:00"));
		// strToComma joins the mids with commas, and an empty list gives an empty string.
		assertEquals("M1,M2", StringUtil.strToComma(messages));
		assertEquals("", StringUtil.strToComma(new ArrayList<Message>()));
		// doLogic copies fields onto each message for storage. time becomes the clock part of
		// sendtime, Sid and isRead come from the arguments, and Title, Voicelength, text and photo
		// url come from the content.
		StringUtil.doLogic(messages, "S1", "1");
		assertEquals("08:30:00|S1|1|开学|00:05|text M1|http://x/M1.jpg",
				one.time + "|" + one.Sid + "|" + one.isRead + "|" + one.Title + "|" + one.Voicelength + "|" + one.Msgcontent + "|" + one.Photourl);
	}

	/**
	 * Builds a type 1 message whose content has a picture url and text derived from mid, with a
	 * null middle content argument.
	 */
	private static Message message(String mid, String sendtime) {
		Message message = new Message();
		message.setMid(mid);
		message.setMtypeid("1");
		message.setSendtime(sendtime);
		message.setContent(new MessageContent("http://x/" + mid + ".jpg", null, "text " + mid));
		return message;
	}

	private static Lession lesson(String sid, String weekid) {
		Lession lesson = new Lession();
		lesson.setSid(sid);
		lesson.setWeekid(weekid);
		return lesson;
	}

	@Test
	public void storeInsertsOrUpdatesByKeyAndPagesNewestFirst() throws Exception {
		server();
		SqliteUtil store = SqliteUtil.getInstance(app());
		SqliteHelper helper = SqliteUtil.sqliteHelper;
		// A second getInstance keeps the same helper, so all callers share one store.
		SqliteUtil.getInstance(app());
		assertSame(helper, SqliteUtil.sqliteHelper);
		for (int i = 1; i <= 12; i++) {
			// i % 2 splits the twelve messages over two days, six each: odd i on day 11 and even i
			// on day 10.
			Message message = message("M" + i, "2026-12-" + (10 + i % 2) + " 08:00:00");
			StringUtil.doLogic(Arrays.asList(message), "S1", "1");
			store.insertMsgInfo(app(), message);
		}
		// queryMessageLimit pages ten at a time from the given offset. Offset 0 gives ten rows
		// starting with M12, the last inserted, and offset 10 gives the remaining two.
		List<Message> first = store.queryMessageLimit(app(), "1", "S1", 0);
		assertEquals(10, first.size());
		assertEquals("M12", first.get(0).getMid());
		assertEquals(2, store.queryMessageLimit(app(), "1", "S1", 10).size());
		assertEquals(6, store.queryMessage(app(), "1", "S1", "2026-12-11").size());

		// Re-inserting a stored message with isRead "0" updates it by key instead of adding a row,
		// which leaves 11 of 12 unread.
		Message read = store.queryMessage(app(), "1", "S1").get(0);
		read.isRead = "0";
		store.insertMsgInfo(app(), read);
		assertEquals(11, store.queryMessageByIsRead(app(), "S1", "1").size());

		// Lessons are kept per sid, so S1's two survive S2's insert.
		store.insertClass(app(), Arrays.asList(lesson("S1", "1"), lesson("S1", "2")));
		store.insertClass(app(), Arrays.asList(lesson("S2", "1")));
		assertEquals(2, store.queryClass(app(), "S1").size());
		assertEquals(1, store.queryClass(app(), "S2", "1").size());

		Student student = new Student();
		student.setSid("S1");
		student.setFid("F100");
		// A second insert of the same student replaces its row, leaving one student that carries
		// the new lastDate.
		store.insertStudentInfo(app(), student);
		student.lastDate = "2026-12-15 10:00:00";
		store.insertStudentInfo(app(), student);
		List<Student> stored = store.queryTypeSqlDataByFid(app(), "F100");
		assertEquals(1, stored.size());
		assertEquals("2026-12-15 10:00:00", stored.get(0).lastDate);
	}

	@Test
	public void dataCommpleSpeaksTheWireFormat() throws Exception {
		server();
		DataCommple data = DataCommple.getInstance();
		// Failures come back as result strings: a wrong code gives -1, an unknown phone -6 and a
		// bad token -1.
		assertEquals("-1", data.userAuthent(MOBILE, "0000", app()).getResult());
		assertEquals("-6", data.userAuthent("13000000000", CODE, app()).getResult());
		assertEquals("-1", data.getStudents("no-token", "F100", app()).getResult());
		LoginResult login = data.userAuthent(MOBILE, CODE, app());
		assertEquals("F100", login.getFid());
		Student student = data.getStudents(login.getToken(), "F100", app()).getStudents().get(0);
		assertEquals("S1|F100|http://agent.school.example/interface/HttpHandler.ashx",
				student.getSid() + "|" + student.getFid() + "|" + student.getServerurl());
		// Later calls go to the student's agent URL, so it is set before the user info, timetable
		// and teacher requests.
		App.AGENT_URL = student.getServerurl();
		assertEquals("三年级二班", data.getUserInfo(login.getToken(), "S1", app()).getClazz());
		assertEquals("三年级二班", data.getTimetable(login.getToken(), "S1", app()).getClazz());
		assertEquals("三年级二班", data.getTeachers(login.getToken(), "S1", app()).getClazz());
		// A non-empty time as the third argument narrows the batch to three messages, and the
		// reply still carries Curtime.
		Messages messages = data.getMessage(login.getToken(), "S1", "2026-12-11 00:00:00", "F100", app());
		assertEquals(3, messages.getMessages().size());
		assertNotNull(messages.Curtime);
		assertEquals("1.13", data.updateVersion("yjxx_parent", "1.12", "480_800").getVersion());

		// Every network is marked disconnected, after which the request fails with -9.
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals("-9", data.getStudents(login.getToken(), "F100", app()).getResult());
	}
}
