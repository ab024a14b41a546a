/*
 * Keeps project notifications in a local SQLite table. open() must run first, because the read,
 * add and delete methods all use the db field that it sets. addNotification stores a
 * ProjectNotificationPO's fields as one row, and getAllNotifications turns every row back into an
 * object, newest date first. deleteAllNotifications empties the table.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.ProjectNotificationPO;

public class NotificationDao {
    private static final String DB_TALBE_NOTIFICATION = "notifications";

    private static final String KEY_COLUMN_ID = "id";
    private static final String KEY_DATE_SEND = "date_send";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PROJECT_NAME = "project_name";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_ENCYRPT_ID = "encryptedProjectId";
    private static final String KEY_TYPE = "type";

    /**
     * Only the autoincrement id is unique; no other column carries a constraint.
     */
    public static final String CREATE_NOTIFICATION_TABLE = "create table " + DB_TALBE_NOTIFICATION + " (" + KEY_COLUMN_ID + " integer primary key AUTOINCREMENT, " + KEY_DATE_SEND + " text, " + KEY_MESSAGE + " text, " + KEY_PROJECT_NAME + " text, " + KEY_AGENT_NAME + " text, " + KEY_ENCYRPT_ID + " text, " + KEY_TYPE
            + " text); ";

    private DBAdapter dbAdapter;
    private SQLiteDatabase db;

    public NotificationDao(final Context context) {
        this.dbAdapter = new DBAdapter(context);
    }

    public void open() {
        this.db = this.dbAdapter.getWritableDatabase();
    }

    public void close() {
        this.dbAdapter.close();
    }

    /**
     * Sorts by the date_send text in descending order, which is newest first only when the stored
     * strings sort chronologically. The row id is not copied into the returned objects.
     */
    public List<ProjectNotificationPO> getAllNotifications() {
        final List<ProjectNotificationPO> allNotifications = new ArrayList<ProjectNotificationPO>();
        final Cursor cursor = this.db.query(DB_TALBE_NOTIFICATION, null, null, null, null, null,
                KEY_DATE_SEND + " DESC", null);
        // An empty table skips the loop and gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                final ProjectNotificationPO notification = new ProjectNotificationPO();
                notification.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_DATE_SEND)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                notification.setProjectName(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_NAME)));
                notification.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENT_NAME)));
                notification.setEncryptedProjectId(cursor.getString(cursor.getColumnIndex(KEY_ENCYRPT_ID)));
                notification.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                allNotifications.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allNotifications;
    }

    public void deleteAllNotifications() {
        // A null where clause deletes every row.
        this.db.delete(DB_TALBE_NOTIFICATION, null, null);
    }

    public void addNotification(final ProjectNotificationPO notification) {
        final ContentValues values = new ContentValues();
        values.put(KEY_DATE_SEND, notification.getDateSent());
        values.put(KEY_MESSAGE, notification.getMessage());
        values.put(KEY_PROJECT_NAME, notification.getProjectName());
        values.put(KEY_AGENT_NAME, notification.getAgencyName());
        values.put(KEY_ENCYRPT_ID, notification.getEncryptedProjectId());
        values.put(KEY_TYPE, notification.getType());
        // The values carry no id and no other column is unique, so replace always adds a new row;
        // adding the same notification twice stores it twice.
        this.db.replace(DB_TALBE_NOTIFICATION, null, values);
    }

}
