package cashback;

/**
 * Which payment methods a cashback entry applies to, as its batch item's id tells: none, any, or one card.
 */
public enum CashbackKind {
    NONE, ANY, CARD
}
