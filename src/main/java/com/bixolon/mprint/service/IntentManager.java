/*
 * Holds the last intent, activity and process codes, data path, end page and brightness. Callers
 * set and read them through plain getters and setters that apply no checks.
 */
package com.bixolon.mprint.service;

import android.content.Intent;

public class IntentManager {
    Intent mLastIntent;
    int mLastActivity;
    int mLastProcess;

    /**
     * Until set, the path is null, the end page is 0 and the brightness is 30.
     */
    String strLastDataPath = null;
    int nDataEndPage = 0;
    int nDataBrightness = 30;

    public void setLastIntent(Intent i) {
        mLastIntent = i;
    }

    public Intent getLastIntent() {
        return mLastIntent;
    }

    public void setLastActivity(int nLastActivity) {
        mLastActivity = nLastActivity;
    }

    public int getLastActivity() {
        return mLastActivity;
    }

    public void setLastProcess(int nLastProcess) {
        mLastProcess = nLastProcess;
    }

    public int getLastProcess() {
        return mLastProcess;
    }

    public void setLastDataPath(String strLastPath) {
        strLastDataPath = strLastPath;
    }

    public String getLastDataPath() {
        return strLastDataPath;
    }

    public void setDataEndPage(int nEndPage) {
        nDataEndPage = nEndPage;
    }

    public int getDataEndPage() {
        return nDataEndPage;
    }

    public void setDataBrightness(int nBrightness) {
        nDataBrightness = nBrightness;
    }

    public int getDataBrightness() {
        return nDataBrightness;
    }

}
