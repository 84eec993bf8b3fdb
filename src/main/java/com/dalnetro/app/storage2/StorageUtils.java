/*
 * Picks directories for app files, preferring external storage with more than 10 MB free and
 * otherwise the app's private data directory. getStorageSubDir builds on getStorageDir. If its
 * subfolder cannot be created, it falls back to getDataSubDir, which creates the folder under the
 * data directory and makes it readable and enterable by every app. An empty string means no usable
 * location was found.
 */
package com.dalnetro.app.storage2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalnetro.app.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
	/**
	 * 判断外存是否可用
	 */
	public static boolean isExternalStorageUsable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// 判断外存是否可用，且容量大于10M
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			File d = Environment.getExternalStorageDirectory();
			StatFs s = new StatFs(d.getPath());
			// The cast to long stops the block product overflowing int on large volumes; the limit
			// is 10485760 bytes.
			if ((long) s.getAvailableBlocks() * s.getBlockSize() > 1024 * 1024 * 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断手机内存是否可用
	 */
	public static boolean isRootStorageUsable() {
		File d = Environment.getDataDirectory();
		StatFs s = new StatFs(d.getPath());
		if ((long) s.getAvailableBlocks() * s.getBlockSize() > 1024 * 1024 * 10) {
			return true;
		}
		return false;
	}

	/**
	 * 获取system/data/{pkg}/..的相关目录 /data/data/
	 */
	public static String getDataSubDir(Context context,String subDir){
		// subDir is joined with no separator, so it needs its own leading "/", e.g. "/cache".
		String dataDir = context.getApplicationInfo().dataDir;
		if (!TextUtils.isEmpty(dataDir)) {
			dataDir += subDir;
			// When creation fails, the toast is shown but the path is still returned.
			File file = new File(dataDir);
			// 目录不存在时创建
			if (!file.exists() && !file.mkdirs()) {
				// 创建目录失败，数据存储空间不足
				Toast.makeText(context, "存储空间不足，无法下载", Toast.LENGTH_SHORT).show();
			}
			// 设置为其他应用可读取、可进入，仅本应用可写
			file.setReadable(true, false);
			file.setExecutable(true, false);
		} else {
			dataDir = "";
		}
		return dataDir;
	}
	
	/**
	 * 获取项目目录路径（存储卡可用就使用存储卡，不可用再尝试使用手机内存）
	 */
	public static String getStorageDir(Context context) {
		String mDirPath = "";
		if (isExternalStorageUsable()) {
			// rootDir is appended with no separator added.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + StoragePaths.rootDir);
			if (!file.exists()) {
				if (file.mkdirs()) {
					mDirPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + StoragePaths.rootDir;
				} else if (isRootStorageUsable()) {
					mDirPath = context.getApplicationInfo().dataDir;
				}
			} else {
				mDirPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + StoragePaths.rootDir;
			}
		} else if (isRootStorageUsable()) {
			mDirPath = context.getApplicationInfo().dataDir;
		}
		return mDirPath;
	}

	/**
	 * 获取项目相关目录
	 * 
	 * @param subDir
	 *            （需要含"/"）
	 */
	public static String getStorageSubDir(Context context, String subDir) {
		String dir = getStorageDir(context);
		if (!TextUtils.isEmpty(dir)) {
			dir += subDir;
			File file = new File(dir);
			// 目录不存在且创建失败时改用应用数据目录
			if (!file.exists() && !file.mkdirs()) {
				// This fallback is based on the data directory even though the first path was
				// external.
				dir = getDataSubDir(context,subDir);
			}
		} else {
			dir = "";
		}
		return dir;
	}
	
	public static void makeWorldWritable(String dir) {
		// Starts chmod as a separate process and does not wait for it; a launch failure is ignored
		// and the exit status is never checked.
		String[] args = { "chmod", "777", dir };
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		try {
			processBuilder.start();
		} catch (IOException e) {
		}
	}

}
