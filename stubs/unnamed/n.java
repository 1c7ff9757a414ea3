package unnamed;

/**
 * Stand-in for the optional plug-in "n", outside code that no registry serves.
 * MenuScreen only casts to this type; the game runs without the plug-in.
 */
public class n {
}
