/*
 * Each level carries a code from 0 to 3 that differs from its ordinal. FOR_BITS is ordered so that
 * FOR_BITS[bits] is the level with those bits; for example, index 3 is Q.
 */
package qr;

public enum ErrorCorrectionLevel {
    L(1),
    M(0),
    Q(3),
    H(2);

    private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};
    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return this.bits;
    }
}
