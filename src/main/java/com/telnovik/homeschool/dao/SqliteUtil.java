/*
 * Keeps a local ORMLite cache of students, student details, teachers, messages, message records,
 * functions and lessons behind one lazily created instance. The insert methods load a whole table
 * with queryForAll, look in memory for a row with the same key, and then create or update. The
 * query methods filter on column equality through field-value maps or a QueryBuilder. The delete
 * methods query first and then delete each matched row. Every method gets its Dao from the static
 * helper that getInstance sets, so it is non-null whenever an instance exists.
 */
package com.telnovik.homeschool.dao;

import android.content.Context;
import android.net.ParseException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.Lession;
import com.telnovik.homeschool.bean.Message;
import com.telnovik.homeschool.bean.Messagetype;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.bean.StudentInfo;
import com.telnovik.homeschool.bean.Teacher;
import com.telnovik.homeschool.utils.DateUtil;
import com.telnovik.homeschool.utils.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作 SQlite
 * ormlite --dao操作类库
 * 将每个bean 都需要创建一个表 然后后在helper中绑定 最后使用的时候直接通过helper获取Dao对象来 增删改查
 * 使用单例保证操作数据库的唯一
 */

public class SqliteUtil {
    /**
     * Assigned once inside getInstance, in the same locked block that creates the instance, and
     * read by every method below to obtain its Dao.
     */
    public static SqliteHelper sqliteHelper;
    public static SqliteUtil instance;
    private static final String TAG = SqliteUtil.class.getSimpleName();
    private final static int MAX_NUM = 200;

    /**
     * The constructor is private, so getInstance is the only way to obtain an object.
     */
    private SqliteUtil() {

    }

    /**
     * Returns the single instance, created under the class lock with a second null check so two
     * threads that both see null still build only one object. Its one helper, bound to the
     * application, holds the one database connection that all methods below share.
     */
    public static SqliteUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SqliteUtil.class) {
                if (instance == null) {
                    sqliteHelper = new SqliteHelper(context.getApplicationContext()); //初始化数据库
                    instance = new SqliteUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 插入/修改 学生数据
     */
    public void insertStudentInfo(Context context, Student student) throws SQLException {
        // Upserts by Sid. The whole Student table is loaded, and the first stored row with an
        // equal Sid turns the call into an update; otherwise the student is created. With stored
        // Sids A and B, an incoming B updates and an incoming C creates.
        Dao<Student, Integer> sqlDao = sqliteHelper.getStudentDao();
        List<Student> mStudents = sqlDao.queryForAll();
        // On an empty table the scan is skipped and the row is created directly, which gives the
        // same result the scan would give by finding nothing.
        if (mStudents.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < mStudents.size(); i++) {
                // The stored Sid is the receiver of equals. An incoming null Sid therefore matches
                // nothing and leads to create, while a stored row with a null Sid would throw.
                if (mStudents.get(i).getSid().equals(student.getSid())) {
                    bool = false;
                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                sqlDao.create(student);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                // ORMLite's update finds the row by the object's id field, so the passed object
                // must already carry the id of the stored row it replaces.
                sqlDao.update(student);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            sqlDao.create(student);
        }
    }

    /**
     * 插入/修改 通知数据
     */
    public void insertMsgInfo(Context context, Message msg) throws SQLException {
        // Upserts a Message keyed on Mid, after rewriting its send time.
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        List<Message> msgList = msgDao.queryForAll();
        String time = "";
        // The send time passes through DateUtil.subTime before the key check and the write. If
        // that throws ParseException, the empty default is stored, so the message is kept with a
        // blank time.
        try {
            time = DateUtil.subTime(msg.getSendtime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // queryMessage with a time matches Sendtime exactly, so callers there must pass the value
        // in the same form that subTime produces here.
        msg.setSendtime(time);
        if (msgList.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < msgList.size(); i++) {
                if (msgList.get(i).getMid().equals(msg.getMid())) {
                    bool = false;
                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                msgDao.create(msg);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                msgDao.update(msg);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            msgDao.create(msg);
        }
    }

    /**
     * 修改通知数据
     */
    public void updateMsgInfo(Context context, Message msg) throws SQLException {
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        // Writes straight through, with no key scan and no time rewrite. The object must hold the
        // id of an existing row, and any Sendtime it carries is stored unchanged.
        msgDao.update(msg);
    }


    /**
     * 插入/修改 通知记录数据
     */
    public void insertMessageInfo(Context context, Messagetype messagetype) throws SQLException {
        // Upserts a message record keyed on the pair Sid and Functionid. With stored pairs (s1,f1)
        // and (s1,f2), an incoming (s1,f2) updates, while (s2,f1) creates because only one half
        // matches.
        Dao<Messagetype, Integer> messageDao = sqliteHelper.getMessageDao();
        List<Messagetype> messageList = messageDao.queryForAll();
        if (messageList.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).Sid.equals(messagetype.Sid) && messageList.get(i).getFunctionId().equals(messagetype.getFunctionId())) {

                    bool = false;

                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                messageDao.create(messagetype);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                messageDao.update(messagetype);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            messageDao.create(messagetype);
        }
    }

    /**
     * 插入/修改 功能列表缓存
     */
    public void insertFunction(Context context, Function function) throws SQLException {
        // Upserts a function-list entry on the same Sid plus Functionid pair, so one function is
        // cached separately for each student.
        Dao<Function, Integer> functionDao = sqliteHelper.getFunctionDao();
        List<Function> functionList = functionDao.queryForAll();
        if (functionList.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < functionList.size(); i++) {
                if (functionList.get(i).Sid.equals(function.Sid) && functionList.get(i).getFunctionid().equals(function.getFunctionid())) {

                    bool = false;

                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                functionDao.create(function);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                functionDao.update(function);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            functionDao.create(function);
        }
    }


    /**
     * 插入/修改 详细信息缓存
     */
    public void insertStudentInfo(Context context, StudentInfo studentInfo) throws SQLException {
        // An overload of insertStudentInfo that Java selects by the StudentInfo argument type. It
        // keeps one detail row per Sid by scanning the whole table.
        Dao<StudentInfo, Integer> infoDao = sqliteHelper.getStudentInfoDao();
        List<StudentInfo> infolist = infoDao.queryForAll();
        if (infolist.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < infolist.size(); i++) {
                if (infolist.get(i).getSid().equals(studentInfo.getSid())) {
                    bool = false;
                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                infoDao.create(studentInfo);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                infoDao.update(studentInfo);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            infoDao.create(studentInfo);
        }
    }

    /**
     * 插入/修改 老师信息缓存
     */
    public void insertTeacherInfo(Context context, Teacher teacher) throws SQLException {
        // Upserts a teacher keyed on Tid together with Sid, so the same teacher linked to two
        // students is stored as two rows.
        Dao<Teacher, Integer> teacherDao = sqliteHelper.getTeacherDao();
        List<Teacher> teachers = teacherDao.queryForAll();
        if (teachers.size() != 0) {
            boolean bool = true;
            for (int i = 0; i < teachers.size(); i++) {
                // Here the incoming teacher's Sid is the receiver of equals, so an incoming null
                // Sid throws once a Tid matches.
                if (teachers.get(i).getTid().equals(teacher.getTid()) && teacher.getSid().equals(teachers.get(i).getSid())) {
                    bool = false;
                    break;
                }
            }
            if (bool) {
                LogUtil.info(TAG, "-------插入数据库--------");
                teacherDao.create(teacher);
            } else {
                LogUtil.info(TAG, "-------更新数据库---------");
                teacherDao.update(teacher);
            }
        } else {
            LogUtil.info(TAG, "-------创建数据库---------");
            teacherDao.create(teacher);
        }
    }


    /**
     * 插入/修改 课表
     */
    public void insertClass(Context context, List<Lession> lessionList) throws SQLException {
        // Upserts a batch of lessons keyed on Weekid and Sid, using a snapshot of the table taken
        // once before the loop.
        Dao<Lession, Integer> lessionDao = sqliteHelper.getLessionDao();
        List<Lession> lessions = lessionDao.queryForAll();
        // When the table is empty, every list item is created with no matching at all, so two
        // items with the same key both become rows.
        if (lessions.size() == 0) {
            LogUtil.info(TAG, "-------创建数据库---------");
            for (int i = 0; i < lessionList.size(); i++) {
                lessionDao.create(lessionList.get(i));
            }
        } else {
            boolean bool = true;
            for (int j = 0; j < lessionList.size(); j++) {
                // The flag is reset for each incoming lesson so that a match found for the
                // previous item does not turn this one into an update.
                bool = true;
                for (int i = 0; i < lessions.size(); i++) {
                    // Rows match on Weekid and Sid, so each student keeps a timetable of its own.
                    // The comparison is against the rows loaded before the loop, so a lesson
                    // created earlier in this same call is not seen as existing by later items.
                    if (lessions.get(i).getWeekid().equals(lessionList.get(j).getWeekid())
                            && lessions.get(i).getSid().equals(lessionList.get(j).getSid())) {

                        bool = false;

                        break;
                    }
                }
                if (bool) {
                    LogUtil.info(TAG, "-------插入数据库--------");
                    lessionDao.create(lessionList.get(j));
                } else {
                    LogUtil.info(TAG, "-------更新数据库---------");
                    lessionDao.update(lessionList.get(j));
                }
            }
        }
    }

    /**
     * 查询课表
     */
    public List<Lession> queryClass(Context context, String Sid, String Weekid) throws SQLException {
        // The map keys are column names, and queryForFieldValues joins them with AND, so both the
        // student and the week must match.
        Dao<Lession, Integer> lessionDao = sqliteHelper.getLessionDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", Sid);
        map.put("Weekid", Weekid);
        return lessionDao.queryForFieldValues(map);
    }

    /**
     * 按类型查询sql数据
     */
    public List<Message> queryMessage(Context context, String functionid, String sid, String currentTime) throws SQLException {
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();

        // Exact equality on all three columns, including Sendtime, so a row is returned only if
        // its stored time string is identical to currentTime.
        QueryBuilder<Message, Integer> qb = msgDao.queryBuilder();
        qb.where().eq("Functionid", functionid)
                .and().eq("Sid", sid)
                .and().eq("Sendtime", currentTime);
        // Passing false sorts descending by id, so the most recently created rows come first.
        qb.orderBy("id", false);

        return qb.query();
    }

    /**
     * Returns all messages of one function for one student. No order is requested, so rows come
     * back in whatever order the database returns.
     */
    public List<Message> queryMessage(Context context, String functionid, String sid) throws SQLException {
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Functionid", functionid);
        map.put("Sid", sid);
        return msgDao.queryForFieldValues(map);
    }

    /**
     * 按类型查询sql数据 查询是否已经读过了
     */
    public List<Message> queryMessageByIsRead(Context context, String sid, String isRead) throws SQLException {
        // isRead is passed as a String and compared for equality with the column value, so the
        // caller's string must match the stored representation.
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        map.put("isRead", isRead);
        return msgDao.queryForFieldValues(map);
    }

    /**
     * 按所有的message的类型都查询，没有功能id的区分
     */
    public List<Message> queryMessage(Context context, String sid) throws SQLException {
        // Returns every message of the student across all functions.
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        return msgDao.queryForFieldValues(map);
    }

    /**
     * 分页查询通知（每页10条）
     */
    public List<Message> queryMessageLimit(Context context, String functionid, String sid, long offset) throws SQLException {
        // Pages through one function's messages, newest id first.
        Dao<Message, Integer> msgDao = sqliteHelper.getMsgDao();
        QueryBuilder<Message, Integer> qb = msgDao.queryBuilder();
        qb.where().eq("Functionid", functionid).and().eq("Sid", sid);
        qb.orderBy("id", false);
        // offset counts rows, not pages. For the third page, counting from zero as 2, the caller
        // passes 2 × 10 = 20 and receives rows 21 to 30 in descending id order.
        qb.limit((long) 10).offset(offset);
        return qb.query();
    }


    /**
     * 查询课表
     */
    public List<Lession> queryClass(Context context, String Sid) throws SQLException {
        // Returns the student's lessons for every week. deleteClass uses it to pick the rows to
        // remove.
        Dao<Lession, Integer> lessionDao = sqliteHelper.getLessionDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", Sid);
        return lessionDao.queryForFieldValues(map);
    }

    /**
     * 删除课表
     */
    public void deleteClass(Context context, String Sid) throws SQLException {
        // Deletes each of the student's lessons one at a time by its id. If one delete throws
        // SQLException, the rows before it are already gone.
        Dao<Lession, Integer> lessionDao = sqliteHelper.getLessionDao();
        List<Lession> lessions = queryClass(context, Sid);
        if (lessions != null) {
            for (int i = 0; i < lessions.size(); i++) {
                lessionDao.delete(lessions.get(i));
            }
        } else {
            return;
        }
    }

    /**
     * 按Sid查询学生数据
     */
    public List<Student> queryTypeSqlData(Context context, String sid, String fid) throws SQLException {
        // Returns the students whose Sid column equals sid. The result is normally zero or one
        // row, because insertStudentInfo keeps one row per Sid.
        Dao<Student, Integer> sqlDao = sqliteHelper.getStudentDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        List<Student> mStudents = sqlDao.queryForFieldValues(map);

        return mStudents;
    }

    /**
     * 按Fid查询学生数据
     */
    public List<Student> queryTypeSqlDataByFid(Context context, String fid) throws SQLException {
        // Filters on Fid alone, so one value can return several students.
        Dao<Student, Integer> sqlDao = sqliteHelper.getStudentDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Fid", fid);
        List<Student> mStudents = sqlDao.queryForFieldValues(map);

        return mStudents;
    }

    /**
     * 按类型查询sql数据  详细 信息
     */
    public List<StudentInfo> queryStudentInfo(Context context, String sid) throws SQLException {
        // Returns the detail rows stored under the student's Sid.
        Dao<StudentInfo, Integer> infoDao = sqliteHelper.getStudentInfoDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        List<StudentInfo> mStudentInfos = infoDao.queryForFieldValues(map);
        return mStudentInfos;
    }

    /**
     * 删除 某个学生的详细信息
     */
    public void deleteStudentInfo(Context context, String sid) throws SQLException {

        // Removes all detail rows for the student. An empty result returns without touching the
        // table.
        Dao<StudentInfo, Integer> infoDao = sqliteHelper.getStudentInfoDao();
        List<StudentInfo> infos = queryStudentInfo(context, sid);
        if (infos.size() != 0) {
            for (int i = 0; i < infos.size(); i++) {
                infoDao.delete(infos.get(i));
            }
        } else {
            return;
        }
    }

    /**
     * 查询老师信息
     */
    public List<Teacher> queryTeacherInfo(Context context, String sid) throws SQLException {
        // Returns all teacher rows cached for the student, one for each distinct Tid stored with
        // that Sid.
        Dao<Teacher, Integer> infoDao = sqliteHelper.getTeacherDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        return infoDao.queryForFieldValues(map);
    }

    /**
     * 删除老师信息
     */
    public void deleteTeacherInfo(Context context, String sid) throws SQLException {
        // Deletes each teacher row linked to the student. Rows for the same teachers under other
        // students stay, because the rows are keyed by Tid and Sid together.
        Dao<Teacher, Integer> teacherDao = sqliteHelper.getTeacherDao();
        List<Teacher> teachers = queryTeacherInfo(context, sid);
        if (teachers.size() != 0) {
            for (int i = 0; i < teachers.size(); i++) {
                teacherDao.delete(teachers.get(i));
            }
        }
    }


    /**
     * 查询通知记录
     */
    public List<Messagetype> queryMessageType(Context context, String sid, String functionId) throws SQLException {
        // Looks up the message record for one student and function, the same pair that
        // insertMessageInfo uses as its key, so the result normally holds at most one row.
        Dao<Messagetype, Integer> msgTypeDao = sqliteHelper.getMessageDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Functionid", functionId);
        map.put("Sid", sid);
        return msgTypeDao.queryForFieldValues(map);
    }

    /**
     * Returns every message record of the student across functions.
     */
    public List<Messagetype> queryMessageType(Context context, String sid) throws SQLException {
        Dao<Messagetype, Integer> msgTypeDao = sqliteHelper.getMessageDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        return msgTypeDao.queryForFieldValues(map);
    }

    /**
     * 查询功能列表缓存
     */
    public List<Function> queryFunction(Context context, String sid, String functionid) throws SQLException {
        // Looks up one cached function for the student, using the same Sid plus Functionid pair
        // that insertFunction uses as its key.
        Dao<Function, Integer> msgTypeDao = sqliteHelper.getFunctionDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Functionid", functionid);
        map.put("Sid", sid);
        return msgTypeDao.queryForFieldValues(map);
    }

    /**
     * Returns the student's whole cached function list.
     */
    public List<Function> queryFunction(Context context, String sid) throws SQLException {
        Dao<Function, Integer> functionDao = sqliteHelper.getFunctionDao();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Sid", sid);
        return functionDao.queryForFieldValues(map);
    }


}
