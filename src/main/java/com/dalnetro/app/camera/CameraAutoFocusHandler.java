/*
 * Forwards one camera auto-focus result to a Handler: setHandler stores the target and message
 * code, and the next onAutoFocus posts the success flag as a Boolean, then drops the handler. Any
 * later callback only logs until setHandler is called again.
 */
package com.dalnetro.app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraAutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String logTag = CameraAutoFocusHandler.class.getSimpleName();
    private Handler handler;
    private int messageWhat;

    /**
     * Must be called again before each focus request whose result should be delivered, because
     * onAutoFocus clears the handler after one use.
     */
    void setHandler(Handler handler, int message) {
        this.handler = handler;
        messageWhat = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageWhat, Boolean.valueOf(success));
            // Deliver the focus result after 1500 milliseconds; the handler is only used once.
            handler.sendMessageDelayed(message, 1500L);
            handler = null;
        } else {
            Log.d(logTag, "Got auto-focus callback, but no handler for it");
        }
    }

}
