import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// The game on MicroEmulator's own J2SE device, without a window. Its screen
// keeps the text and the loading bar that the game draws, so that the tests
// see what the player sees.
class Phone extends Graphics {

    /**
     * This is inside menuKey's -6 to -8 range, so it maps to key 6.
     */
    static final int BACK = -7; // right soft key

    private static Common emulator;

    GameMIDlet midlet = new GameMIDlet();
    GameCanvas canvas;
    Vector texts = new Vector(); // the last frame's text, shadows left out
    String selected;             // the last frame's text in the accent colour
    int bar;                     // the last frame's loading bar width
    private int colour;

    // Starts the game; the record store is kept from the last start unless wiped.
    Phone() {
        midlet.canvas = canvas = new GameCanvas(midlet);
        // Non-null marks the game as running; destroyApp sets it to null, which the tests check.
        canvas.thread = Thread.currentThread(); // running until the game ends
    } // end constructor Phone()

    static void wipe() throws Exception {
        if (emulator == null) {
            final EmulatorContext context = new EmulatorContext() {
                DeviceDisplay display = new J2SEDeviceDisplay(this);
                InputMethod input = new J2SEInputMethod();
                FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return null; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) {
                    return Phone.class.getResourceAsStream("/" + name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            // The emulator is built once and kept across tests; only the store and the locale are
            // reset.
            emulator = new Common(context);
            emulator.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        // A fresh in-memory store on each wipe, so no save passes between tests.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        // With no property, systemLocale returns an empty string.
        System.getProperties().remove("microedition.locale");
    } // end method wipe()

    String frame() {
        texts.removeAllElements();
        selected = null;
        canvas.paint(this);
        return texts.toString();
    } // end method frame()

    void tick(int times) {
        for (int i = 0; i < times; i++) canvas.tick();
    } // end method tick()

    // A tap shorter than a tick, then the tick.
    void tap(int keyCode) {
        // The release is deferred, so the tick still sees the key held.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        canvas.tick();
    } // end method tap()

    // Taps in turn: u up, d down, f fire, b back.
    void keys(String taps) {
        for (int i = 0; i < taps.length(); i++) {
            char key = taps.charAt(i);
            tap(key == 'b' ? BACK : canvas.getKeyCode(key == 'u' ? Canvas.UP : key == 'd' ? Canvas.DOWN : Canvas.FIRE));
        } // end for
    } // end method keys()

    // Ticks until the title menu is up.
    Phone load() {
        // At most 60 ticks. The tick in the update runs only after a frame that did not match.
        for (int i = 0; i < 60; i++, tick(1)) {
            frame();
            // The title is up when five texts show and the first is the accent-coloured one; the
            // same String object is compared.
            if (texts.size() == 5 && selected == texts.firstElement()) break;
        } // end for
        return this;
    } // end method load()

    public void setColor(int rgb) {
        colour = rgb;
    } // end method setColor()

    public void drawString(String text, int x, int y, int anchor) {
        // Text in colour 0 is left out, which drops drawText's shadows.
        if (colour == 0) return;
        texts.addElement(text);
        // Matched by colour, so only text in the accent colour counts as selected.
        if (colour == canvas.menu.accentColor) selected = text;
    } // end method drawString()

    public void fillRect(int x, int y, int width, int height) {
        // Only the rectangle at (4,152) is taken as the loading bar.
        if (x == 4 && y == 152) bar = width;
    } // end method fillRect()

    public void drawRect(int x, int y, int width, int height) { }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }

    public void setFont(Font font) { }
}
