package su.jalvedex.meta.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Parses (and serialises) the ASCII list stored in {@code mapping.bin}
 * after XOR decryption.
 *
 * <h2>Format</h2>
 * A token stream; tokens may be separated by any of
 * {@code \n \t \r ; | ! ` ?}, and empty tokens are ignored.
 *
 * <pre>
 *   [numGroups]
 *   for each group:
 *       [modId]
 *       [numAssets]
 *       for each asset:
 *           [location]
 *           [groupName]
 *           [fileName]   (obfFileName)
 * </pre>
 *
 * The parser is stateful: every field is consumed in the order above,
 * regardless of what delimiter sits between tokens.
 */
public final class MappingFormat {

    /** Splits on any of {@code \n \t \r ; | ! ` ?}. */
    private static final String SPLIT_REGEX = "[\n\t\r;|!`?]";

    /**
     * Throwing also blocks instantiation through reflection.
     */
    private MappingFormat() {
        throw new UnsupportedOperationException("static-only");
    }

    /**
     * Parses a (already-XOR-decrypted) mapping stream into the
     * canonical nested map.
     *
     * <p>The returned map is keyed by {@code modId} → (asset location →
     * {@link AssetPos}). Order of insertion is preserved (LinkedHashMap).
     *
     * @param xorDecodedStream stream that has already been passed through
     *        the appropriate {@link XorStream}; this method does not
     *        decrypt anything itself
     * @return nested mapping; never {@code null}
     * @throws IllegalArgumentException if the stream is malformed (numGroups /
     *         numAssets cannot be parsed, or fewer tokens than expected)
     * @throws java.io.UncheckedIOException if reading the stream throws
     */
    public static Map<String, Map<String, AssetPos>> parse(InputStream xorDecodedStream) {
        StringBuilder buf = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(xorDecodedStream, StandardCharsets.UTF_8))) {
            String line;
            // readLine drops \n, \r and \r\n. Rejoining with \n is enough because every line
            // ending is a delimiter either way.
            while ((line = reader.readLine()) != null) {
                buf.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read mapping stream", e);
        }

        // Any field containing one of the delimiter characters splits into extra tokens and shifts
        // every later field. Spaces are not delimiters, so fields may contain them.
        String[] rawTokens = buf.toString().split(SPLIT_REGEX);
        // Empty tokens from adjacent delimiters are dropped, so "2\n\nmod" parses the same as
        // "2\nmod".
        Iterator<String> it = nonEmpty(rawTokens);

        Map<String, Map<String, AssetPos>> result = new LinkedHashMap<>();
        try {
            // A zero or negative count runs no iterations rather than failing. Tokens left over
            // after the last expected field are ignored.
            int numGroups = Integer.parseInt(it.next());
            for (int g = 0; g < numGroups; g++) {
                String modid = it.next();
                Map<String, AssetPos> perMod =
                        result.computeIfAbsent(modid, m -> new LinkedHashMap<>());

                int numAssets = Integer.parseInt(it.next());
                for (int a = 0; a < numAssets; a++) {
                    String path = it.next();
                    String groupName = it.next();
                    String obfName = it.next();
                    // For a duplicate location within one mod, the later entry wins but keeps the
                    // first entry's insertion position.
                    perMod.put(path, AssetPos.of(groupName, obfName));
                }
            }
            return result;
        } catch (NoSuchElementException | NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Malformed mapping stream — token sequence ended or was non-numeric", e);
        }
    }

    /**
     * Serialises a mapping back to the format read by
     * {@link #parse(InputStream)}, using {@code \n} between tokens.
     */
    public static byte[] serialize(Map<String, Map<String, AssetPos>> mapping) {
        StringBuilder sb = new StringBuilder();
        // Counts come from the map sizes. A round trip through parse only holds if no key or name
        // is empty or contains a delimiter, since parse drops empty tokens.
        sb.append(mapping.size()).append('\n');
        for (Map.Entry<String, Map<String, AssetPos>> modEntry : mapping.entrySet()) {
            sb.append(modEntry.getKey()).append('\n');
            Map<String, AssetPos> assets = modEntry.getValue();
            sb.append(assets.size()).append('\n');
            for (Map.Entry<String, AssetPos> a : assets.entrySet()) {
                sb.append(a.getKey()).append('\n')
                        .append(a.getValue().group).append('\n')
                        .append(a.getValue().obfName).append('\n');
            }
        }
        // The output is plain text; encrypting it is left to the caller.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Iterator<String> nonEmpty(String[] arr) {
        return Arrays.stream(arr)
                .filter(s -> !s.isEmpty())
                .iterator();
    }
}
