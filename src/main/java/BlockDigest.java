/**
 * Collects input bytes into 4-byte blocks and passes each full block to processBlock, leaving the
 * block transform, length handling and final output to subclasses. byteCount totals every byte fed
 * in, so finish can pad to the next block edge and hand the length in bits (bytes times 8) to
 * processLength before processFinal. Bulk update first drains a partly filled buffer byte by byte,
 * then sends whole blocks straight from the input while more than one block remains, then buffers
 * the rest. Reset clears the count and buffer for reuse.
 */
public abstract class BlockDigest
{
    private byte[] buffer;
    private int bufferPos;
    private long byteCount;
    
    public BlockDigest() {
        this.buffer = new byte[4];
        this.bufferPos = 0;
    }
    
    public void update(final byte b) {
        this.buffer[this.bufferPos++] = b;
        if (this.bufferPos == this.buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferPos = 0;
        }
        ++this.byteCount;
    }
    
    public void update(final byte[] input, int offset, int length) {
        while (this.bufferPos != 0 && length > 0) {
            this.update(input[offset]);
            ++offset;
            --length;
        }
        while (length > this.buffer.length) {
            this.processBlock(input, offset);
            offset += this.buffer.length;
            length -= this.buffer.length;
            this.byteCount += this.buffer.length;
        }
        while (length > 0) {
            this.update(input[offset]);
            ++offset;
            --length;
        }
    }
    
    public void finish() {
        final long bitLength = this.byteCount << 3;
        // padding: a single 0x80 byte, then zeros up to the block boundary, then the bit length
        this.update((byte)(-128));
        while (this.bufferPos != 0) {
            this.update((byte)0);
        }
        this.processLength(bitLength);
        this.processFinal();
    }
    
    public void reset() {
        this.byteCount = 0L;
        this.bufferPos = 0;
        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
    }
    
    public abstract void processBlock(final byte[] block, final int offset);
    
    public abstract void processLength(final long bitLength);
    
    public abstract void processFinal();
}
