/*
 * Wraps the GDT rewarded-video SDK as an AdProvider. init registers the app with the SDK and
 * reports success at once. loadAd builds a fresh RewardVideoAD wired to the adListener field, and
 * the SDK callbacks drive the rest. onVideoCached sets videoCached and tells the load listener.
 * show checks the cache, any earlier display and expiry before it shows. onADClick records a
 * click, which onReward later passes on. onError sends an error to the load or the reward
 * listener, depending on videoCached. loadAd reuses the activity stored by init, so init must run
 * first.
 */
package com.dalnetro.app.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;

public class GdtRewardVideoAd extends AdProvider {

    /**
     * Takes AdProvider's simple name, so these logs appear under "AdProvider".
     */
    private static final String TAG = AdProvider.class.getSimpleName();
    private static GdtRewardVideoAd instance;
    private RewardVideoAD rewardVideoAd;
    private Activity activity;
    private boolean clicked;
    private boolean videoCached;

    private GdtRewardVideoAd()
    {
    }

    /**
     * Lazily creates the one instance that AdProviderFactory hands out.
     */
    public static GdtRewardVideoAd getInstance() {
        if(instance == null) {
            synchronized (GdtRewardVideoAd.class) {
                if(instance == null) {
                    instance = new GdtRewardVideoAd();
                }
            }
        }
        return instance;
    }


    @Override
    public void init(Activity activity) {
        this.activity = activity;
        GDTADManager.getInstance()
                .initWith(this.activity, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(9);
        // Success is reported as soon as initWith returns; this path reports no failure.
        if(initListener != null) {
            initListener.onInitSuccess(getPlatformName());
        }
    }

    @Override
    public void loadAd() {
        // Each load replaces the previous ad object. videoCached is cleared so show() refuses
        // until onVideoCached fires, and the new ad starts unclicked.
        rewardVideoAd = new RewardVideoAD(activity, "YOUR_GDT_PLACEMENT_ID", adListener);
        rewardVideoAd.loadAD();
        videoCached = false;
        clicked = false;
    }



    @Override
    public void show(final Activity activity) {
        // Every refusal here logs and answers the reward listener with an error.
        if (rewardVideoAd != null && videoCached) {
            if (!rewardVideoAd.hasShown()){
                // The expiry timestamp is compared with the elapsed-realtime clock. For example,
                // with expiry at 60000 ms, show goes ahead only while the clock reads below 59000.
                long delta = 1000;//给广告过期时间预留1秒缓冲
                // 广告展示检查1：广告成功加载且视频已缓存
                // 广告展示检查2：此条广告尚未展示过
                // 广告展示检查3：广告没有过期
                if (SystemClock.elapsedRealtime() < (rewardVideoAd.getExpireTimestamp() - delta)) {
                    rewardVideoAd.showAD(activity);
                } else {
                    showFailed(-1, "激励视频广告已过期，请再次请求广告后进行广告展示！");
                }
            } else {
                showFailed(-1, "此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        } else {
            showFailed(-1, "成功加载广告后再进行广告展示！");

        }

    }

    /**
     * Every show refusal and every SDK error after caching ends here. It reaches Lua as status
     * "-1" through the manager's reward listener.
     */
    private void showFailed(int code, String msg) {
        Log.e(TAG, msg);
        if(rewardListener != null) {
            rewardListener.onRewardError(getPlatformName(), code, msg);
        }
    }

    public String getPlatformName() {
        return "gdtmob";
    }


    private RewardVideoADListener adListener = new RewardVideoADListener() {

        @Override
        public void onADLoad() {
            // Converts the expiry from elapsed-realtime time to wall-clock time by adding the time
            // left to now. For example, expiry 90000 with elapsed time 30000 gives a date 60 s
            // from now.
            String msg = "load ad success ! " + "expireTime = " + new Date(System.currentTimeMillis()
                    + rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime());
            Log.d(TAG, "eCPMLevel = " + rewardVideoAd.getECPMLevel());

        }

        @Override
        public void onVideoCached() {
            // This is the only place that sets videoCached to true. It lets show proceed and sends
            // later onError calls to the reward listener.
            videoCached = true;
            Log.i(TAG, "onVideoCached");
            if(loadListener != null) {
                loadListener.onLoaded(getPlatformName());
            }

        }

        @Override
        public void onADShow() {
            Log.i(TAG, "onADShow");
        }

        @Override
        public void onADExpose() {
            Log.i(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            Log.i(TAG, "onReward");
            if(rewardListener != null) {
                // The flag passed on is true once onADClick has fired for the loaded ad.
                rewardListener.onRewarded(getPlatformName(), clicked);
            }

        }

        @Override
        public void onADClick() {
            // 记录用户点击过广告
            String clickUrl = (String) rewardVideoAd.getExts().get("clickUrl");
            Log.i(TAG, "onADClick clickUrl: " + clickUrl);
            // Stays true until the next loadAd resets it.
            clicked = true;


        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete");
        }

        @Override
        public void onADClose() {
            Log.i(TAG, "onADClose");
        }

        @Override
        public void onError(AdError adError) {
            String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            Log.i(TAG, "onError, adError=" + msg);
            if (videoCached) {
                // A cached ad fails only while it is shown, so the show is answered.
                showFailed(adError.getErrorCode(), adError.getErrorMsg());
            } else if(loadListener != null) {
                // Before the video is cached, any SDK error counts as a failed load.
                loadListener.onLoadError(getPlatformName(), adError.getErrorCode(), adError.getErrorMsg());
            }

        }
    };


}
