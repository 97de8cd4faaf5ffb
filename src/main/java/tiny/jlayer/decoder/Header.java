package tiny.jlayer.decoder;

/**
 * The four header bytes of an MPEG audio frame (MPEG 1, 2 and 2.5; layers I, II and III).
 */
public final class Header
{
	/** Bitrates in kbit/s by [MPEG 1 or not][layer - 1][bitrate index]. */
	private static final int[][][] BITRATES = {
		{
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
		},
		{
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
		}
	};

	/** Sample rates of MPEG 1; MPEG 2 halves them and MPEG 2.5 quarters them. */
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

	private final int header;
	private final int frameLength;

	private Header(int header, int frameLength)
	{
		this.header = header;
		this.frameLength = frameLength;
	}

	/**
	 * Returns the header that the four bytes (first byte highest) hold, or null when they start
	 * no valid frame.
	 */
	static Header parse(int header)
	{
		int version = (header >>> 19) & 3;	// 0: MPEG 2.5, 1: reserved, 2: MPEG 2, 3: MPEG 1
		int layer = 4 - ((header >>> 17) & 3);	// 4: reserved
		int bitrateIndex = (header >>> 12) & 15;
		int sampleRateIndex = (header >>> 10) & 3;
		if ((header >>> 21) != 0x7FF || version == 1 || layer == 4 || bitrateIndex == 0
				|| bitrateIndex == 15 || sampleRateIndex == 3)
		{
			return null;
		}
		boolean mpeg1 = version == 3;
		int bitrate = BITRATES[mpeg1 ? 1 : 0][layer - 1][bitrateIndex] * 1000;
		int sampleRate = SAMPLE_RATES[sampleRateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		int padding = (header >>> 9) & 1;
		int frameLength;
		if (layer == 1)
			frameLength = (12 * bitrate / sampleRate + padding) * 4;
		else if (layer == 3 && !mpeg1)
			frameLength = 72 * bitrate / sampleRate + padding;
		else
			frameLength = 144 * bitrate / sampleRate + padding;
		return new Header(header, frameLength);
	}

	/** The frame's length in bytes, header included. */
	int frameLength()
	{
		return frameLength;
	}

	public int private_bit()
	{
		return (header >>> 8) & 1;
	}
}
