package com.bixolon.mprint.service;

import android.os.Environment;

/**
 * Tells whether the external storage that downloads are saved to is there.
 */
public class CheckForSDCard {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
