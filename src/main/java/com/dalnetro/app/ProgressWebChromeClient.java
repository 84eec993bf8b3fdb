/*
 * Drives a page-load ProgressBar and shows JavaScript alert and confirm calls as native dialogs.
 * Progress below 100 is copied straight to the bar. Once the page reports 100, a Handler loop tops
 * the bar up in steps of 8 every 30 ms and hides it 100 ms after it is full. Dialogs and bar
 * updates are skipped once the activity is finishing, and a focused VideoView inside a full-screen
 * view is moved into a dialog.
 */
package com.dalnetro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class ProgressWebChromeClient extends WebChromeClient {
    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this client. Message 1002 is one animation tick and 1001 hides the bar.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Each message first checks that the bar and activity exist and the activity
                    // is not finishing; otherwise the message is dropped and the loop stops.
                    if (ProgressWebChromeClient.this.progressBar != null && ProgressWebChromeClient.this.activity != null && !ProgressWebChromeClient.this.activity.isFinishing()) {
                        ProgressWebChromeClient.this.progressBar.setVisibility(View.GONE);
                        break;
                    }
                    break;
                case 1002:
                    if (ProgressWebChromeClient.this.progressBar != null && ProgressWebChromeClient.this.activity != null && !ProgressWebChromeClient.this.activity.isFinishing()) {
                        int pos = ProgressWebChromeClient.this.progressBar.getProgress();
                        if (pos < 100) {
                            // Steps of 8 are clamped to 100 and re-posted every 30 ms: from 85 the
                            // bar goes to 93, then to 100 (101 clamped).
                            int pos2 = pos + 8;
                            if (pos2 > 100) {
                                pos2 = 100;
                            }
                            ProgressWebChromeClient.this.progressBar.setProgress(pos2);
                            ProgressWebChromeClient.this.progressHandler.sendEmptyMessageDelayed(1002, 30L);
                            break;
                        } else {
                            // Reached only when a tick finds the bar already at 100; the hide
                            // message is posted 100 ms later so the full bar stays briefly
                            // visible.
                            ProgressWebChromeClient.this.progressBar.setProgress(100);
                            ProgressWebChromeClient.this.progressHandler.sendEmptyMessageDelayed(1001, 100L);
                            break;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    VideoView videoView;

    /**
     * progress may be null; every bar access in this class checks for that. The bar starts at 0.
     */
    public ProgressWebChromeClient(ProgressBar progress, Activity activity) {
        this.progressBar = progress;
        this.activity = activity;
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (this.activity != null && !this.activity.isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
            dialogBuilder.setMessage(message);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            // Not cancelable, so the dialog can only close through its button, which confirms the
            // JsResult the page is waiting on.
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        } else {
            // No dialog can be shown, so the page's script is released at once.
            result.cancel();
        }
        // Returning true tells WebView that this client handles the alert, so the default dialog
        // is not shown.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (this.activity != null && !this.activity.isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
            dialogBuilder.setMessage(message);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            // The negative button cancels the result, so the page's confirm() returns false.
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.cancel();
                }
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        } else {
            // No dialog can be shown, so the page's script is released at once.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Made visible on each progress report, so a bar hidden after one load reappears on the
        // next.
        if (this.progressBar != null && !this.progressBar.isShown()) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // At 100 the bar value is left unchanged, and the tick loop animates it from wherever it
        // stands.
        if (newProgress >= 100 && this.progressBar != null) {
            this.progressHandler.sendEmptyMessage(1002);
            return;
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested size, e.g. 5 MB required yields a 10 MB quota.
        quotaUpdater.updateQuota(2 * requiredStorage);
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
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only a FrameLayout whose focused child is a VideoView is handled; any other custom view
        // is left untouched.
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();
            if (focusedChild instanceof VideoView) {
                VideoView focusedVideo = (VideoView) frameLayout.getFocusedChild();
                this.videoView = focusedVideo;
                // The VideoView is detached first because a view can have only one parent; adding
                // it to the dialog while still attached would throw IllegalStateException.
                frameLayout.removeView(focusedVideo);
                Dialog dialog = new Dialog(view.getContext(), R.style.dialog_style);
                dialog.addContentView(this.videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                dialog.show();
                this.videoView.start();
            }
        }
    }
}
