package se.selteza.id3tag;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Tells which ID3 tags a file holds. */
public class Id3TagDetector {

	/** True when the file's last 128 bytes start with "TAG". */
	public static boolean hasId3v1Tag(File file) throws IOException {
		if (file.length() < 128) {
			return false;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] start = new byte[3];
			raf.seek(file.length() - 128);
			raf.readFully(start);
			return start[0] == 'T' && start[1] == 'A' && start[2] == 'G';
		}
	}
}
