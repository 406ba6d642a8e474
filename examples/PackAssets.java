import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.core.EmbeddedKeyProvider;
import su.jalvedex.meta.core.KeyProvider;
import su.jalvedex.meta.core.MappingFormat;
import su.jalvedex.meta.core.XorStream;

/**
 * Packs an assets folder laid out {@code <modid>/<path>} into the encrypted {@code data/} folder
 * that the mod reads: one group archive {@code 00001} whose entries have obfuscated names and hold
 * each file XOR the file key, and the mapping {@code 00000} XOR the mapping key. Run against the
 * built jar, whose keys it uses:
 *
 * <pre>
 *   java -cp target/alameta-1.0.2.jar examples/PackAssets.java &lt;assets folder&gt; &lt;data folder&gt;
 * </pre>
 */
public class PackAssets {

    public static void main(String[] args) throws IOException {
        Path assets = Paths.get(args[0]);
        Path data = Files.createDirectories(Paths.get(args[1]));
        KeyProvider keys = new EmbeddedKeyProvider();
        String group = "00001";

        List<Path> files;
        try (Stream<Path> walk = Files.walk(assets)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Map<String, Map<String, AssetPos>> mapping = new TreeMap<>();
        int entries = 0;
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(data.resolve(group)))) {
            for (Path file : files) {
                Path relative = assets.relativize(file);
                String modid = relative.getName(0).toString();
                String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                String obfName = String.format("%08x", entries++);
                zip.putNextEntry(new ZipEntry(obfName));
                zip.write(XorStream.xor(Files.readAllBytes(file), keys.keyFile()));
                mapping.computeIfAbsent(modid, m -> new TreeMap<>()).put(path, AssetPos.of(group, obfName));
            }
        }
        Files.write(data.resolve("00000"), XorStream.xor(MappingFormat.serialize(mapping), keys.keyMapping()));
        System.out.println("packed " + files.size() + " files into " + data);
    }
}
