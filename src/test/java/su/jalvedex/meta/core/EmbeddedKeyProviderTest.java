package su.jalvedex.meta.core;

import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class EmbeddedKeyProviderTest {

    @Test
    public void keysAreBlobSlicesXorSalt() throws IOException {
        byte[] blob;
        try (InputStream in = getClass().getResourceAsStream("/META-INF/alameta-keys.bin")) {
            blob = in.readAllBytes();
        }
        byte[] salt = Arrays.copyOfRange(blob, 64, 96);
        KeyProvider keys = new EmbeddedKeyProvider();
        assertArrayEquals(XorStream.xor(Arrays.copyOfRange(blob, 0, 32), salt), keys.keyMapping());
        assertArrayEquals(XorStream.xor(Arrays.copyOfRange(blob, 32, 64), salt), keys.keyFile());
    }
}
