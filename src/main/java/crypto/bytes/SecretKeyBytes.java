/*
 * Holds a private copy of secret key bytes that can only be built through create, which demands a
 * SecretKeyAccess token.
 */
package crypto.bytes;

import com.google.crypto.tink.SecretKeyAccess;

/*
    Secret Key Bytes holder
 */
final public class SecretKeyBytes {

    private final ByteArrayWrapper bytes;

    private SecretKeyBytes(ByteArrayWrapper bytes) {
        this.bytes = bytes;
    }

    /**
     * A null access throws before data is read; null data then throws from ByteArrayWrapper.of.
     */
    public static SecretKeyBytes create(byte[] data, SecretKeyAccess access) {
        if (access == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return new SecretKeyBytes(ByteArrayWrapper.of(data));
    }

    public int size() {
        return bytes.length();
    }
}
