package se.selteza.watermark;

import com.Ostermiller.util.ConcatInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.LinkedList;

import se.selteza.id3tag.Id3Tag;
import se.selteza.id3tag.Id3TagEncoder;

import tiny.jlayer.decoder.Bitstream;
import tiny.jlayer.decoder.BitstreamException;

/**
 * This class provides an inputstream that adds a watermark to the MP3 file it
 * is reading from.
 */
public class WatermarkedInputStream extends InputStream {

    /** The bitstream (using JLayer) that provides private-bit-info etc. */
    private Bitstream bs;

    /** The bitstream position. I.e. the position in {@link #bs}. */
    private long bsPos = 0;

    /** The inputstream that provides the actual bytes to read */
    private InputStream is;

    /** The position in the inputstream ({@link #is}) */
    private long isPos = 0;

    /** The byte positions of the private bits. */
    private LinkedList<Long> privateBitPos = new LinkedList<Long>();

    /** array that holds the watermark bits */
    private int[] watermark;

    /** index in {@link #watermark} */
    private int byteIndex = 0;

    /** index in the next byte in {@link #watermark} */
    private int bitIndex = 0;

    /** random generator for the randomizing bits */
    private SecureRandom srandom;

    /** buffert for pre-generated random bits */
    private int[] randomBits;

    /** the min number of random bits to insert */
    private int minRandom;

    /** the max number of random bits to insert */
    private int maxRandom;

    /** how many random bits currently in {@link #randomBits} */
    private int numRandom = 0;

    /** are we returning randombits? */
    private boolean readRandomBits;

    /** index in {@link #randomBits} */
    private int rndByteIndex = 0;

    /** index in next byte in {@link #randomBits} */
    private int rndBitIndex = 0;

    /** global settings */
    private Settings settings;

    /** number of watermarks actually added */
    private int watermarkCount = 0;

    /** length of the data */
    private long length;

    /**
     * Create an inputstream using the gap settings for randomizing bits.
     *
     * @param file the file to create an inputstream from
     * @param watermark the watermark data to insert
     *
     * @throws IOException if problems reading from the stream
     */
    public WatermarkedInputStream(File file, String watermark)
            throws IOException {
        this(file, watermark, null);
    }

    /**
     * Create an inputstream with with an id3 tag to insert
     *
     * @param file the file to create an inputstream from
     * @param watermark the watermark data to insert
     * @param id3tag the id3 tag data to insert
     *
     * @throws IOException if problems reading from the stream
     */
    public WatermarkedInputStream(File file, String watermark, Id3Tag id3tag)
            throws IOException {
        settings = new Settings(getClass().getResourceAsStream("settings.properties"));

        int min = settings.getMinGap();
        int max = settings.getMaxGap();

        // Each hex character holds 4 bits, so 16 characters give 64 bits.
        if (watermark.length() * 8 / 2 != settings.getWatermarkLength()) {
            throw new IllegalArgumentException("Watermark must be " + settings.getWatermarkLength() + " bits long!");
        }

        int[] wm = Util.hex2intArray(watermark);

        // The inserted pattern is lead-in, then watermark, then lead-out, back to back.
        int size = settings.getLeadIn().length + wm.length
                + settings.getLeadOut().length;

        int[] wMark = new int[size];
        System.arraycopy(settings.getLeadIn(), 0, wMark, 0,
                settings.getLeadIn().length);
        System.arraycopy(wm, 0, wMark, settings.getLeadIn().length, wm.length);
        System.arraycopy(settings.getLeadOut(), 0, wMark, settings
                .getLeadIn().length
                + wm.length, settings.getLeadOut().length);

        initialize(file, wMark, min, max, id3tag);
    }

    /**
     * Unlike the constructor above, the watermark length is not checked against the settings, and
     * the random range comes from the caller.
     */
    public WatermarkedInputStream(File file, String watermark, int min, int max)
            throws IOException {
        settings = new Settings(getClass().getResourceAsStream("settings.properties"));

        int[] wm = Util.hex2intArray(watermark);

        int size = settings.getLeadIn().length + wm.length
                + settings.getLeadOut().length;

        int[] wMark = new int[size];
        System.arraycopy(settings.getLeadIn(), 0, wMark, 0,
                settings.getLeadIn().length);
        System.arraycopy(wm, 0, wMark, settings.getLeadIn().length, wm.length);
        System.arraycopy(settings.getLeadOut(), 0, wMark, settings
                .getLeadIn().length
                + wm.length, settings.getLeadOut().length);
        initialize(file, wMark, min, max, null);
    }

    /**
     * Create an inputstream without randomizing bits.
     *
     * @param file the file to create an inputstream from
     * @param watermark the watermark data to insert (Must include lead-in and lead-out)
     *
     * @throws IOException if problems reading from the stream
     */
    public WatermarkedInputStream(File file, int[] watermark)
            throws IOException {
        // With min and max both 0, generateNewRandomBits() returns at once and numRandom stays 0.
        this(file, watermark, 0, 0);

        readRandomBits = false;
    }

    /**
     * Create an inputstream with randomizing bits
     *
     * @param file the file to create an inputstream from
     * @param watermark the watermark data to insert (Must include lead-in and lead-out)
     * @param min min size of randomizing bits
     * @param max max size of randomizing bits
     * @throws IOException if problems reading from the stream
     */
    public WatermarkedInputStream(File file, int[] watermark, int min, int max)
            throws IOException {
        initialize(file, watermark, min, max, null);
    }

    /**
     * helper method to init the inputstream.
     *
     * @param file the file to read from
     * @param watermark the watermark data to use
     * @param min the min number of randomizing bits to insert
     * @param max the max number of randomizing bits to insert
     * @param id3tag the id3 tag to insert
     *
     * @throws IOException
     */
    private void initialize(File file, int[] watermark, int min, int max,
            Id3Tag id3tag) throws IOException {
        int extraLength = 0;
        if (id3tag != null) {
            byte[] tag = Id3TagEncoder.encodeId3v2Tag(id3tag);
            // The same tag bytes go in front of both streams, so positions parsed from bs match
            // byte offsets in is. Each stream opens the file separately.
            bs = new Bitstream(new ConcatInputStream(
                    new ByteArrayInputStream(tag), new FileInputStream(file)));

            is = new ConcatInputStream(new ByteArrayInputStream(tag),
                    new FileInputStream(file));
            extraLength = tag.length;
        } else {
            bs = new Bitstream(new FileInputStream(file));
            is = new FileInputStream(file);
        }

        this.watermark = watermark;
        bsPos = bs.getSourcePosition();
        minRandom = min;
        maxRandom = max;

        // The length counts the prepended tag.
        length = file.length() + extraLength;

        // Register first potential watermark position
        setNextPrivateBitPos(bsPos + 2);

        // Create a new SecureRandom (mostly used for random bits)
        srandom = new SecureRandom();

// if random is active, generate a few bits
        generateNewRandomBits();
        // When random bits are enabled, the output starts with a random run before the first
        // watermark.
        readRandomBits = numRandom > 0;
    }

    public long getLength() {
        return length;
    }

    @Override
    public int read() throws IOException {
        try {
            // The bitstream must be parsed past the byte about to be returned, so that byte's
            // private-bit position, if any, is already queued.
            if (isPos >= bsPos) {
                readNextFrame();
            }

            int result = is.read();
            // Positions are queued in increasing order, so only the head of the queue needs
            // comparing.
            if (isPos == getPrivateBitPos()) {
                privateBitPos.removeFirst();

                if (getNextPrivateBit()) {
                    result |= 0x01;
                } else {
                    result &= 0xFE;
                }
            }
            isPos++;
            return result;
        } catch (BitstreamException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException("Array may not be null");
        } else if (((off < 0) || (len < 0))
                || (off + len > b.length)) {
            throw new IllegalArgumentException();
        } else if (len == 0) {
            return 0;
        }

        try {
            // Parses frames until bsPos covers the whole request. Parsing stops early if bsPos
            // stops advancing or becomes -1.
            if (isPos + len > bsPos) {
                long bsPosLast = 0;
                do {
                    bsPosLast = bsPos;
                    readNextFrame();
                } while (isPos + len > bsPos && bsPos != bsPosLast
                        && bsPos != -1);
            }
            int bytesRead = is.read(b, off, len);

            // bytesRead may be less than len. Only queued positions inside the bytes actually read
            // are patched, and the rest wait for the next call.
            while (!privateBitPos.isEmpty() && isPos + bytesRead > getPrivateBitPos()) {
                // pos is relative to isPos, so it indexes into b starting from off.
                int pos = (int) (privateBitPos.getFirst() - isPos);

                if (getNextPrivateBit()) {
                    b[off + pos] |= 0x01;
                } else {
                    b[off + pos] &= 0xFE;
                }

                privateBitPos.removeFirst();
            }

            isPos += bytesRead;

            return bytesRead;
        } catch (BitstreamException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    @Override
    public void close() throws IOException {
        is.close();
        try {
            bs.close();
        } catch (BitstreamException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    private boolean getNextPrivateBit() {
        boolean result;

        if (readRandomBits) {
            // Bits are taken most significant first. The >>> and &1 ignore the sign that the
            // random bytes carry.
            result = (randomBits[rndByteIndex] >>> (7 - rndBitIndex) & 0x01) != 0;

            rndBitIndex++;
            if (rndBitIndex >= 8) {
// move to next byte
                rndBitIndex -= 8;
                rndByteIndex++;
            }
            // When a random run ends, a new run is prepared for the next gap and the watermark
            // starts again.
            if (rndByteIndex * 8 + rndBitIndex >= numRandom) {
                rndByteIndex = 0;
                rndBitIndex = 0;
                readRandomBits = false;
                generateNewRandomBits();
            }
        } else {
            result = (watermark[byteIndex] >>> (7 - bitIndex) & 0x01) != 0;

            bitIndex++;
            if (bitIndex >= 8) {
                // move to next byte
                bitIndex -= 8;
                // The watermark wraps to its first byte, so it repeats for as long as frames keep
                // coming.
                byteIndex = (byteIndex + 1) % watermark.length;

                // End of watermark. switch to start to read randoms, if
                // applicable
                if (byteIndex == 0 && bitIndex == 0) {
                    watermarkCount++;
                    // A random run of length 0 is skipped, and the next watermark follows
                    // directly; the run for the gap after it is drawn now.
                    readRandomBits = numRandom > 0;
                    if (!readRandomBits) {
                        generateNewRandomBits();
                    }
                }
            }
        }


        return result;
    }

    /**
     * Read next frame info form the bitstream {@link #bs}, and update the property
     * {@link #bsPos}.
     *
     * @throws BitstreamException if any problems reading from the bitstream.
     */
    private void readNextFrame() throws BitstreamException {
        bs.readFrame();
        bs.closeFrame();
        bsPos = bs.getSourcePosition();
        setNextPrivateBitPos(bsPos + 2);
    }

    private void setNextPrivateBitPos(long pos) {
        privateBitPos.add(pos);
    }

    private long getPrivateBitPos() {
        return privateBitPos.getFirst();
    }

    private void generateNewRandomBits() {
        // With maxRandom 0, numRandom keeps its value, which is 0 unless set earlier.
        if (maxRandom == 0) {
            return;
        }
        int random = srandom.nextInt();
        // abs(random + 1) maps every negative int to 0..MAX_VALUE without the abs(MIN_VALUE) case.
        // For example, -1 becomes 0 and MIN_VALUE becomes MAX_VALUE.
        if (random < 0) {
            random = Math.abs(random + 1);
        }

        // numRandom lies in [minRandom, maxRandom]. For example, min 8 and max 15 give 8 possible
        // lengths.
        numRandom = random % (maxRandom - minRandom + 1) + minRandom;

        // Rounds up to whole bytes, e.g. 9 bits need 2 bytes.
        int numBytes = (numRandom - 1) / 8 + 1;
        if (numRandom == 0) {
            numBytes = 0;
        }

        int newRandomBits[] = new int[numBytes];

        byte temp[] = new byte[numBytes];
        srandom.nextBytes(temp);
        for (int i = 0; i < numBytes; i++) {
            // Values may be negative. Only bits 7..0 are ever read from them.
            newRandomBits[i] = temp[i];
        }

        randomBits = newRandomBits;
    }

    public int getWatermarkCount() {
        return watermarkCount;
    }
}
