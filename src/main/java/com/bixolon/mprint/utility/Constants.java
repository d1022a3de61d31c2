/*
 * Application-wide constants: string keys, request, result, process and message codes, printer and
 * mode identifiers, runtime flags and storage paths. The non-final statics can be reassigned
 * anywhere in the process, so they act as global mutable state; DEBUG, for example, gates logging
 * in BXLUtility. The storage paths are computed once, when the class first loads.
 */
package com.bixolon.mprint.utility;

import android.os.Environment;

final public class Constants {

    /**
     * While true, the guarded Log.d calls in BXLUtility.removeFile and mmToDot are written.
     */
    public static boolean DEBUG = true;


    /**
     * These keys are matched by their exact text, so changing a value breaks any reader that still
     * uses the old string.
     */
    public static final String RETURN_DATA = "return-data";
    public static final String RETURN_DATA_AS_BITMAP = "data";
    public static final String IMAGE_PATH = "image-path";
    public static final String ACTION_INLINE_DATA = "inline-data";

    public static final String CIRCLE_CROP = "circleCrop";
    public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String OUTPUT_X = "outputX";
    public static final String OUTPUT_Y = "outputY";
    public static final String SCALE = "scale";
    public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";

    public static boolean RESTART_EDIT = false;
    public static boolean RESTART_PDF = false;

    /**
     * The root folder is resolved under external storage when the class loads. The subpaths below
     * end with "/" so a file name can be appended directly, as BXLUtility.SaveBitmapToFile does.
     */
    public static String strPathBixolon = Environment.getExternalStorageDirectory() + "/BIXOLON";
    public static String strPathImage = strPathBixolon + "/Image/";
    public static String strPathPDF = strPathBixolon + "/PDF/";
    public static String strPathPages = strPathBixolon + "/Pages/";

    public static final int PRINTER_INTERFACE_CLASS = 7;
    public static final int PRINTER_INTERFACE_SUBCLASS = 1;
    public static final int PRINTER_INTERFACE_PROTOCOL = 2;

    /**
     * Together with PROCESS_PREVIEW_PRINT and PROCESS_TEST_PRINT, these codes use each value from
     * 2000 to 2019 exactly once, so a new code needs a number outside that range.
     */
    public static final int PROCESS_ACTIVITY_URL = 2011;
    public static final int PROCESS_ACTIVITY_MAIN = 2002;
    public static final int PROCESS_ACTIVITY_SETTINGS = 2008;
    public static final int PROCESS_ACTIVITY_SETTINGS_POS = 2009;
    public static final int PROCESS_ACTIVITY_SETTINGS_LABEL = 2010;
    public static final int PROCESS_ACTIVITY_EXPLORER = 2005;
    public static final int PROCESS_ACTIVITY_IMAGE = 2003;
    public static final int PROCESS_ACTIVITY_PDF = 2004;
    public static final int PROCESS_ACTIVITY_EDIT = 2007;
    public static final int PROCESS_ACTIVITY_PREVIEW = 2006;

    /**
     * Unlike their neighbours, these two are not final, so they are not compile-time constants and
     * cannot be used as switch case labels.
     */
    public static int PROCESS_PREVIEW_PRINT  = 2001;
    public static int PROCESS_TEST_PRINT = 2000;

    public static final int PROCESS_EXPLORER_SELECT_PDF = 2012;
    public static final int PROCESS_GALLARY_SELECT_IMAGE = 2013;
    public static final int PROCESS_FUNCTION_CROP = 2014;
    public static final int PROCESS_PREVIEW_SETTING = 2015;
    public static final int PROCESS_PREVIEW_SETTING_POS = 2016;
    public static final int PROCESS_PREVIEW_SETTING_LABEL = 2017;

    public static final int PROCESS_REQ_OPEN_PRINTER = 2018;
    public static final int PROCESS_RSP_CANCLE_PROCESS = 2019;

    public static int MODE_STAND_ALONE = 3000;
    public static int MODE_SHARE_FROM_3PARTY = 3001;


    public static int PRINTER_SLCS = 1;
      public static int PRINTER_ESCPOS = 10;


    /**
     * Request codes 1000–1004 and 1006 and result codes 1005 and 1007–1010 share one numbering, so
     * no request code equals a result code.
     */
    public static int REQUEST_CODE_SELECT_IMAGE = 1000;
    public static int REQUEST_CODE_SELECT_PDF = 1001;
    public static int REQUEST_CODE_ACTION_PICK = 1002;

    public static final int REQUEST_CODE_CROPPED_IMAGE = 1003;
    public static int REQUEST_CODE_SETTINGS = 1004;

    public static int REQUEST_CODE_SELECT_WEBVIEW = 1006;

    public static int RESULT_CODE_CHANGE_PRINTER_TYPE = 1005;
    public static int RESULT_CODE_FINISH_PRINTING = 1007;
    public static int RESULT_CODE_CANCLE_CONNECT_PRINTER = 1008;
    public static int RESULT_CODE_CANCLE_PROCESS = 1009;
    public static int RESULT_CODE_FINISH_AUTO_PRINTING_PATH = 1010;

    public static int RESULT_CODE_NONE = 0;

    public static final int MESSAGE_PROCESSING_PREVIEW_IMG  = 1;

    public static int SERVICE_START_ID = 100;
    public static String REQ_PATH = "REQUESTED_PATH";
    public static String REQ_AUTO_PRINTING_PATH = "REQUESTED_AUTO_PRINTING_PATH";
    public static String REQ_IMAGE = "REQUESTED_IMAGE";
    public static String REQ_CROPED_IMAGE = "REQUESTED_CROPPED_IMAGE";
    public static String REQ_IMAGE_URI = "REQUESTED_IMAGE_URI";
    public static String REQ_IMAGE_ALPHA = "REQUESTED_IMAGE_ALPHA";
    public static String REQ_PDF = "REQUESTED_PDF";
    public static String REQ_PDF_URI = "REQUESTED_PDF_URI";
    public static String REQ_WEBVIEW_ADDRESS = "REQUESTED_WEBVIEW_ADDRESS";

    public static String REQ_WEB_END_PAGE = "REQUESTED_WEB_END_PAGE";
    public static String REQ_WEB_PAGE = "REQUESTED_WEBPAGE";

    public static String REQ = "REQUEST";

    public static String REQ_PATH_IMAGE = "REQUESTED_PATH_IMAGE";
    public static String REQ_PATH_PDF = "REQUESTED_PATH_PDF";
    public static String REQ_PATH_WEB_PAGE = "REQUESTED_PATH_WEB_PAGE";

    public static String INTENT_NAME_PREVIEW_MODE= "PRIVIEW_MODE";
    public static String INTENT_NAME_SELECT_PRINTER_CONNECT = "SELECT_PRINTER_CONNECT";
    public static String INTENT_NAME_AUTO_PRINTING_PATH = "AUTO_PRINTING_PATH";
    public static String INTENT_NAME_AUTO_PRINTING = "AUTO_PRINTING";

    /**
     * The message codes 4000 to 4003 are distinct from every other code group in this class.
     */
    public static final int MESSAGE_SET_PRINTER_TYPE = 4000;
    public static final int MESSAGE_ENABLE_AUTO_PRINTING = 4001;
    public static final int MESSAGE_DISABLE_AUTO_PRINTING = 4002;
    public static final int MESSAGE_AUTO_PRINTING_CONNECT = 4003;
    public static String RSP_CHANGE_PRINTER_TYPE = "RESPONSE_CHANGE_PRINTER_TYPE";
    public static String RSP_CANCLE_CONNECT_PRINTER = "RESPONSE_CANCLE_CONNECT_PRINTER";
    public static String RSP_CANCLE_PROCESS = "RESPONSE_CANCLE_PROCESS";
    public static String RSP_FINISH_PRINTING = "RESPONSE_FINISH_PRINTING";
    public static String RSP_FINISH_AUTO_PRINTING_PATH = "RESPONSE_AUTO_PRINTING_PATH";

    /**
     * Mutable flags that start as false.
     */
    public static boolean MODE_XQ840_ONLY = false;

    public static boolean USB_AUTO_CONNECT = false;



}
