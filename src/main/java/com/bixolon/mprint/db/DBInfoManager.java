/*
 * Reads saved print settings from the PrintSetttings table and keeps some of them in static fields
 * that the rest of the app reads through static getters. The constructor stores a helper and an
 * open database in static fields, so an instance must be built before any query runs, including
 * the static getDBInfoPos. Each read runs a raw select, takes the last row of the result, and
 * returns its columns as strings in select order. getDBInfoPos and getDBInfoLabel also refresh the
 * cached fields, while getAllDBInfo only returns its array. The setters change the cache alone and
 * never write to the database.
 */
package com.bixolon.mprint.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bixolon.mprint.utility.Constants;

// This class is defined for global variables that share to classes.
public class DBInfoManager {

	public static String TAG = DBInfoManager.class.getSimpleName();

	/**
	 * Shared by every instance and by the static methods; each constructor call replaces it, so
	 * the most recently built instance decides which database all reads use.
	 */
	public static SQLiteDatabase settingsDB;

	public static DatabaseHelper settingsOpener;

	/**
	 * Creating an instance only publishes the helper and database to the static fields; it runs no
	 * query.
	 */
	public DBInfoManager(DatabaseHelper helper, SQLiteDatabase database) {
		DBInfoManager.settingsOpener = helper;
		DBInfoManager.settingsDB = database;
	}

	/**
	 * The column name is pasted into the SQL text, so it must be a valid column of PrintSetttings
	 * or rawQuery fails. The result is that column from the last row, or null when the table has
	 * no rows.
	 */
	public String getDB(String _valueName) {
		if (Constants.DEBUG){
			 Log.d(TAG, "++ getDB(column :  " + _valueName + "++ ");
		}
		String _strValue = null;
		String _sqlSelect = "select " + _valueName
				+ " from 'PrintSetttings';";

		Cursor cursor = settingsDB.rawQuery(_sqlSelect, null);

		if (cursor != null && cursor.getCount() > 0) {
			// Reading the last row means that if the table ever holds more than the single row the
			// helper inserts, the newest row by position wins.
			cursor.moveToLast();
			_strValue = cursor.getString(0);
			if (Constants.DEBUG){
				Log.d(TAG, _valueName + " : " + _strValue);
			}
		}
		cursor.close();
		return _strValue;
	}
	
	/**
	 * Returns brightness, alignment, width and range at indexes 0 to 3 and stores the same values
	 * in the printing cache fields. All four entries stay null when there is no row.
	 */
	public static String[] getDBInfoPos() {

		if (Constants.DEBUG){
			 Log.d(TAG, "++ getDBInfoPos()++ ");
		}

		// The array length must equal the number of selected columns, because the loop below reads
		// column i for each slot i.
		String strArrayInfo[] = new String[4];

		String _sqlSelect = "select SetPrtBrightness,SetPrtAlignment,SetPrtWidth,SetPrtRange from 'PrintSetttings';";
		Cursor cursor = settingsDB.rawQuery(_sqlSelect, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();

			mBrightness =  cursor.getString(0);
			mAlignment =  cursor.getString(1);
			mWidth =  cursor.getString(2);
			mRange =  cursor.getString(3);

			if (Constants.DEBUG){
				 Log.d(TAG, "mBrightness : " + mBrightness);
				 Log.d(TAG, "mAlignment : " + mAlignment);
				 Log.d(TAG, "mWidth : " + mWidth);
				 Log.d(TAG, "mRange : " + mRange);
			}

			for (int i = 0; i < strArrayInfo.length; i++) {
				strArrayInfo[i] = cursor.getString(i);
			}
		}
		cursor.close();

		return strArrayInfo;
	}

	/**
	 * Returns eleven label settings and refreshes the label cache together with mBrightness and
	 * mRange.
	 */
	public String[] getDBInfoLabel() {

		if (Constants.DEBUG){
			 Log.d(TAG, "++ getDBInfoLabel()++ ");
		}

		
		// one slot for each of the 11 columns
		String strArrayInfo[] = new String[11];

		String _sqlSelect = "select SetLPrtPaper,SetLPrtDensity,SetLPrtSpeed,SetLPrtOffset,SetLPrtPaperWidth,SetLPrtPaperLength,SetLPrtMarginX,SetLPrtMarginY,SetPrtBrightness,SetPrtRange,SetLPrtOrientation  from 'PrintSetttings';";

		Cursor cursor = settingsDB.rawQuery(_sqlSelect, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();

			mPaper =  cursor.getString(0);
			mDensity =  cursor.getString(1);
			mSpeed =  cursor.getString(2);
			mOffset =  cursor.getString(3);
			mPaperWidth =  cursor.getString(4);
			mPaperLength =  cursor.getString(5);
			mMarginX =  cursor.getString(6);
			mMarginY =  cursor.getString(7);
			mBrightness =  cursor.getString(8);
			mRange =  cursor.getString(9);
			mOrientation =  cursor.getString(10);

			if (Constants.DEBUG){
				 Log.d(TAG, "mPaper : " + mPaper);
				 Log.d(TAG, "mDensity : " + mDensity);
				 Log.d(TAG, "mSpeed : " + mSpeed);
				 Log.d(TAG, "mPaperWidth : " + mPaperWidth);
				 Log.d(TAG, "mPaperLength : " + mPaperLength);
				 Log.d(TAG, "mMarginX : " + mMarginX);
				 Log.d(TAG, "mPaperLength : " + mPaperLength);
				 Log.d(TAG, "mMarginX : " + mMarginX);
				 Log.d(TAG, "mMarginY : " + mMarginY);
				 Log.d(TAG, "mBrightness : " + mBrightness);
				 Log.d(TAG, "mRange : " + mRange);
				 Log.d(TAG, "mOrientation : " + mOrientation);
			}

			// Array order follows this select list, so brightness lands at index 8 here but at
			// index 0 in getAllDBInfo; callers must use the index layout of the method they call.
			for (int i = 0; i < strArrayInfo.length; i++) {
				strArrayInfo[i] = cursor.getString(i);
			}
		}
		cursor.close();

		return strArrayInfo;
	}

	/**
	 * Reads the same eleven columns as getDBInfoLabel but puts brightness and range first, and
	 * leaves the static cache untouched.
	 */
	public String[] getAllDBInfo() {

		if (Constants.DEBUG){
			 Log.d(TAG, "++ getAllDBInfo()++ ");
		}
		// one slot for each of the 11 columns
		String strArrayInfo[] = new String[11];
		String _sqlSelect = "select SetPrtBrightness,SetPrtRange,SetLPrtPaper,SetLPrtDensity,SetLPrtSpeed,SetLPrtOffset,SetLPrtPaperWidth,SetLPrtPaperLength,SetLPrtMarginX,SetLPrtMarginY,SetLPrtOrientation  from 'PrintSetttings';";

		Cursor cursor = settingsDB.rawQuery(_sqlSelect, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast(); 
			String strBrightness = cursor.getString(0);
			String strRange = cursor.getString(1); 
			String strPaper = cursor.getString(2); 
			String strDensity = cursor.getString(3); 
			String strSpeed = cursor.getString(4); 
			String strOffset = cursor.getString(5); 
			String strPaperWidth = cursor.getString(6); 
			String strPaperLength = cursor.getString(7); 
			String strMarginX = cursor.getString(8); 
			String strMarginY = cursor.getString(9);  
			String strOrientation = cursor.getString(10);
		
			if (Constants.DEBUG){
				 Log.d(TAG, "strBrightness : " + strBrightness);
				 Log.d(TAG, "strRange : " + strRange);
				 Log.d(TAG, "strPaper : " + strPaper);
				 Log.d(TAG, "strDensity : " + strDensity);
				 Log.d(TAG, "strSpeed : " + strSpeed);
				 Log.d(TAG, "strOffset : " + strOffset);
				 Log.d(TAG, "strPaperWidth : " + strPaperWidth);
				 Log.d(TAG, "strPaperLength : " + strPaperLength);
				 Log.d(TAG, "strMarginX : " + strMarginX);
				 Log.d(TAG, "strMarginY : " + strMarginY);
				 Log.d(TAG, "strOrientation : " + strOrientation); 
			}

			for (int i = 0; i < strArrayInfo.length; i++) {
				strArrayInfo[i] = cursor.getString(i);
			}
		}
		cursor.close();

		return strArrayInfo;
	}

	// printing
	static String mBrightness;
	/**
	 * The cached fields stay null until getDBInfoPos, getDBInfoLabel or a setter assigns them.
	 */
	static String mAlignment;
	static String mWidth;
	static String mRange;
	// Label printer
	static String mPaper;
	static String mDensity;
	static String mSpeed;
	static String mOffset;
	static String mPaperWidth;
	static String mPaperLength;
	static String mMarginX;
	static String mMarginY;
	static String mOrientation;

	/**
	 * The static getters return the cached value without querying, so they report what was last
	 * read or set, not what is currently stored.
	 */
	public static String getDBBrightness() {
		return mBrightness;
	}

	/**
	 * Each setter updates only the in-memory cache; the row in PrintSetttings keeps its old value.
	 */
	public void setDBBrightness(String _brightness) {
		mBrightness = _brightness;
	}

	public static String getDBRange() {
		return mRange;
	}

	public void setDBRange(String _range) {
		mRange = _range;
	}

	public static String getDBPaper() {
		return mPaper;
	}

	public void setDBPaper(String _paper) {
		mPaper = _paper;
	}

	public static String getDBDensity() {
		return mDensity;
	}

	public void setDBDensity(String _density) {
		mDensity = _density;
	}

	public static String getDBSpeed() {
		return mSpeed;
	}

	public void setDBSpeedy(String _speed) {
		mSpeed = _speed;
	}

	public static String getDBOffset() {
		return mOffset;
	}

	public void setDBOffset(String _offset) {
		mOffset = _offset;
	}

	public static String getDBPaperWidth() {
		return mPaperWidth;
	}

	public void setDBPaperWidth(String _paperwidth) {
		mPaperWidth = _paperwidth;
	}

	public static String getDBPaperLength() {
		return mPaperLength;
	}

	public void setDBPaperLength(String _paperlength) {
		mPaperLength = _paperlength;
	}

	public static String getDBMarginX() {
		return mMarginX;
	}

	public void setDBMarginX(String _marginX) {
		mMarginX = _marginX;
	}

	public static String getDBMarginY() {
		return mMarginY;
	}

	public void setDBMarginY(String _marginY) {
		mMarginY = _marginY;
	}

	public static String getDBOrientation() {
		return mOrientation;
	}

	public void setDBOrientation(String _orientation) {
		mOrientation = _orientation;
	}

}
