/*
 * Lets the user crop an image file in place. onCreate decodes the file at the given path and hands
 * it to CropView, which draws the image scaled to fit and keeps the crop rectangle in image
 * pixels. Drags move or resize that rectangle, clamped to the image. On OK the activity cuts the
 * rectangle out of the decoded bitmap, saves it over the same file and returns its path; Cancel
 * returns RESULT_CANCELED without touching the file.
 */
package com.bixolon.mprint.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bixolon.mprint.R;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.mprint.utility.Constants;

import java.io.File;

/**
 * Crops the image at REQ_PATH. The user moves the crop rectangle by dragging inside it and resizes
 * it by dragging its lower right corner. OK saves the cropped image over REQ_PATH and returns that
 * path in IMAGE_PATH with RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

    /**
     * Both the source and the destination of the crop.
     */
    private String mPath;
    private Bitmap mBitmap;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_crop);

        mPath = getIntent().getStringExtra(Constants.REQ_PATH);
        // A missing path or an undecodable file cancels and finishes at once. The return keeps the
        // views from being set up.
        mBitmap = mPath == null ? null : BitmapFactory.decodeFile(mPath);
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mCropView = (CropView) findViewById(R.id.image);
        // The alpha, opaque (255) by default, only affects how the image is drawn here; the saved
        // crop takes its pixels from mBitmap.
        mCropView.setImage(mBitmap, getIntent().getIntExtra(Constants.REQ_IMAGE_ALPHA, 255));
        findViewById(R.id.btnEditCropOK).setOnClickListener(this);
        findViewById(R.id.btnEditCropCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnEditCropOK) {
            Rect crop = mCropView.getCropRect();
            // The rectangle is in image pixels, so it cuts the decoded bitmap directly. Example: a
            // 200 x 400 image with the starting rectangle (20, 40)–(180, 360) gives 160 x 320.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
            File file = new File(mPath);
            // The parent directory gets a separator appended, so the file is written back under
            // the same path.
            BXLUtility.SaveBitmapToFile(cropped, file.getParent() + File.separator, file.getName());

            Intent intent = new Intent();
            intent.putExtra(Constants.IMAGE_PATH, mPath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Shows the image fitted into the view with the crop rectangle over it. The rectangle is kept
     * in image pixels and starts at the middle 80 % of the image.
     */
    public static class CropView extends View {
        /**
         * The smallest width and height, in image pixels, that a resize can leave.
         */
        private static final int MIN_SIZE = 16;

        private Bitmap mImage;
        private final RectF mCrop = new RectF();
        private final Paint mImagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mFramePaint = new Paint();
        /**
         * Set in onDraw and used by onTouchEvent to turn view coordinates into image pixels.
         */
        private float mScale = 1, mLeft, mTop;
        /**
         * The previous touch in image pixels, so each move is applied as a delta.
         */
        private float mLastX, mLastY;
        private boolean mResizing;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setStrokeWidth(4);
            mFramePaint.setColor(Color.rgb(255, 140, 0));
        }

        void setImage(Bitmap image, int alpha) {
            mImage = image;
            mImagePaint.setAlpha(alpha);
            // Example: a 200 x 400 image starts with (20, 40)–(180, 360).
            mCrop.set(image.getWidth() * 0.1f, image.getHeight() * 0.1f,
                    image.getWidth() * 0.9f, image.getHeight() * 0.9f);
            invalidate();
        }

        Rect getCropRect() {
            Rect rect = new Rect();
            // Rounds each edge to the nearest whole pixel, giving the integer bounds createBitmap
            // needs.
            mCrop.round(rect);
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mImage == null) return;
            // The scale fits the image inside the view, and the offsets centre it. Example: a 1080
            // x 1500 view and a 200 x 400 image give min(5.4, 3.75) = 3.75, a 750-pixel-wide image
            // and a left offset of (1080 - 750) / 2 = 165.
            mScale = Math.min((float) getWidth() / mImage.getWidth(), (float) getHeight() / mImage.getHeight());
            mLeft = (getWidth() - mImage.getWidth() * mScale) / 2;
            mTop = (getHeight() - mImage.getHeight() * mScale) / 2;
            canvas.save();
            canvas.translate(mLeft, mTop);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mImage, 0, 0, mImagePaint);
            canvas.restore();
            // The frame is drawn in view coordinates, outside the scaled canvas, so its stroke
            // stays 4 pixels wide at any scale.
            canvas.drawRect(mLeft + mCrop.left * mScale, mTop + mCrop.top * mScale,
                    mLeft + mCrop.right * mScale, mTop + mCrop.bottom * mScale, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before the first draw with an image there is no scale to convert with, so touches
            // are refused.
            if (mImage == null || mScale <= 0) return false;
            // touch position in image pixels
            float x = (event.getX() - mLeft) / mScale;
            float y = (event.getY() - mTop) / mScale;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The grab area is 32 view pixels, converted to image pixels; at scale 2 it is
                    // 16.
                    float corner = 32 / mScale;
                    mResizing = Math.abs(x - mCrop.right) < corner && Math.abs(y - mCrop.bottom) < corner;
                    // Returning false for a touch outside the rectangle and its corner means the
                    // later moves of that gesture are not sent here.
                    if (!mResizing && !mCrop.contains(x, y)) return false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastX, dy = y - mLastY;
                    if (mResizing) {
                        // The right and bottom edges stay between the opposite edge plus MIN_SIZE
                        // and the image border.
                        mCrop.right = Math.max(mCrop.left + MIN_SIZE, Math.min(mImage.getWidth(), mCrop.right + dx));
                        mCrop.bottom = Math.max(mCrop.top + MIN_SIZE, Math.min(mImage.getHeight(), mCrop.bottom + dy));
                    } else {
                        // The move is clamped so the whole rectangle stays inside the image.
                        dx = Math.max(-mCrop.left, Math.min(mImage.getWidth() - mCrop.right, dx));
                        dy = Math.max(-mCrop.top, Math.min(mImage.getHeight() - mCrop.bottom, dy));
                        mCrop.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // Updated on every event, DOWN included, so the first move is measured from the
            // touch-down point.
            mLastX = x;
            mLastY = y;
            return true;
        }
    }
}
