/*
 * Immutable pair of an archive group name and an entry name, created through the of factory.
 */
package su.jalvedex.meta.mod.runtime;

public class AssetPos {
    public final String group;
    public final String obfName;

    private AssetPos(String group, String obfName) {
        this.group = group;
        this.obfName = obfName;
    }

    public static AssetPos of(String group, String obfName) {
        return new AssetPos(group, obfName);
    }
}
