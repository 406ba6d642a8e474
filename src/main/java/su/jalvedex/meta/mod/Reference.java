/*
 * Holds the mod's identity strings in one place. RESOURCE_PREFIX is built as "alameta:" and
 * CLIENT_PROXY_LOCATION as "su.jalvedex.meta.mod.proxy.ClientProxy", both from the constants
 * above.
 */
package su.jalvedex.meta.mod;

/**
 * Static identity and path constants shared across the mod.
 */
public final class Reference {

    public static final String MOD_ID = "alameta";
    public static final String NAME = "AlaMetaAssets";
    public static final String VERSION = "1.0.2";
    public static final String DEPENDENCIES = "";
    public static final String MOD_GROUP = "su.jalvedex.meta";

    /** Lowercase resource domain prefix. */
    public static final String RESOURCE_PREFIX = MOD_ID.toLowerCase() + ":";

    public static final String CLIENT_PROXY_LOCATION =
            MOD_GROUP + ".mod.proxy.ClientProxy";

    /**
     * Throws even when reached by reflection, so no instance can exist.
     */
    private Reference() {
        throw new UnsupportedOperationException(
                "This is a constants holder and cannot be instantiated");
    }
}
