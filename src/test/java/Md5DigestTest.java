/*
 * Checks Md5Digest against well-known MD5 values. One digest object hashes every input in turn, so
 * each expected value only comes out if doFinal leaves the digest ready for the next message. md5
 * feeds the string's default-charset bytes and returns the hex text of the result.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5DigestTest {

    private static String md5(Md5Digest digest, String text) {
        byte[] bytes = text.getBytes();
        digest.update(bytes, 0, bytes.length);
        byte[] out = new byte[digest.getDigestLength()];
        digest.doFinal(out, 0);
        return new String(AppUtils.toHex(out));
    }

    @Test
    public void knownDigestsAcrossBlockBoundariesAndReuse() {
        Md5Digest digest = new Md5Digest();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(digest, ""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5(digest, "abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5(digest, "message digest"));
        // 56 to 63 bytes leave no room for the length in the last block
        assertEquals("8215ef0796a20bcaaae116d3876c664a",
                md5(digest, "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        // 80 bytes fill one 64-byte block and carry 16 into the next, testing input that crosses a
        // block boundary.
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5(digest, "12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
