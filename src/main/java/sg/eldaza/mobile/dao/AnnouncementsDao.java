/*
 * Stores and reads project announcements in the local SQLite table "announcements", mapping each
 * row to and from a ProjectAnnouncementPO. A caller builds the DAO, calls open() to get a writable
 * database from its own DBAdapter, then reads, adds or deletes rows, and finally calls close().
 * Every data method uses the db field that only open() sets, so calling one before open() throws a
 * NullPointerException. The table's create statement is kept here so that DBAdapter can run it on
 * a fresh install.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;

public class AnnouncementsDao {
    private DBAdapter dbAdapter;
    private static final String DB_TALBE_ANNOUNCE = "announcements";
    private static final String KEY_COLUMN_ID = "id";
    private static final String KEY_DATE_SEND = "date_send";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PROJECT_NAME = "project_name";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_ENCYRPT_ID = "encryptedProjectId";
    /**
     * DBAdapter.onCreate runs this constant, but the upgrade path in DBAdapter builds the same
     * table from its own inline copy of this SQL, so the two must change together.
     */
    public static final String CREATE_ANNOUNCEMENT_TABLE = "create table announcements (" +
            "id integer primary key AUTOINCREMENT, " +
            "date_send text, " +
            "message text, " +
            "project_name text, " +
            "sender text, " +
            "agent_name text, " +
            "encryptedProjectId text); ";
    private SQLiteDatabase db;

    public AnnouncementsDao(Context ctx) {
        dbAdapter = new DBAdapter(ctx);
    }

    /**
     * Getting the helper's writable database may first run DBAdapter.onCreate or onUpgrade, so the
     * schema is current before any query here runs.
     */
    public void open() {
        this.db = dbAdapter.getWritableDatabase();
    }

    public void close() {
        dbAdapter.close();
    }

    public List<ProjectAnnouncementPO> getAllAnnouncements() {
        List<ProjectAnnouncementPO> announcements = new ArrayList<ProjectAnnouncementPO>(10);

        // Rows come back newest first by date_send; the column is text, so the order is textual.
        Cursor cursor = db.query(DB_TALBE_ANNOUNCE, null, null, null, null, null, KEY_DATE_SEND + " DESC", null);

        // moveToFirst returns false on an empty table, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                ProjectAnnouncementPO a = new ProjectAnnouncementPO();
                a.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_DATE_SEND)));
                a.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                a.setProjectName(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_NAME)));
                a.setSender(cursor.getString(cursor.getColumnIndex(KEY_SENDER)));
                a.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENT_NAME)));
                a.setEncryptedProjectId(cursor.getString(cursor.getColumnIndex(KEY_ENCYRPT_ID)));
                announcements.add(a);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return announcements;
    }

    /**
     * Removes every announcement row; the autoincrement counter is not reset by this delete.
     */
    public void deleteAllAnnouncement() {
        db.delete(DB_TALBE_ANNOUNCE, null, null);
    }

    public void addAnnouncement(ProjectAnnouncementPO a) {
        ContentValues cv = new ContentValues();
        // For date, message, project name and sender, null or empty strings are stored as SQL
        // NULL.
        cv.put(KEY_DATE_SEND, StringUtil.isNullOrEmpty(a.getDateSent()) ? null : a.getDateSent());
        cv.put(KEY_MESSAGE, StringUtil.isNullOrEmpty(a.getMessage()) ? null : a.getMessage());
        cv.put(KEY_PROJECT_NAME, StringUtil.isNullOrEmpty(a.getProjectName()) ? null : a.getProjectName());
        cv.put(KEY_SENDER, StringUtil.isNullOrEmpty(a.getSender()) ? null : a.getSender());
        // For agent name and encrypted project id, a null or empty value is stored as the
        // four-letter text "null" instead of SQL NULL, so getAllAnnouncements returns that string
        // for them.
        cv.put(KEY_AGENT_NAME, StringUtil.isNullOrEmpty(a.getAgencyName()) ? "null" : a.getAgencyName());
        cv.put(KEY_ENCYRPT_ID, StringUtil.isNullOrEmpty(a.getEncryptedProjectId()) ? "null" : a.getEncryptedProjectId());

        // No id is put, so the autoincrement key never collides and each call inserts a new row.
        // Adding the same announcement twice therefore gives two rows.
        this.db.replace(DB_TALBE_ANNOUNCE, null, cv);
    }
}
