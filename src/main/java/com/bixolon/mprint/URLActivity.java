/*
 * Loads the web address passed in the launching intent into a WebView, and after a page finishes
 * loading, captures the whole rendered document to AllPages.png and cuts it into 1920-pixel-high
 * page images for PreviewActivity. The print button runs the same capture, split and preview steps
 * on demand. splitImage stores the page count in webEndPage, which is then sent to the preview as
 * a string. bSendIntent is set once the preview has been started from onPageFinished and is
 * cleared in onActivityResult, so further page loads meanwhile start no new capture. A back press,
 * or the preview's result, is passed back to the caller before this activity finishes.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bixolon.mprint.service.WebViewCapture;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.mprint.utility.Constants;

public class URLActivity extends Activity implements View.OnClickListener {

    private String TAG = URLActivity.class.getName();

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private Button btnPrint;
    private String strWebAddress;

    /**
     * Number of page images written by the last splitImage run; it starts at 1 and is read when
     * the preview intent is built.
     */
    private int webEndPage = 1;
    private InputMethodManager mInputMethodManager;
    /**
     * True from the moment onPageFinished starts the preview until onActivityResult runs; while
     * true, finished page loads skip the automatic capture.
     */
    private boolean bSendIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the WebView must be told to draw the whole document, not only the
        // visible part, for the full-page capture to work; this must happen before any WebView is
        // created, hence before setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.activity_url);
        getActionBar().setTitle(R.string.title_url);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This loading dialog stays up until onPageFinished dismisses it.
        MainActivity.createDialog(this, getResources().getString(R.string.msg_loading_webpage));

        Intent rIntent = getIntent();
        strWebAddress = rIntent.getStringExtra(Constants.REQ_WEBVIEW_ADDRESS);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.webView);

        btnPrint = (Button) findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(this);
        // The button starts hidden; its handler in onClick repeats the capture path.
        btnPrint.setVisibility(View.GONE);

        mWebSettings = mWebView.getSettings();
        // Wide viewport with overview mode lays the page out at its full width zoomed out to fit,
        // which sets the width of the captured image; no cache means each load fetches fresh
        // content.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebChromeClient(new webViewChrome());
        mWebView.setWebViewClient(new webViewClient());
        mWebView.loadUrl(strWebAddress);
        // Records this screen as the last activity in the shared intent manager;
        // onSaveInstanceState records it again, there guarded against a null manager.
        MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_URL);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.mIntentManager != null) {
            MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_URL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the key-down of Back is handled: it returns a cancel result with "0", closes
            // the activity and consumes the key. Any other key goes to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent rspIntent = new Intent();
                rspIntent.putExtra(Constants.RSP_CANCLE_PROCESS, "0");
                setResult(Constants.RESULT_CODE_CANCLE_PROCESS, rspIntent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class webViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is redrawn and the loading dialog closed before the capture so the
            // capture works on the finished page.
            mWebView.invalidate();
            MainActivity.dismissDialog();

            // onPageFinished can fire again for redirects or followed links; the flag lets only
            // the first finish after each preview result start a capture and preview.
            if (!bSendIntent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.createDialog(URLActivity.this, getResources().getString(R.string.msg_processing));

                        /** Delete Previous Page Image **/
                        BXLUtility.removeDir(Constants.strPathPages);

                        /** Scroll Y Axis 0 **/
                        mWebView.setScrollY(0);

                        // Each step depends on the one before: capture to AllPages.png, split into
                        // page files, then open the preview with the page count. A failure at
                        // either step shows a toast and closes the processing dialog; on success
                        // the dialog is left open here.
                        boolean result = saveImage();
                        if (result) {
                            int divideHeight = 1920;
                            result = splitImage(divideHeight);
                            if (result) {
                                Intent intent = new Intent(URLActivity.this, PreviewActivity.class);
                                intent.putExtra(Constants.REQ, Constants.REQ_WEB_PAGE);
                                intent.putExtra(Constants.REQ_WEB_END_PAGE, Integer.toString(webEndPage));
                                startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_IMAGE);
                                // Set after the preview is started, so any finished load that
                                // follows is ignored until the result comes back.
                                bSendIntent = true;
                            } else {
                                Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_fail_save_webpage), Toast.LENGTH_LONG).show();
                                MainActivity.dismissDialog();
                            }
                        } else {
                            Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_fail_save_webpage), Toast.LENGTH_LONG).show();
                            MainActivity.dismissDialog();
                        }
                    }
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside this WebView, with the progress bar shown again; the load is
            // handled here, so the WebView does not load the link a second time.
            mProgressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }
    }

    public class webViewChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress under 100 updates the bar; reaching 100 hides it until
            // shouldOverrideUrlLoading shows it again.
            if (newProgress < 100) {
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Script alerts and confirms are accepted at once with no dialog shown, so page
            // scripts never wait on the user; a confirm always reads as true to the script.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    /*
     * Capture the whole web view into AllPages.png
     */
    private boolean saveImage() {
        boolean result = false;

        if (Constants.DEBUG) {
            Log.e(TAG, "++ saveImage ++");
            Log.e(TAG, "Start : " + BXLUtility.getDatenTime());
        }

        /** Delete Previous Page Images **/
        BXLUtility.removeDir(Constants.strPathPages);

        try {
            // The capture writes AllPages.png into the pages directory and returns whether that
            // worked. An OutOfMemoryError here is caught, a toast is shown, and false is returned.
            result = WebViewCapture.capture(mWebView, Constants.strPathPages, "AllPages.png");

        } catch (OutOfMemoryError e) {
            Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_error_memory), Toast.LENGTH_SHORT).show();
        }

        if (Constants.DEBUG) {
            Log.e(TAG, "++ saveImage ++");
            Log.e(TAG, "End : " + BXLUtility.getDatenTime());
        }

        return result;
    }

    private boolean splitImage(int divideHeight) {
        boolean result = false;
        try {
            // The whole capture is held in memory as the source for every slice; width and height
            // are then taken from the options filled by the second decode.
            Bitmap capturePages = BitmapFactory.decodeFile(Constants.strPathPages + "AllPages.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeFile(Constants.strPathPages + "AllPages.png", options);
            int width = options.outWidth;
            int height = options.outHeight;

            // One page per full slice plus one for a remainder. For example, height 4000 with
            // 1920 gives 3 pages, starting at rows 0, 1920 and 3840; height 3840 gives 2.
            webEndPage = (height + divideHeight - 1) / divideHeight;
            if (Constants.DEBUG) {
                Log.d(TAG, "width : " + width);
                Log.d(TAG, "height : " + height);
                Log.d(TAG, "webEndPage : " + webEndPage);
            }

            int y = 0;
            for (int page = 0; page < webEndPage; page++) {
                if (Constants.DEBUG) {
                    Log.d(TAG, "y : " + y);
                }

                // Only the last slice can run past the bottom. For example, with height 4000 the
                // third pass has y 3840, so 160 rows are copied and the remaining 1760 rows are
                // filled with the scaled white drawable starting at row 160. When the height is an
                // exact multiple of 1920, every slice takes the else branch.
                if ((y + divideHeight) > height) {
                    Bitmap printBitmap = Bitmap.createBitmap(capturePages, 0, y, width, height - y);

                    /** Draw white page **/
                    Bitmap whiteBitmap = Bitmap.createBitmap(width, divideHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(whiteBitmap);
                    canvas.drawBitmap(printBitmap, 0, 0, null);
                    Bitmap whiteBackground = ((BitmapDrawable) getResources().getDrawable(R.drawable.white_empty)).getBitmap();
                    Bitmap emptyBitmap = Bitmap.createScaledBitmap(whiteBackground, width, (divideHeight - (height - y)), true);

                    canvas.drawBitmap(emptyBitmap, 0, (height - y), null);

                    // Pages are saved as 0.png, 1.png and so on, in the same directory as
                    // AllPages.png, numbered from 0 up to webEndPage minus 1.
                    BXLUtility.SaveBitmapToFile(whiteBitmap, Constants.strPathPages, page + ".png");
                } else {
                    Bitmap printBitmap = Bitmap.createBitmap(capturePages, 0, y, width, divideHeight);
                    BXLUtility.SaveBitmapToFile(printBitmap, Constants.strPathPages, page + ".png");
                }
                y = y + divideHeight;
            }
            // True only when every page has been written without running out of memory.
            result = true;

        } catch (OutOfMemoryError e) {
            Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_error_memory), Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnPrint:
            // Same capture, split and preview steps as in onPageFinished, except that bSendIntent
            // is left unchanged here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.createDialog(URLActivity.this, getResources().getString(R.string.msg_processing));

                    /** Delete Previous Page Image **/
                    BXLUtility.removeDir(Constants.strPathPages);

                    /** Scroll Y Axis 0 **/
                    mWebView.setScrollY(0);

                    boolean result = saveImage();
                    if (result) {
                        int divideHeight = 1920;
                        result = splitImage(divideHeight);
                        if (result) {
                            Intent intent = new Intent(URLActivity.this, PreviewActivity.class);
                            intent.putExtra(Constants.REQ, Constants.REQ_WEB_PAGE);
                            intent.putExtra(Constants.REQ_WEB_END_PAGE, Integer.toString(webEndPage));
                            startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_IMAGE);
                        } else {
                            Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_fail_save_webpage), Toast.LENGTH_LONG).show();
                            MainActivity.dismissDialog();
                        }
                    } else {
                        Toast.makeText(URLActivity.this, getResources().getString(R.string.msg_fail_save_webpage), Toast.LENGTH_LONG).show();
                        MainActivity.dismissDialog();
                    }
                }
            });
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the preview ends this activity as well. A finished-printing result is
        // forwarded with its message only when data is not null. A cancel result is forwarded with
        // "0". Any other code finishes without setting a result.
        if (Constants.DEBUG) {
            Log.d(TAG, "requestCode : " + requestCode);
            Log.d(TAG, "resultCode : " + resultCode);
            Log.d(TAG, "Intent data : " + data);
        }

        Intent rspIntent = new Intent();
        if (resultCode == Constants.RESULT_CODE_FINISH_PRINTING) {
            if (data != null) {
                String msg = data.getStringExtra(Constants.RSP_FINISH_PRINTING);
                rspIntent.putExtra(Constants.RSP_FINISH_PRINTING, msg);
                setResult(Constants.RESULT_CODE_FINISH_PRINTING, rspIntent);
            }
        } else if (resultCode == Constants.RESULT_CODE_CANCLE_PROCESS) {
            rspIntent.putExtra(Constants.RSP_CANCLE_PROCESS, "0");
            setResult(Constants.RESULT_CODE_CANCLE_PROCESS, rspIntent);
        }
        // Cleared before finishing, so the page-finished guard is reset.
        bSendIntent = false;
        finish();
    }
}
