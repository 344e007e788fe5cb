package splash

/**
 * The splash screen's state. It carries no data: the screen shows one loader until the view model
 * navigates on, and whether loading is shown is kept in the view model's loading flag.
 */
internal class SplashState
