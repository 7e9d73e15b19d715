package com.telnovik.homeschool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.bean.LoginResult;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stub.SchoolServer;

/** Shared steps of the tests: the stand-in server, a signed-in parent, waiting for replies. */
public class Support {

	/**
	 * A parent and its login code expected in stubs/school.json. Any other phone gets -6 from the
	 * server and any other code gets -1.
	 */
	public static final String MOBILE = "13812345678";
	public static final String CODE = "2580";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a new helper over the "home_school" preferences on each call, so reads see whatever
	 * the app has written by then.
	 */
	public static PreferencesHelper prefs() {
		return new PreferencesHelper(app(), "home_school");
	}

	/**
	 * Starts the stand-in server with its data fresh from the file, and empties the app's folder,
	 * which outlives a test as StaticData keeps its path; drops the store, whose one database
	 * helper belongs to an earlier test's application.
	 */
	public static JsonObject server() throws Exception {
		delete(new File(StaticData.PRJ_PATH));
		// With the instance cleared, the next getInstance builds a helper for the current test's
		// application and its emptied folder.
		SqliteUtil.instance = null;
		return SchoolServer.start();
	}

	/**
	 * Deletes depth first, so folders are empty before their own delete. listFiles gives null for
	 * a plain or missing file, which ends the loop. A failed delete is ignored, so a folder that
	 * does not exist is no error.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Logs the parent in and keeps fid and token as the login screen does. */
	public static LoginResult login(String mobile, String code) throws Exception {
		LoginResult login = DataCommple.getInstance().userAuthent(mobile, code, app());
		// The first-run flag is cleared so that the launcher skips the guide afterwards.
		prefs().setBoolean("isfirst_login", false);
		prefs().setString("fid", login.getFid());
		prefs().setString("token", login.getToken());
		return login;
	}

	/**
	 * Signs the parent in and stores the students as the relation screen does, the one at index
	 * chosen; returns it.
	 */
	public static Student signIn(String mobile, String code, int index) throws Exception {
		LoginResult login = login(mobile, code);
		List<Student> students = DataCommple.getInstance().getStudents(login.getToken(), login.getFid(), app()).getStudents();
		for (Student student : students) {
			// Each student's info is fetched with App.AGENT_URL set to that student's server url.
			// The value left by the last student is overwritten below with the chosen one.
			App.AGENT_URL = student.getServerurl();
			StudentInfo info = DataCommple.getInstance().getUserInfo(login.getToken(), student.getSid(), app());
			student.setSchoolname(info.getSchoolname());
			student.setClazz(info.getClazz());
			// Sex arrives as a string. A value that is not a number throws NumberFormatException
			// and fails the test.
			student.setSex(Integer.parseInt(info.getSex()));
			// Both the Student and its StudentInfo are written, as the app keeps both.
			SqliteUtil.getInstance(app()).insertStudentInfo(app(), student);
			SqliteUtil.getInstance(app()).insertStudentInfo(app(), info);
		}
		// index 0 picks the first student the server listed. An index past the end throws
		// IndexOutOfBoundsException.
		Student student = students.get(index);
		prefs().setString("sid", student.getSid());
		prefs().setString("service_url", student.getServerurl());
		App.AGENT_URL = student.getServerurl();
		return student;
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times with 20 ms sleeps, which is about ten seconds plus the time spent
		// idling. The looper is idled before each check so a reply posted to the main thread is
		// handled first. On timeout fail throws an AssertionError.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its layout
		// exists when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Drags view downwards from its top, as a finger pulling to refresh. */
	public static void pull(View view) {
		// One pointer at x 50 goes down at y 5, moves to 300 and then 600, and lifts at 600: a 595
		// px pull spread over 300 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** The colour in the middle of a picture. */
	public static int colour(Drawable drawable) {
		// Throws ClassCastException unless the drawable is a BitmapDrawable. For a 64×48 face the
		// pixel read is at (32, 24).
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	public static Intent nextStarted() {
		// Each call removes the intent it returns from the queue, so successive calls walk through
		// the started activities in order and give null when none are left.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The texts of the shown text views under view, in layout order. */
	public static String texts(View view) {
		// A view that is INVISIBLE or GONE contributes nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Every text ends with "|", so two labels "A" and "B" give "A|B|". An empty text view
			// still adds "|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
