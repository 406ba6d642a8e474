/*
 * Looks up a resource location in the encrypted asset index and, when found, returns the matching
 * archive entry wrapped in an XorStream that decrypts it with the provider's file key. The
 * location becomes an "assets/namespace/path" key, AssetIndex maps that key to a group archive and
 * entry name, and getZipGroup supplies the cached open archive. Every failure yields null or false
 * instead of an exception, with console logging capped per counter.
 */
package su.jalvedex.meta.mod.utils;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.util.ResourceLocation;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.core.XorStream;
import su.jalvedex.meta.mod.runtime.AssetIndex;

public final class MixinHelpers {
    /**
     * Each counter keeps incrementing past this cap, but only its first 20 events are printed.
     */
    private static final int LOG_LIMIT = 20;
    private static final AtomicInteger missLogged = new AtomicInteger();
    private static final AtomicInteger errorLogged = new AtomicInteger();

    private MixinHelpers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static InputStream tryGetDecodedStream(ResourceLocation location) {
        try {
            String name = locationToName(location);
            AssetPos assetPos = AssetIndex.getAssetsPos(name);
            if (assetPos == null) {
                return null;
            }
            // Makes sure a provider exists, since the keyFile call below reads the field directly.
            if (AssetIndex.provider == null) {
                AssetIndex.requireKeyFileForBootstrap();
            }
            ZipFile zipFile = AssetIndex.getZipGroup(assetPos.group);
            ZipEntry zipEntry = zipFile.getEntry(assetPos.obfName);
            // The index names an entry that the archive lacks, so this is treated as not found.
            if (zipEntry == null) {
                if (missLogged.incrementAndGet() <= LOG_LIMIT) {
                    System.out.println("[AlaMetaAssets] WARN: mapping points to missing entry "
                        + assetPos.obfName + " in group " + assetPos.group + " for " + name);
                }
                return null;
            }
            return new XorStream(zipFile.getInputStream(zipEntry), AssetIndex.provider.keyFile());
        } catch (Throwable t) {
            // Throwable is caught so that index or key errors, including the RuntimeExceptions
            // thrown during init, give null rather than failing the caller.
            if (errorLogged.incrementAndGet() <= LOG_LIMIT) {
                System.out.println("[AlaMetaAssets] ERROR tryGetDecodedStream " + location + " — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
                t.printStackTrace();
            }
            return null;
        }
    }

    public static boolean hasDecodedAsset(ResourceLocation location) {
        try {
            return AssetIndex.getAssetsPos(locationToName(location)) != null;
        } catch (Throwable t) {
            if (errorLogged.incrementAndGet() <= LOG_LIMIT) {
                System.out.println("[AlaMetaAssets] ERROR hasDecodedAsset " + location + " — "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
            return false;
        }
    }

    // Maps "namespace:path" to "assets/namespace/path"; no namespace means minecraft.
    private static String locationToName(ResourceLocation location) {
        String s = location.toString();
        // For example "mymod:textures/a.png" becomes "assets/mymod/textures/a.png".
        int colon = s.indexOf(':');
        if (colon < 0) {
            return "assets/minecraft/" + s;
        }
        return "assets/" + s.substring(0, colon) + "/" + s.substring(colon + 1);
    }
}
