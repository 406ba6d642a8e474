package su.jalvedex.meta.mod.proxy;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import su.jalvedex.meta.mod.runtime.AssetIndex;

/**
 * Client-side start. A missing or corrupt key blob stops the start here with its FATAL message,
 * instead of failing quietly at each asset lookup.
 */
public class ClientProxy {

    public void preInit(FMLPreInitializationEvent event) {
        AssetIndex.requireKeyFileForBootstrap();
    }
}
