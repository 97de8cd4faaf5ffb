/*
 * Copies the MP3 named by the first argument to the path in the second, reading it through a
 * WatermarkedInputStream built with a fixed hex string. It then prints the elapsed milliseconds
 * and the stream's watermark count. Before copying, it passes that string through Util's hex
 * conversions both ways and prints each result.
 */
package se.selteza.watermark.prog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import se.selteza.watermark.Util;
import se.selteza.watermark.WatermarkedInputStream;

public class WatermarkApply {

	public static void main(String[] args) throws IOException {
		System.err.println("WatermarkedInputStream test");
		System.err.println("File: " + args[0]);

		String inStr = "a4f634cd348a2696";
		
		System.err.println(inStr);
		
		int[] hex = Util.hex2intArray(inStr);
		System.err.println(hex);
		String outStr = Util.intArray2hex(hex);
		System.err.println(outStr);

		long t2 = System.currentTimeMillis();
		WatermarkedInputStream in = new WatermarkedInputStream(new File(args[0]), inStr);
		OutputStream out = new FileOutputStream(args[1]);
		
		byte[] buf = new byte[4096];
		int read = 0;
		try {
			do {
				// Each non-negative count is written as is, so a zero-length read writes nothing
				// and the loop reads again; only -1 ends it.
				read = in.read(buf, 0, buf.length);
				if (read != -1)
					out.write(buf, 0, read);
			}
			while (read != -1);
		} finally {
			in.close();
			out.close();
		}

		// The count is read after close.
		System.err.println("Method 2: " + (System.currentTimeMillis() - t2) + ", count: " + in.getWatermarkCount());
		
	}

}
