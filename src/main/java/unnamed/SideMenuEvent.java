package unnamed;

/**
 * Bus event: Asks the main screen to hint at the side menu.
 */
public class SideMenuEvent {
}
