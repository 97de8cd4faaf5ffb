/*
 * Scans one MP3 with a Finder configured from settings.properties. It prints the minimum and
 * maximum gap and then each distinct watermark with its occurrence count.
 */
package se.selteza.watermark.prog;

import java.io.File;
import java.io.IOException;

import se.selteza.watermark.Finder;
import se.selteza.watermark.Result;
import se.selteza.watermark.Settings;
import se.selteza.watermark.Util;

import tiny.jlayer.decoder.BitstreamException;

public class WatermarkDetect {

	public static void main(String[] args) throws BitstreamException, IOException {
		int watermarkLength = 16;
    	int[] leadIn =  {5, 196};
    	int[] leadOut = {191, 23};

    	// The resource path is relative to this class's package, so settings.properties must sit
    	// in se/selteza/watermark.
    	Settings settings = new Settings(WatermarkDetect.class.getResourceAsStream("../settings.properties"));
    	// These settings values always replace the literal defaults above, so changes must be made
    	// in settings.properties.
    	watermarkLength = settings.getWatermarkLength();
    	leadIn = settings.getLeadIn();
    	leadOut = settings.getLeadOut();

		Finder finder = new Finder(watermarkLength, leadIn, leadOut);
		Result result = finder.find(new File(args[0]));
		
		System.out.println("WatermarkDetect summary:");
		System.out.println("  File:    " + args[0]);
		System.out.println("  Min gap: " + result.getMinGap());
		System.out.println("  Max gap: " + result.getMaxGap());
		System.out.println("  Watermarks:");
		for (String wm : result.getWatermarkOccurrences().keySet()) {
			int occurs = result.getWatermarkOccurrences().get(wm);
			// Each watermark key is rendered with a fixed width of 16, whatever watermarkLength
			// the settings give.
			System.out.println("    " + Util.boolean2hex(wm, 16) + " (" + occurs + ")");
		}
	}

}
