/*
 * Runs the same detection as WatermarkDetect over every ".mp3" file directly inside the directory
 * named by the first argument. It prints a report per file and finishes with two totals.
 */
package se.selteza.watermark.prog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import se.selteza.watermark.Finder;
import se.selteza.watermark.Result;
import se.selteza.watermark.Settings;
import se.selteza.watermark.Util;

import tiny.jlayer.decoder.BitstreamException;

public class WatermarkDetectDir {

	public static void main(String[] args) throws BitstreamException, IOException {
		int watermarkLength = 16;
    	int[] leadIn =  {5, 196};
    	int[] leadOut = {191, 23};

    	Settings settings = new Settings(WatermarkDetectDir.class.getResourceAsStream("../settings.properties"));
    	watermarkLength = settings.getWatermarkLength();
    	leadIn = settings.getLeadIn();
    	leadOut = settings.getLeadOut();

		// One Finder serves every file, so find is called repeatedly on the same instance.
		Finder finder = new Finder(watermarkLength, leadIn, leadOut);

		File dir = new File(args[0]);
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File path) {
				return path.getName().endsWith(".mp3");
			}
			
		});
		// Adds one per distinct watermark string in each file's result, so a file holding two
		// different marks adds 2 and a file with none adds 0.
		int found = 0;
		for (File f : files) {
			Result result = finder.find(f);
			System.out.println();
			System.out.println("  File:    " + f);
			System.out.println("  Min gap: " + result.getMinGap());
			System.out.println("  Max gap: " + result.getMaxGap());
			System.out.println("  Watermarks:");
			for (String wm : result.getWatermarkOccurrences().keySet()) {
				found++;
				int occurs = result.getWatermarkOccurrences().get(wm);
				System.out.println("    " + Util.boolean2hex(wm, 16) + " (" + occurs + ")");
			}
		}
		System.out.println("Watermarks found: " + found);
		// Counts every matching file, including those where nothing was found.
		System.out.println("Total number of mp3 files: " + files.length);
		
	}

}
