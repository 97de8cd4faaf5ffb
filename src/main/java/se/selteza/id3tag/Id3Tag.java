/*
 * Holds the five values of an ID3 tag, set once by the constructor and only read afterwards;
 * Id3TagEncoder copies them into ID3v2 text frames and writes the track as decimal text.
 */
package se.selteza.id3tag;

/** The values of an ID3 tag. */
public class Id3Tag {

	private String title;
	private String artist;
	private String album;
	private String year;
	private int track;

	public Id3Tag(String title, String artist, String album, String year, int track) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.track = track;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public int getTrack() {
		return track;
	}
}
