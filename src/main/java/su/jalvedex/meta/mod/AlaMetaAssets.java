package su.jalvedex.meta.mod;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import su.jalvedex.meta.mod.proxy.ClientProxy;

/**
 * The mod carried by the coremod jar ({@code FMLCorePluginContainsFMLMod}). Its work is done by
 * the client proxy.
 */
@Mod(modid = Reference.MOD_ID, name = Reference.NAME, version = Reference.VERSION,
        dependencies = Reference.DEPENDENCIES)
public class AlaMetaAssets {

    @SidedProxy(clientSide = Reference.CLIENT_PROXY_LOCATION)
    public static ClientProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        proxy.preInit(event);
    }
}
