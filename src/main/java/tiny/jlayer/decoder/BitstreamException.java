package tiny.jlayer.decoder;

/**
 * Thrown when the source of a Bitstream fails to read.
 */
public class BitstreamException extends Exception
{
	public BitstreamException(Throwable cause)
	{
		super("Bitstream error " + Integer.toHexString(JavaLayerErrors.BITSTREAM_ERROR), cause);
	}
}
