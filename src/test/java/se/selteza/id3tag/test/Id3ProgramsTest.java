package se.selteza.id3tag.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.selteza.watermark.TestMp3.concat;
import static se.selteza.watermark.TestMp3.frames;
import static se.selteza.watermark.TestMp3.id3v1;
import static se.selteza.watermark.TestMp3.printed;
import static se.selteza.watermark.TestMp3.write;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.selteza.id3tag.Id3v1Tag;
import se.selteza.id3tag.old.Id3InputStream;

class Id3ProgramsTest {

	@TempDir
	File dir;

	private static byte[] latin1(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void id3v1TagIsAddedOrReplaced() throws Throwable {
		Id3v1Tag tag = new Id3v1Tag("Sp\u00e5r 12", "Anna Exempelsson Anna Exempelsson", "Bl\u00e4ckfiskresan",
				"1996", "Inl: Nils Testare", 12);
		byte[] expected = new byte[128];
		System.arraycopy(latin1("TAGSp\u00e5r 12"), 0, expected, 0, 10);
		System.arraycopy(latin1("Anna Exempelsson Anna Exempels"), 0, expected, 33, 30);
		System.arraycopy(latin1("Bl\u00e4ckfiskresan"), 0, expected, 63, 14);
		System.arraycopy(latin1("1996Inl: Nils Testare"), 0, expected, 93, 21);
		expected[126] = 12;
		expected[127] = (byte) 255;
		byte[] audio = frames(10, "0");

		for (byte[] in : new byte[][] {audio, concat(audio, id3v1())}) {
			File file = write(new File(dir, "in.mp3"), in);
			byte[] out = readByByte(new Id3InputStream(file, tag));

			assertArrayEquals(concat(audio, expected), out);
		}
	}

	/** Reads byte by byte, as ID3Test does; the debug lines that this prints are dropped. */
	private static byte[] readByByte(Id3InputStream in) throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		printed(() -> {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		});
		return out.toByteArray();
	}

	@Test
	void id3v2TagGoesInFrontOfTheFile() throws Throwable {
		byte[] audio = frames(10, "0");
		File in = write(new File(dir, "in.mp3"), audio);
		File out = new File(dir, "out.mp3");

		String printed = printed(() -> ID3v2Test.main(new String[] {in.getPath(), out.getPath()}));
		byte[] data = Files.readAllBytes(out.toPath());

		assertTrue(printed.startsWith("0x0000 0x49 0x44 0x33 0x03 0x00 0x00 0x00 0x00 0x00 0x70 "), printed);
		byte[] tag = Arrays.copyOf(data, 10 + 0x70);
		assertArrayEquals(concat(tag, audio), data);
		String frames = new String(tag, 10, 0x70, StandardCharsets.ISO_8859_1);
		for (String frame : new String[] {"TALB\0\0\0\u000f\0\0\0Bl\u00e4ckfiskresan", "TPE1\0\0\0\u0011\0\0\0Anna Exempelsson",
				"TIT2\0\0\0\u0014\0\0\0Bl\u00e4ckfiskresan 6/12", "TRCK\0\0\0\u0005\0\0\u00003485", "TYER\0\0\0\u0005\0\0\u00002002"}) {
			assertTrue(frames.contains(frame), frame);
		}
	}
}
