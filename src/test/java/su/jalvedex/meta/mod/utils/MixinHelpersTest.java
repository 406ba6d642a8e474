package su.jalvedex.meta.mod.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import su.jalvedex.meta.mod.PackedData;

public class MixinHelpersTest {
    @ClassRule
    public static final TemporaryFolder GAME = new TemporaryFolder();

    @BeforeClass
    public static void pack() throws Exception {
        System.setProperty("minecraft.dir", GAME.getRoot().getPath());
        PackedData.write(GAME.getRoot().toPath());
    }

    @Test
    public void indexedLocationIsDecrypted() throws Exception {
        ResourceLocation location = new ResourceLocation("testmod:textures/a.png");
        assertTrue(MixinHelpers.hasDecodedAsset(location));
        try (InputStream in = MixinHelpers.tryGetDecodedStream(location)) {
            assertArrayEquals(PackedData.TEXTURE, in.readAllBytes());
        }
    }

    @Test
    public void missesGiveNull() {
        ResourceLocation unknown = new ResourceLocation("testmod:textures/b.png");
        assertNull(MixinHelpers.tryGetDecodedStream(unknown));
        assertFalse(MixinHelpers.hasDecodedAsset(unknown));
        assertNull(MixinHelpers.tryGetDecodedStream(new ResourceLocation("testmod:textures/lost.png")));
    }
}
