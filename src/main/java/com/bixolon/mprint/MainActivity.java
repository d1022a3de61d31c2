/*
 * Starts the app and holds the objects the other screens share: a settings database with its
 * managers, an intent manager, a service manager and a printer object, all put into static fields
 * in onCreate. From the main menu the user picks an image, a PDF file, a web address or the
 * settings; each choice, and each image, PDF or link shared in by another app, ends in a started
 * activity whose result comes back through onActivityResult. A Handler on the main thread is given
 * to the service manager and takes four messages: printer type chosen, auto printing on, auto
 * printing off, and print this file. While auto printing is on, a Runnable on the same Handler
 * scans a folder every second. It passes on each PDF file whose length has stopped changing, and
 * autoPrint then prints that file page by page.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bixolon.mprint.db.DBInfoManager;
import com.bixolon.mprint.db.DatabaseHelper;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.printer.BixolonPrinter;
import com.bixolon.mprint.service.BCMServiceManager;
import com.bixolon.mprint.service.DownloadTask;
import com.bixolon.mprint.service.IntentManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.service.ServiceManager;
import com.bixolon.mprint.utility.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's start: creates the objects every screen shares, shows the main menu, asks for the
 * printer type on first start and takes images, PDF files and web links shared by other apps.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static and shared: each onCreate replaces all six, so other screens read whichever instance
     * was created last.
     */
    public static SQLiteDatabase settingsDB;
    public static DBInfoManager mDBInfoManager;
    public static PrintSettingsManager settingsManager;
    public static IntentManager mIntentManager;
    public static ServiceManager mServiceManager;
    public static BixolonPrinter mBixolonPrinter;

    /**
     * A single dialog for the whole app, kept static so any screen can close what another one
     * opened.
     */
    private static ProgressDialog mProgressDialog;

    /** Auto printing: the folder is scanned every second for new PDF files. */
    private static final int AUTO_PRINTING_SCAN_MS = 1000;
    /**
     * Read from the settings in startAutoPrinting; the scan reads this field on each run.
     */
    private String mAutoPrintingPath;
    /** Length of each file in the folder at the last scan; -1 once it has been handed on. */
    private final HashMap<String, Long> mAutoPrintingFiles = new HashMap<String, Long>();

    /**
     * Runs on mHandler's thread and posts itself again after each run. Example: a new file is seen
     * at 300 bytes, then at 500, then at 500 again. It is stored as 300, then 500, and on the
     * third scan it is handed on and set to -1. A file still at 0 bytes is never handed on.
     */
    private final Runnable mAutoPrintingScan = new Runnable() {
        @Override
        public void run() {
            // listFiles returns null when the path is not a readable directory; the scan then
            // skips this round but is still posted again below.
            File[] files = new File(mAutoPrintingPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Locale.US keeps the lower-casing the same in every device language, so
                    // "A.PDF" matches as well.
                    if (!file.getName().toLowerCase(Locale.US).endsWith(".pdf")) continue;
                    Long last = mAutoPrintingFiles.get(file.getPath());
                    // A new file is printed once its length stays the same between two scans.
                    if (last != null && last == file.length() && last > 0) {
                        // This only queues the print; autoPrint runs after this scan has returned.
                        mHandler.obtainMessage(Constants.MESSAGE_AUTO_PRINTING_CONNECT, file.getPath()).sendToTarget();
                        mAutoPrintingFiles.put(file.getPath(), -1L);
                    } else if (last == null || last != -1L) {
                        mAutoPrintingFiles.put(file.getPath(), file.length());
                    }
                }
            }
            // Posted again without condition; only stopAutoPrinting, or the removeCallbacks at the
            // top of startAutoPrinting, ends the loop.
            mHandler.postDelayed(this, AUTO_PRINTING_SCAN_MS);
        }
    };

    /**
     * Built on the looper of the thread that creates the activity, so every message is handled on
     * the main thread. Returning true marks each message as handled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_SET_PRINTER_TYPE:
                    mServiceManager.setChangePrinterType(false);
                    // msg.obj is the intent to go on with after the printer type was chosen;
                    // processIntent returns at once when it is null.
                    processIntent((Intent) msg.obj);
                    break;
                case Constants.MESSAGE_ENABLE_AUTO_PRINTING:
                    // Also sent when the folder changes: while auto printing is off, only the
                    // stored folder changes.
                    if (PrintSettingsManager.SETTING_USED.equals(mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING))) {
                        startAutoPrinting();
                    }
                    break;
                case Constants.MESSAGE_DISABLE_AUTO_PRINTING:
                    stopAutoPrinting();
                    break;
                case Constants.MESSAGE_AUTO_PRINTING_CONNECT:
                    autoPrint((String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * The database and the managers have to exist before the menu or the dialogs use them. The
     * launching intent is handled here, or once the printer type has been chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Korean selects KOR; every other device language falls back to ENG.
        ParseLanguage.setLanguage(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())
                ? ParseLanguage.KOR : ParseLanguage.ENG);

        // The helper opens the writable database, and every manager built below works on that
        // database.
        DatabaseHelper helper = new DatabaseHelper(this, PrintSettingsManager.DB_TABLE_NAME);
        settingsDB = helper.getWritableDatabase();
        mDBInfoManager = new DBInfoManager(helper, settingsDB);
        settingsManager = new PrintSettingsManager(settingsDB);
        mIntentManager = new IntentManager();
        // The service manager gets mHandler, so code outside this class can post the auto printing
        // and printer type messages handled above.
        mServiceManager = new ServiceManager(this, mHandler);
        mBixolonPrinter = new BixolonPrinter(this);

        // The order of these entries, and of the icons, has to match the positions 0 to 3 in
        // onItemClick.
        String[] menu = {getString(R.string.menu_image), getString(R.string.menu_pdf),
                getString(R.string.title_url), getString(R.string.menu_settings)};
        Integer[] icons = {R.drawable.main_image, R.drawable.main_pdf, R.drawable.main_url, R.drawable.main_settings};
        ListView list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(new ListAdapterforMain(this, menu, icons));
        list.setOnItemClickListener(this);

        if (PrintSettingsManager.SETTING_USED.equals(mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING))) {
            // Sent as a message rather than called directly, so startAutoPrinting runs after
            // onCreate has finished.
            mHandler.obtainMessage(Constants.MESSAGE_ENABLE_AUTO_PRINTING).sendToTarget();
        }

        // A blank stored printer type means the type was never chosen. The launching intent is
        // then held back and handed to the dialog, to be handled once the user has answered.
        if (mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE).trim().length() == 0) {
            DialogManager.showSelectPrinterDialog(this, getIntent());
        } else {
            processIntent(getIntent());
        }
    }

    /** Shows one progress dialog with the message, in place of any shown before. */
    public static void createDialog(Context context, String message) {
        // Closing the old dialog first keeps at most one progress dialog on screen.
        dismissDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /** Closes the progress dialog; does nothing when none is shown. */
    public static void dismissDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared so a second call does nothing and createDialog starts fresh.
            mProgressDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
            case 0: // Image
                // The system picker returns the chosen image's URI to onActivityResult, which
                // opens the preview with it.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_IMAGE);
                break;
            case 1: // PDF
                intent = new Intent(this, ExplorerActivity.class);
                intent.putExtra(Constants.REQ, Constants.REQ_PDF);
                startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PDF);
                break;
            case 2: // Web page
                showAddressDialog();
                break;
            case 3: // Settings
                intent = new Intent(this, SettingsActivity.class);
                // Settings starts with the stored preview mode and printer connection values.
                intent.putExtra(Constants.INTENT_NAME_PREVIEW_MODE,
                        settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE));
                intent.putExtra(Constants.INTENT_NAME_SELECT_PRINTER_CONNECT,
                        settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT));
                startActivityForResult(intent, Constants.REQUEST_CODE_SETTINGS);
                break;
        }
    }

    private void showAddressDialog() {
        final EditText editText = new EditText(this);
        editText.setHint("http://");
        new AlertDialog.Builder(this).setTitle(R.string.title_url).setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String address = editText.getText().toString().trim();
                        // An empty address, after trimming, only shows a toast; the button closes
                        // the dialog either way.
                        if (address.length() == 0) {
                            Toast.makeText(MainActivity.this, R.string.msg_check_value, Toast.LENGTH_SHORT).show();
                        } else {
                            startWebPage(address);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void startWebPage(String address) {
        Intent intent = new Intent(this, URLActivity.class);
        intent.putExtra(Constants.REQ_WEBVIEW_ADDRESS, address);
        startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_WEBVIEW);
    }

    /**
     * uriName is the extra key the preview reads, for example REQ_IMAGE_URI. The URI is passed as
     * a string.
     */
    public void startPreview(String request, String uriName, Uri uri, int requestCode) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra(Constants.REQ, request);
        intent.putExtra(uriName, uri.toString());
        startActivityForResult(intent, requestCode);
    }

    /** Goes on with what an image, PDF or web link shared or opened from another app asks for. */
    private void processIntent(Intent intent) {
        // A null intent arrives when the printer type question was asked without one.
        if (intent == null) return;
        String action = intent.getAction();
        Uri uri;
        String link = null;
        // SEND brings a stream and possibly text; VIEW brings a data URI; every other action is
        // ignored.
        if (Intent.ACTION_SEND.equals(action)) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            link = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
        } else {
            return;
        }
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            link = uri.toString();
            uri = null;
        }
        // A missing MIME type becomes "", which fails both the image and the PDF tests.
        String type = intent.getType() == null ? "" : intent.getType();

        // Set for every SEND or VIEW intent that gets this far. It makes onActivityResult return
        // the print result to the calling app and close.
        mServiceManager.setExeMode(Constants.MODE_SHARE_FROM_3PARTY);
        // Checked in order: shared image, shared PDF, a link ending in .pdf (any case), then any
        // other link, which opens as a web page.
        if (uri != null && type.startsWith("image/")) {
            startPreview(Constants.REQ_IMAGE, Constants.REQ_IMAGE_URI, uri, Constants.REQUEST_CODE_SELECT_IMAGE);
        } else if (uri != null && type.equals("application/pdf")) {
            startPreview(Constants.REQ_PDF, Constants.REQ_PDF_URI, uri, Constants.REQUEST_CODE_SELECT_PDF);
        } else if (link != null && link.toLowerCase(Locale.US).endsWith(".pdf")) {
            new DownloadTask(this, link);
        } else if (link != null) {
            startWebPage(link);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The service manager is pointed at this instance again each time a started activity
        // returns.
        mServiceManager.setActivity(this);

        // A pick result needs both RESULT_OK and a data URI; without them nothing is opened.
        if (requestCode == Constants.REQUEST_CODE_SELECT_IMAGE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            startPreview(Constants.REQ_IMAGE, Constants.REQ_IMAGE_URI, data.getData(), Constants.REQUEST_CODE_SELECT_IMAGE);
        } else if (resultCode == Constants.RESULT_CODE_CHANGE_PRINTER_TYPE) {
            // Asked with a null intent, so nothing else is handled after the type is chosen.
            DialogManager.showSelectPrinterDialog(this, null);
        } else if (resultCode == Constants.RESULT_CODE_FINISH_PRINTING || resultCode == Constants.RESULT_CODE_CANCLE_PROCESS
                || resultCode == Constants.RESULT_CODE_CANCLE_CONNECT_PRINTER) {
            // Finishing, cancelling and connect failure all end the job. In share mode this
            // activity hands the result on and closes.
            if (mServiceManager.getExeMode() == Constants.MODE_SHARE_FROM_3PARTY) {
                // The calling app gets the same result code and extras.
                setResult(resultCode, data);
                finish();
            } else if (resultCode == Constants.RESULT_CODE_FINISH_PRINTING && data != null
                    && !"0".equals(data.getStringExtra(Constants.RSP_FINISH_PRINTING))) {
                Toast.makeText(this, R.string.msg_fail_printing, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startAutoPrinting() {
        // Removing the scan first keeps two scans from running when auto printing is enabled
        // again, for example after the folder changes.
        mHandler.removeCallbacks(mAutoPrintingScan);
        // The service manager is given the same folder.
        mAutoPrintingPath = mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH);
        mServiceManager.setAutoPrintingPDFPath(mAutoPrintingPath);

        // Files already in the folder are not printed.
        mAutoPrintingFiles.clear();
        File[] files = new File(mAutoPrintingPath).listFiles();
        if (files != null) {
            // Every entry is marked -1, including folders and files that are not PDFs, so only
            // files that appear later can be printed.
            for (File file : files) mAutoPrintingFiles.put(file.getPath(), -1L);
        }
        mHandler.postDelayed(mAutoPrintingScan, AUTO_PRINTING_SCAN_MS);

        Intent service = new Intent(this, BCMServiceManager.class);
        // From API 26 a background service has to be started with startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    private void stopAutoPrinting() {
        // The map of lengths is kept; the next startAutoPrinting clears it.
        mHandler.removeCallbacks(mAutoPrintingScan);
        stopService(new Intent(this, BCMServiceManager.class));
    }

    /** Prints every page of the PDF file on the stored target printer. */
    private void autoPrint(String path) {
        // An empty interface, a nonzero result from openPrinter or a missing connection flag shows
        // a toast. The file is still marked -1 in the map, so it is not tried again.
        String targetInterface = mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE);
        String targetAddress = mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS);
        if (targetInterface.length() == 0
                || mBixolonPrinter.openPrinter(this, Integer.parseInt(targetInterface), targetAddress) != 0
                || !BixolonPrinter.mIsConnected) {
            Toast.makeText(this, R.string.msg_check_printer_status, Toast.LENGTH_SHORT).show();
            return;
        }
        String printerType = mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);
        // The model settings are applied to every printer type except the mobile POS type.
        if (!printerType.equals(PrintSettingsManager.SETTING_PRINTER_TYPE_POS_MOBILE)) {
            mBixolonPrinter.setPrinterSettings(mServiceManager.getPrinterModel());
        }
        // The stored width is a percentage of the model's maximum, with integer division. Example:
        // a maximum of 576 at 75 gives 576 * 75 / 100 = 432.
        int width = mServiceManager.getPrinterMaxWidth()
                * Integer.parseInt(mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH)) / 100;
        String strAlignment = mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT);
        // Left maps to 0 and right to 2; any other stored value maps to 1.
        int alignment = strAlignment.equals(PrintSettingsManager.SETTING_PRINTER_ALIGNMENT_LEFT) ? 0
                : strAlignment.equals(PrintSettingsManager.SETTING_PRINTER_ALIGNMENT_RIGHT) ? 2 : 1;
        boolean dithering = PrintSettingsManager.SETTING_USED.equals(mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_DITHERING));

        Uri uri = Uri.fromFile(new File(path));
        int pages = mBixolonPrinter.getCountPDFPages(uri);
        // Pages are numbered from 0. When the count is 0 nothing is printed, but the printer is
        // still opened and closed.
        for (int page = 0; page < pages; page++) {
            mBixolonPrinter.printPDF(uri, width, alignment, page, pages, dithering, printerType);
        }
        mBixolonPrinter.closePrinter();
    }
}
