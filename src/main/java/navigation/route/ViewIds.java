package navigation.route;

/**
 * The {@code ViewIds} class provides a set of view IDs for UI elements.
 */
abstract public class ViewIds {
	/**
	 * These fields are not final, so a reassignment changes the ID seen by every later reader.
	 */
	public static int viewIdPrimary = R.id.routeStandardPrimary;
	public static int viewIdSecondary = R.id.routeStandardSecondary;
	public static int viewIdTertiary = R.id.routeStandardTertiary;
}
