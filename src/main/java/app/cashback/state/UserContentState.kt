/*
 * Holds whether the user has plus and whether a trial was accepted, which may be null.
 */
package app.cashback.state

data class UserContentState(
    val hasPlus: Boolean,
    val trialAccepted: Boolean?
)
