package net.minecraftforge.fml.common.event;

/**
 * Stand-in for Forge's pre-initialisation event, passed to a mod's event handlers. Not packed
 * into the mod jar.
 */
public class FMLPreInitializationEvent {
}
