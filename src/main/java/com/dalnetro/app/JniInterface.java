/*
 * Declares one native method; its library must be loaded before it is called.
 */
package com.dalnetro.app;

public class JniInterface {
    public static native String api_jclq_max_min_prizes(String fileOrCode, String ggType, int golds, String unused);
}
