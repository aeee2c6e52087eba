import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

// ============================================================================
// ResourceLoader — the game: a ship near the foot of the field flies up a cave
// that scrolls down towards it. The cave is built in steps while the loading
// bar fills, then played tick by tick.
// ============================================================================
public final class ResourceLoader {

    private static final int ROWS = 368;      // cave rows, the loading bar's last stage
    private static final int ROWS_PER_LOAD = 16;
    private static final int ROW_HEIGHT = 8;
    private static final int GAP_FOOT = 96;   // gap width at the foot of the cave
    private static final int GAP_TOP = 32;    // and at its top
    private static final int SHIP_ROW = 2;    // screen row of the ship, from the bottom
    private static final int SHIP_HALF = 4;   // half the ship's width
    private static final int STEER = 6;       // pixels a tick while a direction is held
    private static final int ROW_SCORE = 50;

    private GameCanvas canvas;
    private GameMenu menu;
    private int[] gapCentre = new int[ROWS];
    private int built;       // rows of the cave built so far
    private int row;         // cave row at the foot of the screen
    private int shipX;
    private int score;
    private boolean active;  // the menus are up, no run is under way

    public ResourceLoader(GameCanvas canvas, GameMenu menu) {
        this.canvas = canvas;
        this.menu = menu;
        canvas.world = this;
    } // end constructor ResourceLoader(GameCanvas, GameMenu)

    private static int gapWidth(int caveRow) {
        // narrows as the cave climbs
        return GAP_FOOT - caveRow * (GAP_FOOT - GAP_TOP) / ROWS;
    } // end method gapWidth()

    private void buildRow() {
        int half = gapWidth(built) / 2;
        // The first row is centred, and each later row moves from the one below by
        // menu.randomInt(9) - 4.
        int centre = built == 0 ? 64 : gapCentre[built - 1] + menu.randomInt(9) - 4;
        // the gap drifts but stays inside the field
        gapCentre[built++] = Math.max(half + 4, Math.min(124 - half, centre));
    } // end method buildRow()

    /**
     * Builds a few rows of the cave.
     * @return rows built, ROWS when the cave is whole
     */
    public int loadNext() {
        for (int i = 0; i < ROWS_PER_LOAD && built < ROWS; i++) buildRow();
        return built;
    } // end method loadNext()

    public void loadAll() {
        while (built < ROWS) buildRow();
        reset();
    } // end method loadAll()

    public void reset() {
        score = 0;
        shipX = 64;
        row = 0;
    } // end method reset()

    public void tick() {
        // Any tick of a run makes drawCanvas draw the cave and marks the menus as down.
        canvas.setScreen(1);
        active = false;
        if (menu.leftPressed) shipX = Math.max(SHIP_HALF, shipX - STEER);
        if (menu.rightPressed) shipX = Math.min(128 - SHIP_HALF, shipX + STEER);
        row = (row + 1) % ROWS; // from the top it carries on at the foot
        // The score counts before the crash check, so the crash tick is in the stored score.
        score += ROW_SCORE;

        // The row checked is the one drawn at screen row 2, where the ship sits.
        int shipRow = (row + SHIP_ROW) % ROWS;
        int half = gapWidth(shipRow) / 2;
        // The ship's half-width must fit in the gap's half. With half 48, the ship's centre may be
        // at most 44 from the gap's.
        if (Math.abs(shipX - gapCentre[shipRow]) > half - SHIP_HALF) crash();
    } // end method tick()

    private void crash() {
        if (menu.sfxOn) {
            try {
                Manager.playTone(40, 300, 80);
            } catch (MediaException ex) {
                // a phone with no sound crashes silently
            }
        }
        menu.insertScore(score);
        reset();
        menu.setState(8);
    } // end method crash()

    public void setActive(boolean on) {
        active = on;
    } // end method setActive()

    // A run is under way and the menus are not up.
    public boolean isBackPressed() {
        return !active;
    } // end method isBackPressed()

    /**
     * @param ship true for the ship, false for the cave walls
     * @return 0xRRGGBBAA
     */
    public int getColor(boolean ship) {
        return ship ? 0xFFD040FF : 0x3CA0FFFF;
    } // end method getColor()

    // The game's screen: walls, ship and score.
    void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        // Shifting out the alpha byte gives 0xRRGGBB, so 0x3CA0FFFF becomes 0x3CA0FF.
        g.setColor(getColor(false) >>> 8);
        for (int i = 0; i <= 160 / ROW_HEIGHT; i++) {
            int caveRow = (row + i) % ROWS;
            int half = gapWidth(caveRow) / 2;
            // Screen row i sits at y = 160 - (i + 1) * 8: i = 0 at 152, i = 19 at 0, and i = 20
            // above the top.
            int y = 160 - (i + 1) * ROW_HEIGHT;
            g.fillRect(0, y, gapCentre[caveRow] - half, ROW_HEIGHT);
            g.fillRect(gapCentre[caveRow] + half, y, 128 - gapCentre[caveRow] - half, ROW_HEIGHT);
        } // end for
        // This is 144, the foot of screen row 2, with the tip 8 pixels above, so the ship fills
        // the row the crash test uses.
        int shipY = 160 - SHIP_ROW * ROW_HEIGHT;
        g.setColor(getColor(true) >>> 8);
        g.fillTriangle(shipX, shipY - ROW_HEIGHT, shipX - SHIP_HALF, shipY, shipX + SHIP_HALF, shipY);
        canvas.drawText(g, "" + score, 64, 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true);
    } // end method draw()
}
