package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the GDT ad SDK's settings (ad services are not rebuilt).
 */
public class GlobalSetting {
    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
