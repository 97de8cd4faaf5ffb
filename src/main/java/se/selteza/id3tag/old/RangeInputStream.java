package se.selteza.id3tag.old;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper that skips to the first byte of a range in the underlying
 * inputstream before reading from it.
 */
public class RangeInputStream extends InputStream {

	private long beginByte;
	private long endByte;
	private long nextByte = 0;
	private InputStream is;

	private boolean initialSkipPerformed = false;

	public RangeInputStream(InputStream is, long begin, long end) {
		beginByte = begin;
		endByte = end;
		this.is = is;
	}

	@Override
	public int read() throws IOException {

		// The skip happens on the first read, not in the constructor, so creating the wrapper does
		// no I/O.
		if (!initialSkipPerformed) {
			initialSkipPerformed = true;
			// skip() may skip fewer bytes than asked, so it is called again until beginByte is
			// reached or nothing more is skipped.
			long skipped;
			while (nextByte < beginByte && (skipped = is.skip(beginByte - nextByte)) > 0) {
				nextByte += skipped;
			}
		}

		// endByte is the last byte of the range.
		if (nextByte > endByte) {
			return -1;
		}
		nextByte++;
		return is.read();
	}
}
