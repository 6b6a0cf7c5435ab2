/*
 * Turns a byte count into a short display value with a B, KB, MB or GB suffix, using 1024-based
 * steps. Both methods share the same scaling and rounding; the first joins number and suffix with
 * a space, the second returns them as a two-element array {number, suffix}.
 */
package com.ixvirio.meter.controller.models;

import java.text.DecimalFormat;

public final class DataFormatter {
	
	private DataFormatter(){}
	
	public static String getHumanReadableTrafficUsage(long bytesUsage) {
		double tmp = bytesUsage;
		String suffix = "B";
		// The thresholds are 1024^3, 1024^2 and 1024, checked from largest down, so 1,500,000
		// bytes becomes 1.43 MB; anything below 1024, including negative input, stays in B.
		if (bytesUsage >= 1073741824) {
			tmp = bytesUsage / 1073741824.0;
			suffix = "GB";
		} else if (bytesUsage >= 1048576) {
			tmp = bytesUsage / 1048576.0;
			suffix = "MB";
		} else if (bytesUsage >= 1024) {
			tmp = bytesUsage / 1024.0;
			suffix = "KB";
		}

		String outputNumber = null;
		// Values of 100 or more are rounded to a whole number, so 153.6 KB shows as 154 KB;
		// smaller ones keep at most one decimal, so 1.43 gives 1.4 and 5.0 gives 5, with the
		// decimal separator following the default locale.
		if (tmp >= 100) {
			outputNumber = ((int) Math.round(tmp)) + " " + suffix;
		} else {
			DecimalFormat df = new DecimalFormat("##.#");
			outputNumber = df.format(tmp) + " " + suffix;
		}
		return outputNumber;
	}
	
	public static String[] getHumanReadableTrafficUsageAsArray(long bytesUsage) {
		double tmp = bytesUsage;
		String suffix = "B";
		if (bytesUsage >= 1073741824) {
			tmp = bytesUsage / 1073741824.0;
			suffix = "GB";
		} else if (bytesUsage >= 1048576) {
			tmp = bytesUsage / 1048576.0;
			suffix = "MB";
		} else if (bytesUsage >= 1024) {
			tmp = bytesUsage / 1024.0;
			suffix = "KB";
		}

		String[] numberAndSuffix = null;
		if (tmp >= 100) {
			numberAndSuffix = new String[] { String.valueOf((int) Math.round(tmp)),
					suffix };
		} else {
			DecimalFormat df = new DecimalFormat("##.#");
			numberAndSuffix = new String[] { df.format(tmp), suffix };
		}

		return numberAndSuffix;
	}

}
