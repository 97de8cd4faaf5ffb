package se.selteza.watermark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.function.Executable;

/** Small MP3 inputs for the tests: valid frame headers with empty bodies. */
public class TestMp3 {

	/** MPEG 1 layer III, 32 kbit/s, 48 kHz: 96 bytes a frame. */
	public static final int FRAME_LENGTH = 96;

	/** An ID3v2 tag whose body holds what looks like a frame header. */
	public static final byte[] ID3V2 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4,
			(byte) 0xFF, (byte) 0xFB, 0x14, 0};

	/** count frames; frame i has the private bit privateBits.charAt(i % its length). */
	public static byte[] frames(int count, String privateBits) {
		byte[] data = new byte[count * FRAME_LENGTH];
		for (int i = 0; i < count; i++) {
			data[i * FRAME_LENGTH] = (byte) 0xFF;
			data[i * FRAME_LENGTH + 1] = (byte) 0xFB;
			data[i * FRAME_LENGTH + 2] = (byte) (0x14 | privateBits.charAt(i % privateBits.length()) - '0');
		}
		return data;
	}

	/** A 128-byte ID3v1 tag. */
	public static byte[] id3v1() {
		byte[] tag = new byte[128];
		tag[0] = 'T';
		tag[1] = 'A';
		tag[2] = 'G';
		return tag;
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	public static File write(File file, byte[]... parts) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), concat(parts));
		return file;
	}

	/** Runs main and returns what it printed to System.out and System.err. */
	public static String printed(Executable main) throws Throwable {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			main.execute();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	public static Finder finder() throws IOException {
		Settings settings = new Settings(Settings.class.getResourceAsStream("settings.properties"));
		return new Finder(settings.getWatermarkLength(), settings.getLeadIn(), settings.getLeadOut());
	}
}
