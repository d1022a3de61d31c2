/*
 * Lets the user adjust an image before printing: brightness shown as view transparency, a
 * 90-degree rotation, cropping in CropImage, and a reset to the original file. Edits happen on a
 * "-Temp.png" copy beside the original, while mTempBitmap holds the current pixels. OK deletes
 * both files, writes mTempBitmap to the original path and returns that path and the brightness to
 * the caller. onSaveInstanceState records the temp path and brightness in
 * MainActivity.mIntentManager, and onCreate reads them back when Constants.RESTART_EDIT is set, so
 * the two must keep saving and restoring the same fields.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.mprint.crop.CropImage;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.mprint.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class EditActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnKeyListener {
    private String TAG = EditActivity.class.getName();

    private SeekBar brightnessBar;
    private TextView brightnessSetTxteView;
    private Button btnCrop, btnRotate, btnReset;
    private Button btnOK, btnCanacel;
    /**
     * Alpha from 0 to 255, derived from brightnessValue by setImgviewBrightness and passed to the
     * crop screen.
     */
    private int nAlpah;
    private int brightnessValue;

    private ImageView imageViewEdit;

    /**
     * mOrgPath is the original image; mDirectory ends with a separator and mFileName has no
     * extension, so mDirectory + mFileName + "-Temp.png" rebuilds mTempPath.
     */
    private String mOrgPath;
    private String mFileName;
    private String mDirectory;
    private String mTempPath;
    private Intent intent;

    /**
     * Current edited image; rotation, the crop result and reset replace it, and OK saves it over
     * the original.
     */
    private Bitmap mTempBitmap;

    private int rotate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        getActionBar().setTitle(R.string.title_edit);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        imageViewEdit = (ImageView) findViewById(R.id.imageViewEdit);

        brightnessBar = (SeekBar) findViewById(R.id.brightnessBar);
        brightnessBar.setOnSeekBarChangeListener(this);
        brightnessSetTxteView = (TextView) findViewById(R.id.brightnessSetTxteView);

        btnReset = (Button) findViewById(R.id.btn_edit_reset);
        btnReset.setOnClickListener(this);
        btnCrop = (Button) findViewById(R.id.btn_edit_crop);
        btnCrop.setOnClickListener(this);
        btnRotate = (Button) findViewById(R.id.btn_edit_rotate);
        btnRotate.setOnClickListener(this);
        btnCanacel = (Button) findViewById(R.id.btnEditCancel);
        btnCanacel.setOnClickListener(this);
        btnOK = (Button) findViewById(R.id.btnEditOK);
        btnOK.setOnClickListener(this);

        if (MainActivity.mIntentManager != null) {
            // Restore path after onSaveInstanceState recorded PROCESS_ACTIVITY_EDIT. The temp path
            // and brightness come back, and mOrgPath is rebuilt from the temp path as rotate and
            // reset do. mDirectory and mFileName stay null here, and rotate rebuilds them. A last
            // process of PROCESS_FUNCTION_CROP reopens cropping.
            if (MainActivity.mIntentManager.getLastActivity() == Constants.PROCESS_ACTIVITY_EDIT && Constants.RESTART_EDIT) {

                intent = getIntent();
                mTempPath = MainActivity.mIntentManager.getLastDataPath();
                mOrgPath = mTempPath.substring(0, mTempPath.indexOf("-Temp.png")) + ".png";
                brightnessValue = MainActivity.mIntentManager.getDataBrightness();
                brightnessBar.setProgress(brightnessValue);
                brightnessSetTxteView.setText(Integer.toString(brightnessValue));

                setImage(mTempPath);
                if (MainActivity.mIntentManager.getLastProcess() == Constants.PROCESS_FUNCTION_CROP) {
                    startCropImage();
                }
                return;
            }
        }
        intent = getIntent();
        String request = intent.getStringExtra(Constants.REQ);
        mOrgPath = intent.getStringExtra(Constants.REQ_PATH);

        // Worked example: for "/sdcard/a/pic.jpg" the dot is found at index 13, so end is 13, then
        // the separator at index 9 gives start 10; this yields mDirectory "/sdcard/a/", mFileName
        // "pic" and mTempPath "/sdcard/a/pic-Temp.png".
        int len = mOrgPath.length();
        int end = 0;
        int start = 0;
        String temps;

        // Scan backwards: first the extension dot, then the last path separator
        while (len >= 0) {
            temps = mOrgPath.substring(len - 1, len);
            if (end == 0) {
                if (temps.equals(".")) {
                    end = len - 1;
                }
            } else {
                if (temps.equals("/")) {
                    start = len;
                    break;
                }
            }
            len--;
        }

        mDirectory = mOrgPath.substring(0, start);
        mFileName = mOrgPath.substring(start, end);
        mTempPath = mDirectory + mFileName + "-Temp.png";

        // Editing works on the copy, so the original stays untouched until OK; copy failures are
        // printed inside filecopy and only a failure while closing reaches this catch.
        try {
            filecopy(mOrgPath, mTempPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only image and PDF requests load the picture; for any other request the view stays empty
        // and the slider is not set here.
        if (request.equals(Constants.REQ_IMAGE) || request.equals(Constants.REQ_PDF)) {

            // Without the temp copy there is nothing to edit, so the screen reports the file as
            // missing and closes.
            if (new File(mTempPath).exists()) {

                setImage(mTempPath);

                String brightness = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS);
                // A blank stored setting falls back to 30, the same value resetImage uses.
                if (brightness == null || brightness.trim().length() == 0) {
                    brightnessValue = 30;
                } else {
                    brightnessValue = Integer.parseInt(brightness);
                }

                brightnessBar.setProgress(brightnessValue);
                setImgviewBrightness(brightnessValue);
                brightnessSetTxteView.setText(Integer.toString(brightnessValue));

            } else {
                Toast.makeText(EditActivity.this, getResources().getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Records what the restore branch of onCreate needs: the last activity marker, the temp path
     * and the brightness.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.mIntentManager != null) {
            MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_EDIT);
            MainActivity.mIntentManager.setLastDataPath(mTempPath);
            MainActivity.mIntentManager.setDataBrightness(brightnessValue);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_edit_crop:
                try {
                    startCropImage();
                } catch (OutOfMemoryError ne) {
                    Toast.makeText(EditActivity.this, getResources().getString(R.string.msg_error_memory), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_edit_rotate:
                rotateImage();
                break;
            case R.id.btn_edit_reset:
                resetImage();
                break;
            case R.id.btnEditCancel:
                finish();
                break;
            case R.id.btnEditOK:
                // For "/sdcard/a/pic.jpg", the split gives "", "sdcard", "a", "pic.jpg". This
                // rebuilds directory as "/sdcard/a/" and fileName as "pic.jpg".
                String[] result = mOrgPath.split(File.separator);
                String directory = "";
                String fileName = result[result.length - 1];
                for (int i = 0; i < (result.length - 1); i++) {
                    directory += result[i] + File.separator;
                }

                // Both files are removed before saving, so at this point mTempBitmap is the only
                // copy of the image. Without a bitmap, the files stay as they are.
                if (mTempBitmap != null) {
                    BXLUtility.removeDir(directory + fileName);
                    BXLUtility.removeDir(mDirectory + mFileName + "-Temp.png");

                    // The bitmap is written under the original directory and name, which is the
                    // path returned to the caller.
                    BXLUtility.SaveBitmapToFile(mTempBitmap, directory, fileName);
                }

                // The caller receives the saved path and the brightness as a string; the slider
                // progress is also stored under the brightness column that onCreate reads.
                intent.putExtra(Constants.REQ_PATH_IMAGE, directory + fileName);
                intent.putExtra(Constants.REQ_IMAGE_ALPHA, Integer.toString(brightnessValue));
                MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS, Integer.toString(brightnessBar.getProgress()));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    private void setImage(String path) {
        // The decoded bitmap becomes the current image that rotation and OK work from.
        mTempBitmap = BitmapFactory.decodeFile(path);
        imageViewEdit.setImageBitmap(mTempBitmap);
    }


    /**
     * Each press turns the current bitmap a further 90 degrees clockwise because the previous
     * result becomes the new base; four presses return to the starting orientation.
     */
    private void rotateImage() {
        Matrix matrix = new Matrix();
        rotate = 90;
        matrix.postRotate(rotate);
        Bitmap bitmap = Bitmap.createBitmap(mTempBitmap, 0, 0, mTempBitmap.getWidth(), mTempBitmap.getHeight(), matrix, false);
        imageViewEdit.setImageBitmap(bitmap);
        imageViewEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mTempBitmap = bitmap;


        // After a restore mDirectory and mFileName are null, so they are rebuilt with the same
        // backward scan onCreate uses, from the saved temp path turned back into a ".png" name.
        if (mDirectory == null || mFileName == null) {
            mOrgPath = MainActivity.mIntentManager.getLastDataPath();
            mOrgPath = mOrgPath.substring(0, mOrgPath.indexOf("-Temp.png"));
            mOrgPath = mOrgPath + ".png";

            int len = mOrgPath.length();
            int end = 0;
            int start = 0;
            String temps;

            while (len >= 0) {
                temps = mOrgPath.substring(len - 1, len);
                if (end == 0) {
                    if (temps.equals(".")) {
                        end = len - 1;
                    }
                } else {
                    if (temps.equals("/")) {
                        start = len;
                        break;
                    }
                }
                len--;
            }

            mDirectory = mOrgPath.substring(0, start);
            mFileName = mOrgPath.substring(start, end);
        }

        // The rotated pixels go into the temp file so the crop screen, which opens mTempPath,
        // starts from the rotated image.
        BXLUtility.SaveBitmapToFile(mTempBitmap, mDirectory, (mFileName + "-Temp.png"));
    }

    private void resetImage() {

        // Setting progress to 30 runs onProgressChanged when the value changes, which resets
        // brightnessValue, the alpha and the label.
        brightnessBar.setProgress(30);
        brightnessSetTxteView.setText(Integer.toString(brightnessValue));

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;

        if (mOrgPath == null) {
            mOrgPath = MainActivity.mIntentManager.getLastDataPath();
            mOrgPath = mOrgPath.substring(0, mOrgPath.indexOf("-Temp.png"));
            mOrgPath = mOrgPath + ".png";
        }

        // Copying the original over the temp file discards rotations saved there, and the bitmap
        // is then decoded from the original as well.
        try {
            filecopy(mOrgPath, mTempPath);
        } catch (Exception e) {
            e.printStackTrace();

        }

        mTempBitmap = BitmapFactory.decodeFile(mOrgPath);
        imageViewEdit.setImageBitmap(mTempBitmap);

    }


    private void startCropImage() {
        // The crop screen edits the temp file; its result path comes back through onActivityResult
        // under "image-path".
        intent = new Intent(this, CropImage.class);
        intent.putExtra("crop", "true");
        intent.putExtra(Constants.REQ, Constants.REQ_IMAGE);
        intent.putExtra(Constants.REQ_PATH, mTempPath);
        intent.putExtra(Constants.REQ_IMAGE_ALPHA, nAlpah);

        startActivityForResult(intent, Constants.REQUEST_CODE_CROPPED_IMAGE);
    }

    /**
     * Higher brightness gives lower alpha: 30 gives |(30 - 100) * 255 / 100| = |-17850 / 100| =
     * 178, the cap of 98 gives 5, and 0 gives 255. Integer division truncates before the absolute
     * value is taken.
     */
    private void setImgviewBrightness(int brightness) {
        brightnessValue = brightness;
        if (brightnessValue > 98) brightnessValue = 98;
        nAlpah = Math.abs(((brightnessValue - 100) * 255) / 100);
        imageViewEdit.setAlpha(nAlpah);
    }


    /**
     * Copies the whole file in one channel transfer; errors while opening or copying are printed
     * and swallowed, so only a failure while closing reaches the caller.
     */
    private static void filecopy(String srcPath, String dtsPath) throws Exception {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        FileChannel fcin = null;
        FileChannel fcout = null;

        try {
            inputStream = new FileInputStream(srcPath);
            outputStream = new FileOutputStream(dtsPath);
            fcin = inputStream.getChannel();
            fcout = outputStream.getChannel();

            long size = fcin.size();
            fcin.transferTo(0, size, fcout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fcout != null) fcout.close();
            if (fcin != null) fcin.close();
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        }
    }

    /**
     * Fires for user drags and for setProgress calls alike, since fromUser is not checked, so
     * every progress change updates alpha and label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (Constants.DEBUG) {
            Log.d(TAG, "seekBar.getProgress() : " + seekBar.getProgress());
        }
        setImgviewBrightness(seekBar.getProgress());
        brightnessSetTxteView.setText(Integer.toString(seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Returns false for every key, so dialog key events are never consumed here.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cropped image replaces mTempBitmap, so a later OK saves the cropped pixels.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Constants.REQUEST_CODE_CROPPED_IMAGE:
                        String path = data.getExtras().getString("image-path");
                        mTempBitmap = BitmapFactory.decodeFile(path);
                        imageViewEdit.setImageBitmap(mTempBitmap);
                        break;
                }
                break;
            default:
                // Any non-OK result records the image or PDF process, depending on which path
                // constant the last data path contains.
                String requestData = MainActivity.mIntentManager.getLastDataPath();
                if (requestData.indexOf(Constants.strPathImage) >= 0) {
                    MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_GALLARY_SELECT_IMAGE);
                } else if (requestData.indexOf(Constants.strPathPDF) >= 0) {
                    MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_EXPLORER_SELECT_PDF);
                }
                break;
        }
    }

}
