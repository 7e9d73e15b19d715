package com.telnovik.homeschool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.bean.LoginResult;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stub.SchoolServer;

/** Shared steps of the tests: the stand-in server, a signed-in parent, waiting for replies. */
public class Support {

	public static final String MOBILE = "13812345678";
	public static final String CODE = "2580";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static PreferencesHelper prefs() {
		return new PreferencesHelper(app(), "home_school");
	}

	/** Starts the stand-in server with its data fresh from the file. */
	public static JsonObject server() throws Exception {
		return SchoolServer.start();
	}

	/**
	 * Signs the parent in and stores the students as the relation screen does, the one at index
	 * chosen; returns it.
	 */
	public static Student signIn(String mobile, String code, int index) throws Exception {
		LoginResult login = DataCommple.getInstance().userAuthent(mobile, code, app());
		prefs().setBoolean("isfirst_login", false);
		prefs().setString("fid", login.getFid());
		prefs().setString("token", login.getToken());
		List<Student> students = DataCommple.getInstance().getStudents(login.getToken(), login.getFid(), app()).getStudents();
		for (Student student : students) {
			App.AGENT_URL = student.getServerurl();
			StudentInfo info = DataCommple.getInstance().getUserInfo(login.getToken(), student.getSid(), app());
			student.setSchoolname(info.getSchoolname());
			student.setClazz(info.getClazz());
			student.setSex(Integer.parseInt(info.getSex()));
			SqliteUtil.getInstance(app()).insertStudentInfo(app(), student);
			SqliteUtil.getInstance(app()).insertStudentInfo(app(), info);
		}
		Student student = students.get(index);
		prefs().setString("sid", student.getSid());
		prefs().setString("service_url", student.getServerurl());
		App.AGENT_URL = student.getServerurl();
		return student;
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void await(Callable<Boolean> done) throws Exception {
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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The texts of the shown text views under view, in layout order. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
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
