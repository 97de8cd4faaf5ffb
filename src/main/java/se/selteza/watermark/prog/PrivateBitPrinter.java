package se.selteza.watermark.prog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import tiny.jlayer.decoder.Bitstream;
import tiny.jlayer.decoder.BitstreamException;
import tiny.jlayer.decoder.Header;

public class PrivateBitPrinter {

	public static void main(String[] args) throws FileNotFoundException, BitstreamException {
		Bitstream bitstream = new Bitstream(new FileInputStream(args[0]));
		long pos = 0;
		Header header = null;
		do {
			header = bitstream.readFrame();
			// pos is the number of the frame just read; the final read that returns null is not a
			// frame, so the closing total is pos - 1.
			pos++;
			if (header != null) {
				// Print the private bit of each frame, grouped by 8 with 64 per line
				System.err.print(header.private_bit());
				// Test 64 before 8, since every multiple of 64 is also a multiple of 8 and should
				// end the line, not add a space.
				if (pos % 64 == 0)
					System.err.println();
				else if (pos % 8 == 0)
					System.err.print(" ");
			}
			// Called even after a null header so the stream is left in a closed-frame state before
			// close.
			bitstream.closeFrame();
		}
		while (header != null);
		bitstream.close();
		System.err.println("\nFrames: " + (pos - 1));
	}
	
}
