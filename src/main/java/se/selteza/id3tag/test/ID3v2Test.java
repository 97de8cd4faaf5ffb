package se.selteza.id3tag.test;

import com.Ostermiller.util.ConcatInputStream;

import de.vdheide.mp3.ID3Exception;
import de.vdheide.mp3.ID3v2Exception;
import de.vdheide.mp3.NoMP3FrameException;
import de.vdheide.mp3.TagFormatException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.selteza.id3tag.Id3v2Facade;

/**
 * This sample program demonstrates the use of the library.
 *
 * It reads a mp3 file, puts an id3v2 tag in front of it and stores the file.
 * 
 */

public class ID3v2Test
{
    /**
     * read file from 'input', add the tag and write the file 'output'
     *
     * @param args first: input file, second: output file
     */
    public static void main(String[] args) throws TagFormatException, IOException, NoMP3FrameException, ID3Exception, ID3v2Exception
	{
		Id3v2Facade tag = new Id3v2Facade();
		tag.setAlbum("Bl\u00e4ckfiskresan");
		tag.setArtist("Anna Exempelsson");
		tag.setTitle("Bl\u00e4ckfiskresan 6/12");
		tag.setTrack("3485");
		tag.setYear("2002");
		
		// The tag is serialized on its own, before any audio is read.
		byte[] data = tag.toByteArray();

		ID3Test.prettyPrintHex(data);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		FileInputStream fis = new FileInputStream(args[0]);
		// ConcatInputStream returns all tag bytes before the file bytes, which places the tag in
		// front of the audio.
		InputStream is = new ConcatInputStream(bais, fis);
		FileOutputStream fos = new FileOutputStream(args[1]);
		
		try {
			copy(is, fos);
		} finally {
			is.close();
			fos.close();
		}
	}

    public static void copy(InputStream src, OutputStream dst) throws IOException {
        byte[] buffer = new byte[4096];
        // read() may return fewer than 4096 bytes, so only n bytes are written each time. The loop
        // ends when read() returns -1.
        for (int n = 0; -1 != (n = src.read(buffer));) {
            dst.write(buffer, 0, n);
        }
    }

}
