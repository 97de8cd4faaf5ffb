/*
 * Writes watermarked copies of small MP3 files made of empty frames through
 * WatermarkedInputStream, then reads them back with Finder. Checks the ID3v2 tag put in front and
 * the reported length. Also checks the watermark counts and the gaps between watermark copies for
 * fixed and random gap ranges.
 */
package se.selteza.watermark;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.selteza.watermark.TestMp3.finder;
import static se.selteza.watermark.TestMp3.frames;
import static se.selteza.watermark.TestMp3.write;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.selteza.id3tag.Id3Tag;
import se.selteza.id3tag.Id3TagEncoder;

class WatermarkedInputStreamTest {

	/**
	 * The 64-bit watermark, written as 16 hex digits.
	 */
	private static final String WATERMARK = "a4f634cd348a2696";

	@TempDir
	File dir;

	private File watermarked(WatermarkedInputStream in) throws IOException {
		File out = new File(dir, "out.mp3");
		Files.write(out.toPath(), in.readAllBytes());
		in.close();
		return out;
	}

	private static Map<String, Integer> hexOccurrences(Result result) {
		Map<String, Integer> occurrences = new HashMap<String, Integer>();
		// Finder keys each occurrence by its bit string; as 16 hex digits, the keys can be
		// compared with WATERMARK.
		result.getWatermarkOccurrences().forEach((bits, count) -> occurrences.put(Util.boolean2hex(bits, 16), count));
		return occurrences;
	}

	@Test
	void id3TagGoesInFrontAndCountsInTheLength() throws Exception {
		File file = write(new File(dir, "in.mp3"), frames(1000, "0"));
		// The 200-character title makes the tag body longer than 127 bytes, so its syncsafe size
		// needs two bytes.
		Id3Tag tag = new Id3Tag("T".repeat(200), "Anna Exempelsson", "Bl\u00e4ckfiskresan", "2002", 3485);
		byte[] expectedTag = Id3TagEncoder.encodeId3v2Tag(tag);

		WatermarkedInputStream in = new WatermarkedInputStream(file, WATERMARK, tag);
		File out = watermarked(in);
		byte[] data = Files.readAllBytes(out.toPath());

		// The length reported by the stream must equal the number of bytes it actually delivered.
		assertEquals(data.length, in.getLength());
		// The tag is added in front of the audio, which keeps its own length.
		assertEquals(file.length() + expectedTag.length, data.length);
		assertArrayEquals(expectedTag, Arrays.copyOf(data, expectedTag.length));
		int size = expectedTag.length - 10;
		// The size has 7 bits per byte, e.g. a 300-byte body gives the bytes 2 and 44, with the
		// two higher size bytes 0.
		assertArrayEquals(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7F)},
				Arrays.copyOf(data, 10));
		assertEquals(Map.of(WATERMARK, in.getWatermarkCount()), hexOccurrences(finder().find(out)));
	}

	@Test
	void callerGivenWatermarkWithoutRandomBitsRepeatsBackToBack() throws Exception {
		File file = write(new File(dir, "in.mp3"), frames(1000, "0"));
		// The watermark is given as bytes, with two extra bytes on each side; Finder still reports
		// only the 16 middle digits.
		int[] watermark = Util.hex2intArray("05C4" + WATERMARK + "BF17");

		WatermarkedInputStream in = new WatermarkedInputStream(file, watermark);
		Result result = finder().find(watermarked(in));

		// With no random range, one copy follows right after another, so both gaps are 0.
		assertEquals(0, result.getMinGap());
		assertEquals(0, result.getMaxGap());
		assertEquals(Map.of(WATERMARK, in.getWatermarkCount()), hexOccurrences(result));
		assertEquals(10, in.getWatermarkCount());
	}

	@Test
	void callerGivenRandomRangeSetsTheGapsOfEachFileAfresh() throws Exception {
		File plain = write(new File(dir, "plain.mp3"), frames(1000, "0"));
		Finder finder = finder();

		// The same Finder reports 40 for the second file, so gaps from the first file do not carry
		// over; an unmarked file gives gaps of 0 and no watermarks.
		assertEquals(20, finder.find(watermarked(new WatermarkedInputStream(plain, WATERMARK, 20, 20))).getMinGap());
		Result marked = finder.find(watermarked(new WatermarkedInputStream(plain, WATERMARK, 40, 40)));
		Result unmarked = finder.find(plain);

		assertEquals(40, marked.getMinGap());
		assertEquals(40, marked.getMaxGap());
		assertEquals(0, unmarked.getMinGap());
		assertEquals(0, unmarked.getMaxGap());
		assertEquals(Map.of(), unmarked.getWatermarkOccurrences());
	}

	@Test
	void randomRunsAreDrawnAgainAfterARunOfLengthZero() throws Exception {
		File file = write(new File(dir, "in.mp3"), frames(4000, "0"));
		// Each gap between copies is drawn from 0 to 1 frames.
		byte[] data = Files.readAllBytes(watermarked(new WatermarkedInputStream(file, WATERMARK, 0, 1)).toPath());
		StringBuilder bits = new StringBuilder();
		// Byte 2 of each 96-byte frame holds the private bit in its lowest bit.
		for (int i = 2; i < data.length; i += TestMp3.FRAME_LENGTH) {
			bits.append(data[i] & 1);
		}
		StringBuilder copy = new StringBuilder();
		for (int b : Util.hex2intArray("05C4" + WATERMARK + "BF17")) {
			// Setting bit 8 and then dropping the first character yields exactly eight binary
			// digits per byte, e.g. 5 gives 00000101.
			copy.append(Integer.toBinaryString(b | 0x100).substring(1));
		}

		// Each gap is 0 or 1 bits; once a gap of 0 is drawn, a later gap of 1 must still come.
		StringBuilder gaps = new StringBuilder();
		for (int at = bits.indexOf(copy.toString()), next; (next = bits.indexOf(copy.toString(), at + 1)) != -1; at = next) {
			// A gap is the distance between the starts of two copies, less the length of one copy.
			gaps.append(next - at - copy.length());
		}
		assertTrue(gaps.length() > 35 && gaps.toString().contains("01"), gaps.toString());
	}
}
