package net.minecraftforge.fml.relauncher;

import java.util.Map;

/**
 * Stand-in for Forge's loading plugin interface, the class that a jar manifest's
 * {@code FMLCorePlugin} names. Not packed into the mod jar.
 */
public interface IFMLLoadingPlugin {
    /** Class names of the transformers to register. */
    String[] getASMTransformerClass();

    String getModContainerClass();

    String getSetupClass();

    void injectData(Map<String, Object> data);

    String getAccessTransformerClass();
}
