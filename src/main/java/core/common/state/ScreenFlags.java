package core.common.state;

/**
 * Screen state shared between views.
 */
public class ScreenFlags {
    /** Set once the music card has shown a session; keeps the card visible afterwards. */
    public static boolean musicPlayerShown = false;
}
