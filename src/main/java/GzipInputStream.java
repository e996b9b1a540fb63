import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip stream (RFC 1952) and inflates its deflate data (RFC 1951): stored, fixed Huffman
 * and dynamic Huffman blocks. The header is read by the constructor. The stream ends after the
 * last block; the trailer (CRC and size) is not read or checked.
 */
public class GzipInputStream extends InputStream {
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23,
        27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97,
        129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385,
        24577};
    private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7,
        7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    /** The order in which a dynamic block lists the code length code lengths. */
    private static final int[] CODE_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13,
        2, 14, 1, 15};

    private InputStream in;
    private int bitBuf;
    private int bitCount;
    /** The last 32 KiB of output, which matches copy from. */
    private byte[] window = new byte[32768];
    private int windowPos;
    private int copyLength;
    private int copyDistance;
    /** -1 between blocks, else the type of the current block (0 stored, 1 fixed, 2 dynamic). */
    private int blockType = -1;
    private int storedLeft;
    private boolean lastBlock;
    private int[] literalCodes;
    private int[] distanceCodes;

    public GzipInputStream(InputStream in) throws IOException {
        this.in = in;
        if (readByte() != 31 || readByte() != 139 || readByte() != 8) {
            throw new IOException("not gzip data");
        }
        int flags = readByte();
        // mtime, xfl and os, then the optional fields; FTEXT needs nothing.
        skipBytes(6);
        if ((flags & 4) != 0) {
            skipBytes(readByte() | readByte() << 8);
        }
        if ((flags & 8) != 0) {
            skipString();
        }
        if ((flags & 16) != 0) {
            skipString();
        }
        if ((flags & 2) != 0) {
            skipBytes(2);
        }
    }

    public int read() throws IOException {
        for (;;) {
            if (copyLength > 0) {
                copyLength--;
                return output(window[(windowPos - copyDistance) & 32767]);
            }
            if (blockType < 0) {
                if (lastBlock) {
                    return -1;
                }
                startBlock();
            } else if (blockType == 0) {
                if (storedLeft == 0) {
                    blockType = -1;
                } else {
                    storedLeft--;
                    return output((byte) readByte());
                }
            } else {
                int symbol = decode(literalCodes);
                if (symbol < 256) {
                    return output((byte) symbol);
                } else if (symbol == 256) {
                    blockType = -1;
                } else {
                    symbol -= 257;
                    copyLength = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                    symbol = decode(distanceCodes);
                    copyDistance = DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]);
                }
            }
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int count = 0;
        while (count < len) {
            int c = read();
            if (c < 0) {
                return count == 0 ? -1 : count;
            }
            b[off + count++] = (byte) c;
        }
        return count;
    }

    public void close() throws IOException {
        in.close();
    }

    private int output(byte b) {
        window[windowPos] = b;
        windowPos = (windowPos + 1) & 32767;
        return b & 0xff;
    }

    private void startBlock() throws IOException {
        lastBlock = bits(1) == 1;
        blockType = bits(2);
        if (blockType == 0) {
            // Stored data starts at the next byte boundary, after LEN and its complement NLEN.
            bitBuf = 0;
            bitCount = 0;
            storedLeft = bits(16);
            bits(16);
        } else if (blockType == 1) {
            int[] lengths = new int[320];
            for (int i = 0; i < 288; i++) {
                lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
            }
            for (int i = 288; i < 320; i++) {
                lengths[i] = 5;
            }
            literalCodes = buildCodes(lengths, 0, 288);
            distanceCodes = buildCodes(lengths, 288, 30);
        } else if (blockType == 2) {
            readDynamicCodes();
        } else {
            throw new IOException("bad deflate block type");
        }
    }

    private void readDynamicCodes() throws IOException {
        int literals = bits(5) + 257;
        int distances = bits(5) + 1;
        int codeCount = bits(4) + 4;
        int[] lengths = new int[19];
        for (int i = 0; i < codeCount; i++) {
            lengths[CODE_ORDER[i]] = bits(3);
        }
        int[] lengthCodes = buildCodes(lengths, 0, 19);
        lengths = new int[literals + distances];
        int i = 0;
        while (i < lengths.length) {
            int symbol = decode(lengthCodes);
            if (symbol < 16) {
                lengths[i++] = symbol;
            } else {
                int repeat;
                int value = 0;
                if (symbol == 16) {
                    value = lengths[i - 1];
                    repeat = 3 + bits(2);
                } else if (symbol == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                while (repeat-- > 0) {
                    lengths[i++] = value;
                }
            }
        }
        literalCodes = buildCodes(lengths, 0, literals);
        distanceCodes = buildCodes(lengths, literals, distances);
    }

    /**
     * Builds a canonical Huffman code from code lengths: entries 0..15 hold the number of codes
     * of each length, followed by the symbols ordered by code.
     */
    private static int[] buildCodes(int[] lengths, int off, int count) {
        int[] codes = new int[16 + count];
        for (int i = 0; i < count; i++) {
            codes[lengths[off + i]]++;
        }
        int[] next = new int[16];
        next[1] = 16;
        for (int len = 1; len < 15; len++) {
            next[len + 1] = next[len] + codes[len];
        }
        for (int i = 0; i < count; i++) {
            if (lengths[off + i] != 0) {
                codes[next[lengths[off + i]]++] = i;
            }
        }
        return codes;
    }

    /** Reads one symbol, a bit at a time, using codes from buildCodes. */
    private int decode(int[] codes) throws IOException {
        int code = 0;
        int first = 0;
        int index = 16;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = codes[len];
            if (code < first + count) {
                return codes[index + code - first];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new IOException("bad Huffman code");
    }

    /** Reads n bits, least significant first. */
    private int bits(int n) throws IOException {
        while (bitCount < n) {
            bitBuf |= readByte() << bitCount;
            bitCount += 8;
        }
        int value = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCount -= n;
        return value;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("unexpected end of gzip data");
        }
        return b;
    }

    private void skipBytes(int count) throws IOException {
        while (count-- > 0) {
            readByte();
        }
    }

    /** Skips a zero-terminated header field (file name or comment). */
    private void skipString() throws IOException {
        while (readByte() != 0) {
        }
    }
}
