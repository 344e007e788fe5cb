/*
 * Immutable wrapper around one int with value-based equality and hashing, so two keys built from
 * the same number match and can stand in for each other as map or set keys.
 */
package app.trust.models;

public final class CardBindingEncodedKey {

    private final int value;

    public CardBindingEncodedKey(int value) {
        this.value = value;
    }

    public boolean equals(Object object) {
        boolean result;
        // The labelled blocks act as jumps: breaking block3 lands on the false result when the
        // type or value differs, so keys of 5 and 5 give true while 5 and 7 give false.
        block3: {
            block2: {
                if (this != object) break block2;
                return true;
            }
            if (!(object instanceof CardBindingEncodedKey)) break block3;
            CardBindingEncodedKey cardBindingEncodedKey = (CardBindingEncodedKey)object;
            if (value != cardBindingEncodedKey.value) break block3;
            return true;
        }
        result = false;
        return result;
    }

    public int hashCode() {
        return Integer.hashCode(value);
    }

    public String toString() {
        return "CardBindingEncodedKey(value=" + value + ")";
    }
}
