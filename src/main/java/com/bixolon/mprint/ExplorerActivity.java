/*
 * Browses the file system as a list starting at external storage, in one of two modes chosen by
 * the REQ extra. With REQ_AUTO_PRINTING_PATH it picks a folder and returns it with
 * RESULT_CODE_FINISH_AUTO_PRINTING_PATH; otherwise tapping a file opens PreviewActivity on it as a
 * PDF and passes that screen's finished-printing result back to this screen's caller. mArrayList
 * backs the list adapter and is refilled in place by createDirectoryList, followed by
 * notifyDataSetChanged. When recreated after the preview or settings screens with
 * Constants.RESTART_PDF set, it reopens the preview on the last recorded path instead of building
 * the list.
 */
package com.bixolon.mprint;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.mprint.utility.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ExplorerActivity extends ListActivity implements View.OnKeyListener {
    private String TAG = ExplorerActivity.class.getName();

    private String mCurrentPath;
    /**
     * Entry names shown in the list: ".." first, then sorted names with "/" appended to
     * directories, so mCurrentPath plus an entry gives a path.
     */
    private ArrayList<String> mArrayList = new ArrayList<String>();
    private TextView mTextView;
    private ArrayAdapter<String> mAdapter;

    private final String PARENT_DIRECTORY_PATH = "..";
    private final String DIRECTORY_DELIMITER = "/";
    private Intent intent;

    private String strRequested = null;
    /**
     * Read in onCreate and on every click to choose between folder picking and file opening.
     */
    private String mReqCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explorer);

        intent = getIntent();
        mReqCode = intent.getStringExtra(Constants.REQ);

        if (mReqCode.equals(Constants.REQ_AUTO_PRINTING_PATH)) {
            setVeiw();
        } else if (MainActivity.mIntentManager != null &&
                    (MainActivity.mIntentManager.getLastActivity() == Constants.PROCESS_ACTIVITY_PREVIEW ||
                     MainActivity.mIntentManager.getLastActivity() == Constants.PROCESS_ACTIVITY_SETTINGS ||
                     MainActivity.mIntentManager.getLastActivity() == Constants.PROCESS_ACTIVITY_SETTINGS_POS ||
                     MainActivity.mIntentManager.getLastActivity() == Constants.PROCESS_ACTIVITY_SETTINGS_LABEL)) {
            // In this branch setVeiw is not called, so the list and mCurrentPath stay unset; the
            // preview's return finishes this activity through onActivityResult.
            if (Constants.RESTART_PDF) {
                intent = new Intent(this, PreviewActivity.class);
                intent.putExtra(Constants.REQ, Constants.REQ_PDF);
                intent.putExtra(Constants.REQ_PDF_URI, Uri.fromFile(new File(MainActivity.mIntentManager.getLastDataPath())).toString());
                startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PDF);
            } else {
                setVeiw();
            }
        } else {
            setVeiw();
        }
    }

    public void setVeiw() {
        getActionBar().setTitle(R.string.title_select_files);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // mCurrentPath always ends with a separator, here and after each navigation, so entry
        // names can be appended directly.
        mCurrentPath = Environment.getExternalStorageDirectory().getPath() + "/";
        mTextView = (TextView) findViewById(R.id.textView1);
        mTextView.setText(mCurrentPath);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mArrayList);
        setListAdapter(mAdapter);

        createDirectoryList(new File(mCurrentPath));

        intent = getIntent();
        strRequested = intent.getStringExtra(Constants.REQ);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.mIntentManager != null) {
            MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_EXPLORER);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Directory entries already end with "/", so tapping "b/" under "/sdcard/a/" gives
        // "/sdcard/a/b/".
        String path = mCurrentPath + mArrayList.get(position);
        File file = new File(path);

        // In folder-picking mode, entering a folder with no subdirectory returns it at once, and
        // tapping a file returns the folder being shown.
        if (mReqCode.equals(Constants.REQ_AUTO_PRINTING_PATH)) {
            if (file.isDirectory()) {
                // Only the ".." entry is the parent entry. For "/sdcard/a/..", the parent file is
                // "/sdcard/a", and its parent plus "/" gives "/sdcard/"; the root stays "/".
                if (mArrayList.get(position).equals(PARENT_DIRECTORY_PATH)) {
                    mCurrentPath = file.getParentFile().getParent() == null ? "/" : file.getParentFile().getParent() + "/";
                } else {
                    mCurrentPath = path;
                }

                // For "/sdcard/a/b/" holding only files, the result sent back is "/sdcard/a/b/".
                if (hasSubdirectory(new File(mCurrentPath))) {
                    createDirectoryList(new File(mCurrentPath));
                    mTextView.setText(mCurrentPath);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.RSP_FINISH_AUTO_PRINTING_PATH, mCurrentPath);
                    setResult(Constants.RESULT_CODE_FINISH_AUTO_PRINTING_PATH, intent);
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(Constants.RSP_FINISH_AUTO_PRINTING_PATH, mCurrentPath);
                setResult(Constants.RESULT_CODE_FINISH_AUTO_PRINTING_PATH, intent);
                finish();
            }
        } else {
            // In file mode every directory, including an empty one, is entered, and any file opens
            // the preview.
            if (file.isDirectory()) {
                if (mArrayList.get(position).equals(PARENT_DIRECTORY_PATH)) {
                    mCurrentPath = file.getParentFile().getParent() == null ? "/" : file.getParentFile().getParent() + "/";
                } else {
                    mCurrentPath = path;
                }

                createDirectoryList(new File(mCurrentPath));
                mTextView.setText(mCurrentPath);
                mAdapter.notifyDataSetChanged();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A processing dialog is shown, the preview opens on the file's URI, and
                        // the process and path are recorded so onCreate can reopen the preview
                        // after the activity is recreated.
                        MainActivity.createDialog(ExplorerActivity.this, getResources().getString(R.string.msg_processing));

                        intent = new Intent(ExplorerActivity.this, PreviewActivity.class);
                        intent.putExtra(Constants.REQ, Constants.REQ_PDF);
                        intent.putExtra(Constants.REQ_PDF_URI, Uri.fromFile(file).toString());

                        startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PDF);
                        if (MainActivity.mIntentManager != null) {
                            MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_EXPLORER_SELECT_PDF);
                            MainActivity.mIntentManager.setLastDataPath(path);
                        }
                    }
                });
            }
        }
    }

    /**
     * Refills the shared list in place; when listFiles returns null, such as for an unreadable
     * directory, only ".." remains. At the root, ".." gives "/.." whose parent file is "/", whose
     * parent is null, so the path stays "/".
     */
    private void createDirectoryList(File directory) {
        mArrayList.clear();
        mArrayList.add(PARENT_DIRECTORY_PATH);

        File[] array = directory.listFiles();

        if (array != null) {
            Arrays.sort(array);

            for (int index = 0; index < array.length; index++) {
                if (array[index].isDirectory()) {
                    mArrayList.add(array[index].getName() + DIRECTORY_DELIMITER);
                } else {
                    mArrayList.add(array[index].getName());
                }
            }
        }
    }

    // True if the given directory contains at least one subdirectory
    private boolean hasSubdirectory(File directory) {
        // A null listing counts as no subdirectory, so in folder-picking mode such a folder is
        // returned at once.
        File[] array = directory.listFiles();

        if (array != null) {
            Arrays.sort(array);

            for (int index = 0; index < array.length; index++) {
                if (array[index].isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        return false;
    }


    /**
     * Every key is consumed; back closes without setting a result, and other keys do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return true;
    }

    /**
     * Any return from the preview closes this screen; the printing result is copied to the caller
     * only for RESULT_CODE_FINISH_PRINTING with data, otherwise the default canceled result
     * stands.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_SELECT_PDF) {

            if (resultCode == Constants.RESULT_CODE_FINISH_PRINTING) {
                if (data != null) {
                    String result = data.getStringExtra(Constants.RSP_FINISH_PRINTING);

                    Intent intent = new Intent();
                    intent.putExtra(Constants.RSP_FINISH_PRINTING, result);
                    setResult(Constants.RESULT_CODE_FINISH_PRINTING, intent);
                }
            }
            finish();
        }
    }
}
