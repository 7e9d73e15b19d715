/*
 * Opens the app's SQLite database through ORMLite, creating tables for seven entity classes and
 * caching one DAO for each. Each getter builds its DAO on first use and reuses it until close
 * clears them all. Any version change drops every table and recreates them, so stored rows do not
 * survive an upgrade.
 */
package com.telnovik.homeschool.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.Lession;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.Messagetype;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.bean.Teacher;
import com.telnovik.homeschool.utils.LogUtil;

import java.sql.SQLException;

/**
 * 信息数据库
 */
public class SqliteHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String  TAG = SqliteHelper.class.getSimpleName();

	// 数据库名称
	private static final String DATABASE_NAME = "homeSchool.db";
	
	// 数据库版本
	private static final int DATABASE_VERSION = 12;
	
	private Dao<Student, Integer> sqlDao = null;
	
	private Dao<Messagetype, Integer> messageDao=null;
	
	private Dao<Function, Integer> functionDao = null;
	
	private Dao<StudentInfo, Integer> infoDao = null;
	
	private Dao<Teacher, Integer> teacherDao = null;
	
	private Dao<Lession, Integer> lessionDao = null;
	
	private Dao<Message, Integer> msgDao = null;
	
	public SqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {
			// If one table fails, the error is logged and the tables after it in this list are not
			// created.
			TableUtils.createTable(connectionSource, Student.class);
			TableUtils.createTable(connectionSource, Messagetype.class);
			TableUtils.createTable(connectionSource, Function.class);
			TableUtils.createTable(connectionSource, StudentInfo.class);
			TableUtils.createTable(connectionSource, Teacher.class);
			TableUtils.createTable(connectionSource, Lession.class);
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			LogUtil.error(TAG, "创建数据库失败");
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			// Passing true tells ORMLite to ignore errors, so a missing table does not stop the
			// remaining drops.
			TableUtils.dropTable(connectionSource, Student.class, true);
			TableUtils.dropTable(connectionSource, Messagetype.class, true);
			TableUtils.dropTable(connectionSource, Function.class, true);
			TableUtils.dropTable(connectionSource, StudentInfo.class, true);
			TableUtils.dropTable(connectionSource, Teacher.class, true);
			TableUtils.dropTable(connectionSource, Lession.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			// oldVersion and newVersion are never checked, so every upgrade is a drop and
			// recreate.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			LogUtil.error(TAG, "更新数据库失败");
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {
		// The cached DAOs are cleared after closing, so the next getter call builds new ones.
		super.close();
		sqlDao = null;
		messageDao = null;
		functionDao = null;
		infoDao = null;
		teacherDao = null;
		lessionDao = null;
		msgDao = null;
	}
	
	public Dao<Student, Integer> getStudentDao(){
		// On SQLException the stack trace is printed and null is returned. The field stays null,
		// so the next call tries again.
		if(null == sqlDao){
			try {
				sqlDao = getDao(Student.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sqlDao;
	}
	
	public Dao<Messagetype, Integer> getMessageDao() {
		if(null==messageDao){
			try {
				messageDao=getDao(Messagetype.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return messageDao;
	}
	
	public Dao<Function, Integer> getFunctionDao(){
		if(null==functionDao){
			try {
				functionDao=getDao(Function.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return functionDao;
	}
	
	public Dao<StudentInfo, Integer> getStudentInfoDao(){
		if(null==infoDao){
			try {
				infoDao=getDao(StudentInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return infoDao;
	}
	
	public Dao<Teacher, Integer> getTeacherDao(){
		if(null==teacherDao){
			try {
				teacherDao=getDao(Teacher.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return teacherDao;
	}
	
	public Dao<Lession, Integer> getLessionDao(){
		if(null==lessionDao){
			try {
				lessionDao=getDao(Lession.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lessionDao;
	}
	
	public Dao<Message, Integer> getMsgDao(){
		if(msgDao == null){
			try {
				// Catches any Exception rather than only SQLException, but otherwise follows the
				// same retry-on-null pattern as the other getters.
				msgDao = getDao(Message.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msgDao;
	}
}
