package se.selteza.id3tag;

/** The values of an ID3v1 tag: those of every ID3 tag and a comment. */
public class Id3v1Tag extends Id3Tag {

	private String comment;

	public Id3v1Tag(String title, String artist, String album, String year, String comment,
			int track) {
		super(title, artist, album, year, track);
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}
}
