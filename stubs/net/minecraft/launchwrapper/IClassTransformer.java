package net.minecraft.launchwrapper;

/**
 * Stand-in for the host's launchwrapper class transformer interface, so that the mod compiles and
 * runs outside the game. Not packed into the mod jar.
 */
public interface IClassTransformer {
    /** Returns the bytes to define for the class, given its raw and remapped names. */
    byte[] transform(String name, String transformedName, byte[] bytes);
}
