/*
 * Holds a group string and an obfName string as an immutable pair. Both are checked for null in
 * the constructor, so equals and hashCode can use them without further null checks.
 */
package su.jalvedex.meta.core;

import java.util.Objects;

/**
 * Immutable value object for one asset's {@code (groupName, obfFileName)}
 * pair.
 */
public final class AssetPos {
    public final String group;
    public final String obfName;

    public AssetPos(String group, String obfName) {
        this.group = Objects.requireNonNull(group, "group");
        this.obfName = Objects.requireNonNull(obfName, "obfName");
    }

    public static AssetPos of(String group, String obfName) {
        return new AssetPos(group, obfName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssetPos)) {
            return false;
        }
        AssetPos other = (AssetPos) o;
        return group.equals(other.group) && obfName.equals(other.obfName);
    }

    @Override
    public int hashCode() {
        // Mixes both fields in order. For example, hashes 1 and 2 give 31*1+2 = 33, so swapping
        // group and obfName usually changes the result.
        return 31 * group.hashCode() + obfName.hashCode();
    }

    @Override
    public String toString() {
        return "AssetPos{group=" + group + ", obfName=" + obfName + "}";
    }
}
