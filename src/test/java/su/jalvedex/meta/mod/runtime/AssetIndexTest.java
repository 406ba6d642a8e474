package su.jalvedex.meta.mod.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.util.ResourceLocation;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.mod.PackedData;

/** The index is built once per JVM, so the missing-mapping case runs first (by name). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssetIndexTest {
    @ClassRule
    public static final TemporaryFolder GAME = new TemporaryFolder();

    @Test
    public void fatalWithoutMapping() {
        System.setProperty("minecraft.dir", GAME.getRoot().getPath());
        RuntimeException e = assertThrows(RuntimeException.class, AssetIndex::getAssets);
        assertTrue(e.getMessage(), e.getMessage().contains("FATAL: data/00000 not found"));
    }

    @Test
    public void indexesPackedData() throws Exception {
        System.setProperty("minecraft.dir", GAME.getRoot().getPath());
        PackedData.write(GAME.getRoot().toPath());

        assertEquals(PackedData.MAPPING, AssetIndex.getAssets());
        assertEquals(new HashSet<>(Arrays.asList("assets/testmod/textures/a.png",
                        "assets/testmod/lang/en_us.lang", "assets/testmod/textures/lost.png")),
                AssetIndex.getAssetsFullPath().keySet());
        assertEquals(AssetPos.of("00001", "e1"), AssetIndex.getAssetsPos("assets/testmod/lang/en_us.lang"));
        assertNull(AssetIndex.getAssetsPos("assets/minecraft/textures/a.png"));

        assertTrue(AssetIndex.hasAssets(new ResourceLocation("testmod:textures/a.png")));
        assertFalse(AssetIndex.hasAssets(new ResourceLocation("textures/a.png")));
        assertFalse(AssetIndex.hasAssets(new ResourceLocation("testmod:textures/b.png")));

        assertNotNull(AssetIndex.getZipGroup("00001").getEntry("e0"));
        assertSame(AssetIndex.getZipGroup("00001"), AssetIndex.getZipGroup("00001"));
    }
}
