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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.util.ResourceLocation;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import su.jalvedex.meta.core.AssetPos;
import su.jalvedex.meta.core.EmbeddedKeyProvider;
import su.jalvedex.meta.core.KeyProvider;
import su.jalvedex.meta.mod.PackedData;

/** The index is built once per JVM, so the cases run in name order, the missing mapping first. */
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

    /** A lookup made while the first one is still parsing waits for the whole index. */
    @Test
    public void holdsLookupsUntilParsed() throws Exception {
        System.setProperty("minecraft.dir", GAME.getRoot().getPath());
        PackedData.write(GAME.getRoot().toPath());
        KeyProvider keys = new EmbeddedKeyProvider();
        CountDownLatch parsing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AssetIndex.install(new KeyProvider() {
            @Override
            public byte[] keyMapping() {
                parsing.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return keys.keyMapping();
            }

            @Override
            public byte[] keyFile() {
                return keys.keyFile();
            }
        });
        Thread first = new Thread(AssetIndex::getAssets);
        first.start();
        parsing.await();
        AtomicReference<AssetPos> seen = new AtomicReference<>();
        Thread second = new Thread(() -> seen.set(AssetIndex.getAssetsPos("assets/testmod/textures/a.png")));
        second.start();
        while (second.getState() != Thread.State.BLOCKED && second.isAlive()) {
            Thread.yield();
        }
        release.countDown();
        first.join();
        second.join();
        assertEquals(AssetPos.of("00001", "e0"), seen.get());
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
