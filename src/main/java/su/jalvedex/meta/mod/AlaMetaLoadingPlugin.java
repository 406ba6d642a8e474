package su.jalvedex.meta.mod;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * Coremod entry named by the jar manifest's {@code FMLCorePlugin}. It only registers
 * {@link AssetTransformer}; the host's other hooks are not needed.
 */
public class AlaMetaLoadingPlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        return new String[]{AssetTransformer.class.getName()};
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
        // noop
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
