package com.bixolon.mprint.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;

import com.bixolon.mprint.utility.BXLUtility;

import java.io.File;

/**
 * Saves the whole loaded page of a WebView as one image.
 */
public class WebViewCapture {

    /**
     * Draws the whole page, its full content height at its scale and not just the visible part,
     * into a bitmap and saves it as directory + fileName. True when the file was written.
     */
    public static boolean capture(WebView webView, String directory, String fileName) {
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * webView.getScale());
        if (width <= 0 || height <= 0) {
            return false;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);

        File file = new File(directory + fileName);
        file.delete();
        BXLUtility.SaveBitmapToFile(bitmap, directory, fileName);
        return file.length() > 0;
    }
}
