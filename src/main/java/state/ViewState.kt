package state

/**
 * The split info screen's state: whether the user's split plan is the upgraded one.
 */
internal data class ViewState(
    val isUpgraded: Boolean,
)
