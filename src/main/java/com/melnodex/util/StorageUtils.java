/*
 * Helpers that read external storage state and turn durations and byte counts into display text.
 */
package com.melnodex.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	public static boolean isSdCardMounted() {

		boolean mExternalStorageAvailable = false;

		String state = Environment.getExternalStorageState();

		// Only the read-write mounted state counts; a card mounted read-only returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mExternalStorageAvailable = true;
		}

		return mExternalStorageAvailable;
	}
	
	@SuppressWarnings("deprecation")
	public static int getAvailableSpaceMb() {
		int spaces = 0;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			try {
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Free space in whole megabytes: 1,000,000 free blocks of 4,096 bytes give 3,906.
				// A StatFs failure, or no mounted card, leaves 0.
				spaces = (int) (availableBlocks * blockSize / 1024 / 1024);
			} catch (Exception e) {
			}
		}
		return spaces;
	}

	public static String formatDuration(long duration){
		// Milliseconds are cut to whole seconds: 125,400 becomes 125, shown as "02:05".
		int seconds = (int)duration/1000;
		return formatSeconds(seconds);
	}
	
	public static String formatSeconds(int seconds){
		StringBuffer sb = new StringBuffer();
		// Minutes are not folded into hours, so 3,700 seconds gives "61:40".
		int temp = seconds /60;
		sb.append(temp<10?"0":"").append(temp);
		temp = seconds %60;
		sb.append(":").append(temp<10?"0":"").append(temp);
		return sb.toString();
	}
	
	public static String formatSize(long size){
		// Bytes become binary megabytes with two decimals: 1,572,864 gives "1.50M".
		return String.format("%.2f", size/1048576d)+ "M";
	}
	
	public static String formatSizeProgress(long totalSize, int percent){
		// The done part is percent of the total: 10,485,760 bytes at 50 gives "5.00M / 10.00M".
		return String.format("%.2f", (percent * totalSize) / 104857600d) + "M / " + formatSize(totalSize);
	}
}
