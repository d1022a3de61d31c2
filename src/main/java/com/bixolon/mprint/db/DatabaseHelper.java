/*
 * Opens or creates the mprint.db SQLite file through SQLiteOpenHelper at schema version 2. On
 * first creation it builds the PrintSetttings table with an autoincrement id and TEXT columns
 * named by PrintSettingsManager constants, then inserts one row of default settings. When an
 * existing file has a lower version, onUpgrade adds four later columns if they are missing and
 * fills them with defaults. DBInfoManager reads this same table.
 */
package com.bixolon.mprint.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bixolon.mprint.utility.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String DATABASE_NAME = "mprint.db";

	private Context mContext;

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file and calls
	 * onUpgrade when the stored one is lower, so raising it makes existing installs run onUpgrade.
	 */
	public final static int DATABASE_VERSION = 2;
	private String TAG = DatabaseHelper.class.getSimpleName();

	private String mTableName = "";

	/**
	 * The database is not opened here; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade,
	 * on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context _context, String _strTableName) {
		super(_context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = _context;
		mTableName = _strTableName;
	}

	/**
	 * Runs only when the database file does not exist yet; existing installs never reach it.
	 */
	@Override
	public void onCreate(SQLiteDatabase _db) {

		if (Constants.DEBUG){
			 Log.d(TAG, "++ onCreate (" + _db + ")");
		}

		String SQL_COMMAND_CREATE_PRINT_SETTTINGS = "CREATE TABLE PrintSetttings("
				+ "id integer primary key autoincrement, " + PrintSettingsManager.DB_COLUMN_PREVIEW_MODE
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_NAME
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_PRINTER_TYPE
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_PRINTER_RANGE				
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_OFFSET
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_X
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_Y
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION
				+ " TEXT, "	+ PrintSettingsManager.DB_COLUMN_AUTO_PRINTING
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH 
				+ " TEXT, " + PrintSettingsManager.DB_COLUMN_DITHERING
				+ " TEXT);";
		// The table must exist before the default row is inserted below.
		_db.execSQL(SQL_COMMAND_CREATE_PRINT_SETTTINGS);
 
		// Every column gets a value in this single row, with target printer fields set to empty
		// strings rather than left null.
		ContentValues cv = new ContentValues();
		// Printer
		cv.put(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE, "Used");
		cv.put(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Manual");
		cv.put(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "");
		cv.put(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_NAME, "");
		cv.put(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "");
		cv.put(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS, "20");
		cv.put(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE, "");
		cv.put(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT,
				"Center");
		cv.put(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, "100");
		cv.put(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE, "All");
 
		// Label printer
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER, "Gap");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY, "15");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED, "6.0");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_OFFSET, "0");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH, "80");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH, "80");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_X, "0");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_Y, "0");
		cv.put(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION, "Bottom to Top");

		// Auto printing
		cv.put(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING, "Not Used");
		cv.put(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH, PrintSettingsManager.SETTING_AUTO_PRINTING_PATH_DOWNLOAD);
		cv.put(PrintSettingsManager.DB_COLUMN_DITHERING, PrintSettingsManager.SETTING_NOT_USED);

		// Creates the one row that DBInfoManager reads through moveToLast.
		_db.insert("PrintSetttings", null, cv);

	}

	/**
	 * The version numbers are not consulted; each call tries all four columns, and addColumn skips
	 * any that already exist, so the set of columns ends the same from any older version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Constants.DEBUG){
			 Log.d(TAG, "++ onUpgrade (" + db + ", " + oldVersion + ", " + newVersion + ")");
		}
		  
		addColumn(db, PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION, "Bottom to Top");
		addColumn(db, PrintSettingsManager.DB_COLUMN_AUTO_PRINTING, "Not Used");
		addColumn(db, PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH, PrintSettingsManager.SETTING_AUTO_PRINTING_PATH_DOWNLOAD);
		addColumn(db, PrintSettingsManager.DB_COLUMN_DITHERING, "Not Used");
	}

	/**
	 * Looks for the column by matching a space followed by its name against the stored CREATE
	 * TABLE text in sqlite_master. If nothing matches, it adds the column and writes the given
	 * value into it. For example, addColumn(db, DB_COLUMN_DITHERING, "Not Used") on a table
	 * without that column adds it, then sets it to "Not Used" in every row.
	 */
	public void addColumn(SQLiteDatabase _db, String _columnName, String _columnTitle) {
		//check if column exist
		String _sql = "SELECT sql FROM sqlite_master WHERE name ='PrintSetttings' "+
				"AND sql LIKE '% "+ _columnName + "%'";
		
		Cursor c = _db.rawQuery(_sql, null);
		c.moveToFirst();
		if (c.getCount() > 0) {
			if (Constants.DEBUG){
				 Log.d(TAG, "already column: " + _columnName);
			}
		}else{
			if (Constants.DEBUG){
				 Log.d(TAG, "x");
			}
			String _sqlSelect = "select " + _columnName + " from 'PrintSetttings';";
			
			String strAlterColumnSql = "ALTER TABLE PrintSetttings ADD COLUMN " +_columnName+" "; 
			// ALTER TABLE also rewrites the CREATE text kept in sqlite_master, so a later check
			// for this column finds it and skips it. No type is given, so the column has no
			// declared type.
			_db.execSQL(strAlterColumnSql);
			
			// fills the new column with its default value
			String strUpdateDbSql = "update PrintSetttings set "+_columnName + "='"+_columnTitle + "';";
			// Existing rows hold NULL in a newly added column, so this update puts the default
			// into every row.
			_db.execSQL(strUpdateDbSql);
		}
		c.close();
	

	}
	
}
