package su.jalvedex.meta.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link KeyProvider} backed by {@code /META-INF/alameta-keys.bin} —
 * a 96-byte blob with the layout:
 *
 * <pre>
 *   [0..32)    keyMapping XOR salt
 *   [32..64)   keyFile    XOR salt
 *   [64..96)   salt        (literal)
 * </pre>
 *
 * The blob is expected to be generated at build time; if it is missing
 * or has the wrong size, class initialisation fails.
 *
 * <p>The resource is read via {@link Class#getResourceAsStream(String)}.
 */
public final class EmbeddedKeyProvider implements KeyProvider {

    private static final String RESOURCE_PATH = "/META-INF/alameta-keys.bin";
    private static final int KEY_LEN = 32;
    private static final int SALT_LEN = 32;
    private static final int RESOURCE_LEN = KEY_LEN * 2 + SALT_LEN;

    private static final byte[] KEY_MAPPING;
    private static final byte[] KEY_FILE;

    static {
        // Any failure here throws from the static initialiser. The class is then unusable, and
        // later uses fail instead of retrying the load.
        byte[] raw = loadResource();
        if (raw == null) {
            throw new IllegalStateException(
                    "alameta-keys.bin missing — "
                            + "Gradle build must generate it via :core:generateAlametaKeys task");
        }
        // The exact length is required because the slices below assume 96 bytes. A shorter blob
        // would index out of bounds and a longer one would be silently truncated.
        if (raw.length != RESOURCE_LEN) {
            throw new IllegalStateException(
                    "alameta-keys.bin malformed — expected " + RESOURCE_LEN
                            + " bytes, got " + raw.length);
        }
        byte[] salt = new byte[SALT_LEN];
        // The salt sits after both scrambled keys, at offset 64 (KEY_LEN * 2).
        System.arraycopy(raw, KEY_LEN * 2, salt, 0, SALT_LEN);
        KEY_MAPPING = unscramble(raw, 0, salt);
        // The second key starts at offset 32. Each key byte i is raw[off + i] XOR salt[i].
        KEY_FILE = unscramble(raw, KEY_LEN, salt);
    }

    private static byte[] loadResource() {
        InputStream in = EmbeddedKeyProvider.class.getResourceAsStream(RESOURCE_PATH);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(RESOURCE_LEN);
            byte[] buf = new byte[128];
            int n;
            // Stops on -1 at end of stream. A zero-byte read cannot occur here because buf is
            // never empty.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("failed to read " + RESOURCE_PATH, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // noop
            }
        }
    }

    private static byte[] unscramble(byte[] src, int srcOff, byte[] salt) {
        byte[] out = new byte[KEY_LEN];
        for (int i = 0; i < KEY_LEN; i++) {
            out[i] = (byte) (src[srcOff + i] ^ salt[i]);
        }
        return out;
    }

    @Override
    public byte[] keyMapping() {
        // Returns a copy so callers cannot alter the shared static key.
        return KEY_MAPPING.clone();
    }

    @Override
    public byte[] keyFile() {
        return KEY_FILE.clone();
    }
}
