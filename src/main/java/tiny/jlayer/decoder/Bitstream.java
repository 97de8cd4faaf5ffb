package tiny.jlayer.decoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads the frame headers of an MPEG audio stream, one frame at a time. Leading ID3v2 tags are
 * passed over, and so are bytes that start no valid frame header.
 */
public final class Bitstream
{
	private final InputStream source;

	/** Bytes read from the source so far. */
	private long consumed = 0;

	/** The header of the next frame, or null when no frame is left. */
	private Header header;

	/** Where {@link #header} starts in the source, or the source's length when no frame is left. */
	private long position;

	public Bitstream(InputStream in)
	{
		source = new BufferedInputStream(in);
		try
		{
			skipId3v2Tags();
			findNextFrame();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private void skipId3v2Tags() throws IOException
	{
		while (true)
		{
			source.mark(10);
			byte[] tag = source.readNBytes(10);
			if (tag.length < 10 || tag[0] != 'I' || tag[1] != 'D' || tag[2] != '3')
			{
				source.reset();
				return;
			}
			// The size is syncsafe: 7 bits a byte.
			int size = (tag[6] & 0x7F) << 21 | (tag[7] & 0x7F) << 14 | (tag[8] & 0x7F) << 7 | (tag[9] & 0x7F);
			consumed += 10 + source.readNBytes(size).length;
		}
	}

	private void findNextFrame() throws IOException
	{
		// Until four bytes are in, the window's top byte is 0 and parses as no header.
		int window = 0;
		int b;
		while ((b = source.read()) != -1)
		{
			consumed++;
			window = window << 8 | b;
			if ((header = Header.parse(window)) != null)
			{
				position = consumed - 4;
				return;
			}
		}
		header = null;
		position = consumed;
	}

	/**
	 * Returns the next frame's header, or null when no frame is left.
	 */
	public Header readFrame() throws BitstreamException
	{
		return header;
	}

	/**
	 * Passes over the rest of the frame that readFrame returned and finds the next one.
	 */
	public void closeFrame() throws BitstreamException
	{
		if (header == null)
			return;
		try
		{
			consumed += source.readNBytes(header.frameLength() - 4).length;
			findNextFrame();
		}
		catch (IOException e)
		{
			throw new BitstreamException(e);
		}
	}

	/**
	 * The offset in the source at which the next frame starts, or the source's length when no
	 * frame is left.
	 */
	public long getSourcePosition()
	{
		return position;
	}

	public void close() throws BitstreamException
	{
		try
		{
			source.close();
		}
		catch (IOException e)
		{
			throw new BitstreamException(e);
		}
	}
}
