package su.jalvedex.meta.mod;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.core.EmbeddedKeyProvider;
import su.jalvedex.meta.core.KeyProvider;
import su.jalvedex.meta.core.MappingFormat;
import su.jalvedex.meta.core.XorStream;

/**
 * Test fixture: a {@code data/} folder as the mod reads it, with two assets of mod {@code testmod}
 * in group {@code 00001} and a third mapping entry that the archive lacks.
 */
public final class PackedData {
    public static final byte[] TEXTURE = new byte[300];
    public static final byte[] LANG = "item.test.name=Test\n".getBytes(StandardCharsets.UTF_8);
    public static final Map<String, Map<String, AssetPos>> MAPPING = new LinkedHashMap<>();

    static {
        for (int i = 0; i < TEXTURE.length; i++) {
            TEXTURE[i] = (byte) (i * 31);
        }
        Map<String, AssetPos> assets = new LinkedHashMap<>();
        assets.put("textures/a.png", AssetPos.of("00001", "e0"));
        assets.put("lang/en_us.lang", AssetPos.of("00001", "e1"));
        assets.put("textures/lost.png", AssetPos.of("00001", "e9"));
        MAPPING.put("testmod", assets);
    }

    /** Writes {@code <gameDir>/data/00000} and {@code <gameDir>/data/00001}. */
    public static void write(Path gameDir) throws IOException {
        KeyProvider keys = new EmbeddedKeyProvider();
        Path data = Files.createDirectories(gameDir.resolve("data"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(data.resolve("00001")))) {
            zip.putNextEntry(new ZipEntry("e0"));
            zip.write(XorStream.xor(TEXTURE, keys.keyFile()));
            zip.putNextEntry(new ZipEntry("e1"));
            zip.write(XorStream.xor(LANG, keys.keyFile()));
        }
        Files.write(data.resolve("00000"), XorStream.xor(MappingFormat.serialize(MAPPING), keys.keyMapping()));
    }
}
