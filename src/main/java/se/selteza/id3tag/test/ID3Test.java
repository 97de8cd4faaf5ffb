/*
 * Copies a file named on the command line through Id3InputStream, one byte at a time, into a fixed
 * output file and prints the elapsed milliseconds. prettyPrintHex is a separate helper that prints
 * a byte array as a hex dump.
 */
package se.selteza.id3tag.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.selteza.id3tag.Id3v1Tag;
import se.selteza.id3tag.old.Id3InputStream;

public class ID3Test {

	public static void main(String[] args) throws IOException {

		Id3v1Tag tag = new Id3v1Tag("Sp\u00e5r 12", "Anna Exempelsson",
				"Bl\u00e4ckfiskresan", "1996", "Inl: Nils Testare", 12);

		long start = System.currentTimeMillis();

		InputStream is = new Id3InputStream(new File(args[0]), tag);
		OutputStream os = new FileOutputStream("/home/user/test.mp3");

		int result = 0;
		try {
			do {
				result = is.read();
				if(result != -1) {
					os.write(result);
				}
			} while (result != -1);
		} finally {
			is.close();
			os.close();
		}

		System.err.println("Method 1: " + (System.currentTimeMillis() - start));
	}	

	public static void prettyPrintHex(byte[] data)
	{
	        int i = 0, j = 0, line_addr = 0;
	        if (data.length == 0)
	                return;
	        final StringBuilder _sbbuffer = new StringBuilder();
	        String _hexline = "";
	        String _asciiline = "";

	for(i=0, line_addr=0; i<data.length; i++, line_addr++)
	        {
	        // Every 16 bytes the finished row is flushed and a new row begins, headed by its
	        // offset, e.g. 0x0010 for the second row.
	        if(i%16 == 0)
	                {
					// Add asciiline and start new one
					if(i != 0)
					{
						_sbbuffer.append(_hexline);
						_sbbuffer.append(" # ");
						_sbbuffer.append(_asciiline+"\n");
					}
					_asciiline = "";
					_hexline = String.format("%#06x ", line_addr);
	                }
	        // A negative byte is shown as its unsigned value, e.g. -1 as 0xff. Only printable
	        // ASCII, 32 to 126, appears in the text column.
	        _hexline = _hexline.concat(String.format("%#04x ", data[i]));
			if(data[i] > 31 && data[i] < 127)
				_asciiline = _asciiline.concat(String.valueOf((char)data[i]));
			else
				_asciiline = _asciiline.concat(".");
	        }
	// Pads a short last row with five spaces per missing byte so its text column lines up; 20
	// bytes leave 4 in the last row and 12 blanks.
	if(i%16>0)
	{
		for(j=0; j<16-i%16; j++)
			_hexline = _hexline.concat("     ");
	}
	_sbbuffer.append(_hexline);
	_sbbuffer.append(" # ");
	_sbbuffer.append(_asciiline);

	// Print to system out
	System.out.println(_sbbuffer.toString());

	}

}
