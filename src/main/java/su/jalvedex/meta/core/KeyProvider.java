package su.jalvedex.meta.core;

/**
 * Source of the two xor keys used by the alameta asset pipeline.
 *
 * <ul>
 *   <li>{@link #keyMapping()} — decrypts the mapping index.</li>
 *   <li>{@link #keyFile()} — decrypts the content of the asset files.</li>
 * </ul>
 *
 * <p>See {@link EmbeddedKeyProvider} for an implementation.
 */
public interface KeyProvider {
    /** Returns the key used to decrypt the mapping index. */
    byte[] keyMapping();

    /** Returns the key used to decrypt asset file contents. */
    byte[] keyFile();
}
