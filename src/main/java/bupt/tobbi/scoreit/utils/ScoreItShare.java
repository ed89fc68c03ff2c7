package bupt.tobbi.scoreit.utils;

/**
 * Values shared across the app: MainActivity stores the screen metrics here before it creates
 * the PointUnit widgets, which size themselves from them.
 */
public class ScoreItShare {
	public static int   displayWidth   = 0;
	public static int   displayHeight  = 0;
	public static float displayDensity = 0;
	public static int   displayDensDpi = 0;
}
