package com.bixolon.mprint.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.R;
import com.bixolon.mprint.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Creating an instance starts the download immediately, because the constructor executes
 * DownloadingTask.
 */
public class DownloadTask {
    private static final String TAG = "Download Task";
    private Context context;

    private String downloadUrl = "", downloadFileName = "";
    public static String pdfFilePath;


    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;

        this.downloadUrl = downloadUrl;

        // downloadUrl must contain '/', or substring throws. The name keeps the leading slash: a
        // URL ending "/docs/b.pdf" gives "/b.pdf".
        downloadFileName = downloadUrl.substring(downloadUrl.lastIndexOf('/'), downloadUrl.length());//Create file name by picking download file name from URL
        Log.e(TAG, downloadFileName);

        //Start Downloading Task
        new DownloadingTask().execute();
    }

    /**
     * Blocking call. Returns the decoded bitmap, or null on IOException or undecodable data. The
     * connection is disconnected in every case.
     */
    public Bitmap getBitmapFromURL(String src) {
        Bitmap bmp = null;
        HttpURLConnection httpUrlConnection = null;

        try {
            URL url = new URL(src);

            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();
            InputStream inputStream = httpUrlConnection.getInputStream();

            bmp = BitmapFactory.decodeStream(inputStream);

            return bmp;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        } finally {
            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
    }

    /**
     * outputFile being non-null is the only success signal passed from doInBackground to
     * onPostExecute.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        File downloadFolder = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute dismisses this dialog.
            MainActivity.createDialog(context, "Downloading...");
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (outputFile != null) {
                    MainActivity.dismissDialog();
                    Toast.makeText(context, context.getResources().getString(R.string.msg_download_file_success), Toast.LENGTH_SHORT).show();
                    // The downloaded file goes on as an opened PDF file does.
                    ((MainActivity) context).startPreview(Constants.REQ_PDF, Constants.REQ_PDF_URI,
                            Uri.fromFile(new File(pdfFilePath)), Constants.REQUEST_CODE_SELECT_PDF);
                } else {
                    MainActivity.dismissDialog();
                    Toast.makeText(context, context.getResources().getString(R.string.downloading_fail), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);

                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 3000);

                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
            }

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                //If Connection response is not OK then show Logs
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());

                }

                //Get File if SD card is present
                if (new CheckForSDCard().isSDCardPresent()) {

                    downloadFolder = new File(Environment.getExternalStorageDirectory() + "/" + "BIXOLON");
                } else {
                    // A toast needs the main thread; onPostExecute then reports the failure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.no_storage_card), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }

                //If File is not present create directory
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                outputFile = new File(downloadFolder, downloadFileName);//Create Output file in Main File

                //Create New File if not present
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    if (Constants.DEBUG)
                        Log.e(TAG, "File Created");
                }

                // Concatenation gives a valid path only because downloadFileName starts with '/':
                // ".../BIXOLON" + "/b.pdf".
                pdfFilePath = downloadFolder + downloadFileName;

                FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location

                InputStream is = c.getInputStream();//Get InputStream for connection

                // read may fill less than 1024 bytes, so only len bytes are written per pass.
                byte[] buffer = new byte[1024];//Set buffer type
                int len = 0;//init length
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);//Write new file
                }

                //Close all connection after doing task
                fos.close();
                is.close();

            } catch (Exception e) {

                //Read exception if something went wrong
                e.printStackTrace();
                // Clearing outputFile tells onPostExecute the download failed; no partial file stays.
                if (outputFile != null) outputFile.delete();
                outputFile = null;
                if (Constants.DEBUG)
                    Log.e(TAG, "Download Error Exception " + e.getMessage());
            }

            return null;
        }
    }
}
