/*
 * Loads watermark settings from a properties stream, all read once in the constructor. LEAD_IN and
 * LEAD_OUT are hex byte strings; WATERMARK_LENGTH, MIN_GAP and MAX_GAP are integers.
 */
package se.selteza.watermark;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {

	private int[] leadIn;
	private int[] leadOut;
	private int watermarkLength;
	private int minGap;
	private int maxGap;

	public Settings(InputStream input) throws IOException {
		Properties properties = new Properties();
		properties.load(input);

		// A missing key yields null, which makes the hex parse or Integer.valueOf throw, so every
		// key is required.
		leadIn = Util.hex2intArray(properties.getProperty("LEAD_IN", null));
		leadOut = Util.hex2intArray(properties.getProperty("LEAD_OUT", null));
		watermarkLength = Integer.valueOf(properties.getProperty(
				"WATERMARK_LENGTH", null));
		minGap = Integer.valueOf(properties.getProperty("MIN_GAP", null));
		maxGap = Integer.valueOf(properties.getProperty("MAX_GAP", null));
	}

	public int[] getLeadIn() {
		return leadIn;
	}

	public int[] getLeadOut() {
		return leadOut;
	}

	public int getWatermarkLength() {
		return watermarkLength;
	}

	public int getMinGap() {
		return minGap;
	}

	public int getMaxGap() {
		return maxGap;
	}
}
