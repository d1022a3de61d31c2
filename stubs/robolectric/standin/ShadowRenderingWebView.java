/*
 * Stand-in for the page renderer (the host's WebView engine, which Robolectric does not run): a
 * Robolectric shadow that fetches the loaded page, gives the WebView the page's size and paints
 * the page's text, then reports the page as loaded. Registered in robolectric.properties.
 */
package standin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class ShadowRenderingWebView extends ShadowWebView {

    @RealObject
    private WebView mWebView;
    private CharSequence mText = "";
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        mPaint.setTextSize(16);
        mPaint.setColor(Color.BLACK);
        try (InputStream in = new URL(url).openStream()) {
            mText = Html.fromHtml(new String(in.readAllBytes(), StandardCharsets.UTF_8), Html.FROM_HTML_MODE_LEGACY);
        } catch (Exception e) {
            mText = "";
        }
        Runnable finished = () -> {
            if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(mWebView, 100);
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(mWebView, url);
        };
        // the page is reported as loaded once the view has its size, as a real load ends later
        if (mWebView.isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(finished);
        } else {
            mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    v.post(finished);
                }
            });
        }
    }

    private Layout layout() {
        int width = Math.max(1, mWebView.getWidth());
        return StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, width).build();
    }

    /** The view takes the size its parent offers. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, mWebView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
    }

    /** The view keeps the frame its parent gives it. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Reflector.reflector(FrameSetter.class, mWebView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface FrameSetter {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected int getContentHeight() {
        return mText.length() == 0 ? 0 : layout().getHeight();
    }

    @Implementation
    protected float getScale() {
        return 1f;
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        layout().draw(canvas);
    }
}
