package crypto.bytes;

import com.google.crypto.tink.subtle.Hex;

import java.util.Arrays;

/**
 * Holds its own copy of the bytes, so later changes to the caller's array don't affect it.
 * Equality and hash code depend only on content.
 */
final public class ByteArrayWrapper {

    private final byte[] bytes;

    /* Создание копии из массива, начиная с offset и включая length байт. */
    private ByteArrayWrapper(byte[] data, int offset, int length) {
        // A negative length throws NegativeArraySizeException here.
        bytes = new byte[length];
        // An offset or length outside the source array throws IndexOutOfBoundsException.
        System.arraycopy(data, offset, bytes, 0, length);
    }

    /**
     * Создание копии данного массива.
     */
    public static ByteArrayWrapper of(byte[] data) {
        // Fails with a clear message before data.length would be read.
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return ByteArrayWrapper.copyOfRange(data, 0, data.length);
    }

    /**
     * Создание копии из массива, начиная с offset и включая length байт.
     */
    public static ByteArrayWrapper copyOfRange(byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new ByteArrayWrapper(data, offset, length);
    }

    public int length() {
        return this.bytes.length;
    }

    /**
     * Сравнивает на эквивалентность с другим объектом.
     * Если obj является объектом ByteArrayWrapper, метод возвращает true только
     * когда байты, содержащиеся в этих 2-х объекта так же эквиваленты.
     * Таким образом, есть 2 равных но не идентичных ByteArrayWrapper объекта.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayWrapper)) {
            return false;
        }
        ByteArrayWrapper other = (ByteArrayWrapper) obj;
        // Compares by content, so two separate wrappers of equal bytes are equal.
        return Arrays.equals(other.bytes, this.bytes);
    }

    /**
     * Возвращает хэш код объекта.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        return "Bytes(" + Hex.encode(bytes) + ')';
    }
}
