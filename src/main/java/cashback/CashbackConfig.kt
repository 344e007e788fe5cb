package cashback

/**
 * The cashback settings the cashback holder keeps for the session; callers read only whether one is there.
 */
class CashbackConfig
