package net.minecraft.client.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for Minecraft's resource pack base class, the class that the mod's transformer hooks.
 * A location is looked up by the name {@code assets/<namespace>/<path>}. Not packed into the mod
 * jar.
 */
public abstract class AbstractResourcePack {
    protected final File resourcePackFile;

    protected AbstractResourcePack(File resourcePackFile) {
        this.resourcePackFile = resourcePackFile;
    }

    public InputStream getInputStream(ResourceLocation location) throws IOException {
        return getInputStreamByName(locationToName(location));
    }

    public boolean resourceExists(ResourceLocation location) {
        return hasResourceName(locationToName(location));
    }

    private static String locationToName(ResourceLocation location) {
        return "assets/" + location.namespace + "/" + location.path;
    }

    protected abstract InputStream getInputStreamByName(String name) throws IOException;

    protected abstract boolean hasResourceName(String name);
}
