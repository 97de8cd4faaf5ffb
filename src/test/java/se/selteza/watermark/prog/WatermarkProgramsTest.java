/*
 * Runs the command-line programs on small MP3 files in a temporary directory and captures what
 * they print. The programs are WatermarkApply, WatermarkDetect, their directory forms and
 * PrivateBitPrinter. Checks the output bytes, the watermark with its count, the gaps and the
 * per-file report.
 */
package se.selteza.watermark.prog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.selteza.watermark.TestMp3.FRAME_LENGTH;
import static se.selteza.watermark.TestMp3.concat;
import static se.selteza.watermark.TestMp3.ID3V2;
import static se.selteza.watermark.TestMp3.frames;
import static se.selteza.watermark.TestMp3.id3v1;
import static se.selteza.watermark.TestMp3.printed;
import static se.selteza.watermark.TestMp3.write;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatermarkProgramsTest {

	@TempDir
	File dir;

	@Test
	void applyChangesOnlyPrivateBitsAndDetectFindsTheWatermark() throws Throwable {
		// The ID3v2 tag's body looks like a frame header, and an ID3v1 tag ends the file; both
		// must come out unchanged.
		byte[] in = concat(ID3V2, frames(1000, "0"), id3v1());
		File inFile = write(new File(dir, "in.mp3"), in);
		File outFile = new File(dir, "out.mp3");

		String applied = printed(() -> WatermarkApply.main(new String[] {inFile.getPath(), outFile.getPath()}));
		byte[] out = Files.readAllBytes(outFile.toPath());

		assertEquals(in.length, out.length);
		for (int i = 0; i < in.length; i++) {
			// Only the lowest bit of byte 2 of each frame after the ID3v2 tag may change; every
			// other bit of every byte must match.
			boolean privateBit = i >= ID3V2.length && i < ID3V2.length + 1000 * FRAME_LENGTH
					&& (i - ID3V2.length) % FRAME_LENGTH == 2;
			assertEquals(in[i] & (privateBit ? 0xFE : 0xFF), out[i] & (privateBit ? 0xFE : 0xFF), "byte " + i);
		}
		String detected = printed(() -> WatermarkDetect.main(new String[] {outFile.getPath()}));
		// The count printed by apply must reappear in parentheses after the watermark that detect
		// prints.
		Matcher count = Pattern.compile("count: (\\d+)").matcher(applied);
		assertTrue(count.find());
		assertTrue(detected.contains("a4f634cd348a2696 (" + count.group(1) + ")"), detected);
		assertGapsWithinSettings(detected);
	}

	@Test
	void applyDirThenDetectDirReportsEachFile() throws Throwable {
		File inDir = new File(dir, "in");
		File outDir = new File(dir, "out");
		write(new File(inDir, "marked.mp3"), frames(1000, "0"));
		// The output directory is counted as holding two files, marked.mp3 and plain.mp3, so this
		// upper-case name adds none.
		write(new File(inDir, "skipped.MP3"), frames(1000, "0"));
		outDir.mkdirs();

		printed(() -> WatermarkApplyDir.main(new String[] {inDir.getPath(), outDir.getPath()}));
		// Added after applying, this file gives detect one file without a watermark next to the
		// marked one.
		write(new File(outDir, "plain.mp3"), frames(1000, "0"));
		String detected = printed(() -> WatermarkDetectDir.main(new String[] {outDir.getPath()}));

		assertTrue(detected.contains("Watermarks found: 1"), detected);
		assertTrue(detected.contains("Total number of mp3 files: 2"), detected);
		String marked = detected.substring(detected.indexOf("marked.mp3"));
		assertTrue(marked.contains("a4f634cd348a2696 ("), detected);
		assertGapsWithinSettings(marked);
	}

	private static void assertGapsWithinSettings(String detected) {
		Matcher gaps = Pattern.compile("Min gap: (\\d+)\\s+Max gap: (\\d+)").matcher(detected);
		assertTrue(gaps.find(), detected);
		int min = Integer.parseInt(gaps.group(1));
		int max = Integer.parseInt(gaps.group(2));
		// Minimum and maximum gap must both lie between 8 and 64, with the minimum not above the
		// maximum.
		assertTrue(8 <= min && min <= max && max <= 64, detected);
	}

	@Test
	void privateBitPrinterGroupsTheBitsAndCountsTheFrames() throws Throwable {
		File file = write(new File(dir, "bits.mp3"), ID3V2, frames(66, "011"), id3v1());

		String printed = printed(() -> PrivateBitPrinter.main(new String[] {file.getPath()}));

		// 66 frames with the repeating bits 011 give 64 bits in eight groups of eight on one line;
		// frames 64 and 65 give the remaining 11.
		String line = "01101101 10110110 11011011 01101101 10110110 11011011 01101101 10110110";
		assertEquals(line + "\n11\nFrames: 66\n", printed.replace("\r", ""));
	}
}
