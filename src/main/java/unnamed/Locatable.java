package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that stands on a tile of the map and can be placed there.
 */
public interface Locatable {
    /**
     * The tile it stands on, as column and row of the map grid.
     */
    int getGridX();

    int getGridY();

    boolean canBuildAt(int gridX, int gridY);

    void drawHighlight(Graphics g);

    boolean place();
}
