/*
 * Recovers watermarks from an MP3 file by reading each frame header with Bitstream and collecting
 * each frame's private bit in order. find() first builds that bit sequence. It then scans it for
 * the lead-in pattern followed, after watermarkLength bits, by the lead-out pattern, and records
 * the position just after each lead-in. From consecutive positions it derives the smallest and
 * largest gap, and it counts how often each distinct payload bit string occurs.
 */
package se.selteza.watermark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tiny.jlayer.decoder.Bitstream;
import tiny.jlayer.decoder.BitstreamException;
import tiny.jlayer.decoder.Header;

public class Finder {
	private Bitstream bs;
	private int watermarkLength;
	private boolean[] leadInArray;
	private boolean[] leadOutArray;
	private int minGap;
	private int maxGap;

	/**
	 * Counts frames read; it is never reset, so it keeps growing across calls to find().
	 */
	private int frameCount = 0;

	public Finder(int length, int[] leadIn, int[] leadOut) {
		watermarkLength = length;
		leadInArray = buildBoolArray(leadIn);
		leadOutArray = buildBoolArray(leadOut);
	}

	/**
	 * Spreads each value's low 8 bits into eight booleans, most significant first: 0xA5 becomes
	 * 1,0,1,0,0,1,0,1.
	 */
	private boolean[] buildBoolArray(int[] byteArray) {
		boolean[] boolArr = new boolean[byteArray.length * 8];

		for (int i = 0; i < byteArray.length; i++) {
			boolArr[i * 8 + 0] = (byteArray[i] & 0x80) != 0;
			boolArr[i * 8 + 1] = (byteArray[i] & 0x40) != 0;
			boolArr[i * 8 + 2] = (byteArray[i] & 0x20) != 0;
			boolArr[i * 8 + 3] = (byteArray[i] & 0x10) != 0;
			boolArr[i * 8 + 4] = (byteArray[i] & 0x08) != 0;
			boolArr[i * 8 + 5] = (byteArray[i] & 0x04) != 0;
			boolArr[i * 8 + 6] = (byteArray[i] & 0x02) != 0;
			boolArr[i * 8 + 7] = (byteArray[i] & 0x01) != 0;
		}
		return boolArr;
	}

	/**
	 * Returns null once readFrame() yields no header, which ends the collection loop; closeFrame()
	 * is called whether or not a frame was read.
	 */
	private Boolean nextPrivateBit() throws BitstreamException {
		Boolean result = null;
		Header header = bs.readFrame();
		if (header != null) {
			result = header.private_bit() == 1;
			frameCount++;
		}
		bs.closeFrame();
		return result;
	}

	private List<Integer> getWatermarkPosList(boolean[] privateBitArray) {
		List<Integer> watermarkPosList = new ArrayList<Integer>();

		// Go through privateBitArray, search for leadIn
		for (int pos = 0; pos < privateBitArray.length; pos++) {
			int i = 0;
			// Counts how many lead-in bits match starting at pos. The loop stops at the first
			// mismatch or at the end of the bits, so matches may overlap and a lead-in cut off by
			// the end never counts.
			for (i = 0;
					i < leadInArray.length &&
					pos + i < privateBitArray.length &&
					privateBitArray[pos + i] == leadInArray[i];
					i++);

			// A full lead-in match. The recorded position is the first payload bit, and the
			// lead-out must start exactly watermarkLength bits later.
			if (i == leadInArray.length) {
				// leadIn detected at pos
				int potentialMatchPos = pos + i;

				// check for leadOut
				int leadOutStart = potentialMatchPos + watermarkLength;
				for (i = 0;
						i < leadOutArray.length &&
						leadOutStart + i < privateBitArray.length &&
						privateBitArray[leadOutStart + i] == leadOutArray[i];
						i++);

				if (i == leadOutArray.length) {
					// leadOut detected!
					watermarkPosList.add(potentialMatchPos);
				}
			}
		}

		return watermarkPosList;
	}

	public Result find(File file) throws BitstreamException,
			FileNotFoundException {

		Result result = new Result();
		// Reset on every call so gaps from an earlier file do not carry over.
		minGap = Integer.MAX_VALUE;
		maxGap = Integer.MIN_VALUE;

		boolean[] privateBitArray = getPrivateBitArray(new FileInputStream(
				file));

		List<Integer> watermarkPosList = getWatermarkPosList(privateBitArray);

		// Compares each pair of neighbouring positions; with fewer than two positions the loop
		// body never runs.
		for (int i = 0; i < watermarkPosList.size() - 1; i++) {
			int prev = watermarkPosList.get(i);
			int next = watermarkPosList.get(i + 1);

			int diff = next - prev;
			if (diff > maxGap) {
				maxGap = diff;
			}

			if (diff < minGap) {
				minGap = diff;
			}

		}

		// Subtracting the three part lengths leaves the bits between one lead-out and the next
		// lead-in. For example, with 16+64+16 bits and starts at 100 and 250, the difference is
		// 150 and the gap is 54.
		// With fewer than two watermarks there is no gap, and both stay 0.
		if (watermarkPosList.size() > 1) {
			result.setMinGap(minGap - leadInArray.length - watermarkLength
					- leadOutArray.length);
			result.setMaxGap(maxGap - leadInArray.length - watermarkLength
					- leadOutArray.length);
		}

		Map<String, Integer> watermarkOccurrences = new HashMap<String, Integer>();

		for (Integer pos : watermarkPosList) {
			boolean[] wm = new boolean[watermarkLength];
			System.arraycopy(privateBitArray, pos, wm, 0, watermarkLength);

			String bits = Util.getBitString(wm, 0, wm.length);
			// Counts occurrences per distinct payload string; a string seen for the first time is
			// put at 0 and then raised to 1.
			if (!watermarkOccurrences.containsKey(bits)) {
				watermarkOccurrences.put(bits, 0);
			}

			watermarkOccurrences.put(bits, watermarkOccurrences.get(bits) + 1);
		}

		result.setWatermarkOccurrences(watermarkOccurrences);

		return result;
	}

	private boolean[] getPrivateBitArray(InputStream inputStream)
			throws BitstreamException {
		List<Boolean> wmArr = new ArrayList<Boolean>();

		// The file stream is read only through bs, which is closed in finally even if reading a
		// frame throws.
		bs = new Bitstream(inputStream);
		Boolean bit = null;
		try {
			do {
				bit = nextPrivateBit();
				if (bit != null) {
					wmArr.add(bit);
				}
			} while (bit != null);
		} finally {
			bs.close();
		}

		boolean[] boolArr = new boolean[wmArr.size()];
		for (int i = 0; i < wmArr.size(); i++) {
			boolArr[i] = wmArr.get(i);
		}

		return boolArr;
	}
}
