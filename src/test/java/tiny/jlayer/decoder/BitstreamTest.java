package tiny.jlayer.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BitstreamTest {

	@Test
	void framesOfEveryVersionAndLayerAreFoundAndInvalidHeadersPassedOver() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 1, 0, (byte) 0xFF, (byte) 0xFB, 0x14});
		data.writeBytes(new byte[128 - 3]);
		data.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0xF4, 0}); // bad bitrate
		// header bytes 1 and 2, private bit included, and the frame length they give
		int[][] frames = {
			{0xFB, 0x14, 96},	// MPEG 1 layer III, 32 kbit/s, 48 kHz
			{0xFB, 0x93, 418},	// MPEG 1 layer III, 128 kbit/s, 44.1 kHz, padding
			{0xF3, 0x10, 26},	// MPEG 2 layer III, 8 kbit/s, 22.05 kHz
			{0xE3, 0x19, 72},	// MPEG 2.5 layer III, 8 kbit/s, 8 kHz
			{0xFF, 0x1A, 52},	// MPEG 1 layer I, 32 kbit/s, 32 kHz, padding
			{0xFD, 0x15, 96},	// MPEG 1 layer II, 32 kbit/s, 48 kHz
			{0xF7, 0x18, 96}	// MPEG 2 layer I, 32 kbit/s, 16 kHz
		};
		List<Long> starts = new ArrayList<Long>();
		for (int[] frame : frames) {
			starts.add((long) data.size());
			byte[] bytes = new byte[frame[2]];
			bytes[0] = (byte) 0xFF;
			bytes[1] = (byte) frame[0];
			bytes[2] = (byte) frame[1];
			// a false header at the end of the body, passed over only with the right frame length
			bytes[frame[2] - 4] = (byte) 0xFF;
			bytes[frame[2] - 3] = (byte) 0xFB;
			bytes[frame[2] - 2] = 0x14;
			data.writeBytes(bytes);
			// reserved version, reserved layer, reserved sample rate, free bitrate
			data.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xEB, 0x14, 0, (byte) 0xFF, (byte) 0xF9, 0x14, 0,
					(byte) 0xFF, (byte) 0xFB, 0x1C, 0, (byte) 0xFF, (byte) 0xFB, 0x04, 0});
		}
		data.writeBytes(new byte[] {'T', 'A', 'G', (byte) 0xFF, (byte) 0xFB});
		data.writeBytes(new byte[123]);

		Bitstream bitstream = new Bitstream(new ByteArrayInputStream(data.toByteArray()));
		for (int i = 0; i < frames.length; i++) {
			assertEquals(starts.get(i), bitstream.getSourcePosition(), "frame " + i);
			assertEquals(frames[i][1] & 1, bitstream.readFrame().private_bit(), "frame " + i);
			bitstream.closeFrame();
		}
		assertEquals(data.size(), bitstream.getSourcePosition());
		assertNull(bitstream.readFrame());
		bitstream.closeFrame();
		assertEquals(data.size(), bitstream.getSourcePosition());
		bitstream.close();
	}
}
