package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GDT ad SDK's reward video (ad services are not rebuilt). There is no ad server:
 * a load succeeds once the manager is initialised, answering later on the main looper as the SDK
 * does, and showAD plays the ad through the listener's callbacks at once, or reports an error when
 * the activity is finishing.
 */
public class RewardVideoAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private final Map<String, Object> exts = new HashMap<>();
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().isInitialized()) {
                    listener.onError(new AdError(2003, "SDK is not initialised"));
                    return;
                }
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                exts.put("clickUrl", "");
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public int getECPMLevel() {
        return 0;
    }

    public Map<String, Object> getExts() {
        return exts;
    }

    public void showAD(Activity activity) {
        if (activity.isFinishing()) {
            listener.onError(new AdError(3001, "the activity is finishing"));
            return;
        }
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onReward();
        listener.onVideoComplete();
        listener.onADClose();
    }
}
