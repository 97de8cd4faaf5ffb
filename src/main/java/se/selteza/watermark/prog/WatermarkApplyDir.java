/*
 * Applies the same fixed-string watermarking as WatermarkApply to every ".mp3" file directly
 * inside the first argument's directory. Each copy goes under the same name into the second
 * argument's directory. Each file is timed, and so is the whole run.
 */
package se.selteza.watermark.prog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import se.selteza.watermark.Util;
import se.selteza.watermark.WatermarkedInputStream;

public class WatermarkApplyDir {

	public static void main(String[] args) throws IOException {
		System.err.println("WatermarkedInputStream test");
		File dir = new File(args[0]);
		File outDir = new File(args[1]);
		System.err.println("Input dir:  " + dir);
		System.err.println("Output dir: " + outDir);

		String inStr = "a4f634cd348a2696";
		
		System.err.println(inStr);
		
		int[] hex = Util.hex2intArray(inStr);
		System.err.println(hex);
		String outStr = Util.intArray2hex(hex);
		System.err.println(outStr);

		// The first argument must name a readable directory: listFiles returns null otherwise, and
		// the loop below would then throw.
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File path) {
				// The suffix match is case-sensitive, so a name ending in ".MP3" is skipped.
				return path.getName().endsWith(".mp3");
			}
		});

		long t1 = System.currentTimeMillis();
		
		for (File f : files) {
			System.err.println("Processing " + f.getName() + "...");
			long t2 = System.currentTimeMillis();
			// A new stream per file, built with the same string each time.
			WatermarkedInputStream in = new WatermarkedInputStream(f, inStr);
			// The output directory must already exist, and an existing file of the same name there
			// is overwritten.
			OutputStream out = new FileOutputStream(new File(outDir, f.getName()));
			
			byte[] buf = new byte[4096];
			int read = 0;
			try {
				do {
					read = in.read(buf, 0, buf.length);
					if (read != -1)
						out.write(buf, 0, read);
				}
				while (read != -1);
			} finally {
				// Both streams are closed per file; an exception mid-file still stops the whole
				// run.
				in.close();
				out.close();
			}

			System.err.println(f.getName() + " time: " + (System.currentTimeMillis() - t2) + ", count: " + in.getWatermarkCount());
		}
		System.err.println("All done! time: " + (System.currentTimeMillis() - t1));
	}

}
