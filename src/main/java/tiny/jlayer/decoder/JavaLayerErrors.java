package tiny.jlayer.decoder;

/**
 * Error codes used by JavaLayer.
 */
public interface JavaLayerErrors
{
	// Bitstream errors
	public static final int BITSTREAM_ERROR              = 0x100;
	
	// Decoder errors
	public static final int DECODER_ERROR                = 0x200;
}
