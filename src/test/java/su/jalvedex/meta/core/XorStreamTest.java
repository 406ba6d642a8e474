package su.jalvedex.meta.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class XorStreamTest {

    @Test
    public void everyReadPathDecodesLikeXor() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        byte[] key = {1, 2, 3, 4, 5, 6, -7};
        byte[] expected = XorStream.xor(data, key);

        byte[] got = new byte[data.length];
        try (XorStream in = new XorStream(new ByteArrayInputStream(data), key)) {
            got[0] = (byte) in.read();
            got[1] = (byte) in.read();
            assertEquals(10, in.read(got, 2, 10));
            assertEquals(9, in.skip(9));
            got[21] = (byte) in.read();
            assertEquals(78, in.read(got, 22, 78));
            assertEquals(-1, in.read());
        }
        Arrays.fill(expected, 12, 21, (byte) 0);
        assertArrayEquals(expected, got);
        assertArrayEquals(data, XorStream.xor(XorStream.xor(data, key), key));
    }

    @Test
    public void emptyKeyThrows() {
        assertThrows(IllegalArgumentException.class,
                () -> new XorStream(new ByteArrayInputStream(new byte[1]), new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> XorStream.xor(new byte[1], new byte[0]));
    }
}
