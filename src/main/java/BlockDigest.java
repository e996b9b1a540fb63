/**
 * Buffers input into 4-byte blocks for processBlock and keeps a running byte count for the final
 * length.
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
    
    /**
     * Steps: top up a partly filled buffer byte by byte, pass whole blocks straight from the
     * array, then buffer the tail.
     */
    public void update(final byte[] array, int n, int i) {
        while (this.bufferPos != 0 && i > 0) {
            this.update(array[n]);
            ++n;
            --i;
        }
        while (i > this.buffer.length) {
            this.processBlock(array, n);
            n += this.buffer.length;
            i -= this.buffer.length;
            this.byteCount += this.buffer.length;
        }
        while (i > 0) {
            this.update(array[n]);
            ++n;
            --i;
        }
    }
    
    public void finish() {
        // The length is taken before padding, in bits; for example, 10 bytes give 80.
        final long n = this.byteCount << 3;
        // padding: a single 0x80 byte, then zeros up to the block boundary, then the bit length
        this.update((byte)(-128));
        while (this.bufferPos != 0) {
            this.update((byte)0);
        }
        this.processLength(n);
        this.processFinal();
    }
    
    public void reset() {
        this.byteCount = 0L;
        this.bufferPos = 0;
        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
    }
    
    public abstract void processBlock(final byte[] p0, final int p1);
    
    public abstract void processLength(final long p0);
    
    public abstract void processFinal();
}
