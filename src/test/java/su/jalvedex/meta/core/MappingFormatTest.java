package su.jalvedex.meta.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MappingFormatTest {

    private static Map<String, Map<String, AssetPos>> parse(String text) {
        return MappingFormat.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesAnyDelimiterAndRoundTrips() {
        Map<String, Map<String, AssetPos>> expected = new LinkedHashMap<>();
        expected.computeIfAbsent("moda", m -> new LinkedHashMap<>())
                .put("textures/a b.png", AssetPos.of("00001", "e0"));
        expected.computeIfAbsent("moda", m -> new LinkedHashMap<>())
                .put("lang/en.lang", AssetPos.of("00002", "e1"));
        expected.computeIfAbsent("modb", m -> new LinkedHashMap<>())
                .put("b.txt", AssetPos.of("00001", "e2"));

        assertEquals(expected, parse(
                "2;moda|2\ttextures/a b.png!00001`e0\r\nlang/en.lang?00002;;e1\n\nmodb;1|b.txt|00001|e2"));
        assertEquals(expected, MappingFormat.parse(new ByteArrayInputStream(MappingFormat.serialize(expected))));
    }

    @Test
    public void malformedStreamsThrow() {
        assertThrows(IllegalArgumentException.class, () -> parse("one;moda;1;a;g;e"));
        assertThrows(IllegalArgumentException.class, () -> parse("1;moda;x;a;g;e"));
        assertThrows(IllegalArgumentException.class, () -> parse("1;moda;2;a;g;e;b;g"));
    }
}
