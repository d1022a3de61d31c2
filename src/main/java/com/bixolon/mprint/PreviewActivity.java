/*
 * Shows a preview of an image, a PDF or an already-rendered web page, prints it on an ESC/POS or
 * label printer, and returns a result code to the calling activity. onCreate reads the request
 * type from the launching intent and checks that a printer type is stored. processingView then
 * takes one of two paths: with preview mode it builds the full screen and waits for the print
 * button; without it, it hides the controls, renders the pages and goes straight to connecting and
 * printing. Every page is kept as a numbered PNG file (0.png, 1.png, …) in a directory chosen by
 * request type, and navigation, editing and printing all read those files by the 0-based index
 * nPage. The printer object, settings database, service manager and progress dialog are static
 * members of MainActivity that this class shares. The printing process must be set to
 * PROCESS_PREVIEW_PRINT before printing, and when no printer is selected, a device list dialog
 * carries the print on through mPreviewHandler.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.mprint.utility.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is its own click listener: onClick dispatches the page arrows, print, refresh and
 * range buttons by view id.
 */
public class PreviewActivity extends Activity  implements View.OnClickListener {

    private String TAG = PreviewActivity.class.getName();
    /**
     * Holds the launching intent, whose extras are read again by startView, reStartView and
     * getEndPage; onOptionsItemSelected replaces it with the intent it starts for EditActivity or
     * SettingsActivity.
     */
    private Intent mIntent;

    // UI
    private TextView textviewRange, textViewRangeDetail;
    private EditText editTextCopies;
    /**
     * The three layouts and the print button are hidden when preview mode is "Not Used", so only
     * the spinner and refresh button remain.
     */
    private LinearLayout layout1, layout2, layout3;
    private Spinner spinner;
    /**
     * Rebuilt on every call to setSpinnerDevList, so each refresh or return from settings replaces
     * the list.
     */
    private ArrayAdapter spinnerAdapter;
    private ImageButton btnImageMovetoLeft, btnImageMovetoRight;
    private ImageView imageViewPrev;
    private Button btnSelectRange, btnPrint,btnRefesh;

    /**
     * Number of passes that printPos and printLabel make over the page list; the print button
     * re-reads it from editTextCopies, and a blank field falls back to 1.
     */
    private int nCopies = 1;
    /**
     * strDirectory is set by getDirectory at print time; mFilePath is the PNG currently shown,
     * such as strPathPDF + "2.png" after two right moves, and is what the edit action opens and
     * onSaveInstanceState stores; mReqCode is the REQ extra that selects image, PDF or web page
     * handling throughout.
     */
    private String strDirectory = null, mFilePath, mReqCode;
    /**
     * Preview mode setting read once in onCreate and compared with the literals "Used" and "Not
     * Used" in several places.
     */
    private String strPreview;
    /**
     * Recomputed for every page inside printLabel from the dithering setting, then passed to
     * drawImage.
     */
    private boolean mIsDithering;

    // PDF Args.
    private int nPage = 0, nEndPage = 0, customStartPage = 0, customEndPage = 0;

    // Image Args.
    private String strUri;
    /**
     * Parsed from the PDF or image URI extra; for PDFs it is the source for page counting and page
     * rendering.
     */
    private Uri mUri;

    // Printing Setting Args.
    int nAlignment, nBrightness;
    /**
     * nAlignment is 0 for "Left", 1 (the default) for anything else except "Right", which is 2;
     * nBrightness is parsed from the stored string before each print run.
     */
    String strAlignment, strBrightness;

    /**
     * First page bitmap shown when the preview is built; page moves put their bitmaps straight
     * into the view without updating this field.
     */
    Bitmap previewBmp = null;
    /**
     * Created only by gesture(), which runs only in preview mode; dispatchTouchEvent checks it for
     * null.
     */
    GestureDetector mGestureDetector;
    /**
     * Latest page position toast; cancelToast reads this field when its delay ends.
     */
    Toast mToast = null;

    // BT Args.
    String strPrinterType = null;
    /**
     * Interface number handed to the printer's openPrinter; in Auto mode it comes from the stored
     * target interface, otherwise from the entry chosen in the spinner.
     */
    int nSelectedPrinterPort = 0;
    /**
     * A null value means no printer is chosen, which makes openPrinter search for devices and show
     * the device list instead of connecting.
     */
    String strSelectedPrinter = null;
    /**
     * Result of the most recent printPos or printLabel; it is sent back to the caller as a decimal
     * string under RSP_FINISH_PRINTING.
     */
    long nRetPrinting = 0;

    /**
     * Alpha value returned by EditActivity under REQ_IMAGE_ALPHA; onActivityResult turns it into a
     * view alpha.
     */
    private int nAlpha;
    Drawable drwableGone;

    /**
     * Handles messages on the main thread. PROCESS_RSP_CANCLE_PROCESS finishes with the cancel
     * result. PROCESS_REQ_OPEN_PRINTER prints, but only while the printing process is
     * PROCESS_PREVIEW_PRINT, which processingView and the print button set before connecting.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private final Handler mPreviewHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case Constants.PROCESS_RSP_CANCLE_PROCESS :
                    // The "0" extra and RESULT_CODE_CANCLE_PROCESS tell the caller that the
                    // process was cancelled before printing.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.RSP_CANCLE_PROCESS, "0");
                    setResult(Constants.RESULT_CODE_CANCLE_PROCESS, intent);
                    finish();
                    break;
                case Constants.PROCESS_REQ_OPEN_PRINTER :
                    // Without this process check, this message arriving in any other state would
                    // start a print.
                    if(MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_PREVIEW_PRINT) {
                        // Same dispatch as printingPreview: ESC/POS printers get bitmap printing,
                        // all other types go through label drawing.
                        if(MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
                            nRetPrinting = printPos();
                        } else {
                            nRetPrinting = printLabel();
                        }
                        // Closes the printing progress dialog left by printPos or printLabel
                        // before the result is shown.
                        MainActivity.dismissDialog();

                        if(nRetPrinting != 0) {
                            Toast.makeText(PreviewActivity.this, getResources().getString(R.string.msg_fail_printing),
                                    Toast.LENGTH_LONG).show();
                        }
                        Intent printing = new Intent();
                        // The caller receives the printer result as text, for example "0" when
                        // every page printed.
                        printing.putExtra(Constants.RSP_FINISH_PRINTING, Integer.toString((int)nRetPrinting));
                        setResult(Constants.RESULT_CODE_FINISH_PRINTING, printing);
                        finish();
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Registers this activity with the service manager first so that later service calls act on
     * it. The request code decides the setup: a PDF needs its URI or the activity ends, while an
     * image is fetched through the content resolver and written to strPathImage as 0.png, so that
     * preview and printing can read it by path like PDF pages. The REQ extra must be present,
     * because a null value makes the equals calls throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.mServiceManager.setActivity(this);

        strPreview = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE);
        mIntent = getIntent();
        mReqCode = mIntent.getStringExtra(Constants.REQ);
        if(mReqCode.equals(Constants.REQ_PDF)) {
            if (mIntent.getStringExtra(Constants.REQ_PDF_URI) != null) {
                strUri = mIntent.getStringExtra(Constants.REQ_PDF_URI);
                mUri = Uri.parse(strUri);
            }
            // mUri stays null only when the PDF URI extra is absent, so the activity closes before
            // any rendering.
            if (mUri == null) {
                finish();
                return;
            }
        } else if(mReqCode.equals(Constants.REQ_IMAGE)) {

            strUri = mIntent.getStringExtra(Constants.REQ_IMAGE_URI);
                mUri = Uri.parse(strUri);
                if (mUri == null) finish();

                Bitmap mBitmap = null;
                try {
                    // On an IOException the stack trace is printed and mFilePath stays unset, so
                    // the image preview later has no file to decode.
                    mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
                    if (mBitmap != null) {
                        // The image directory is cleared before the new 0.png is written, so the
                        // image path holds only this request's picture.
                        BXLUtility.removeDir(Constants.strPathImage);
                        BXLUtility.SaveBitmapToFile(mBitmap,
                                Constants.strPathImage, "0.png");
                        mFilePath = Constants.strPathImage + "0.png";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if(Constants.DEBUG) Log.d(TAG, "mUri : " + mUri);

        // When no printer type is stored, chedkPrinter has already set the change-printer-type
        // result and finished, so no UI is built.
        if(chedkPrinter()) processingView();
    }
    /**
     * Posts all of its work to the UI thread. With preview "Not Used" it skips the preview screen
     * and connects and prints at once. In Auto connect mode it opens the stored printer; otherwise
     * it searches and lets the device list dialog continue. With preview in use it only builds the
     * screen, and printing waits for the print button.
     */
    private void processingView() {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] processingView ++");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page count comes first so setUIContents and the page helpers have nEndPage; for
                // PDFs setPreview(false) counts again.
                nEndPage = getEndPage(mUri);

                if(strPreview.equals("Not Used")) {
                    // Android accepts window features only before content is set, so this has to
                    // run before setUIContents calls setContentView.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    boolean isSetPreview = setUIContents(false);

                    if(Constants.DEBUG) {
                        Log.d(TAG, "setUIContents() result + " + isSetPreview);
                        Log.d(TAG, "MainActivity.mBixolonPrinter + " + MainActivity.mBixolonPrinter);
                    }

                    // isSetPreview is false when the stored custom range falls outside the
                    // document; the error dialog then stays up and nothing is printed.
                    if(isSetPreview && MainActivity.mBixolonPrinter != null) {
                        // Marks the process so that both printingPreview and the handler's
                        // open-printer branch will actually print.
                        MainActivity.mServiceManager.setPrintingProcess(Constants.PROCESS_PREVIEW_PRINT);
                        strPrinterType = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);

                        MainActivity.dismissDialog();
                        if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT)
                                .equals("Auto")) {
                            MainActivity.createDialog(PreviewActivity.this,
                                    getResources().getString(R.string.msg_connecting));

                            // In Auto mode setSpinnerDevList has already filled strSelectedPrinter
                            // and nSelectedPrinterPort from the stored settings, so this call
                            // usually connects directly; any non-zero result, such as -1 when no
                            // device was found, ends with the cancel result.
                            int nRet = openPrinter();
                            if(nRet == 0) {
                                if(MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
                                    nRetPrinting = printPos();
                                } else {
                                    nRetPrinting = printLabel();
                                }

                                MainActivity.dismissDialog();
                                if(nRetPrinting != 0) {
                                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.msg_fail_printing),
                                            Toast.LENGTH_LONG).show();
                                }
                                Intent printing = new Intent();
                                printing.putExtra(Constants.RSP_FINISH_PRINTING, Integer.toString((int)nRetPrinting));
                                setResult(Constants.RESULT_CODE_FINISH_PRINTING, printing);
                                finish();
                            } else {
                                MainActivity.dismissDialog();
                                Toast.makeText(PreviewActivity.this, getResources().getString(R.string.msg_check_printer_status),
                                        Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra(Constants.RSP_CANCLE_PROCESS, "0");
                                setResult(Constants.RESULT_CODE_CANCLE_PROCESS, intent);
                                finish();
                            }
                        } else {
                            // In manual mode a fresh device search supplies the entries for the
                            // device list dialog.
                            String[] strPrinters = MainActivity.mServiceManager.searchPrinter(PreviewActivity.this);
                            if(Constants.DEBUG) Log.d(TAG, "can't find Printer(interface, address)");

                            if(strPrinters == null || strPrinters.length == 0) {
                                Toast.makeText(PreviewActivity.this,
                                        getResources().getString(R.string.msg_no_devices), Toast.LENGTH_SHORT).show();

                                // Preview mode is compared with the localized "not used" string
                                // here; when it matches, the activity closes after the no-devices
                                // toast.
                                if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE)
                                        .equals(getResources().getString(R.string.settings_preview_not_used))) {
                                    finish();
                                }
                            } else {
                                // The three interface counts from the service manager are passed
                                // to the dialog together with the device names.
                                int[] interfaces = MainActivity.mServiceManager.getCntInterface();
                                // mPreviewHandler is handed to the device list dialog; printing
                                // then continues in the handler's PROCESS_REQ_OPEN_PRINTER branch.
                                DialogManager.showDeviceListDialog(PreviewActivity.this, strPrinters,
                                        interfaces[0], interfaces[1], interfaces[2], mPreviewHandler);
                            }
                        }
                    }
                } else {
                    // With preview in use the full screen is built, and printing waits for onClick
                    // on the print button.
                    setUIContents(true);
                    MainActivity.dismissDialog();
                }

                if(Constants.DEBUG) Log.d(TAG, "++ [E] processingView ++");
            }
        });
    }

    /**
     * Fills the printer spinner. In Auto connect mode it holds one entry, the model name when USB
     * auto connect is on and otherwise the stored address, and the selection fields are set
     * straight from the settings. In manual mode with preview in use it holds the search results
     * or a single "select printer" placeholder. In manual mode without preview the array stays
     * null and the spinner is left untouched. The item listener then derives the port and address
     * from whichever entry is chosen.
     */
    private void setSpinnerDevList() {
        spinner = (Spinner) findViewById(R.id.spinner);

        String[] spinnerArray = null;

        if (MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT).equals("Auto")) {
            spinnerArray = new String[1];
            if(Constants.USB_AUTO_CONNECT) {
                spinnerArray[0] = MainActivity.mServiceManager.getPrinterModel();
            } else {
                spinnerArray[0] = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS);
            }
            // The stored interface must be a decimal number; any other text makes parseInt throw
            // here.
            nSelectedPrinterPort = Integer.parseInt(MainActivity.mDBInfoManager.getDB(
                    PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE));
            strSelectedPrinter = spinnerArray[0];
        } else {
            if (strPreview.equals("Used")) {
                spinnerArray = MainActivity.mServiceManager.searchPrinter(this);
                if (spinnerArray == null)
                    spinnerArray = new String[]{getResources().getString(R.string.select_printer)};
            }
        }

        if(spinnerArray != null) {
            spinnerAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    String sPrinter = spinner.getItemAtPosition(i).toString();
                    // The entry's text alone decides the interface, so a chosen entry replaces the
                    // values set from the settings above.
                    nSelectedPrinterPort = BXLUtility.getPortType(sPrinter);

                    // port type 0: Bluetooth, addressed by its MAC
                    if(nSelectedPrinterPort == 0) {
                        strSelectedPrinter = BXLUtility.getBTMacAddress(sPrinter);
                    } else {
                        strSelectedPrinter = sPrinter;
                    }

                    // Choosing the placeholder at position 0 clears the selection, so openPrinter
                    // falls back to searching and showing the device list.
                    if(i == 0) {
                        if (spinner.getItemAtPosition(i).toString().equals(getResources().getString(R.string.select_printer))) {
                            strSelectedPrinter = null;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinner.setSelection(0);
        }
    }
    /**
     * Saves the marker PROCESS_ACTIVITY_PREVIEW, the page count and the current file. setPreview
     * checks this marker together with RESTART_PDF, so on restart the saved page files are reused
     * instead of being rendered again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also called from onSaveInstanceState, so without the intent manager nothing is recorded
        // and a later restart renders again.
        if(MainActivity.mIntentManager != null) {
            MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_PREVIEW);
            MainActivity.mIntentManager.setDataEndPage(nEndPage);
            MainActivity.mIntentManager.setLastDataPath(mFilePath);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview, menu);
        return true;
    }

    /**
     * Edit opens EditActivity on the page currently shown, and the edited file comes back in
     * onActivityResult under REQUEST_CODE_CROPPED_IMAGE. Settings opens SettingsActivity, whose
     * return refreshes the printer list and range label or ends with the change-printer-type
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                Constants.RESTART_EDIT = false;
                mIntent = new Intent(this, EditActivity.class);
                mIntent.putExtra(Constants.REQ, Constants.REQ_IMAGE);
                mIntent.putExtra(Constants.REQ_PATH, mFilePath);
                startActivityForResult(mIntent, Constants.REQUEST_CODE_CROPPED_IMAGE);
                break;
            case R.id.action_settings:
                mIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(mIntent,Constants.REQUEST_CODE_SETTINGS);
                MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_PREVIEW_SETTING);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The print branch reads the copy count, checks a custom PDF range against nEndPage, then
     * marks the process, opens the printer and prints. openPrinter returning DEVICE_LIST_SHOWN
     * means the device list dialog has taken over and the print continues in mPreviewHandler, so
     * no toast is shown; any other non-zero result shows the printer status toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMovetoLeft:
                dragLeft();
                break;
            case R.id.btnMovetoRight:
                dragRight();
                break;
            case R.id.btnPrint:
                // The parsed count is written back into the field so it shows the value actually
                // used; an empty field becomes 1.
                if (editTextCopies.getText().toString().trim().length() > 0) {
                    nCopies = Integer.parseInt(editTextCopies.getText().toString());
                    editTextCopies.setText("" + nCopies);
                } else {
                    nCopies = 1;
                    editTextCopies.setText("" + nCopies);
                }

                boolean isPrint = false;
                if (mReqCode.equals(Constants.REQ_PDF)) {
                    String strPrintRange = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE);
                    // A custom range is stored as "start-end"; for example, with nEndPage 4 the
                    // range "2-5" fails because 5 > 4, and the error dialog replaces printing. A
                    // one-page document skips the check.
                    if (!strPrintRange.equals("Current") && !strPrintRange.equals("All")) {
                        // customStartPage and customEndPage were last set by updateViewPage, which
                        // runs when the preview is built and after returning from settings.
                        if (nEndPage != 1 && (customStartPage > nEndPage || customEndPage > nEndPage)) {
                            DialogManager.showErrorPrintRange(this);
                        } else {
                            isPrint = true;
                        }
                    } else {
                        isPrint = true;
                    }
                } else if (mReqCode.equals(Constants.REQ_IMAGE) ||
                        mReqCode.equals(Constants.REQ_WEB_PAGE)) {
                    isPrint = true;
                }

                if (isPrint && MainActivity.mBixolonPrinter != null) {
                    MainActivity.mServiceManager.setPrintingProcess(Constants.PROCESS_PREVIEW_PRINT);
                    strPrinterType = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);
                    // onClick already runs on the UI thread, so runOnUiThread shows the connecting
                    // dialog immediately, before the blocking openPrinter call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.createDialog(PreviewActivity.this,
                                    getResources().getString(R.string.msg_connecting));
                        }
                    });

                    int nRet = openPrinter();
                    if(nRet == 0) {
                        // printingPreview returns 0 on every path, so print failures show up in
                        // its own toast, and the caller still gets nRetPrinting as the result.
                        nRet = printingPreview();
                        if(nRet == 0) {
                            Intent intent = new Intent();
                            intent.putExtra(Constants.RSP_FINISH_PRINTING,  Integer.toString((int)nRetPrinting));
                            setResult(Constants.RESULT_CODE_FINISH_PRINTING, intent);
                            finish();
                        } else {
                            MainActivity.dismissDialog();
                            Toast.makeText(this, getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
                        }
                    } else if (nRet != DEVICE_LIST_SHOWN) {
                        MainActivity.dismissDialog();
                        Toast.makeText(this, getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btnRefesh:
                // Refresh repeats the device search in manual mode and rebuilds the spinner, which
                // clears the current choice.
                setSpinnerDevList();
                MainActivity.dismissDialog();
                break;
            case R.id.btnSelectRange:
                // The range dialog is offered only for documents with more than one page and
                // writes its choice into textViewRangeDetail.
                if(nEndPage > 1) {
                    DialogManager.showSelectPrintRange(this,
                            nEndPage, textViewRangeDetail);
                } else {
                    return;
                }
                break;
        }
    }
    /**
     * Returns false and finishes with RESULT_CODE_CHANGE_PRINTER_TYPE when the stored printer type
     * is empty or only spaces; after also flagging the service manager, the caller can ask the
     * user to choose a type.
     */
    private boolean chedkPrinter() {
        boolean isChecked = true;
        strPrinterType = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);

        if(strPrinterType.trim().length() == 0) {
            MainActivity.mServiceManager.setChangePrinterType(true);
            Intent intent = new Intent();
            intent.putExtra(Constants.RSP_CHANGE_PRINTER_TYPE, "0");
            setResult(Constants.RESULT_CODE_CHANGE_PRINTER_TYPE, intent);
            finish();
            isChecked = false;
        }

        return isChecked;
    }
    private void setEnableBtnMove(boolean isEnable) {
        btnImageMovetoLeft.setEnabled(isEnable);
        btnImageMovetoRight.setEnabled(isEnable);
    }
    /**
     * Builds the preview the first time for each request type. An image is decoded from the saved
     * 0.png; a PDF has every page rendered by the printer object and saved as i.png under
     * strPathPDF; a web page reads 0.png that the caller already rendered under strPathPages. PDF
     * and web pages enable the arrows and reset nPage to 0.
     */
    private void startView() {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] startView ++");
        if (mReqCode.equals(Constants.REQ_IMAGE)) {
            setEnableBtnMove(false);
            btnImageMovetoLeft.setVisibility(View.GONE);
            btnImageMovetoRight.setVisibility(View.GONE);
            if (mIntent.getStringExtra(Constants.REQ_IMAGE_URI) != null) {
                // The image branch runs only when the intent carries an image URI, which onCreate
                // used to write 0.png.
                previewBmp = BitmapFactory.decodeFile(mFilePath);

                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                int resizeW, resizeH;
                if(previewBmp != null) {
                    int bW = previewBmp.getWidth();
                    int bH = previewBmp.getHeight();

                    // Each side is clamped to the display separately without keeping the aspect
                    // ratio; for example, a 2000x3000 bitmap on a 1080x1920 display becomes
                    // 1080x1920.
                    if (bW > width) {
                        resizeW = width;
                    } else {
                        resizeW = bW;
                    }
                    if (bH > height) {
                        resizeH = height;
                    } else {
                        resizeH = bH;
                    }

                    previewBmp = Bitmap.createScaledBitmap(previewBmp, resizeW, resizeH, false);
                    previewBmp = resizeBitmap(previewBmp);
                    imageViewPrev.setImageBitmap(previewBmp);
                } else {
                    if (Constants.DEBUG) Log.e(TAG, "previewBmp is null");
                    // A missing or undecodable image file closes the activity without setting a
                    // result.
                    finish();
                }
            }
        } else if (mReqCode.equals(Constants.REQ_PDF)) {
            if(Constants.DEBUG) Log.e(TAG, "++ setPreview() ++ " + BXLUtility.getDatenTime());
            setEnableBtnMove(true);
            btnImageMovetoLeft.setVisibility(View.VISIBLE);
            btnImageMovetoRight.setVisibility(View.VISIBLE);

            Bitmap bmp;
            if(Constants.DEBUG) {
                Log.e(TAG, "nEndPage : " + nEndPage);
                Log.e(TAG, "Start ++ getBitmaptoPDFPages ++ " + BXLUtility.getDatenTime());
            }
            MainActivity.createDialog(this,
                    getResources().getString(R.string.msg_processing) + "\n( " +
                            getResources().getString(R.string.settings_range_all) + ": " + nEndPage + ")");
            // All pages are rendered and saved one after another on the UI thread while the
            // processing dialog shows the total count; only page 0 is kept in memory for display.
            for (int i = 0; i < nEndPage; i++) {
                bmp = MainActivity.mBixolonPrinter.getRenderPage(mUri, i);
                if (i == 0) previewBmp = bmp;
                BXLUtility.SaveBitmapToFile(bmp, Constants.strPathPDF, i + ".png");
            }
            if (Constants.DEBUG)
                Log.e(TAG, "End ++ getBitmaptoPDFPages ++ " + BXLUtility.getDatenTime());
            imageViewPrev.setImageBitmap(previewBmp);
            nPage = 0;
            mFilePath = Constants.strPathPDF + "0.png";
            MainActivity.dismissDialog();
        } else if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
            setEnableBtnMove(true);
            btnImageMovetoLeft.setVisibility(View.VISIBLE);
            btnImageMovetoRight.setVisibility(View.VISIBLE);

            mFilePath = Constants.strPathPages + "0.png";
            previewBmp = BitmapFactory.decodeFile(mFilePath);
            previewBmp = resizeBitmap(previewBmp);
            imageViewPrev.setImageBitmap(previewBmp);
            nPage = 0;
        }
    }
    /**
     * Restart path that reuses files already on disk instead of rendering again. An image uses the
     * saved 0.png when REQ_PATH_IMAGE is present; otherwise the image URI is downloaded in the
     * background by OpenHttpConnection. A PDF shows the saved page 0 with the page count restored
     * by setPreview; a web page reads 0.png from strPathPages as startView does.
     */
    private void reStartView() {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] reStartView ++");
        if (mReqCode.equals(Constants.REQ_IMAGE)) {
            setEnableBtnMove(false);
            btnImageMovetoLeft.setVisibility(View.GONE);
            btnImageMovetoRight.setVisibility(View.GONE);
            if (mIntent.getStringExtra(Constants.REQ_PATH_IMAGE) != null) {
                mFilePath = Constants.strPathImage + "0.png";
                previewBmp = BitmapFactory.decodeFile(mFilePath);
                previewBmp = resizeBitmap(previewBmp);
                imageViewPrev.setImageBitmap(previewBmp);
            } else if (mIntent.getStringExtra(Constants.REQ_IMAGE_URI) != null){
                strUri = mIntent.getStringExtra(Constants.REQ_IMAGE_URI);
                mUri = Uri.parse(strUri);
                // The download and decoding run on a background thread, and onPostExecute puts the
                // result into imageViewPrev.
                new OpenHttpConnection().execute(previewBmp, mUri);
            }
        } else if (mReqCode.equals(Constants.REQ_PDF)) {
            if(Constants.DEBUG) Log.e(TAG, "++ setPreview() ++ " + BXLUtility.getDatenTime());
            setEnableBtnMove(true);
            btnImageMovetoLeft.setVisibility(View.VISIBLE);
            btnImageMovetoRight.setVisibility(View.VISIBLE);

            mFilePath = Constants.strPathPDF + "0.png";
            previewBmp = BitmapFactory.decodeFile(mFilePath);
            imageViewPrev.setImageBitmap(previewBmp);
            nPage = 0;
        } else if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
            setEnableBtnMove(true);
            btnImageMovetoLeft.setVisibility(View.VISIBLE);
            btnImageMovetoRight.setVisibility(View.VISIBLE);

            mFilePath = Constants.strPathPages + "0.png";
            previewBmp = BitmapFactory.decodeFile(mFilePath);
            previewBmp = resizeBitmap(previewBmp);
            imageViewPrev.setImageBitmap(previewBmp);
            nPage = 0;
        }
    }
    /**
     * For a single-page document it hides the arrows, greys both range labels and disables the
     * range button, since there is nothing to page through or choose.
     */
    private void setViewPages() {
        if(nEndPage == 1) {
            btnImageMovetoLeft.setVisibility(View.GONE);
            btnImageMovetoRight.setVisibility(View.GONE);
            textviewRange.setTextColor(Color.parseColor("#C0C0C0"));
            textViewRangeDetail.setTextColor(Color.parseColor("#C0C0C0"));
            Drawable img = getResources().getDrawable(R.drawable.btn_range_disable);
            btnSelectRange.setCompoundDrawables(null, img, null, null);
            btnSelectRange.setEnabled(false);
        }
    }
    /**
     * isRestart is true in preview mode, where the UI exists. A restart, recognised by
     * PROCESS_ACTIVITY_PREVIEW saved as the last activity together with RESTART_PDF, reuses the
     * saved page files and the saved page count; every other case renders through startView. In
     * no-preview mode only PDFs need work here: count the pages, check any custom range, render
     * every page to strPathPDF. Only an out-of-range custom range makes it return false.
     */
    private boolean setPreview(boolean isRestart) {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] setPreview( previewMode : " + isRestart + ")");
        boolean isSetPreview = true;

        if(isRestart) {
            if (MainActivity.mIntentManager != null && MainActivity.mIntentManager.getLastActivity() ==
                    Constants.PROCESS_ACTIVITY_PREVIEW) {
                if (Constants.RESTART_PDF) {
                    nEndPage = MainActivity.mIntentManager.getDataEndPage();
                    reStartView();
                } else {
                    startView();
                }
            } else {
                startView();
            }

            setViewPages();
            updateViewPage();
        } else {
            if (mReqCode.equals(Constants.REQ_PDF)) {
                if(Constants.DEBUG) Log.d(TAG, "mReqCode :  Constants.REQ_PDF-------------> removeDir");

                strUri = mIntent.getStringExtra(Constants.REQ_PDF_URI);
                mUri = Uri.parse(strUri);

                // The page directory is cleared before the pages are written again, so only this
                // document's pages are there for printing.
                BXLUtility.removeDir(Constants.strPathPDF);

                Bitmap bmp;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.createDialog(PreviewActivity.this,
                                getResources().getString(R.string.msg_processing));
                    }
                });

                // get end page
                nEndPage = getEndPage(mUri);

                String strPrintRange = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE);
                if (!strPrintRange.equals("Current") && !strPrintRange.equals("All")) {
                    // The stored range must look like "2-5", giving start 2 and end 5; text
                    // without a "-" has no second token and throws here.
                    String[] strTokens = strPrintRange.split("-");
                    customStartPage = Integer.parseInt(strTokens[0]);
                    customEndPage = Integer.parseInt(strTokens[1]);
                    // Same check as the print button: with nEndPage 3, "1-4" fails and nothing is
                    // rendered, while a one-page document always passes.
                    if (nEndPage != 1 && (customStartPage > nEndPage || customEndPage > nEndPage)) {
                        DialogManager.showErrorPrintRange(this);
                        isSetPreview = false;
                    }
                }

                if(isSetPreview) {
                    // make png files for preview
                    for (int i = 0; i < nEndPage; i++) {
                        bmp = MainActivity.mBixolonPrinter.getRenderPage(mUri, i);

                        if (i == 0) previewBmp = bmp;
                        BXLUtility.SaveBitmapToFile(bmp, Constants.strPathPDF, i + ".png");
                    }
                }
                // The processing dialog closes whether or not the range was valid.
                MainActivity.dismissDialog();
            }
        }
        if(Constants.DEBUG) Log.d(TAG, "++ [E] setPreview " + isSetPreview + ")");
        return isSetPreview;
    }
    /**
     * Sets the preview layout and always wires the refresh button and printer spinner, since both
     * modes need a printer selection. In preview mode it then styles the action bar, finds and
     * wires every control, creates the gesture detector and builds the preview with
     * setPreview(true). Otherwise it hides the layouts and print button and calls
     * setPreview(false). Its result is whatever setPreview returns.
     */
    private boolean setUIContents(boolean isRestart) {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] setPreview " + isRestart + ")");
        boolean isSetPreview = true;

        setContentView(R.layout.activity_preview);
        MainActivity.dismissDialog();
        btnRefesh = (Button) findViewById(R.id.btnRefesh);
        btnRefesh.setOnClickListener(this);
        setSpinnerDevList();

        if(isRestart) {
            // The action bar is styled only in preview mode; the no-preview path requested
            // FEATURE_NO_TITLE in processingView.
            getActionBar().setTitle(R.string.title_preview);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
            getActionBar().setIcon(colorDrawable);

            // set UI
            editTextCopies = (EditText)findViewById(R.id.editTextCopy);
            editTextCopies.setText(""+nCopies);
            btnSelectRange = (Button)findViewById(R.id.btnSelectRange);
            btnSelectRange.setOnClickListener(this);

            textviewRange = (TextView)findViewById(R.id.textviewRange);
            textViewRangeDetail = (TextView)findViewById(R.id.textViewRangeDetail);
            btnImageMovetoLeft = (ImageButton)findViewById(R.id.btnMovetoLeft);
            btnImageMovetoLeft.setOnClickListener(this);
            btnImageMovetoRight = (ImageButton)findViewById(R.id.btnMovetoRight);
            btnImageMovetoRight.setOnClickListener(this);
            imageViewPrev = (ImageView)findViewById(R.id.imageViewPrev);

            btnPrint = (Button) findViewById(R.id.btnPrint);
            btnPrint.setOnClickListener(this);

            drwableGone = getResources().getDrawable(R.drawable.btn_preview_img_gone);

            // The detector must exist before any touch so dispatchTouchEvent can turn flings into
            // page moves.
            gesture();

            isSetPreview = setPreview(true);
        } else {
            layout1 = (LinearLayout) findViewById(R.id.linearLayout01);
            layout2 = (LinearLayout) findViewById(R.id.linearLayout02);
            layout3 = (LinearLayout) findViewById(R.id.linearLayout03);
            btnPrint = (Button) findViewById(R.id.btnPrint);

            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            btnPrint.setVisibility(View.GONE);

            isSetPreview = setPreview(false);
        }

        if(Constants.DEBUG) Log.d(TAG, "++ [E] setPreview : " + isSetPreview + ")");
        return isSetPreview;
    }
    /**
     * Shows the stored range, using ParseLanguage text for "Current" and "All" and "start-end"
     * digits otherwise; it also refreshes customStartPage and customEndPage, which the print
     * button's range check reads.
     */
    private void updateViewPage() {
        String strPrintRange =  MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE);
        if(strPrintRange.equals("Current")) {
            textViewRangeDetail.setText(ParseLanguage.getParseVlaue("Current"));
        } else if(strPrintRange.equals("All")) {
            textViewRangeDetail.setText(ParseLanguage.getParseVlaue("All"));
        } else {
            String[] strTokens = strPrintRange.split("-");
            customStartPage = Integer.parseInt(strTokens[0]);
            customEndPage = Integer.parseInt(strTokens[1]);
            textViewRangeDetail.setText(customStartPage + "-" + customEndPage);
        }
    }
    /**
     * Moves one page back unless already on page 0. Only PDF and web requests have page files, so
     * an image with its single page never moves. mFilePath follows the shown page so that edit and
     * state saving use it. The toast shows the 1-based position, for example nPage 2 of 5 as
     * "3/5", and is cancelled after 100 ms.
     */
    private void dragLeft() {
        String strPath = null;

        if (nPage != 0) {
            nPage--;
            if (mReqCode.equals(Constants.REQ_PDF)) {
                strPath = Constants.strPathPDF + nPage + ".png";
            }
            if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
                strPath = Constants.strPathPages + nPage + ".png";
            }
            if (strPath != null) {
                mFilePath = strPath;
                Bitmap bmp = BitmapFactory.decodeFile(strPath);
                // If the page file is missing or cannot be decoded, the previous bitmap stays
                // visible while nPage has still changed.
                if (bmp != null) {
                    imageViewPrev.setImageBitmap(bmp);
                }
            }
            mToast = Toast.makeText(PreviewActivity.this, nPage + 1 + "/" + nEndPage, Toast.LENGTH_SHORT);
            mToast.show();
            cancelToast(100);
        }
    }
    /**
     * Moves one page forward until nPage reaches nEndPage - 1, the last saved file; for 5 pages
     * the last index is 4. It updates mFilePath and the toast the same way as dragLeft.
     */
    private void dragRight() {
        String strPath = null;

        if (nPage != nEndPage - 1) {
            nPage++;
            if (mReqCode.equals(Constants.REQ_PDF)) {
                strPath = Constants.strPathPDF + nPage + ".png";
            }
            if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
                strPath = Constants.strPathPages + nPage + ".png";
            }
            if (strPath != null) {
                mFilePath = strPath;
                Bitmap bmp = BitmapFactory.decodeFile(strPath);
                if (bmp != null) {
                    imageViewPrev.setImageBitmap(bmp);
                }
            }
            mToast = Toast.makeText(PreviewActivity.this, nPage + 1 + "/" + nEndPage, Toast.LENGTH_SHORT);
            mToast.show();
            cancelToast(100);
        }
    }

    /**
     * Reacts only to flings that are mostly horizontal, travel more than 100 px and move faster
     * than 100 px per second. A swipe to the right shows the previous page and a swipe to the left
     * the next one; for example, moving from x 500 to x 300 with 50 px of vertical drift gives
     * diffX -200 and calls dragRight. Any exception during the check is printed and the fling
     * counts as not handled.
     */
    private void gesture() {
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        boolean result = false;
                        try {
                            float diffY = e2.getY() - e1.getY();
                            float diffX = e2.getX() - e1.getX();
                            if(Math.abs(diffX) > Math.abs(diffY)) {
                                if(Math.abs(diffX) > 100.0F
                                        && Math.abs(velocityX) > 100.0F) {
                                    if(diffX > 0) {
                                        dragLeft();
                                    } else {
                                        dragRight();
                                    }
                                    result = true;
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fling that the detector consumes is not passed on to the child views.
        // Without a preview ("Not Used") no detector is made.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * The Handler posts to the thread that calls this, the UI thread for page moves. mToast is
     * read only when the delay ends, so a newer toast shown within that time is the one cancelled.
     */
    private void cancelToast(int milsec){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mToast.cancel();
            }
        }, milsec);
    }

    /** openPrinter's result when it showed the device list, which goes on with the print. */
    private static final int DEVICE_LIST_SHOWN = Constants.PROCESS_REQ_OPEN_PRINTER;

    /**
     * With a printer chosen it opens the port only when isConnected reports 0; an existing
     * connection leaves nRet at 0, so it also counts as success. Without a choice it searches for
     * devices: none gives a toast, -1 and, in no-preview mode, finish; otherwise the device list
     * is shown and DEVICE_LIST_SHOWN returned. Callers treat 0 as ready to print.
     */
    private int openPrinter() {
        if(Constants.DEBUG) Log.d(TAG, "++ [S] openPrinter()++ ");
        if(Constants.DEBUG) Log.d(TAG, "strSelectedPrinter:" + strSelectedPrinter);
        int nRet = 0;

        if (strSelectedPrinter != null) {
            int isConnected = MainActivity.mBixolonPrinter.isConnected();
            if(isConnected == 0) {
                nRet = MainActivity.mBixolonPrinter.openPrinter(PreviewActivity.this,
                        nSelectedPrinterPort, strSelectedPrinter);
            }
            // The connecting dialog is closed here on both the open and the already-connected
            // paths.
            MainActivity.dismissDialog();
        } else {
            String[] strPrinters = MainActivity.mServiceManager.searchPrinter(PreviewActivity.this);
            if(Constants.DEBUG) Log.d(TAG, "can't find Printer(interface, address)");

            if(strPrinters == null || strPrinters.length == 0) {
                Toast.makeText(PreviewActivity.this,
                        getResources().getString(R.string.msg_no_devices), Toast.LENGTH_SHORT).show();
                nRet = -1;

                if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE)
                        .equals(getResources().getString(R.string.settings_preview_not_used))) {
                    finish();
                }
            } else {
                int[] interfaces = MainActivity.mServiceManager.getCntInterface();
                DialogManager.showDeviceListDialog(PreviewActivity.this, strPrinters,
                        interfaces[0], interfaces[1], interfaces[2], mPreviewHandler);
                // nothing is open yet: the list connects and prints
                // (message PROCESS_REQ_OPEN_PRINTER)
                nRet = DEVICE_LIST_SHOWN;
            }
        }

        if(Constants.DEBUG) Log.d(TAG, "++ [E] openPrinter() : " + nRet);
        return nRet;
    }
    /**
     * Prints only while the process is PROCESS_PREVIEW_PRINT, which the print button sets just
     * before calling it, choosing printPos for ESC/POS printers and printLabel otherwise. The
     * print outcome is kept in nRetPrinting and reported by toast; the return value is 0 on every
     * path.
     */
    private int printingPreview() {
        if(MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_PREVIEW_PRINT) {
            if(MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
                nRetPrinting = printPos();
            } else {
                nRetPrinting = printLabel();
            }
            MainActivity.dismissDialog();
            if(Constants.DEBUG) Log.d(TAG, "nRetPrinting:" + nRetPrinting);

            if(nRetPrinting != 0) {
                Toast.makeText(PreviewActivity.this, getResources().getString(R.string.msg_fail_printing),
                        Toast.LENGTH_LONG).show();
            }
        }
        return 0;
    }

    /**
     * Bitmap printing for ESC/POS printers. The page list {0, 0} means the custom range is out of
     * bounds, since every valid selection has either one page or consecutive indices; it shows the
     * range error and returns 0. Otherwise each existing page file is printed with width,
     * alignment and brightness from the settings, once per copy, and page files that are missing
     * are skipped.
     */
    private int printPos() {

        int[] pages = getPagesPrintObj();
        int nRet = 0;
        if(pages.length == 2 && pages[0] == 0 && pages[1] == 0) {
            DialogManager.showErrorPrintRange(this);
            return 0;
        } else {
            strDirectory = getDirectory();
            if (Constants.DEBUG) Log.d(TAG, "strDirectory : " + strDirectory);

            strAlignment = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT);
            // default(Center)
            nAlignment = 1;

            if (strAlignment.equals("Left"))
                nAlignment = 0;
            else if (strAlignment.equals("Right"))
                nAlignment = 2;

            strBrightness = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS);
            nBrightness = Integer.parseInt(strBrightness);

            String strModel = MainActivity.mServiceManager.getPrinterModel();
            if (strModel != null) {
                MainActivity.mServiceManager.setPrinterModel(strModel);

                int maxWidth = MainActivity.mServiceManager.getPrinterMaxWidth();
                int printingWidth = Integer.parseInt(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));
                // The stored width is a percentage of the model's maximum; for example, 576 dots
                // at 80 gives 460.8, which becomes 460 when cast for printBitmap.
                double realWidth = maxWidth * printingWidth * 0.01;

                for (int cnt = 0; cnt < nCopies; cnt++) {
                    for (int i = 0; i < pages.length; i++) {
                        String path = strDirectory + pages[i] + ".png";
                        if (Constants.DEBUG) Log.d(TAG, "path : " + path);

                        File files = new File(path);

                        if (files.exists()) {
                            if (Constants.DEBUG) Log.d(TAG, "files.exists() : true");

                            // Brightness is clamped to 10..90 before printing, so a stored 95
                            // prints as 90 and a stored 5 as 10.
                            if (nBrightness < 10) {
                                nBrightness = 10;
                            } else if (nBrightness > 90) {
                                nBrightness = 90;
                            }

                            // The progress dialog is recreated for each page so its text shows the
                            // position, such as "(2/3)".
                            MainActivity.dismissDialog();
                            MainActivity.createDialog(this,
                                    getResources().getString(R.string.msg_printing) +
                                            "(" + (i + 1) + "/" + pages.length + ")");
                            nRet = MainActivity.mBixolonPrinter.printBitmap(path, (int) realWidth,
                                    nAlignment, nBrightness);

                            if (nRet != 0) {
                                Toast.makeText(PreviewActivity.this,
                                        getResources().getString(R.string.msg_fail_printing) + "(" + nRet + ")",
                                        Toast.LENGTH_SHORT).show();
                                MainActivity.dismissDialog();
                                // The break ends only this copy's page loop; the copies loop goes
                                // on, and nRet keeps the failure code unless a later page prints
                                // successfully.
                                break;
                            }
                        } else {
                            if (Constants.DEBUG) Log.d(TAG, "files.exists() : fasle");
                        }
                    }
                }
            }
        }
        // The value of the last print attempt: 0 when it succeeded, or the printer's error code.
        return nRet;
    }
    /**
     * Label printer path. It applies the model's settings and draws each page at 0,0, scaled to
     * the stored width percentage of the model's maximum; for example, 832 dots at 75 percent
     * gives round(624.0) = 624. Brightness is passed without clamping. In no-preview mode each
     * page sets RESULT_CODE_FINISH_PRINTING and calls finish, so the caller gets the code of the
     * last page drawn.
     */
    private int printLabel() {
        if (Constants.DEBUG) Log.e(TAG, "++ [S] printingLabelPrinter() ++");

        if (Constants.DEBUG) Log.d(TAG, "isLabelOpen == true");

        int[] pages = getPagesPrintObj();
        strDirectory = getDirectory();
        if (Constants.DEBUG) Log.d(TAG, "strDirectory : " + strDirectory);

        String strModel = MainActivity.mServiceManager.getPrinterModel();
        if (Constants.DEBUG) Log.d(TAG, "strModel : " + strModel);

        int nRet = 0;
        if (strModel != null) {
            MainActivity.mServiceManager.setPrinterModel(strModel);
            MainActivity.mBixolonPrinter.setPrinterSettings(strModel);

            int maxWidth = MainActivity.mServiceManager.getPrinterMaxWidth();
            if (Constants.DEBUG) Log.d(TAG, "width : " + maxWidth);

            int percent = Integer.parseInt(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));

            int resizeWidth = Math.round((maxWidth * (percent / 100f)));

            strBrightness = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS);
            nBrightness = Integer.parseInt(strBrightness);

            for (int cnt = 0; cnt < nCopies; cnt++) {
                for (int i = 0; i < pages.length; i++) {
                    String path = strDirectory + pages[i] + ".png";
                    if (Constants.DEBUG) Log.d(TAG, "path : " + path);

                    MainActivity.dismissDialog();
                    MainActivity.createDialog(PreviewActivity.this, getResources().getString(R.string.msg_printing) +
                            "(" + (i + 1) + "/" + pages.length + ")");

                    // Dithering is reset for each page and turned on only when the stored setting
                    // equals the localized "Used" text.
                    mIsDithering = false;

                    if(MainActivity.settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_DITHERING)
                            .equals(ParseLanguage.getParseVlaue("Used"))) {
                        mIsDithering = true;
                    }

                    nRet = MainActivity.mBixolonPrinter.drawImage(PreviewActivity.this, path, 0, 0,
                            resizeWidth, nBrightness, mIsDithering);
                    MainActivity.dismissDialog();

                    if (nRet != 0) {
                        // Setting i past the end stops the remaining pages of this copy after a
                        // drawing error.
                        i = pages.length + 100;
                        Toast.makeText(PreviewActivity.this,
                                getResources().getString(R.string.msg_fail_printing) + "(" + nRet + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                    if(strPreview.equals("Not Used")) {
                        // For requesting application
                        Intent intent = new Intent();
                        intent.putExtra(Constants.RSP_FINISH_PRINTING, Integer.toString(nRet));
                        setResult(Constants.RESULT_CODE_FINISH_PRINTING, intent);
                        finish();
                    }
                }
            }
        }
        if (Constants.DEBUG) Log.e(TAG, "++ [E] printingLabelPrinter : " + nRet);
        return nRet;
    }
    /**
     * Maps the request type to the directory holding its numbered page files: strPathImage,
     * strPathPDF or strPathPages, and null for any other request code.
     */
    private String getDirectory() {
        String strPath = null;

        if (mReqCode.equals(Constants.REQ_IMAGE)){
            strPath = Constants.strPathImage;
        } else if (mReqCode.equals(Constants.REQ_PDF)) {
            strPath = Constants.strPathPDF;
        } else if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
            strPath = Constants.strPathPages;
        }

        if(Constants.DEBUG) Log.d(TAG, "directory : " + strPath);

        return strPath;
    }
    /**
     * Image requests always count 1 page, PDFs are counted by the printer object, and web pages
     * take the REQ_WEB_END_PAGE extra, giving 0 when it is absent. For web pages it also points
     * mFilePath at the first page under REQ_PATH_WEB_PAGE.
     */
    private int getEndPage(Uri mUri) {
        int endPage = 0;

        if(mReqCode.equals(Constants.REQ_IMAGE)) {
            endPage = 1;
        } else if (mReqCode.equals(Constants.REQ_PDF)) {
            if(Constants.DEBUG)Log.e(TAG, "++ getEndPage() ++ " + BXLUtility.getDatenTime());
            endPage = MainActivity.mBixolonPrinter.getCountPDFPages(mUri);
        } else if (mReqCode.equals(Constants.REQ_WEB_PAGE)) {
            if(mIntent.getStringExtra(Constants.REQ_PATH_WEB_PAGE) != null) {
                mFilePath = mIntent.getStringExtra(Constants.REQ_PATH_WEB_PAGE) + "0.png";
            }
            if(mIntent.getStringExtra(Constants.REQ_WEB_END_PAGE) != null) {
                endPage = Integer.parseInt(mIntent.getStringExtra(Constants.REQ_WEB_END_PAGE));
            }
        }
        return endPage;
    }
    /**
     * Returns the 0-based page indices to print. "All" gives 0..nEndPage-1, for example {0, 1, 2}
     * for 3 pages; "Current" gives {nPage}; a custom "2-4" in a 5-page document gives {1, 2, 3}. A
     * one-page document yields {0} for any custom range, an out-of-range one yields the marker {0,
     * 0}, and a non-image request with no settings database yields null.
     */
    private int[] getPagesPrintObj() {
        int[] pages = null;
        int startPage, endPage;

        boolean isImage;
        isImage = mReqCode.equals(Constants.REQ_IMAGE);

        if(isImage) {
            startPage = endPage = 0;
            pages = new int[]{0};
        } else {
            if (MainActivity.settingsDB != null) {
                String strRange = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE);
                if(strRange.equals("All")) {
                    startPage = 0;
                    endPage = nEndPage;

                    pages = new int[endPage - startPage];

                    int cnt = startPage;
                    for(int i = 0; i < pages.length; i++) {
                        pages[i] = cnt;
                        cnt++;
                    }
                } else if(strRange.equals("Current")){
                    startPage = nPage;
                    endPage = nPage;

                    pages = new int[endPage - startPage + 1];

                    pages[0] = nPage;
                } else {
                    String[] strTokens = strRange.split("-");
                    startPage = Integer.parseInt(strTokens[0]);
                    endPage = Integer.parseInt(strTokens[1]);

                    // A one-page document prints its only page whatever the custom range says,
                    // matching the skipped range checks elsewhere.
                    if(nEndPage == 1) {
                        endPage = nEndPage;
                        pages = new int[endPage];
                        for(int i = 0; i < pages.length; i++) {
                            pages[i] = i;
                        }
                    } else if(startPage > nEndPage || endPage > nEndPage) {
                        pages = new int[]{0, 0};
                    } else {

                        // Stored ranges count from 1 while page files count from 0, so "1-1"
                        // selects file 0.png.
                        startPage--;
                        endPage--;

                        pages = new int[endPage - startPage + 1];
                        int cnt = startPage;
                        for(int i = 0; i < pages.length; i++) {
                            pages[i] = cnt;
                            cnt++;
                        }
                    }
                }

                if(Constants.DEBUG) {
                    for (int i = 0; i < pages.length; i++) {
                        Log.d(TAG, "page : " + pages[i]);
                    }
                }
            }
        }
        return pages;
    }
    /**
     * Center-crops the decoded file to the stored width percentage of each side; for example,
     * 1000x800 at 80 percent keeps 800x640 starting at (100, 80). The integer division happens
     * before Math.round, so fractions are already dropped. It returns null when the file cannot be
     * decoded.
     */
    private Bitmap getBmpPrintingSize(String filePath, int no) {
        Bitmap bmpOriginal = BitmapFactory.decodeFile(filePath);
        if(bmpOriginal != null) {
            Bitmap bmpResizedPrint;
            int printPercent, nNewWidth, nNewHeight;

            printPercent = Integer.parseInt(MainActivity.mDBInfoManager.getDB(
                    PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));

            int currentW = bmpOriginal.getWidth();
            int currentH = bmpOriginal.getHeight();

            nNewWidth = Math.round((currentW * printPercent) / 100);
            nNewHeight = Math.round((currentH * printPercent) / 100);

            bmpResizedPrint = Bitmap.createBitmap(bmpOriginal,
                    (bmpOriginal.getWidth() - nNewWidth) / 2,
                    (bmpOriginal.getHeight() - nNewHeight) / 2,
                    nNewWidth, nNewHeight);

            if (Constants.DEBUG) {
                // In debug builds the cropped bitmap is also written as test.png in the current
                // page directory.
                BXLUtility.SaveBitmapToFile(bmpResizedPrint,
                        strDirectory, "test.png");
            }
            return bmpResizedPrint;
        } else {
            return null;
        }
    }
    /**
     * Bitmaps with either side above 3379 are scaled to width 3041 and a height of ratio × 3041.1;
     * for example, 4000x3000 has ratio 0.75 and becomes 3041x2280. Smaller bitmaps are returned
     * unchanged.
     */
    private Bitmap resizeBitmap(Bitmap src) {
        int threshold = 3379;
        if (src.getWidth() > threshold || src.getHeight() > threshold) {
            float ratio = ((float) src.getHeight() / src.getWidth());
            int width = 3041;
            int height = (int) (ratio * 3041.1);
            return Bitmap.createScaledBitmap(src, width, height, false);
        } else {
            return src;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the same cancel result as the handler's cancel message and consumes the key,
        // so the default back handling does not run.
        if(event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(Constants.RSP_CANCLE_PROCESS, "0");
            setResult(Constants.RESULT_CODE_CANCLE_PROCESS, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Registers this activity with the service manager again before handling the result. A crop
     * result without data reloads the current file; with data it switches to the edited file and
     * sets the view's alpha from the returned value. A settings result either ends with the
     * change-printer-type result or refreshes the printer list and range label, since either may
     * have changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity.mServiceManager.setActivity(this);
        if(requestCode == Constants.REQUEST_CODE_CROPPED_IMAGE) {
            if (data == null) {
                previewBmp = BitmapFactory.decodeFile(mFilePath);
                imageViewPrev.setImageBitmap(previewBmp);
            } else {
                mFilePath = data.getStringExtra(Constants.REQ_PATH_IMAGE);
                nAlpha = Integer.parseInt(data.getStringExtra(Constants.REQ_IMAGE_ALPHA));
                previewBmp = BitmapFactory.decodeFile(mFilePath);
                imageViewPrev.setImageBitmap(previewBmp);
                // Maps the returned alpha to 0..255 view alpha; for example, 30 gives |(30 - 100)
                // × 255 / 100| = |-17850 / 100| = 178. printPos and printLabel read brightness
                // from the settings again, so this value affects only the preview.
                nBrightness = Math.abs((nAlpha-100) * 255 / 100);
                imageViewPrev.setAlpha(nBrightness);
            }
        } else if(requestCode == Constants.REQUEST_CODE_SETTINGS) {
            if(MainActivity.mServiceManager.getChangePrinterType()) {
                Intent intent = new Intent();
                intent.putExtra(Constants.RSP_CHANGE_PRINTER_TYPE, "0");
                setResult(Constants.RESULT_CODE_CHANGE_PRINTER_TYPE, intent);
                finish();
            } else {
                // onActivityResult already runs on the UI thread, so the spinner is rebuilt at
                // once, before updateViewPage reads the range.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpinnerDevList();
                    }
                });
                updateViewPage();
            }
        }
    }

    /**
     * Downloads and decodes the image at strUri off the UI thread with 3-second connect and read
     * timeouts. Any failure is printed and leaves the result null, and onPostExecute puts whatever
     * came back, including null, into the preview view.
     */
    private class OpenHttpConnection extends AsyncTask<Object, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;

            URL url = null;
            try {
                // The URL is built from the strUri field that reStartView set just before starting
                // the task, not from the task parameters.
                url = new URL(strUri);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URLConnection con = url.openConnection();
                con.setReadTimeout(3000);
                con.setConnectTimeout(3000);

                InputStream is = con.getInputStream();

                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageViewPrev.setImageBitmap(bitmap);
        }
    }
}
