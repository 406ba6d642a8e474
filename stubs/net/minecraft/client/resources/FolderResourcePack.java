package net.minecraft.client.resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Minecraft's folder resource pack: serves names from files under the folder. Not
 * packed into the mod jar.
 */
public class FolderResourcePack extends AbstractResourcePack {

    public FolderResourcePack(File folder) {
        super(folder);
    }

    @Override
    protected InputStream getInputStreamByName(String name) throws IOException {
        return new BufferedInputStream(new FileInputStream(new File(resourcePackFile, name)));
    }

    @Override
    protected boolean hasResourceName(String name) {
        return new File(resourcePackFile, name).isFile();
    }
}
