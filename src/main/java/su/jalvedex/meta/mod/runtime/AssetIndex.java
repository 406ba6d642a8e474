package su.jalvedex.meta.mod.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipFile;

import net.minecraft.util.ResourceLocation;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.core.KeyProvider;
import su.jalvedex.meta.core.XorStream;

/**
 * Static index from asset path to the archive and entry holding it. It is built once from the
 * mapping file on the first lookup that parses it without error, and never rebuilt.
 */
public final class AssetIndex {
    /**
     * Volatile so a provider installed from another thread is seen by getOrInitProvider and by the
     * unsynchronized null check in MixinHelpers.
     */
    public static volatile KeyProvider provider;
    // Directory that actually contains `00000` (mapping). Discovered in init()
    // by checking several candidate locations.
    private static volatile Path resolvedDataDir;

    // Lazily instantiates EmbeddedKeyProvider via reflection when no provider
    // has been installed yet; fails loudly if it cannot be created.
    private static synchronized KeyProvider getOrInitProvider() {
        // Checked under the class lock, so racing callers create at most one provider.
        if (provider == null) {
            try {
                Class<?> c = Class.forName("su.jalvedex.meta.core.EmbeddedKeyProvider");
                provider = (KeyProvider) c.getDeclaredConstructor().newInstance();
                System.out.println("[AlaMetaAssets] EmbeddedKeyProvider initialised");
            } catch (Throwable t) {
                System.out.println("[AlaMetaAssets] FATAL: cannot lazy-init EmbeddedKeyProvider — alameta-keys.bin missing or corrupt in mod jar");
                t.printStackTrace();
                throw new IllegalStateException("AlaMetaAssets: cannot lazy-init EmbeddedKeyProvider", t);
            }
        }
        return provider;
    }

    /**
     * Guarded by the class lock through getZipGroup and keyed by the group token as read from the
     * mapping.
     */
    private static final Map<String, ZipFile> cacheGroups = new HashMap<>();
    // Volatile and assigned only once fully parsed, so the unsynchronized null checks in the
    // getters never hand out a map that init is still filling.
    private static volatile Map<String, Map<String, AssetPos>> assets;
    private static volatile Map<String, AssetPos> assetsFullPath;

    private AssetIndex() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void install(KeyProvider keyProvider) {
        provider = keyProvider;
    }

    private static byte[] requireKeyMapping() {
        return getOrInitProvider().keyMapping();
    }

    static byte[] requireKeyFile() {
        return getOrInitProvider().keyFile();
    }

    /**
     * Locate the directory that contains `00000`. Tries direct relative
     * `data/`, then `<user.dir>/data/`, then `<minecraft.dir>/data/`.
     * Returns null if none of them matches.
     */
    private static Path resolveDataDir() {
        // The first match wins, so order sets priority. A missing property falls back to ".",
        // which gives a relative "data" again.
        Path[] candidates = new Path[]{
                Paths.get("data"),
                Paths.get(System.getProperty("user.dir", "."), "data"),
                Paths.get(System.getProperty("minecraft.dir", "."), "data"),
        };
        for (Path p : candidates) {
            if (Files.isDirectory(p) && Files.isRegularFile(p.resolve("00000"))) {
                return p.toAbsolutePath();
            }
        }
        return null;
    }

    private static synchronized void init() {
        // Returns as soon as the full-path map exists, so only the first caller to parse the file
        // without error builds the index.
        if (assetsFullPath != null) {
            return;
        }
        Path dataDir = resolveDataDir();
        if (dataDir == null) {
            String cwd = Paths.get("").toAbsolutePath().toString();
            throw new RuntimeException(
                "[AlaMetaAssets] FATAL: data/00000 not found. "
                + "CWD=" + cwd + ". The encrypted asset bundle must be deployed alongside the launcher profile. "
                + "Check that update/updateVerify in the GravitLauncher profile JSON includes 'data', and that the "
                + "launcher actually downloaded data/* to the game dir.");
        }
        // Kept so that getZipGroup opens archives from the directory where the mapping was found.
        resolvedDataDir = dataDir;
        Path mappingFile = dataDir.resolve("00000");

        try {
            Map<String, Map<String, AssetPos>> loadedAssets = new HashMap<>();
            Map<String, AssetPos> loadedFullPath = new HashMap<>();

            // The encrypted bytes are decrypted before they are decoded as
            // UTF-8: bytes -> XorStream -> Reader.
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(new XorStream(Files.newInputStream(mappingFile), requireKeyMapping()), StandardCharsets.UTF_8)
            );
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line ends are rejoined as "\n" so the split below treats them like any other
                // separator.
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            // Token stream split on several separator characters; empty tokens
            // are skipped by nextNonEmpty and values are read positionally.
            // NumberFormatException on a count field means a malformed mapping.
            Iterator<String> tokens = Arrays.asList(stringBuilder.toString().split("[\n\t\r;|!`?]")).iterator();

            // Layout: a group count, then per group a modid, an asset count and that many path,
            // group and obfName triples. For example, "1;mymod;1;textures/a.png;g1;e0" gives one
            // entry.
            int amountGroups = Integer.parseInt(nextNonEmpty(tokens, "num_groups"));
            int totalAssets = 0;

            for (int i = 0; i < amountGroups; i++) {
                String modid = nextNonEmpty(tokens, "modid");
                // computeIfAbsent merges a modid that appears twice. A repeated path keeps the
                // last triple.
                Map<String, AssetPos> map = loadedAssets.computeIfAbsent(modid, key -> new HashMap<>());
                int amountAssets = Integer.parseInt(nextNonEmpty(tokens, "num_assets:" + modid));

                for (int j = 0; j < amountAssets; j++) {
                    String path = nextNonEmpty(tokens, "asset_path");
                    String group = nextNonEmpty(tokens, "group");
                    String obfName = nextNonEmpty(tokens, "obfName");
                    AssetPos assetPos = AssetPos.of(group, obfName);
                    map.put(path, assetPos);
                    // This key must match locationToName in MixinHelpers, for example
                    // "assets/mymod/textures/a.png".
                    loadedFullPath.put(String.format("assets/%s/%s", modid, path), assetPos);
                    totalAssets++;
                }
            }
            assets = loadedAssets;
            assetsFullPath = loadedFullPath;
            System.out.println("[AlaMetaAssets] index loaded from " + dataDir
                + " — modGroups=" + amountGroups + " assets=" + totalAssets);
        } catch (IOException e) {
            throw new RuntimeException(
                "Failed to initialize AlaMetaAssets index from " + mappingFile + " — likely XOR key mismatch or corrupt data/00000",
                e);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Malformed AlaMetaAssets mapping (XOR key mismatch?) at " + mappingFile, nfe);
        }
    }

    // Pulls the next non-empty token. Throws if the stream is exhausted before
    // we found one — that signals a real format drift in data/00000.
    private static String nextNonEmpty(Iterator<String> it, String label) {
        // Adjacent separators such as "\r\n" leave empty strings after the split, and they are
        // skipped here.
        while (it.hasNext()) {
            String s = it.next();
            if (!s.isEmpty()) {
                return s;
            }
        }
        throw new RuntimeException("AlaMetaAssets mapping truncated at token: " + label);
    }

    public static Map<String, AssetPos> getAssetsFullPath() {
        // The first call parses the mapping, and any failure from init propagates to the caller.
        if (assetsFullPath == null) {
            init();
        }
        return assetsFullPath;
    }

    public static Map<String, Map<String, AssetPos>> getAssets() {
        if (assets == null) {
            init();
        }
        return assets;
    }

    public static AssetPos getAssetsPos(String fullpath) {
        return getAssetsFullPath().get(fullpath);
    }

    public static boolean hasAssets(ResourceLocation resourceLocation) {
        String s = resourceLocation.toString();
        int colon = s.indexOf(':');
        // A string with no namespace returns false here, while locationToName in MixinHelpers
        // assumes minecraft.
        if (colon < 0) {
            return false;
        }
        Map<String, AssetPos> map = getAssets().get(s.substring(0, colon));
        return map != null && map.containsKey(s.substring(colon + 1));
    }

    /**
     * This only forces provider creation. It throws IllegalStateException when the provider cannot
     * be built.
     */
    public static void requireKeyFileForBootstrap() {
        getOrInitProvider();
    }

    public static synchronized ZipFile getZipGroup(String group) throws IOException {
        ZipFile zipFile = cacheGroups.get(group);
        if (zipFile == null) {
            // resolvedDataDir is null only before init has run.
            Path dataDir = resolvedDataDir != null ? resolvedDataDir
                                                   : Paths.get("data").toAbsolutePath();
            // Opened groups are cached and kept open for later lookups.
            zipFile = new ZipFile(new File(dataDir.toFile(), group));
            cacheGroups.put(group, zipFile);
        }
        return zipFile;
    }
}
