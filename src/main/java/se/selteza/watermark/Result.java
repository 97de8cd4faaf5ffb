package se.selteza.watermark;

import java.util.Map;

/**
 * What Finder found in one file: the smallest and largest gap between two watermarks, and how
 * often each watermark occurs.
 */
public class Result {

	private int minGap;
	private int maxGap;
	private Map<String, Integer> watermarkOccurrences;

	public int getMinGap() {
		return minGap;
	}

	public void setMinGap(int minGap) {
		this.minGap = minGap;
	}

	public int getMaxGap() {
		return maxGap;
	}

	public void setMaxGap(int maxGap) {
		this.maxGap = maxGap;
	}

	public Map<String, Integer> getWatermarkOccurrences() {
		return watermarkOccurrences;
	}

	public void setWatermarkOccurrences(Map<String, Integer> watermarkOccurrences) {
		this.watermarkOccurrences = watermarkOccurrences;
	}
}
