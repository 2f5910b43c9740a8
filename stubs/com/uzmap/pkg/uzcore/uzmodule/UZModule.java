/*
 * Stand-in for the APICloud engine's module base class: a module lives on one page (UZWebView)
 * and its Activity. onClean and onActivityResult are the engine's calls into the module.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    protected final Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    /** Lays the view over the page; the params' size and margins place it. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.addView(view, params);
    }

    /** Takes the view off the page; null, or a view that is not there, is left alone. */
    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }

    /** The result comes back through onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    /** The page is closed. */
    protected void onClean() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
