/*
 * Base fragment for the development-kit tabs. In onCreate it opens hxd/hxd2study.db from external
 * storage; if the file is missing it shows a toast and leaves the database null. It also provides
 * SQL selection strings built from the columns array and a record type that reads one row by
 * column position. appendLog keeps a bounded text buffer that any thread may append to, and a
 * posted task copies that buffer into logView and scrolls scrollView to the bottom. Subclasses
 * must assign logView and scrollView before the first appendLog, and should override
 * onHandlerMessage to receive messages sent to handler.
 */
package com.jalrolor.app.smartlink.hxd.developmentkit;

import app.util.DebugLog;

import app.modbus.parser.IrRf433ControllerParser;

import app.common.toast.SmartLinkApplication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.io.File;

/**
 * 研发工程师开发套件Fragment
 */
public class HxdDevelopKitBaseFragment extends QADKFragment {

    /**
     * 数据库表列名
     */
    public static final String[] columns = {"_id", "code", "study_code1", "study_code2", "match_key", "time"};

    /**
     * 查询条件
     */
    public static final String emptyStudyCode1Selection = columns[2]+" is null or "+columns[2]+"=\"\"";
    /**
     * Each selection concatenates conditions without parentheses; the empty-code ones use only
     * "or" and the not-null one uses only "and", so combining them gives the same meaning as the
     * parts.
     */
    public static final String emptyStudyCode2Selection = columns[3]+" is null or "+columns[3]+"=\"\"";
    public static final String emptyStudyCodeSelection = emptyStudyCode1Selection + " or " + emptyStudyCode2Selection;

    public static final String studyCode1NotNullSelection = columns[2]+" is not null";
    public static final String studyCode2NotNullSelection = columns[3]+" is not null";
    public static final String bothStudyCodesNotNullSelection = studyCode1NotNullSelection + " and " + studyCode2NotNullSelection;

    /**
     * The "?" is bound from the selectionArgs passed to query, so the id text is never spliced
     * into the SQL.
     */
    public static final String idSelection = columns[0]+"=?";

    protected TextView logView;
    protected ScrollView scrollView;
    /**
     * Shared between appendLog callers on any thread and updateLogTask; every access synchronizes
     * on the builder itself.
     */
    protected StringBuilder logBuilder = new StringBuilder(2048);
    /**
     * Used by subclasses to turn a hex reply plus the command it answers into a DeviceState.
     */
    protected IrRf433ControllerParser responseDecoder = new IrRf433ControllerParser();

    /**
     * Stays null when the file is absent, so subclasses must check it before querying.
     */
    protected SQLiteDatabase sqLiteDatabase;

    protected Handler handler;

    /**
     * 对hxd2study.db数据库中的一条数据记录的封装
     */
    public static class StudyCodeRecord {
        /**
         * -1 marks a record that was not filled from a cursor.
         */
        public long id = -1;
        String code = "";
        String studyCode1 = "";
        String studyCode2 = "";
        String match_key = "";

        /**
         * Reads by position 0 to 4, so the cursor must be positioned on a row and queried with the
         * columns array order; the time column at index 5 is not read.
         */
        public static StudyCodeRecord fromCursor(Cursor cursor) {
            StudyCodeRecord record = new StudyCodeRecord();
            record.id = cursor.getLong(0);
            record.code = cursor.getString(1);
            record.studyCode1 = cursor.getString(2);
            record.studyCode2 = cursor.getString(3);
            record.match_key = cursor.getString(4);
            return record;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so it binds to the looper of the thread creating the fragment.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandlerMessage(msg);
            }
        };

        File file = SmartLinkApplication.current().getExternalFile("hxd", "hxd2study.db");
        // The existence check matters because openOrCreateDatabase would otherwise create a new
        // empty database at that path.
        if (!file.exists()) {
            SmartLinkApplication.current().showToast("请确保SD卡中存在hxd/hxd2study.db文件");
        } else {
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued log refresh so it cannot run after the fragment is gone.
        SmartLinkApplication.current().removeCallbacks(updateLogTask);
        if (sqLiteDatabase != null) {
            DebugLog.debugPrint("HxdDevelopKitBaseFragment", "onDestroy close sqLiteDatabase");
            sqLiteDatabase.close();
        }
    }

    /**
     * Default hook does nothing; handler forwards every message here.
     */
    public void onHandlerMessage(Message msg) {

    }


    public void appendLog(String log){
        DebugLog.debugPrint("HxdDevelopKitBaseFragment", "log " + log);
        synchronized (logBuilder) {
            // Trimming happens before the append. For example, at 10,241 characters the first
            // 1,024 are removed, leaving 9,217 before the new line is added, so the buffer stays
            // near 10 KB.
            if (this.logBuilder.length() > 1024 * 10) {
                this.logBuilder.delete(0, 1024);
            }
            logBuilder.append(log).append("\n");
        }
        // Each append posts one refresh, and every refresh redraws the whole buffer.
        SmartLinkApplication.current().post(updateLogTask);
    }

    /**
     * 更新日志UI task
     */
    private Runnable updateLogTask = new Runnable() {
        @Override
        public void run() {
            // isAdded skips the update once the fragment is detached.
            if (isAdded()) {
                String text;
                synchronized (logBuilder) {
                    // Takes a snapshot under the lock so setText and scrolling run without holding
                    // it.
                    text = logBuilder.toString();
                }
                logView.setText(text);
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    };
}
