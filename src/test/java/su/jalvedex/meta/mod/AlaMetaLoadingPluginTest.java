package su.jalvedex.meta.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.resources.FolderResourcePack;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.util.ResourceLocation;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlaMetaLoadingPluginTest {
    @ClassRule
    public static final TemporaryFolder GAME = new TemporaryFolder();

    @Test
    public void hookedPackServesIndexedAssetsAndFallsThrough() throws Exception {
        System.setProperty("minecraft.dir", GAME.getRoot().getPath());
        PackedData.write(GAME.getRoot().toPath());
        Path plain = GAME.getRoot().toPath().resolve("pack/assets/minecraft/texts/plain.txt");
        Files.createDirectories(plain.getParent());
        Files.write(plain, "plain".getBytes(StandardCharsets.UTF_8));

        // The mod's and the game's classes load again, through the plugin's transformers.
        URL classes = AlaMetaLoadingPlugin.class.getProtectionDomain().getCodeSource().getLocation();
        Launch.TransformingLoader loader = new Launch.TransformingLoader(new URL[]{classes}, getClass().getClassLoader());
        for (String transformer : new AlaMetaLoadingPlugin().getASMTransformerClass()) {
            loader.registerTransformer(transformer);
        }
        Class<?> locationClass = loader.loadClass(ResourceLocation.class.getName());
        Class<?> packClass = loader.loadClass(FolderResourcePack.class.getName());
        Object pack = packClass.getConstructor(File.class).newInstance(new File(GAME.getRoot(), "pack"));
        Method exists = packClass.getMethod("resourceExists", locationClass);
        Method open = packClass.getMethod("getInputStream", locationClass);

        Object indexed = locationClass.getConstructor(String.class).newInstance("testmod:textures/a.png");
        assertEquals(true, exists.invoke(pack, indexed));
        try (InputStream in = (InputStream) open.invoke(pack, indexed)) {
            assertArrayEquals(PackedData.TEXTURE, in.readAllBytes());
        }
        Object own = locationClass.getConstructor(String.class).newInstance("texts/plain.txt");
        assertEquals(true, exists.invoke(pack, own));
        try (InputStream in = (InputStream) open.invoke(pack, own)) {
            assertArrayEquals(Files.readAllBytes(plain), in.readAllBytes());
        }
        Object none = locationClass.getConstructor(String.class).newInstance("testmod:textures/b.png");
        assertEquals(false, exists.invoke(pack, none));
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> open.invoke(pack, none));
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }

    @Test
    public void transformPassesOtherClassesAndNullThrough() throws Exception {
        byte[] bytes;
        try (InputStream in = getClass().getResourceAsStream("/net/minecraft/util/ResourceLocation.class")) {
            bytes = in.readAllBytes();
        }
        AssetTransformer transformer = new AssetTransformer();
        assertSame(bytes, transformer.transform(ResourceLocation.class.getName(), ResourceLocation.class.getName(), bytes));
        String target = "net.minecraft.client.resources.AbstractResourcePack";
        assertNull(transformer.transform(target, target, null));
    }
}
