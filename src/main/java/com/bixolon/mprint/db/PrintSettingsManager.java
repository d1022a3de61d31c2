/*
 * Stores the app's print settings as named columns of one SQLite table and reads them back for
 * display. Reads go through MainActivity.settingsDB and pass through ParseLanguage, so stored
 * English values come back in the chosen language. Writes go through the database handed to the
 * constructor, so both must refer to the same database for a write to be seen. initInfo writes a
 * default for each listed column through updateInfo, which changes nothing until the table holds a
 * row. The string constants are the values that get stored and the column names that callers pass
 * in.
 */
package com.bixolon.mprint.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.Constants;

public class PrintSettingsManager {
    public static final String SETTING_USED = "Used";
    public static final String SETTING_NOT_USED = "Not Used";
    public static final String SETTING_PRINTER_TYPE_LABEL = "Label Printer";
    public static final String SETTING_PRINTER_TYPE_POS_MOBILE = "POS/Mobile Printer";
    public static final String SETTING_PRINTER_TYPE_BGATE = "B-gate";
    /**
     * Default auto-print folder: the Download folder under external storage, ending in a slash,
     * built once when the class loads.
     */
    public static final String SETTING_AUTO_PRINTING_PATH_DOWNLOAD = Environment.getExternalStorageDirectory().getPath() + "/Download/";

    /**
     * Display names for the printer types. PRINTER_TYPE_KO holds the Korean text for each entry at
     * the same index, matching what ParseLanguage.getKor returns for that value.
     */
    public static final String[] PRINTER_TYPE = {
            SETTING_PRINTER_TYPE_LABEL, SETTING_PRINTER_TYPE_POS_MOBILE
    };
    public static final String[] PRINTER_TYPE_KO = {
            "라벨 프린터", "포스/모바일 프린터"
    };

    public static final String SETTING_PRINTER_ALIGNMENT_LEFT = "Left";
    public static final String SETTING_PRINTER_ALIGNMENT_CENTER = "Center";
    public static final String SETTING_PRINTER_ALIGNMENT_RIGHT = "Right";

    /**
     * Default brightness, stored as text, that initInfo writes.
     */
    public static final String PRINTER_BRIGHTNESS = "20";

    public static final String SETTING_PRINTER_WIDTH_50 = "50";
    public static final String SETTING_PRINTER_WIDTH_80 = "80";
    public static final String SETTING_PRINTER_WIDTH_100 = "100";

    public static final String SETTING_SELECT_PRINTER_CONNECT_AUTO = "Auto";
    public static final String SETTING_SELECT_PRINTER_CONNECT_MANUAL = "Manual";

    public static final String SETTING_PRINTER_RANGE_CURRENT = "Current";
    public static final String SETTING_PRINTER_RANGE_ALL = "All";
    public static final String SETTING_PRINTER_RANGE_CUSTOM = "Custom";

    public static final String SETTING_LABEL_PRINTER_PAPER_GAP = "Gap";
    public static final String SETTING_LABEL_PRINTER_PAPER_CONTINUOUS = "Continuous";
    public static final String SETTING_LABEL_PRINTER_PAPER_BLACKMARK = "Black Mark";

    public static final String LABEL_PRINTER_DENSITY = "15";
    public static final String LABEL_PRINTER_PAPER_WIDTH = "80";
    public static final String LABEL_PRINTER_PAPER_LENGTH = "80";
    public static final String LABEL_PRINTER_MARGIN_X = "0";
    public static final String LABEL_PRINTER_MARGIN_Y = "0";
    public static final String LABEL_PRINTER_OFFSET = "0";

    public static final String LABEL_PRINTER_ORIENTATION_BTT = "Bottom to Top";
    public static final String LABEL_PRINTER_ORIENTATION_TTB = "Top to Bottom";

    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_80 = "8.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_70 = "7.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_60 = "6.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_50 = "5.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_40 = "4.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_30 = "3.0";
    public static final String SETTING_LABEL_PRINTER_PRINTER_SPEED_25 = "2.5";

    /**
     * Table and column names are spliced straight into SQL text by getDBInfo and updateInfo, so
     * each must match the schema exactly as spelled here.
     */
    public static final String DB_TABLE_NAME = "PrintSetttings";
    public static String DB_COLUMN_PREVIEW_MODE = "PreviewMode";
    public static String DB_COLUMN_SELECT_PRINTER_CONNECT = "SelectPrinterConnect";
    public static String DB_COLUMN_TARGET_PRINTER_INTERFACE = "TargetPrinterIntreface";
    public static String DB_COLUMN_TARGET_PRINTER_NAME = "TargetPrinterName";
    public static String DB_COLUMN_TARGET_PRINTER_ADDRESS = "TargetPrinterAddrdess";
    public static String DB_COLUMN_PRINTER_BRIGHTNESS = "SetPrtBrightness";
    public static String DB_COLUMN_DITHERING = "SetDithering";
    public static String DB_COLUMN_PRINTER_TYPE = "SetPrinterType";
    public static String DB_COLUMN_PRINTER_ALIGNMENT = "SetPrtAlignment";
    public static String DB_COLUMN_PRINTER_WIDTH = "SetPrtWidth";
    public static String DB_COLUMN_PRINTER_RANGE = "SetPrtRange";
    public static String DB_COLUMN_LABEL_PRINTER_PAPER = "SetLPrtPaper";
    public static String DB_COLUMN_LABEL_PRINTER_DENSITY = "SetLPrtDensity";
    public static String DB_COLUMN_LABEL_PRINTER_SPEED = "SetLPrtSpeed";
    public static String DB_COLUMN_LABEL_PRINTER_OFFSET = "SetLPrtOffset";
    public static String DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH = "SetLPrtPaperWidth";
    public static String DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH = "SetLPrtPaperLength";
    public static String DB_COLUMN_LABEL_PRINTER_MARGIN_X = "SetLPrtMarginX";
    public static String DB_COLUMN_LABEL_PRINTER_MARGIN_Y = "SetLPrtMarginY";
    public static String DB_COLUMN_LABEL_PRINTER_ORIENTATION = "SetLPrtOrientation";
    public static String DB_COLUMN_AUTO_PRINTING = "AutoPrinting";
    public static String DB_COLUMN_AUTO_PRINTING_PATH = "AutoPrintingPath";


    public static Handler mHandler = null;
    /**
     * Database used for writes. When it is null, the constructor and updateInfo do nothing.
     */
    private SQLiteDatabase dbSettingsInfo = null;

    /**
     * The constructor tries to run an insert on the table and only logs a SQLiteException. A
     * failure here leaves the object usable, but updateInfo still needs an existing row before it
     * writes anything.
     */
    public PrintSettingsManager(SQLiteDatabase db) {
        this.dbSettingsInfo = db;


        if (this.dbSettingsInfo != null) {
            try {
                this.dbSettingsInfo.execSQL("insert into '" + DB_TABLE_NAME + "';");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one column's value, or null when MainActivity.settingsDB is unset or the table is
     * empty. The cursor is walked from the last row back to the first, so with several rows the
     * first row's value is the one left in settingValue. Each value read is passed through
     * ParseLanguage.getParseVlaue before it is kept.
     */
    public String getDBInfo(String settingName) {
        String settingValue = null;

        if (MainActivity.settingsDB != null) {
            // settingName becomes the selected column, so callers pass one of the DB_COLUMN
            // constants.
            String query = "select " + settingName + " from '" + DB_TABLE_NAME + "';";
            Cursor cursor = MainActivity.settingsDB.rawQuery(query, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToLast();
                do {
                    settingValue = cursor.getString(0);

                    settingValue = ParseLanguage.getParseVlaue(settingValue);

                    if (Constants.DEBUG)
                        Log.d("", settingName + " : " + settingValue);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }

        return settingValue;
    }

    /**
     * Sets one column to value in every row, because the update has no WHERE clause. Returns true
     * only when the table had at least one row and the update ran. A SQLiteException is logged and
     * yields false. The select * is used only to count rows first.
     */
    public boolean updateInfo(String column, String value) {
        boolean result = false;
        String query = null;
        Cursor cursor = null;

        if (this.dbSettingsInfo != null) {
            try {
                query = "select * from '" + DB_TABLE_NAME + "';";
                cursor = this.dbSettingsInfo.rawQuery(query, null);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    // The value is bound as an argument so quotes in it cannot break the statement
                    query = "update " + DB_TABLE_NAME + " set " + column + "=?;";
                    this.dbSettingsInfo.execSQL(query, new Object[]{value});

                    result = true;
                }
                cursor.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Resets the settings to defaults by pairing columns[i] with values[i], so the two arrays must
     * keep the same length and order. Empty strings leave the printer interface, name, address and
     * type unset, and auto printing starts as Not Used. Results of updateInfo are ignored, so on
     * an empty table nothing is written. DB_COLUMN_DITHERING is not in the list and keeps its
     * value.
     */
    public void initInfo() {
        String[] columns = {
                DB_COLUMN_PREVIEW_MODE, DB_COLUMN_SELECT_PRINTER_CONNECT, DB_COLUMN_TARGET_PRINTER_INTERFACE,
                DB_COLUMN_TARGET_PRINTER_NAME, DB_COLUMN_TARGET_PRINTER_ADDRESS, DB_COLUMN_PRINTER_BRIGHTNESS,
                DB_COLUMN_PRINTER_TYPE, DB_COLUMN_PRINTER_ALIGNMENT, DB_COLUMN_PRINTER_WIDTH, DB_COLUMN_PRINTER_RANGE,
                DB_COLUMN_LABEL_PRINTER_PAPER, DB_COLUMN_LABEL_PRINTER_DENSITY, DB_COLUMN_LABEL_PRINTER_SPEED,
                DB_COLUMN_LABEL_PRINTER_OFFSET, DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH, DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH,
                DB_COLUMN_LABEL_PRINTER_MARGIN_X, DB_COLUMN_LABEL_PRINTER_MARGIN_Y, DB_COLUMN_LABEL_PRINTER_ORIENTATION,
                DB_COLUMN_AUTO_PRINTING, DB_COLUMN_AUTO_PRINTING_PATH
        };
        String[] values = {
                SETTING_USED, SETTING_SELECT_PRINTER_CONNECT_MANUAL, "", "", "", PRINTER_BRIGHTNESS,
                "", SETTING_PRINTER_ALIGNMENT_CENTER, SETTING_PRINTER_WIDTH_100, SETTING_PRINTER_RANGE_ALL,
                SETTING_LABEL_PRINTER_PAPER_GAP, LABEL_PRINTER_DENSITY, SETTING_LABEL_PRINTER_PRINTER_SPEED_60,
                LABEL_PRINTER_OFFSET, LABEL_PRINTER_PAPER_WIDTH, LABEL_PRINTER_PAPER_LENGTH,
                LABEL_PRINTER_MARGIN_X, LABEL_PRINTER_MARGIN_Y, LABEL_PRINTER_ORIENTATION_BTT,
                SETTING_NOT_USED, SETTING_AUTO_PRINTING_PATH_DOWNLOAD
        };

        // For example, i = 12 writes "6.0" to SetLPrtSpeed.
        for (int i = 0; i < columns.length; i++)
            updateInfo(columns[i], values[i]);
    }
}
