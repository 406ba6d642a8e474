package net.minecraft.util;

/**
 * Stand-in for the host's resource location, so that the mod compiles and runs outside the game.
 * Built from {@code "namespace:path"}; a missing namespace means {@code minecraft}. Not packed
 * into the mod jar.
 */
public class ResourceLocation {
    public final String namespace;
    public final String path;

    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : location.substring(0, colon);
        this.path = location.substring(colon + 1);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
