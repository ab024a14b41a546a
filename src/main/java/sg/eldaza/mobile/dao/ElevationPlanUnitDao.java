/*
 * Stores project units in one SQLite table and turns them into grouped counts and price summaries
 * for a project. A caller builds the DAO with a Context, calls open() to obtain the database from
 * DBAdapter, runs reads or writes, then calls close(). Every other method uses the db field, so
 * calling any of them before open() fails with a NullPointerException. Every column is text, so
 * the summary queries cast price and size to integers and read the first character of the room
 * type to tell numeric bedroom counts from named types. Each summary row is read back as text into
 * a domain object.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;

/**
 * Row mapping is written out once per query method, so a new column must be added to each of those
 * methods, to addUnit and to the create statement.
 */
public class ElevationPlanUnitDao {
	public static final String DATABASE_TABLE_ELEVATION_PLAN_UNIT 	= "elevationPlanUnit";
	public static final String KEY_BLOCK_ID 					= "id";
	public static final String KEY_BLOCK_NAME 					= "name";

	/**
	 * Primary key of the table, which is why addUnit's replace overwrites an existing row with the
	 * same id instead of adding a second one.
	 */
	private static final String KEY_UNIT_ID = "id";
	/**
	 * Filter column for getAllUnitsByBlock; it is written by addUnit but no read method copies it
	 * back into a unit object.
	 */
	private static final String KEY_UNIT_BLOCK_ID = "blockId";
	private static final String KEY_UNIT_BLOCK_NAME = "blockName";
	private static final String KEY_UNIT_TYPE = "unitType";
	private static final String KEY_UNIT_FLOOR = "floor";
	private static final String KEY_UNIT_STACK = "stack";
	private static final String KEY_UNIT_AVAILABILTY = "availability";
	private static final String KEY_UNIT_NUM_INTERESTED = "numInterested";
	private static final String KEY_UNIT_SIZE = "size";
	private static final String KEY_UNIT_ROOM_TYPE = "roomType";
	private static final String KEY_UNIT_PROJECT_ID = "projectId";
	private static final String KEY_UNIT_PRICE = "price";
	private static final String KEY_UNIT_PRICE_UPD = "priceUpd";
	/**
	 * Written by addUnit and used only inside SQLite datetime() in the price queries; datetime()
	 * returns null for text it cannot parse, so such rows never pass those date filters.
	 */
	private static final String KEY_UNIT_PRICE_UPD_FORMATTED = "priceUpdFormatted";
	private static final String KEY_UNIT_SOLD_AGENCY = "soldAgency";
	
	/**
	 * All fifteen columns are declared text, so numbers such as price, size and counts are stored
	 * as strings and compare as strings unless a query casts them.
	 */
	public static final String DATABASE_CREATE_ELEVATION_PLAN_UNIT 	=
		 "create table " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " ("
			+ KEY_UNIT_ID + " text primary key, "
			+ KEY_UNIT_BLOCK_ID + " text, "
			+ KEY_UNIT_BLOCK_NAME + " text, "
			+ KEY_UNIT_TYPE + " text, "
			+ KEY_UNIT_FLOOR + " text, "
			+ KEY_UNIT_STACK + " text, "
			+ KEY_UNIT_AVAILABILTY + " text, "
			+ KEY_UNIT_NUM_INTERESTED + " text, "
			+ KEY_UNIT_SIZE + " text, "
			+ KEY_UNIT_ROOM_TYPE + " text, "
			+ KEY_UNIT_PROJECT_ID + " text, "
			+ KEY_UNIT_PRICE + " text, "
			+ KEY_UNIT_PRICE_UPD + " text, "
			+ KEY_UNIT_PRICE_UPD_FORMATTED + " text, "
			+ KEY_UNIT_SOLD_AGENCY + " text"
		+ ");";
	/**
	 * Null until open() runs; shared by every read and write below.
	 */
	private SQLiteDatabase db;
	private DBAdapter dbAdapter;
	
	/**
	 * Only creates the adapter; no database is touched until open().
	 */
	public ElevationPlanUnitDao (Context context) {
		dbAdapter = new DBAdapter(context);
	}
	
	/**
	 * Must be called before any other method, since they all go through db.
	 */
	public void open() {
		db = dbAdapter.getWritableDatabase();
	}
	
	/**
	 * Closes through the adapter; call open() again before using this DAO afterwards.
	 */
	public void close() {
		dbAdapter.close();
	}
	
	/**
	 * Returns every stored unit of every project, in the order SQLite yields them, or an empty
	 * list for an empty table.
	 */
	public List<NewProjectElevationPlanUnitPO> getAllUnits () {
		List<NewProjectElevationPlanUnitPO> result = new ArrayList<NewProjectElevationPlanUnitPO>();
		// Passing null for the column list selects all columns, so each getColumnIndex lookup
		// below finds its name.
		Cursor cursor = db.query(ElevationPlanUnitDao.DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, null, null, null, null, null, null);
		// moveToFirst is false on an empty result, which skips the loop and leaves the list empty.
		if (cursor.moveToFirst()) {
			do {
				NewProjectElevationPlanUnitPO unit = new NewProjectElevationPlanUnitPO();
				unit.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
				// The unit's block is filled from the block name column, not the block id.
				unit.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				unit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				unit.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
				unit.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
				unit.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				unit.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
				unit.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
				unit.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				unit.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
				unit.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
				unit.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
				unit.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				result.add(unit);
			} while (cursor.moveToNext());
		}
		// Closing the cursor releases its rows once the list has been built; the returned objects
		// hold their own copies of the strings.
		cursor.close();
		return result;
	}
	
	/**
	 * Same mapping as getAllUnits, limited to rows whose blockId text equals the argument; the
	 * value is bound through "?", so no quoting is needed.
	 */
	public List<NewProjectElevationPlanUnitPO> getAllUnitsByBlock (String blockId) {
		List<NewProjectElevationPlanUnitPO> result = new ArrayList<NewProjectElevationPlanUnitPO>();
		Cursor cursor = db.query(ElevationPlanUnitDao.DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, KEY_UNIT_BLOCK_ID + "=?", new String[]{blockId}, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				NewProjectElevationPlanUnitPO unit = new NewProjectElevationPlanUnitPO();
				unit.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));				
				unit.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				unit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				unit.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
				unit.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
				unit.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				unit.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
				unit.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
				unit.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				unit.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
				unit.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
				unit.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
				unit.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				result.add(unit);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns null when no row has this id; because id is the primary key, at most one row can
	 * match.
	 */
	public NewProjectElevationPlanUnitPO getUnitById(String unitId) {
		NewProjectElevationPlanUnitPO unit = null;
		Cursor cursor = db.query(ElevationPlanUnitDao.DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, KEY_UNIT_ID + "=?", new String[]{unitId}, null, null, null, null);
		// Only the first row is read; the primary key keeps it the only one.
		if (cursor.moveToFirst()) {
			unit = new NewProjectElevationPlanUnitPO();
			unit.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));				
			unit.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
			unit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
			unit.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
			unit.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
			unit.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
			unit.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
			unit.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
			unit.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
			unit.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
			unit.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
			unit.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
			unit.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
		}
		cursor.close();
		return unit;
	}
	
	/**
	 * Copies every field of the unit into a row, including blockId and priceUpdFormatted; a getter
	 * returning null stores SQL NULL in that column.
	 */
	public void addUnit(NewProjectElevationPlanUnitPO unit) {
		ContentValues values = new ContentValues();
		values.put(KEY_UNIT_ID, unit.getId());
		values.put(KEY_UNIT_BLOCK_NAME, unit.getBlock());
		values.put(KEY_UNIT_BLOCK_ID, unit.getBlockId());
		values.put(KEY_UNIT_TYPE, unit.getUnitType());
		values.put(KEY_UNIT_FLOOR, unit.getFloor());
		values.put(KEY_UNIT_STACK, unit.getStack());
		values.put(KEY_UNIT_AVAILABILTY, unit.getAvailability());
		values.put(KEY_UNIT_NUM_INTERESTED, unit.getNumInterested());
		values.put(KEY_UNIT_SIZE, unit.getSize());
		values.put(KEY_UNIT_ROOM_TYPE, unit.getRoomType());
		values.put(KEY_UNIT_PROJECT_ID, unit.getProjectId());
		values.put(KEY_UNIT_PRICE, unit.getPrice());
		values.put(KEY_UNIT_PRICE_UPD, unit.getPriceUpd());
		values.put(KEY_UNIT_PRICE_UPD_FORMATTED, unit.getPriceUpdFormatted());
		values.put(KEY_UNIT_SOLD_AGENCY, unit.getSoldAgency());
		// replace inserts, or on a clash with an existing id deletes the old row and inserts this
		// one, so adding the same unit twice leaves one row with the newer values.
		db.replace(ElevationPlanUnitDao.DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, values);
	}
	
	/**
	 * Removes every unit of the given project in one statement; other projects' rows are
	 * untouched.
	 */
	public void deleteUnitByProjectId(String projectId) {
		db.delete(ElevationPlanUnitDao.DATABASE_TABLE_ELEVATION_PLAN_UNIT, KEY_UNIT_PROJECT_ID + "=?", new String[]{projectId});
	}

	/**
	 * Counts a project's units per availability value, one object per distinct value; for example
	 * three "Available" rows and two "Sold" rows give counts "3" and "2".
	 */
	public List<SummarySummaryPO> getAllUnitsAvailbilityCountByProjectId(String projectId) {
		List<SummarySummaryPO> result = new ArrayList<SummarySummaryPO>();
		// "counter" is the alias the loop reads the count by; count(1) counts every row in the
		// group, including rows whose availability is null, which form their own group.
		String sql = "select " + KEY_UNIT_AVAILABILTY + ", count(1) counter from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " where " + KEY_UNIT_PROJECT_ID + " = ? group by " + KEY_UNIT_AVAILABILTY;
		// Logs the statement text at error level under the tag "sql"; the bound project id is not
		// part of the logged text.
		Log.e("sql", sql);
		// a null argument is bound as the text "null"
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummarySummaryPO po = new SummarySummaryPO();
				// The integer count is read with getString, so it reaches the object as text such
				// as "3".
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setStatus(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Counts units per pair of room type and availability; availability becomes the x label and
	 * the raw room type the y label.
	 */
	public List<SummaryBreakdownPO> getBedroomTypeCountByProjectId(String projectId) {
		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		// The tab characters inside the SQL are only whitespace between keywords.
		String sql = "select " + KEY_UNIT_ROOM_TYPE +", " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " where " + KEY_UNIT_PROJECT_ID + " = ?\tgroup by " + KEY_UNIT_ROOM_TYPE +", " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Folds room types by their first character: a type whose first character casts to 1 through
	 * 9, such as "3BR" or "3 Bedroom", is counted under the label "3 bedrooms" together with the
	 * others starting with 3.
	 */
	public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(String projectId) {
		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		// The built label is aliased as roomType, so the loop's lookup by KEY_UNIT_ROOM_TYPE reads
		// the label and not the raw column; a leading 1 yields "1 bedrooms".
		String sql = "select substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) || ' bedrooms' " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where " + KEY_UNIT_PROJECT_ID + " = ? and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) between 1 and 9\t"+
				" group by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) , " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Counterpart of the numeric query: a room type whose first character casts to 0, such as a
	 * letter, "0" itself or an empty text, is counted here under its full name; a null room type
	 * casts to null and appears in neither query.
	 */
	public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(String projectId) {
		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		String sql = "select " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where " + KEY_UNIT_PROJECT_ID + " = ? and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) = 0\t"+
				" group by " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Price summary per leading bedroom digit for units with a non-empty price whose formatted
	 * update time is later than since; one row per digit, ordered by that digit.
	 */
	public List<SummaryBreakdownByPricePO> getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String since) {
		List<SummaryBreakdownByPricePO> result = new ArrayList<SummaryBreakdownByPricePO>();
		String sql = "select " +
				"substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) || ' bedrooms' " + KEY_UNIT_ROOM_TYPE + ", round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer))) avg_psf, min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where " + KEY_UNIT_PROJECT_ID + " = ?  and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) between 1 and 9\t"+
				" and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> ''"+
				"  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  group by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) order by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1)";
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				// round() yields a real number, so the average read back as text carries a
				// fractional part, such as "1276.0".
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Same price summary for room types whose first character casts to 0, grouped by the full room
	 * type name rather than a digit.
	 */
	public List<SummaryBreakdownByPricePO> getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String since) {
		List<SummaryBreakdownByPricePO> result = new ArrayList<SummaryBreakdownByPricePO>();
		String sql = "select " +
				" " + KEY_UNIT_ROOM_TYPE + ", round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)    )) avg_psf, min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where  " + KEY_UNIT_PROJECT_ID + " = ?  and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) = 0 "+
				"and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> ''"+
				"  group by " + KEY_UNIT_ROOM_TYPE + " order by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1)";
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Single price summary over all of a project's priced units updated after since, with no
	 * grouping.
	 */
	public SummaryBreakdownByPricePO getPriceBreakdownByProjectId(String projectId, String since) {
		String sql = "select " +
				" round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)    )) avg_psf, min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where  " + KEY_UNIT_PROJECT_ID + " = ? " +
				" and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> '' ";
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		SummaryBreakdownByPricePO po = null;
		// An aggregate without GROUP BY always produces one row, so this object is created even
		// when no unit matches, and its three fields are then null rather than the method
		// returning null.
		if (cursor.moveToFirst()) {
			po = new SummaryBreakdownByPricePO();
			po.setAvgPSF  (cursor.getString(cursor.getColumnIndex("avg_psf")));
			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
		}
		cursor.close();
		return po;
	}

	/**
	 * Counts units per block name and availability; the label is "Block " followed by the name,
	 * for example "Block A", while grouping uses the raw name.
	 */
	public List<SummaryBreakdownPO> getBlockAvailabilityBreakdownByProjectId(String projectId) {
		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		String sql = "select " +
				"'Block ' || " + KEY_UNIT_BLOCK_NAME + " " + KEY_UNIT_BLOCK_NAME + "  ," +
				" " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter " +
				"from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT +" "+
				" where " + KEY_UNIT_PROJECT_ID + " = ? " +
				" group by " + KEY_UNIT_BLOCK_NAME + "  , " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Price summary per block, with the same per-unit integer division, rounding and date filter
	 * as the bedroom price queries; no ORDER BY is given, so row order is not fixed.
	 */
	public List<SummaryBreakdownByPricePO> getBlockPriceBreakdownByProjectId(String projectId, String since) {
		List<SummaryBreakdownByPricePO> result = new ArrayList<SummaryBreakdownByPricePO>();
		String sql = "select " +
				"'Block ' || " + KEY_UNIT_BLOCK_NAME + " " + KEY_UNIT_BLOCK_NAME + " , " +
				"round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)    )) avg_psf, " +
				" min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, " +
				" max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where  " + KEY_UNIT_PROJECT_ID + " = ? " +
				" and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> '' "+
				" group by " + KEY_UNIT_BLOCK_NAME;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel  (cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				po.setAvgPSF  (cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Counts units per raw room type and availability without any bedroom folding, unlike the
	 * numeric and non-numeric variants above.
	 */
	public List<SummaryBreakdownPO> getRoomTypeAvailabilityBreakdownByProjectId(String projectId) {
		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		String sql = "select " +
				KEY_UNIT_ROOM_TYPE + "  ," +
				" " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter " +
				" from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where " + KEY_UNIT_PROJECT_ID + " = ? " +
				" group by " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Price summary per raw room type, filtered and computed like the other price summaries; a
	 * room type with no priced unit after since produces no row at all.
	 */
	public List<SummaryBreakdownByPricePO> getRoomTypePriceBreakdownByProjectId(String projectId, String since) {
		List<SummaryBreakdownByPricePO> result = new ArrayList<SummaryBreakdownByPricePO>();
		String sql = "select " +
				" " + KEY_UNIT_ROOM_TYPE + " , " +
				"round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)    )) avg_psf, " +
				"min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, " +
				"max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where  " + KEY_UNIT_PROJECT_ID + " = ? " +
				" and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> '' "+
				" group by " + KEY_UNIT_ROOM_TYPE;
		Log.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Counts units per unit type and availability, labelled "Type " followed by the unit type; a
	 * null unit type produces a null label.
	 */
	public List<SummaryBreakdownPO> getUnitTypeAvailabilityBreakdownByProjectId(String projectId) {

		List<SummaryBreakdownPO> result = new ArrayList<SummaryBreakdownPO>();
		String sql = "select " +
				"'Type ' || " + KEY_UNIT_TYPE + " " + KEY_UNIT_TYPE + "  ," +
				" " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter " +
				" from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where " + KEY_UNIT_PROJECT_ID + " = ? " +
				" group by " + KEY_UNIT_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		Log.e("sql", sql);
		// The project id is bound as text, so it matches only rows whose projectId text is equal
		// to it.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Price summary per unit type, labelled like the availability version; min and max are
	 * integers but reach the object as text.
	 */
	public List<SummaryBreakdownByPricePO> getUnitTypePriceBreakdownByProjectId(String projectId, String since) {
		List<SummaryBreakdownByPricePO> result = new ArrayList<SummaryBreakdownByPricePO>();
		String sql = "select " +
				"'Type ' || " + KEY_UNIT_TYPE + " " + KEY_UNIT_TYPE + " , " +
				"round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)    )) avg_psf, " +
				"min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, " +
				"max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price "+
				" from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " " +
				" where  " + KEY_UNIT_PROJECT_ID + " = ? " +
				" and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ") > datetime(?) " +
				"  and " + KEY_UNIT_PRICE + " is not null and "+ KEY_UNIT_PRICE  + " <> '' "+
				" group by " + KEY_UNIT_TYPE;
		Log.e("sql", sql);
		// Two values are bound in placeholder order, project id first and since second, matching
		// the two "?" in the statement.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(projectId), String.valueOf(since)});
		if (cursor.moveToFirst()) {
			do {
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				result.add(po);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
}
