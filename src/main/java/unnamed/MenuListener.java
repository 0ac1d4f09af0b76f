package unnamed;

/**
 * Marks the player's menu overlay (MenuFragment).
 */
public interface MenuListener {
}
