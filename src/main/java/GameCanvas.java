import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// ============================================================================
// GameCanvas — the platform layer. Runs GameMenu tick by tick, passes it the
// keys, and gives it fonts, text, resource packs, music and save data.
//
// Resource packs: each entry is a big-endian int length, then that many bytes.
// ============================================================================
public final class GameCanvas extends Canvas implements Runnable {

    private static final String SAVE_NAME = "save"; // record store of the settings
    private static final int BACKDROP = 0x101830;    // screen 0 behind the menus

    public boolean busy;     // a long step ran: the next tick starts afresh
    public boolean menuMode; // phone's normal screen instead of full screen
    public byte[] fileData;  // bytes of the current pack entry

    Thread thread;           // the running loop, null when stopped
    ResourceLoader world;    // draws the game's screen

    GameMenu menu;
    private GameMIDlet midlet;
    private Player[] players;
    private int tickTime;    // milliseconds per tick
    private int originX;
    private int originY;
    private int screen;
    private DataInputStream pack;
    private int releasedKeys; // keys let go since the last tick, a bit per key

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        menu = new GameMenu(this);
    } // end constructor GameCanvas(GameMIDlet)

    /**
     * @param musicSlots players openMusic can fill
     * @param ticksPerSecond game speed
     * @param x left of the 128x160 layout
     * @param y top of the layout
     */
    public void configure(int musicSlots, int ticksPerSecond, int x, int y) {
        players = new Player[musicSlots];
        // Integer milliseconds: 20 ticks a second gives 50 ms, and 30 gives 33 ms. ticksPerSecond
        // must be at least 1, or the division throws.
        tickTime = 1000 / ticksPerSecond;
        originX = x;
        originY = y;
    } // end method configure()

    public void run() {
        long nextTick = System.currentTimeMillis();
        // The loop ends once the field holds another thread or null, as pauseApp and destroyApp
        // set it; the thread from a later startApp then takes over.
        while (thread == Thread.currentThread()) {
            tick();
            // A long step is not caught up with a burst of ticks.
            if (busy) {
                busy = false;
                nextTick = System.currentTimeMillis();
            }
            repaint();
            serviceRepaints();
            // Ticks are scheduled from the previous target, not from now, so a sleep that
            // overshoots is made up on the next wait.
            nextTick += tickTime;
            long wait = nextTick - System.currentTimeMillis();
            try {
                // A step that overruns leaves wait at zero or below, and the next tick runs at
                // once.
                if (wait > 0) Thread.sleep(wait);
            } catch (InterruptedException ex) {
                // An interrupt ends this loop for good; only startApp starts another.
                return;
            }
        } // end while
    } // end method run()

    protected void paint(Graphics g) {
        // The whole display is cleared first because the 128x160 layout may not cover it.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The menu draws in layout coordinates; the translate is undone so the next paint starts
        // from the corner again.
        g.translate(originX, originY);
        menu.render(g);
        g.translate(-originX, -originY);
    } // end method paint()

    /**
     * keyPressed and keyReleased come from the event thread while releaseKeys runs in the loop;
     * synchronizing keeps a bit of releasedKeys from being lost.
     */
    protected synchronized void keyPressed(int keyCode) {
        int key = menuKey(keyCode);
        // A press after a release in the same tick cancels that release, so the key stays held.
        releasedKeys &= ~(1 << key);
        menu.setKeyPressed(key, true);
    } // end method keyPressed()

    // The release waits for the next tick, so a tap shorter than a tick is seen.
    protected synchronized void keyReleased(int keyCode) {
        releasedKeys |= 1 << menuKey(keyCode);
    } // end method keyReleased()

    // One step of the game.
    void tick() {
        menu.update();
        releaseKeys();
    } // end method tick()

    /**
     * Only keys 1 to 6, the ones menuKey maps to, are let go.
     */
    private synchronized void releaseKeys() {
        for (int key = 1; key <= 6; key++)
            if ((releasedKeys & (1 << key)) != 0) menu.setKeyPressed(key, false);
        releasedKeys = 0;
    } // end method releaseKeys()

    private int menuKey(int keyCode) {
        // soft keys and CLEAR are back
        if (keyCode <= -6 && keyCode >= -8) return 6;
        // Anything that is not a direction or fire maps to 0.
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 3;
            case RIGHT: return 4;
            case FIRE: return 5;
            default: return 0;
        } // end switch
    } // end method menuKey()

    // The phone hides the game: an interrupted run pauses.
    protected void hideNotify() {
        menu.pollBack();
    } // end method hideNotify()

    public static Font createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    } // end method createFont()

    public static String systemLocale() {
        String locale = System.getProperty("microedition.locale");
        return locale == null ? "" : locale;
    } // end method systemLocale()

    // Loading is over: the pack data is no longer needed.
    public void endLoad() {
        fileData = null;
    } // end method endLoad()

    public void setMenuMode(boolean on) {
        // GameMenu sets the field to the opposite first, so this acts on a change only.
        if (menuMode != on) {
            menuMode = on;
            // Menu mode uses the phone's normal screen, so full screen is its opposite.
            setFullScreenMode(!on);
        }
    } // end method setMenuMode()

    public void setScreen(int newScreen) {
        screen = newScreen;
    } // end method setScreen()

    public void drawCanvas(Graphics g) {
        if (screen == 0) {
            g.setColor(BACKDROP);
            // Fills the layout only; paint has already cleared the rest of the display.
            g.fillRect(0, 0, 128, 160);
        } else world.draw(g);
    } // end method drawCanvas()

    public void drawFrame(Graphics g, int colour) {
        g.setColor(colour);
        g.drawRect(0, 0, 127, 159);
    } // end method drawFrame()

    public void drawText(Graphics g, String text, int x, int y, int anchor, int colour, boolean shadow) {
        if (shadow) { // reads over the backdrop
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    } // end method drawText()

    public int lineHeight(Graphics g, Font font) {
        return font.getHeight();
    } // end method lineHeight()

    public int textWidth(Font font, String text) {
        return font.stringWidth(text);
    } // end method textWidth()

    public boolean openFile(String name, boolean readFirst) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        // A missing resource leaves pack as it was.
        if (in == null) return false;
        pack = new DataInputStream(in);
        if (readFirst) readNextFile();
        return true;
    } // end method openFile()

    public void readNextFile() {
        try {
            // The stream must sit at an entry's length, where openFile and the previous read leave
            // it.
            fileData = new byte[pack.readInt()];
            pack.readFully(fileData);
        } catch (IOException ex) {
            // EOFException at the end of the pack is an IOException, so the empty array marks the
            // end and readLength returns 0.
            fileData = new byte[0]; // past the last entry
        }
    } // end method readNextFile()

    public int readLength() {
        return fileData.length;
    } // end method readLength()

    public void closeFile() {
        try {
            pack.close();
        } catch (IOException ex) {
            // nothing more is read from it
        }
        pack = null;
    } // end method closeFile()

    public int openMusic(int slot) {
        try {
            // The player reads the current entry's bytes, so this must run before endLoad drops
            // them. The slot must be below musicSlots and is returned as the handle.
            players[slot] = Manager.createPlayer(new ByteArrayInputStream(fileData), "audio/midi");
            players[slot].realize();
        } catch (Exception ex) {
            players[slot] = null; // a phone with no sound still plays the game
        }
        return slot;
    } // end method openMusic()

    public void startMusic(int handle, boolean loop) {
        if (players[handle] == null) return;
        try {
            // MMAPI refuses setLoopCount on a started player, so the player is stopped first; -1
            // loops for ever.
            players[handle].stop();
            players[handle].setLoopCount(loop ? -1 : 1);
            players[handle].start();
        } catch (Exception ex) {
            // silent on a phone that cannot play it
        }
    } // end method startMusic()

    public void stopMusic(int handle) {
        if (players[handle] == null) return;
        try {
            players[handle].stop();
        } catch (Exception ex) {
            // already silent
        }
    } // end method stopMusic()

    public byte[] loadData(int size) {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
            // Only record 1 is used; a store with no records yields null.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            // A record of another length counts as no save, so a record of another layout is never
            // misread.
            return data != null && data.length == size ? data : null;
        } catch (RecordStoreException ex) {
            return null; // nothing saved yet
        }
    } // end method loadData()

    public boolean saveData(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
            // Record 1 is overwritten in place, so the store holds at most one record.
            if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
            else store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    } // end method saveData()

    // Ends the game through the MIDlet.
    public void showError() {
        // notifyDestroyed does not call destroyApp, so it is called first to end the loop before
        // the MIDlet goes away.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    } // end method showError()
}
