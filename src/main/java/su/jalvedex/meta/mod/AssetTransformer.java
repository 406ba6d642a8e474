package su.jalvedex.meta.mod;

import java.util.regex.Pattern;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Launchwrapper {@link IClassTransformer} that post-processes
 * {@code net.minecraft.client.resources.AbstractResourcePack} with plain-ASM
 * hooks into its {@code getInputStream} and {@code resourceExists} methods.
 *
 * <h2>What the hooks do</h2>
 * Before the original resource-pack lookup, the injected code asks
 * {@code MixinHelpers} whether the requested
 * {@link net.minecraft.util.ResourceLocation} is a decoded alameta asset;
 * if so, it returns the decoded stream (or {@code true}) instead of running
 * the original body.
 */
public class AssetTransformer implements IClassTransformer {

    /**
     * Compared against transformedName, the name after Launchwrapper remapping, rather than the
     * raw name argument.
     */
    private static final String TARGET_CLASS = "net.minecraft.client.resources.AbstractResourcePack";
    /** internal name with slashes — matches the ASM API's internal-name contract. */
    private static final String HELPER = "su/jalvedex/meta/mod/utils/MixinHelpers";

    /**
     * Matches any method descriptor with ONE non-String object reference
     * param (the ResourceLocation) and an InputStream return. Used to find
     * {@code getInputStream} regardless of the method's name.
     */
    private static final Pattern GET_INPUT_STREAM_DESC_PATTERN =
            Pattern.compile("\\(L(?!java/lang/String;)[^;]+;\\)Ljava/io/InputStream;");

    /**
     * Matches any method descriptor with ONE non-String object reference
     * param and a boolean return. Used to find
     * {@code resourceExists(ResourceLocation)} regardless of the method's name.
     */
    private static final Pattern RESOURCE_EXISTS_DESC_PATTERN =
            Pattern.compile("\\(L(?!java/lang/String;)[^;]+;\\)Z");

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        // No class bytes means there is nothing to transform, so null is passed through.
        if (bytes == null) {
            return null;
        }
        // Only operate on the target class.
        if (!TARGET_CLASS.equals(transformedName)) {
            return bytes;
        }
        ClassReader cr = new ClassReader(bytes);
        ClassNode cn = new ClassNode();
        // Flags 0 read the full class. Existing frames are discarded anyway, because the writer
        // recomputes them.
        cr.accept(cn, 0);

        boolean modifiedInputStream = false;
        boolean modifiedResourceExists = false;
        // Only used in the diagnostic message below when a hook is not installed.
        StringBuilder seen = new StringBuilder();
        for (MethodNode m : cn.methods) {
            // Descriptor-based dispatch, independent of the method name.
            // Static and abstract methods are skipped.
            seen.append("\n  ").append(m.name).append(m.desc);
            if (!isInstanceMethod(m)) {
                continue;
            }
            // Only the first matching method of each kind is hooked, and later matches are
            // ignored. No descriptor can match both patterns, because the return types differ.
            if (!modifiedInputStream && GET_INPUT_STREAM_DESC_PATTERN.matcher(m.desc).matches()) {
                injectInputStreamHook(m);
                modifiedInputStream = true;
                System.out.println("[AlaMetaAssets] AssetTransformer: injected getInputStream hook into "
                        + m.name + m.desc);
            } else if (!modifiedResourceExists && RESOURCE_EXISTS_DESC_PATTERN.matcher(m.desc).matches()) {
                injectResourceExistsHook(m);
                modifiedResourceExists = true;
                System.out.println("[AlaMetaAssets] AssetTransformer: injected resourceExists hook into "
                        + m.name + m.desc);
            }
        }

        // If exactly one hook was installed, the class is still rewritten with that single hook.
        if (!modifiedInputStream || !modifiedResourceExists) {
            // Surface the per-class method inventory so we can see EXACTLY
            // what descriptors were present when the regex missed.
            System.out.println("[AlaMetaAssets] AssetTransformer: NOT all hooks installed in "
                    + transformedName + " (getInputStream=" + modifiedInputStream
                    + ", resourceExists=" + modifiedResourceExists + ") — methods seen ("
                    + cn.methods.size() + "):" + seen.toString());
            if (!modifiedInputStream && !modifiedResourceExists) {
                return bytes;  // class had no matching methods — pass through unchanged
            }
        }

        // COMPUTE_FRAMES is needed because the injected jump adds a branch target that requires a
        // stack map frame. COMPUTE_MAXS covers the extra stack slot that DUP uses.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        return cw.toByteArray();
    }

    /**
     * Returns {@code true} when the method is a non-abstract, non-static
     * instance method — the only kind we prepend instructions to.
     */
    private static boolean isInstanceMethod(MethodNode m) {
        int access = m.access;
        // A static method has no this, so local 1 would not be its argument. An abstract method
        // has no body to prepend to.
        if ((access & Opcodes.ACC_STATIC) != 0) return false;
        if ((access & Opcodes.ACC_ABSTRACT) != 0) return false;
        return true;
    }

    // -------------------------------------------------------------------
    // Hook injection
    // -------------------------------------------------------------------

    /**
     * Inject the
     * <pre>{@code
     * InputStream decoded = MixinHelpers.tryGetDecodedStream(location);
     * if (decoded != null) return decoded;
     * // falls through to original body
     * }</pre>
     * prologue at the top of {@code getInputStream(location)}.
     *
     * <p>The helper result is kept on the operand stack (DUP / IFNULL),
     * so no local slot is needed; on the null path it is popped before
     * the original body runs.
     */
    private static void injectInputStreamHook(MethodNode node) {
        // The helper descriptor names ResourceLocation, so the hooked method's single parameter
        // must be that type for the injected call to verify.
        InsnList prepend = new InsnList();
        LabelNode skip = new LabelNode();

        // ALOAD_1   — `location` (the ResourceLocation param)
        prepend.add(new VarInsnNode(Opcodes.ALOAD, 1));
        // INVOKESTATIC MixinHelpers.tryGetDecodedStream(loc)
        prepend.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HELPER,
                "tryGetDecodedStream", "(Lnet/minecraft/util/ResourceLocation;)Ljava/io/InputStream;", false));
        // One copy is consumed by IFNULL and the other is left for ARETURN.
        prepend.add(new InsnNode(Opcodes.DUP));
        // IFNULL skip — bypass return when null
        prepend.add(new JumpInsnNode(Opcodes.IFNULL, skip));
        prepend.add(new InsnNode(Opcodes.ARETURN));
        prepend.add(skip);
        // Discard the remaining null before the original body.
        prepend.add(new InsnNode(Opcodes.POP));
        // Original body follows.

        AbstractInsnNode first = node.instructions.getFirst();
        // For an empty instruction list, insertBefore has no anchor, so the prologue is appended
        // instead.
        if (first == null) {
            node.instructions.add(prepend);
        } else {
            node.instructions.insertBefore(first, prepend);
        }
    }

    /**
     * Inject the {@code resourceExists(ResourceLocation)} early-return
     * so encrypted alameta assets report as existing.
     *
     * <pre>{@code
     * if (MixinHelpers.hasDecodedAsset(location)) return true;
     * // falls through to original body
     * }</pre>
     */
    private static void injectResourceExistsHook(MethodNode node) {
        InsnList prepend = new InsnList();
        LabelNode skip = new LabelNode();
        // ALOAD_1
        prepend.add(new VarInsnNode(Opcodes.ALOAD, 1));
        // INVOKESTATIC MixinHelpers.hasDecodedAsset(loc)
        prepend.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HELPER,
                "hasDecodedAsset", "(Lnet/minecraft/util/ResourceLocation;)Z", false));
        // IFEQ skip — when false, no-op; when true, ICONST_1; IRETURN
        prepend.add(new JumpInsnNode(Opcodes.IFEQ, skip));
        // Only the true path leaves anything here. The false path falls through with an empty
        // stack, so no POP is needed, unlike the stream hook.
        prepend.add(new InsnNode(Opcodes.ICONST_1));
        prepend.add(new InsnNode(Opcodes.IRETURN));
        prepend.add(skip);
        // Original body follows.

        AbstractInsnNode first = node.instructions.getFirst();
        if (first == null) {
            node.instructions.add(prepend);
        } else {
            node.instructions.insertBefore(first, prepend);
        }
    }
}
