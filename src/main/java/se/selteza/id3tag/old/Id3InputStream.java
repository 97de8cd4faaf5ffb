/*
 * Serves a file's bytes with an ID3v1 tag spliced in at the end, through its single-byte read().
 * The constructor encodes the tag and checks whether the file already ends in one. Reads below
 * id3startPos come from the file, and the positions from there up to totalFileLength come from the
 * encoded tag.
 */
package se.selteza.id3tag.old;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import se.selteza.id3tag.Id3TagDetector;
import se.selteza.id3tag.Id3TagEncoder;
import se.selteza.id3tag.Id3v1Tag;

/** NOT A FINISHED CLASS! DO NOT USE! */
public class Id3InputStream extends InputStream {

	private FileInputStream is;

	private byte[] id3tag;

	private long totalFileLength;

	private long id3startPos;

	private long nextReadPos = 0;

	public Id3InputStream(File file, Id3v1Tag tag)
			throws IOException {
		is = new FileInputStream(file);

		Id3TagEncoder encoder = new Id3TagEncoder();
		id3tag = encoder.encodeId3v1Tag(tag);

		boolean hasId3 = Id3TagDetector.hasId3v1Tag(file);

		// If the file already has a tag, its last 128 bytes are replaced, otherwise 128 bytes are
		// appended. A 1000-byte untagged file gives length 1128 and tag start 1000; a tagged one
		// gives length 1000 and tag start 872.
		totalFileLength = file.length() + (hasId3 ? 0 : 128);
		id3startPos = file.length() - (hasId3 ? 128 : 0);
	}

	@Override
	public int read() throws IOException {
		if (nextReadPos >= totalFileLength) {
			return -1;
		}

		if (nextReadPos >= id3startPos) {
			System.err.println("total: " + totalFileLength + ", id3start: "
					+ id3startPos + ", nextReadPos: " + nextReadPos);

			int index = (int) (nextReadPos - id3startPos);
			byte b = id3tag[index];
			nextReadPos++;
			return b & 0xFF;
		} else {
			int result = is.read();
			nextReadPos++;
			return result;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException("Array may not be null");
		} else if (((off < 0) || (len < 0))
				|| (off + len > b.length)) {
			throw new IllegalArgumentException();
		} else if (len == 0) {
			return 0;
		} else {
			throw new IllegalStateException("Method not implemented");
		}
	}

	@Override
	public void close() throws IOException {
		is.close();
	}
}
