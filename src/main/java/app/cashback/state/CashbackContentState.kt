package app.cashback.state

/**
 * One row of the cashback list; the screen's list starts empty and nothing adds rows yet.
 */
interface CashbackContentState
