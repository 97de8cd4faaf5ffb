/*
 * Checks Util's conversions between bit arrays, bit strings, hex text and int arrays, including
 * the IllegalArgumentException they throw on bad input. Also checks that RangeInputStream returns
 * the bytes from its start offset through its end offset.
 */
package se.selteza.watermark;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import se.selteza.id3tag.old.RangeInputStream;

class UtilTest {

	@Test
	void booleanArray2hexKeepsLeadingZeros() {
		String bits = "1010010011110110001101001100110100110100100010100010011010010110";
		boolean[] watermark = new boolean[bits.length()];
		for (int i = 0; i < bits.length(); i++) {
			watermark[i] = bits.charAt(i) == '1';
		}

		// Each group of four bits gives one hex digit, so 64 bits give 16 digits; the first group
		// 1010 gives a.
		assertEquals("a4f634cd348a2696", Util.booleanArray2hex(watermark));
		// A first group of 0000 must still give the digit 0, so one byte always yields two digits.
		assertEquals("0f", Util.booleanArray2hex(new boolean[] {false, false, false, false, true, true, true, true}));
		// Eight bits are asked for from offset 60, but only the last four, 0110, exist, and only
		// those are returned.
		assertEquals(bits.substring(60), Util.getBitString(watermark, 60, 8));
	}

	@Test
	void hexConversionsRejectWhatIsNoHex() {
		assertArrayEquals(new int[] {10, 255}, Util.hex2intArray("0aFF"));
		assertEquals("0AFF", Util.intArray2hex(new int[] {10, 255}));
		// "101" is the value 5, padded with zeros to four hex digits.
		assertEquals("0005", Util.boolean2hex("101", 4));
		// An odd number of digits cannot form whole bytes, and G is no hex digit, so both inputs
		// must be rejected.
		assertThrows(IllegalArgumentException.class, () -> Util.hex2intArray("0AF"));
		assertThrows(IllegalArgumentException.class, () -> Util.hex2intArray("0G"));
		assertThrows(IllegalArgumentException.class, () -> Util.boolean2hex("102", -1));
	}

	@Test
	void rangeInputStreamReadsFromTheStartByteToTheEndByte() throws Exception {
		InputStream bytes = new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5}) {
			@Override
			public synchronized long skip(long n) {
				// Skip passes over at most one byte per call, so reaching offset 2 takes
				// RangeInputStream more than one skip call.
				return super.skip(Math.min(n, 1));
			}
		};
		RangeInputStream in = new RangeInputStream(bytes, 2, 3);

		assertArrayEquals(new byte[] {2, 3}, in.readAllBytes());
	}
}
