import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ============================================================================
// GameMIDlet — starts the game: one GameCanvas, current on the Display, with
// its loop running while the MIDlet is active.
// ============================================================================
public final class GameMIDlet extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        // The canvas is kept across a resume, so the game keeps its state.
        if (canvas == null) canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        // A new thread each start; the old one sees the field changed and stops.
        canvas.thread = new Thread(canvas);
        canvas.thread.start();
    } // end method startApp()

    protected void pauseApp() {
        canvas.thread = null; // the loop ends; startApp sets it going again
    } // end method pauseApp()

    protected void destroyApp(boolean unconditional) {
        // The loop ends at its next check.
        canvas.thread = null;
    } // end method destroyApp()
}
