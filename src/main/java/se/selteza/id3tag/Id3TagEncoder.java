package se.selteza.id3tag;

import java.nio.charset.StandardCharsets;

/** Turns tag values into the bytes of an ID3v1 or ID3v2 tag. */
public class Id3TagEncoder {

	public static byte[] encodeId3v2Tag(Id3Tag tag) {
		Id3v2Facade facade = new Id3v2Facade();
		facade.setTitle(tag.getTitle());
		facade.setArtist(tag.getArtist());
		facade.setAlbum(tag.getAlbum());
		facade.setYear(tag.getYear());
		facade.setTrack(String.valueOf(tag.getTrack()));
		return facade.toByteArray();
	}

	/**
	 * Returns the 128 bytes of an ID3v1.1 tag: "TAG", title 30, artist 30, album 30, year 4,
	 * comment 28, a zero byte, the track and genre 255. Texts are cut or padded with zero bytes.
	 */
	public byte[] encodeId3v1Tag(Id3v1Tag tag) {
		byte[] data = new byte[128];
		put(data, 0, 3, "TAG");
		put(data, 3, 30, tag.getTitle());
		put(data, 33, 30, tag.getArtist());
		put(data, 63, 30, tag.getAlbum());
		put(data, 93, 4, tag.getYear());
		put(data, 97, 28, tag.getComment());
		data[126] = (byte) tag.getTrack();
		data[127] = (byte) 255;
		return data;
	}

	private static void put(byte[] data, int offset, int length, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(bytes, 0, data, offset, Math.min(length, bytes.length));
	}
}
