/**
 * MD5 message digest.
 */
public class Md5Digest extends BlockDigest {

    /**
     * Four 32-bit chaining values that carry the hash across blocks; doFinal writes them out in
     * the order A, B, C, D to form the 16-byte digest.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    /**
     * Holds one 64-byte block as 16 little-endian words; wordCount counts how many are filled and
     * goes from 0 to 16 before processFinal empties the buffer.
     */
    private int[] wordBuffer = new int[16];
    private int wordCount;

    /**
     * Standard constructor, creates a new MD5 digest with default properties.
     */
    public Md5Digest() {
        reset();
    }

    public int getDigestLength() {
        return 16;
    }

    /**
     * Consumes four bytes per call, so block[offset] to block[offset + 3] must exist. Bytes 0x01,
     * 0x02, 0x03, 0x04 become the word 0x04030201. The sixteenth word completes a block, which is
     * compressed at once.
     */
    public void processBlock(byte[] block, int offset) {
        wordBuffer[wordCount++] = (block[offset] & 0xff) | ((block[offset + 1] & 0xff) << 8) | ((block[offset + 2] & 0xff) << 16)
                | ((block[offset + 3] & 0xff) << 24);
        if (wordCount == 16) {
            processFinal();
        }
    }

    public void processLength(long length) {
        // Words 14 and 15 hold the length, so if 15 words are already buffered, that block is
        // compressed first and the length goes into a fresh, zeroed buffer.
        if (wordCount > 14) {
            processFinal();
        }

        // The low 32 bits go in word 14 and the high 32 bits in word 15, so the length is laid out
        // little-endian like the data words.
        wordBuffer[14] = (int)(length & 0xffffffff);
        wordBuffer[15] = (int)(length >>> 32);
    }

    private void writeWord(int word, byte[] out, int outOff) {
        out[outOff] = (byte)word;
        out[outOff + 1] = (byte)(word >>> 8);
        out[outOff + 2] = (byte)(word >>> 16);
        out[outOff + 3] = (byte)(word >>> 24);
    }

    /**
     * Writes each state word little-endian: stateA 0x67452301 becomes bytes 01 23 45 67. The reset
     * afterwards lets the same instance hash a new message. The return value is always 16, the
     * number of bytes written.
     */
    public int doFinal(byte[] out, int outOff) {
        finish();
        writeWord(stateA, out, outOff);
        writeWord(stateB, out, outOff + 4);
        writeWord(stateC, out, outOff + 8);
        writeWord(stateD, out, outOff + 12);
        reset();
        return 16;
    }

    public void reset() {
        // These are the standard MD5 starting chaining values. Zeroing wordBuffer matters because
        // processLength fills only words 14 and 15, and any words between the data and the length
        // must read as zero.
        super.reset();

        /* Clear the state */

        // these start out in different dword order to sha.
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;

        wordCount = 0;
        for (int i = 0; i != wordBuffer.length; i++) {
            wordBuffer[i] = 0;
        }
    }

    // round implementation
    private int rotateLeft(int x, int n) {
        // Valid for n from 1 to 31; for example, rotateLeft(0x80000001, 1) gives 0x00000003.
        return (x << n) | (x >>> (32 - n));
    }

    private int f(int u, int v, int w) {
        // Takes each bit from v where u has a 1 and from w where u has a 0.
        return (u & v) | (~u & w);
    }

    private int g(int u, int v, int w) {
        // Takes each bit from u where w has a 1 and from v where w has a 0.
        return (u & w) | (v & ~w);
    }

    private int h(int u, int v, int w) {
        // Bitwise parity: a result bit is 1 when an odd number of the three inputs have it set.
        return u ^ v ^ w;
    }

    private int i(int u, int v, int w) {
        return v ^ (u | ~w);
    }

    public void processFinal() {
        // Works on local copies so the state fields still hold the block's starting values for the
        // additions at the end. Each of the four rounds runs 16 steps with its own mixing
        // function, its own rotation amounts and its own order of buffer words.
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;

        // Round 1
        a = rotateLeft(a + f(b, c, d) + wordBuffer[0] - 680876936, 7) + b; /* 1 */
        d = rotateLeft(d + f(a, b, c) + wordBuffer[1] - 389564586, 12) + a; /* 2 */
        c = rotateLeft(c + f(d, a, b) + wordBuffer[2] + 606105819, 17) + d; /* 3 */
        b = rotateLeft(b + f(c, d, a) + wordBuffer[3] - 1044525330, 22) + c; /* 4 */
        a = rotateLeft(a + f(b, c, d) + wordBuffer[4] - 176418897, 7) + b; /* 5 */
        d = rotateLeft(d + f(a, b, c) + wordBuffer[5] + 1200080426, 12) + a; /* 6 */
        c = rotateLeft(c + f(d, a, b) + wordBuffer[6] - 1473231341, 17) + d; /* 7 */
        b = rotateLeft(b + f(c, d, a) + wordBuffer[7] - 45705983, 22) + c; /* 8 */
        a = rotateLeft(a + f(b, c, d) + wordBuffer[8] + 1770035416, 7) + b; /* 9 */
        d = rotateLeft(d + f(a, b, c) + wordBuffer[9] - 1958414417, 12) + a; /* 10 */
        c = rotateLeft(c + f(d, a, b) + wordBuffer[10] - 42063, 17) + d; /* 11 */
        b = rotateLeft(b + f(c, d, a) + wordBuffer[11] - 1990404162, 22) + c; /* 12 */
        a = rotateLeft(a + f(b, c, d) + wordBuffer[12] + 1804603682, 7) + b; /* 13 */
        d = rotateLeft(d + f(a, b, c) + wordBuffer[13] - 40341101, 12) + a; /* 14 */
        c = rotateLeft(c + f(d, a, b) + wordBuffer[14] - 1502002290, 17) + d; /* 15 */
        b = rotateLeft(b + f(c, d, a) + wordBuffer[15] + 1236535329, 22) + c; /* 16 */

        // Round 2
        a = rotateLeft(a + g(b, c, d) + wordBuffer[1] - 165796510, 5) + b; /* 17 */
        d = rotateLeft(d + g(a, b, c) + wordBuffer[6] - 1069501632, 9) + a; /* 18 */
        c = rotateLeft(c + g(d, a, b) + wordBuffer[11] + 643717713, 14) + d; /* 19 */
        b = rotateLeft(b + g(c, d, a) + wordBuffer[0] - 373897302, 20) + c; /* 20 */
        a = rotateLeft(a + g(b, c, d) + wordBuffer[5] - 701558691, 5) + b; /* 21 */
        d = rotateLeft(d + g(a, b, c) + wordBuffer[10] + 38016083, 9) + a; /* 22 */
        c = rotateLeft(c + g(d, a, b) + wordBuffer[15] - 660478335, 14) + d; /* 23 */
        b = rotateLeft(b + g(c, d, a) + wordBuffer[4] - 405537848, 20) + c; /* 24 */
        a = rotateLeft(a + g(b, c, d) + wordBuffer[9] + 568446438, 5) + b; /* 25 */
        d = rotateLeft(d + g(a, b, c) + wordBuffer[14] - 1019803690, 9) + a; /* 26 */
        c = rotateLeft(c + g(d, a, b) + wordBuffer[3] - 187363961, 14) + d; /* 27 */
        b = rotateLeft(b + g(c, d, a) + wordBuffer[8] + 1163531501, 20) + c; /* 28 */
        a = rotateLeft(a + g(b, c, d) + wordBuffer[13] - 1444681467, 5) + b; /* 29 */
        d = rotateLeft(d + g(a, b, c) + wordBuffer[2] - 51403784, 9) + a; /* 30 */
        c = rotateLeft(c + g(d, a, b) + wordBuffer[7] + 1735328473, 14) + d; /* 31 */
        b = rotateLeft(b + g(c, d, a) + wordBuffer[12] - 1926607734, 20) + c; /* 32 */

        // Round 3
        a = rotateLeft(a + h(b, c, d) + wordBuffer[5] - 378558, 4) + b; /* 33 */
        d = rotateLeft(d + h(a, b, c) + wordBuffer[8] - 2022574463, 11) + a; /* 34 */
        c = rotateLeft(c + h(d, a, b) + wordBuffer[11] + 1839030562, 16) + d; /* 35 */
        b = rotateLeft(b + h(c, d, a) + wordBuffer[14] - 35309556, 23) + c; /* 36 */
        a = rotateLeft(a + h(b, c, d) + wordBuffer[1] - 1530992060, 4) + b; /* 37 */
        d = rotateLeft(d + h(a, b, c) + wordBuffer[4] + 1272893353, 11) + a; /* 38 */
        c = rotateLeft(c + h(d, a, b) + wordBuffer[7] - 155497632, 16) + d; /* 39 */
        b = rotateLeft(b + h(c, d, a) + wordBuffer[10] - 1094730640, 23) + c; /* 40 */
        a = rotateLeft(a + h(b, c, d) + wordBuffer[13] + 681279174, 4) + b; /* 41 */
        d = rotateLeft(d + h(a, b, c) + wordBuffer[0] - 358537222, 11) + a; /* 42 */
        c = rotateLeft(c + h(d, a, b) + wordBuffer[3] - 722521979, 16) + d; /* 43 */
        b = rotateLeft(b + h(c, d, a) + wordBuffer[6] + 76029189, 23) + c; /* 44 */
        a = rotateLeft(a + h(b, c, d) + wordBuffer[9] - 640364487, 4) + b; /* 45 */
        d = rotateLeft(d + h(a, b, c) + wordBuffer[12] - 421815835, 11) + a; /* 46 */
        c = rotateLeft(c + h(d, a, b) + wordBuffer[15] + 530742520, 16) + d; /* 47 */
        b = rotateLeft(b + h(c, d, a) + wordBuffer[2] - 995338651, 23) + c; /* 48 */

        // Round 4
        a = rotateLeft(a + i(b, c, d) + wordBuffer[0] - 198630844, 6) + b; /* 49 */
        d = rotateLeft(d + i(a, b, c) + wordBuffer[7] + 1126891415, 10) + a; /* 50 */
        c = rotateLeft(c + i(d, a, b) + wordBuffer[14] - 1416354905, 15) + d; /* 51 */
        b = rotateLeft(b + i(c, d, a) + wordBuffer[5] - 57434055, 21) + c; /* 52 */
        a = rotateLeft(a + i(b, c, d) + wordBuffer[12] + 1700485571, 6) + b; /* 53 */
        d = rotateLeft(d + i(a, b, c) + wordBuffer[3] - 1894986606, 10) + a; /* 54 */
        c = rotateLeft(c + i(d, a, b) + wordBuffer[10] - 1051523, 15) + d; /* 55 */
        b = rotateLeft(b + i(c, d, a) + wordBuffer[1] - 2054922799, 21) + c; /* 56 */
        a = rotateLeft(a + i(b, c, d) + wordBuffer[8] + 1873313359, 6) + b; /* 57 */
        d = rotateLeft(d + i(a, b, c) + wordBuffer[15] - 30611744, 10) + a; /* 58 */
        c = rotateLeft(c + i(d, a, b) + wordBuffer[6] - 1560198380, 15) + d; /* 59 */
        b = rotateLeft(b + i(c, d, a) + wordBuffer[13] + 1309151649, 21) + c; /* 60 */
        a = rotateLeft(a + i(b, c, d) + wordBuffer[4] - 145523070, 6) + b; /* 61 */
        d = rotateLeft(d + i(a, b, c) + wordBuffer[11] - 1120210379, 10) + a; /* 62 */
        c = rotateLeft(c + i(d, a, b) + wordBuffer[2] + 718787259, 15) + d; /* 63 */
        b = rotateLeft(b + i(c, d, a) + wordBuffer[9] - 343485551, 21) + c; /* 64 */

        // Adding the block's result to the previous state ties every block's output to all earlier
        // blocks; int overflow wraps modulo 2^32, as the arithmetic requires.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;

        // reset
        wordCount = 0;
        // Clearing the buffer gives the next block, or the length words, a zeroed start.
        for (int i = 0; i != wordBuffer.length; i++) {
            wordBuffer[i] = 0;
        }
    }

}
