package sbp.token

/**
 * What the backend tells about the bank behind a card (`yabank`): its own bank, split, plus,
 * the card owner and pro; a flag it leaves out counts as false.
 */
public data class Flags(
    val isYaBank: Boolean,
    val isSplit: Boolean,
    val isPlus: Boolean,
    val isOwner: Boolean,
    val isPro: Boolean,
)
