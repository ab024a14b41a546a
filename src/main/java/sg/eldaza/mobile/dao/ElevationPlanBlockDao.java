/*
 * Reads and writes rows of the elevationPlanBlock table and maps each row to a
 * NewProjectElevationPlanBlockPO with id, projectId and name. Each instance builds its own
 * DBAdapter. open must be called before any query or write, because the SQLiteDatabase field stays
 * null until then, and close releases the helper afterwards. The create statement is a public
 * constant that this class never executes. addBlock inserts or overwrites by id, while updateBlock
 * only changes a row that already exists.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;

public class ElevationPlanBlockDao {

    /**
     * This DAO handles the elevation plan blocks
     */

    public static final String DATABASE_TABLE_ELEVATION_PLAN_BLOCK = "elevationPlanBlock";

    public static final String KEY_BLOCK_ID = "id";
    public static final String KEY_BLOCK_PROJECT_ID = "projectId";
    public static final String KEY_BLOCK_NAME = "name";

    /**
     * All three columns are text and id is the primary key, so block ids are compared as strings.
     */
    public static final String DATABASE_CREATE_ELEVATION_PLAN_BLOCK =
            "create table " + DATABASE_TABLE_ELEVATION_PLAN_BLOCK + " (" + KEY_BLOCK_ID + " text primary key, " +
                    KEY_BLOCK_PROJECT_ID + " text, " +
                    KEY_BLOCK_NAME + " text);";

    /**
     * Only open sets this field; every query and write uses it, so calling one before open throws
     * a NullPointerException.
     */
    private SQLiteDatabase db;
    private DBAdapter dbAdapter;

    public ElevationPlanBlockDao(Context ctx) {
        dbAdapter = new DBAdapter(ctx);
    }

    public void open() {
        db = dbAdapter.getWritableDatabase();
    }

    public void close() {
        dbAdapter.close();
    }

    public List<NewProjectElevationPlanBlockPO> getAllBlocks() {
        List<NewProjectElevationPlanBlockPO> newProjectElevationPlanBlockPOList = new ArrayList<NewProjectElevationPlanBlockPO>();
        // Null columns selects every column, and the descending name sort is textual: names Block
        // 2 and Block 10 come back as Block 2 then Block 10, because the character 2 sorts after
        // 1.
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, null, null, null, null, KEY_BLOCK_NAME + " DESC", null);
        // On an empty table moveToFirst is false, which skips the loop and returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
                newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                newProjectElevationPlanBlockPOList.add(newProjectElevationPlanBlockPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newProjectElevationPlanBlockPOList;
    }

    public List<NewProjectElevationPlanBlockPO> getAllBlocksByProjectId(String projectId) {
        List<NewProjectElevationPlanBlockPO> newProjectElevationPlanBlockPOList = new ArrayList<NewProjectElevationPlanBlockPO>();
        // The project id is a bound argument, so quotes in it need no escaping; rows come back in
        // the same order as in getAllBlocks.
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_PROJECT_ID + "=?", new String[]{projectId}, null, null, KEY_BLOCK_NAME + " DESC", null);
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
                newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                newProjectElevationPlanBlockPOList.add(newProjectElevationPlanBlockPO);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return newProjectElevationPlanBlockPOList;
    }

    public NewProjectElevationPlanBlockPO getBlockById(String id) {
        // Stays null when no row has this id; since id is the primary key, at most one row can
        // match.
        NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO = null;
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_ID + "=?", new String[]{id}, null, null, null, null);
        if (cursor.moveToFirst()) {
            newProjectElevationPlanBlockPO = new NewProjectElevationPlanBlockPO();
            newProjectElevationPlanBlockPO.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
            newProjectElevationPlanBlockPO.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
            newProjectElevationPlanBlockPO.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
        }
        cursor.close();
        return newProjectElevationPlanBlockPO;
    }

    public void addBlock(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BLOCK_ID, newProjectElevationPlanBlockPO.getId());
        contentValues.put(KEY_BLOCK_NAME, newProjectElevationPlanBlockPO.getName());
        contentValues.put(KEY_BLOCK_PROJECT_ID, newProjectElevationPlanBlockPO.getProjectId());
        // replace runs INSERT OR REPLACE, so any row with the same id is deleted and the new
        // values are inserted in its place; the row id it returns, -1 on error, is not checked.
        db.replace(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, contentValues);
    }

    public void updateBlock(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BLOCK_ID, newProjectElevationPlanBlockPO.getId());
        contentValues.put(KEY_BLOCK_NAME, newProjectElevationPlanBlockPO.getName());
        contentValues.put(KEY_BLOCK_PROJECT_ID, newProjectElevationPlanBlockPO.getProjectId());
        // Unlike addBlock, this changes only a row whose id already matches and inserts nothing
        // when none does; the id column is written back with its own value.
        db.update(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, contentValues, KEY_BLOCK_ID + "=?", new String[]{String.valueOf(newProjectElevationPlanBlockPO.getId())});
    }

    public void deleteBlockByProjectId(String projectId) {
        // Removes every block of the project in one statement; nothing happens when no row
        // matches.
        db.delete(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, KEY_BLOCK_PROJECT_ID + "=?", new String[]{projectId});
    }

}
