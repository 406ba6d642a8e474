package su.jalvedex.meta.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Position-aware repeating-key XOR {@link InputStream} wrapper.
 *
 * <p>Every byte that passes through is decoded, regardless of the read
 * entry point, and an offset is tracked so the key position stays in
 * sync across multiple calls.
 *
 * <p>The XOR cycle is anchored at the wrapper's construction point — not
 * at the underlying stream's start. A plaintext prefix can therefore be
 * handled by reading it from the raw stream before wrapping the rest.
 */
public class XorStream extends FilterInputStream {

    /**
     * The key array is stored as given, not copied. Changing it later changes how subsequent bytes
     * decode.
     */
    private final byte[] key;
    private final int keyLen;

    /**
     * Byte offset, counted from the wrapper's construction, of the
     * <em>next</em> byte to be returned by {@link #read}. The key index
     * used for any particular byte is {@code position % keyLen}.
     */
    private long position;

    /**
     * @param in  the wrapped stream; closing this wrapper closes it
     * @param key the repeating xor key, must be non-empty
     */
    public XorStream(InputStream in, byte[] key) {
        super(in);
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("XorStream key must be non-empty");
        }
        this.key = key;
        this.keyLen = key.length;
        this.position = 0L;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b == -1) {
            return -1;
        }
        // Mask back to an unsigned byte value.
        int decoded = (b ^ key[(int) (position % keyLen)]) & 0xFF;
        position += 1;
        return decoded;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = in.read(b, off, len);
        // End of stream (-1) and zero-length reads are returned unchanged, and position does not
        // move.
        if (bytesRead <= 0) {
            return bytesRead;
        }
        // kIdx wraps by hand instead of taking a modulo per byte. It always equals (position + i)
        // % keyLen.
        int kIdx = (int) (position % keyLen);
        for (int i = 0; i < bytesRead; i++) {
            b[off + i] ^= key[kIdx];
            if (++kIdx == keyLen) {
                kIdx = 0;
            }
        }
        position += bytesRead;
        return bytesRead;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes still advance position, so the next byte read lines up with its key index.
        long actuallySkipped = in.skip(n);
        if (actuallySkipped > 0) {
            position += actuallySkipped;
        }
        return actuallySkipped;
    }

    /**
     * Stateless xor-all helper. Operates as if a fresh {@link XorStream}
     * had just been constructed (position starts at zero).
     *
     * <p>The returned array is fresh and not aliased to {@code data}.
     */
    public static byte[] xor(byte[] data, byte[] key) {
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("XorStream.xor key must be non-empty");
        }
        byte[] out = new byte[data.length];
        int keyLen = key.length;
        // kIdx starts at 0, matching a freshly built stream. Applying xor twice with the same key
        // returns the original data.
        for (int i = 0, kIdx = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[kIdx]);
            if (++kIdx == keyLen) {
                kIdx = 0;
            }
        }
        return out;
    }
}
