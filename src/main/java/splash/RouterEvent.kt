package splash

/**
 * Side effects of the splash screen. It posts none: it leaves through the router.
 */
internal sealed interface RouterEvent
