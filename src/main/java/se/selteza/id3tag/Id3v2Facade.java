package se.selteza.id3tag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds an ID3v2.3 tag holding a text frame for each value set. */
public class Id3v2Facade {

	/** Text by frame id, in the order the values were set. */
	private Map<String, String> frames = new LinkedHashMap<String, String>();

	public void setTitle(String title) {
		frames.put("TIT2", title);
	}

	public void setArtist(String artist) {
		frames.put("TPE1", artist);
	}

	public void setAlbum(String album) {
		frames.put("TALB", album);
	}

	public void setYear(String year) {
		frames.put("TYER", year);
	}

	public void setTrack(String track) {
		frames.put("TRCK", track);
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> frame : frames.entrySet()) {
			byte[] text = frame.getValue().getBytes(StandardCharsets.ISO_8859_1);
			// Frame header: id, size of what follows it (plain, not syncsafe, in v2.3), flags 0.
			// The text starts with its encoding, 0 for ISO-8859-1.
			body.writeBytes(frame.getKey().getBytes(StandardCharsets.ISO_8859_1));
			writeSize(body, text.length + 1, 8);
			body.write(0);
			body.write(0);
			body.write(0);
			body.writeBytes(text);
		}

		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// Tag header: "ID3", version 3.0, flags 0, syncsafe size of the frames.
		tag.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0});
		writeSize(tag, body.size(), 7);
		tag.writeBytes(body.toByteArray());
		return tag.toByteArray();
	}

	/** Writes size in four bytes, highest first, with bitsPerByte bits in each byte. */
	private static void writeSize(ByteArrayOutputStream out, int size, int bitsPerByte) {
		int mask = (1 << bitsPerByte) - 1;
		for (int i = 3; i >= 0; i--) {
			out.write((size >>> (i * bitsPerByte)) & mask);
		}
	}
}
