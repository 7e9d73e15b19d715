package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.guide.GuideActivity;
import com.telnovik.homeschool.login.LoginActivity;
import com.telnovik.homeschool.view.ImageScroller;
import com.telnovik.homeschool.view.PagerIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's routing, the guide and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Before
	public void setUp() throws Exception {
		// server() reloads school.json, empties the app folder and drops the database singleton,
		// so no students, tokens or flags carry over from another test.
		server();
	}

	@Test
	public void launcherRoutesFirstRunToGuideThenLoginThenMain() throws Exception {
		// With nothing stored yet, the launcher is expected to start the guide.
		open(WelcomeActivity.class, null);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Clearing only the first-run flag, with no token or student stored, must send the
		// launcher to login instead.
		prefs().setBoolean("isfirst_login", false);
		open(WelcomeActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// signIn stores fid, token and the student at index 0. After that the launcher must finish
		// itself during setup and hand that student (sid S1 in school.json) to MainActivity.
		signIn(MOBILE, CODE, 0);
		assertTrue(open(WelcomeActivity.class, null).isFinishing());
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("S1", ((Student) main.getSerializableExtra("student")).getSid());
	}

	@Test
	public void guideSwipesThreePagesAndItsLastLeadsToLoginOnce() throws Exception {
		GuideActivity guide = open(GuideActivity.class, null);
		ImageScroller scroller = (ImageScroller) guide.findViewById(R.id.activity_guide);
		PagerIndicator indicator = (PagerIndicator) guide.findViewById(R.id.page_indicator);
		int width = scroller.getWidth();
		for (int page = 1; page <= 3; page++) {
			long t = SystemClock.uptimeMillis();
			// Each swipe drags from 90% to 10% of the scroller's width, right to left. Scaling the
			// points from the measured width keeps them inside the view at whatever size it is
			// laid out.
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width * 0.5f, 100, 0));
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
			// Three swipes over three pages: the indicator reads 1 after the first swipe and 2
			// after the second. The third swipe pushes past the last page and must leave it at 2,
			// hence min(page, 2).
			assertEquals(Math.min(page, 2), indicator.getCurrentItem());
		}

		guide.findViewById(R.id.guide_three).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Reopening the launcher after the guide must go to login, not back to the guide, so the
		// guide is shown only once.
		open(WelcomeActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Opens a fresh login screen, types into both fields and presses login. It returns the
	 * activity so callers can wait for it to finish after the server replies.
	 */
	private LoginActivity typeAndLogin(String phone, String code) {
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.phone_number_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_number_et)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginChecksPhoneAndCodeThenStoresTokenAndOpensRelationConfirm() throws Exception {
		// The phone has ten digits, one short of MOBILE. The toast is asserted with no await, so
		// this rejection, like the empty code below, must happen before any server call.
		typeAndLogin("1381234567", CODE);
		assertEquals("您输入的手机号不在登记列表", ShadowToast.getTextOfLatestToast());
		typeAndLogin(MOBILE, "");
		assertEquals("您输入的密码不对，请检查您的输入后重新使用【打开】功能", ShadowToast.getTextOfLatestToast());
		// A wrong code reaches the server, which answers -1. Its toast appears only after the
		// reply, so the test polls, and no screen may be started.
		typeAndLogin(MOBILE, "0000");
		await(() -> "验证失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		typeAndLogin(MOBILE, CODE);
		// The test waits on fid, which is the fixed F100 from school.json. The token cannot be
		// waited on because the server makes a new random one at each login.
		await(() -> "F100".equals(prefs().getString("fid", "")));
		String token = prefs().getString("token", "");
		assertFalse(token.isEmpty());
		// No students are stored yet, so login must lead to RelationActivity.
		assertEquals(RelationActivity.class.getName(), nextStarted().getComponent().getClassName());
		// No log line may contain "Pwd=" or the token just issued. The offending message is used
		// as the assertion text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			String msg = String.valueOf(item.msg);
			assertFalse(msg, msg.contains("Pwd=") || msg.contains(token));
		}
	}

	@Test
	public void loginRoutesByStoredStudents() throws Exception {
		signIn(MOBILE, CODE, 0);
		LoginActivity one = typeAndLogin(MOBILE, CODE);
		// Login finishes only after the server reply, so the test waits on isFinishing before
		// reading the started intent.
		await(one::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The same steps for the second parent in school.json must end on RelationListActivity.
		// The route therefore depends on that parent's data, not only on being signed in.
		signIn("15987654321", "1357", 0);
		LoginActivity two = typeAndLogin("15987654321", "1357");
		await(two::isFinishing);
		assertEquals(RelationListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void smsButtonAsksForTheLoginCode() {
		LoginActivity login = open(LoginActivity.class, null);
		// The button must not send anything itself. It only starts an ACTION_SENDTO intent with
		// the fixed number and body asserted below.
		login.findViewById(R.id.get_login_number).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690000000000", sms.getDataString());
		assertEquals("s1", sms.getStringExtra("sms_body"));
	}
}
