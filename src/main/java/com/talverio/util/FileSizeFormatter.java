/*
 * Turns a byte count into a readable string with two decimals and a B, KB, MB or GB suffix.
 */
package com.talverio.util;

import java.text.DecimalFormat;

/**
 * 常用文件大小格式化工具。
 */
public class FileSizeFormatter {

	public static String formatByteSize(long size) {
		// Thresholds are powers of 1024, so 1536 gives "1.50KB" and 512 gives "512.00B". Zero is
		// special-cased as "0B", and negative sizes fall into the byte branch.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size != 0) {
			if (size < 1024) {
				fileSizeString = df.format((double) size) + "B";
			} else if (size < 1048576) {
				fileSizeString = df.format((double) size / 1024) + "KB";
			} else if (size < 1073741824) {
				fileSizeString = df.format((double) size / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) size / 1073741824) + "GB";
			}
		} else {
			fileSizeString = "0B";
		}
		return fileSizeString;
	}
}
