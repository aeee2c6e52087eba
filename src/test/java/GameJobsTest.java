/*
 * Plays the game's main jobs end to end through Phone, tapping keys and reading back the text each
 * frame draws. Each test starts from a wiped record store and no locale property, so a record
 * saved inside one test reaches only the next start within that same test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// One test a job of shared/JOBS.md, played through the keys the way a player does.
public class GameJobsTest {

    /**
     * Each is the whole text list of a frame showing that menu; GameRulesTest compares against
     * them too.
     */
    static final String TITLE = "[Play, Options, Help, High scores, Exit]";
    static final String PAUSED = "[Paused, Resume, Options, Help, Quit]";
    static final String GERMAN = "[Spielen, Optionen, Hilfe, Bestenliste, Beenden]";

    @Before
    public void freshPhone() throws Exception {
        Phone.wipe();
    }

    /**
     * The store is empty after wipe, so this record is the first one, the record that loadData
     * reads at the next start.
     */
    static void save(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    @Test
    public void startLoadsInThePhonesLanguage() {
        // wipe removes this property again before the next test.
        System.setProperty("microedition.locale", "de-DE");
        Phone phone = new Phone();
        int last = 0;
        for (int i = 0; i < 20; i++) {
            phone.tick(1);
            phone.frame();
            // Over twenty ticks of loading, the bar never shrinks, and it ends wider than 60.
            assertTrue("the bar fills", phone.bar >= last);
            last = phone.bar;
        }
        assertTrue(last > 60);
        assertEquals(GERMAN, phone.load().frame());
    }

    @Test
    public void titleMenuMovesWithinItsRowsAndPicks() {
        Phone phone = new Phone().load();
        assertEquals(TITLE, phone.frame());
        // Up on the first row, and six downs past the last, leave the selection at the ends with
        // no wrap.
        phone.keys("u");
        phone.frame();
        assertEquals("Play", phone.selected);
        phone.keys("dddddd");
        phone.frame();
        assertEquals("Exit", phone.selected);
        phone.keys("uf");
        assertEquals("[High scores, 50000, 40000, 30000, 20000, 10000]", phone.frame());
    }

    @Test
    public void runThatHitsAWallPutsItsScoreInTheTable() throws Exception {
        // 24 bytes is the only size loadData accepts; with a zero table, any run ranks first.
        save(new byte[24]); // all scores 0, sound off
        Phone phone = new Phone().load();
        phone.keys("f");
        String score = phone.frame();
        assertEquals("[50]", score);
        // Held and never released, the ship falls 6 a tick from 64 to its floor of 4 in ten ticks.
        // The gap centre is at least half plus 4, so the distance then beats the half minus 4
        // limit and the run must crash well inside 30 ticks.
        phone.canvas.keyPressed(phone.canvas.getKeyCode(Canvas.LEFT)); // held into the wall
        // The loop stops once the frame shows more than the lone score, meaning the table is up;
        // score keeps the last value shown during the run.
        for (int i = 0; i < 30 && phone.texts.size() == 1; i++) {
            score = phone.texts.firstElement().toString();
            phone.tick(1);
            phone.frame();
        }
        // The crashing tick adds 50 before the score is stored: a last shown 450 gives 500.
        int crashed = Integer.parseInt(score) + 50;
        assertEquals("[High scores, >> " + crashed + " <<, 0, 0, 0, 0]", phone.frame());
    }

    @Test
    public void backPausesAndResumeGoesOnWithTheSameRun() {
        Phone phone = new Phone().load();
        phone.keys("f");
        // The fire tap's own tick scores 50, and two more reach 150; the back tap's tick adds
        // nothing, and resume's tick brings 200.
        phone.tick(2);
        assertEquals("[150]", phone.frame());
        phone.keys("b");
        assertEquals(PAUSED, phone.frame());
        phone.keys("f");
        assertEquals("[200]", phone.frame());
    }

    @Test
    public void quitAsksAndYesEndsTheRun() {
        Phone phone = new Phone().load();
        phone.keys("f");
        phone.tick(3);
        // Back pauses, three downs go from Resume to Quit, and fire asks.
        phone.keys("bdddf");
        assertEquals("[Quit, Yes, No]", phone.frame());
        phone.keys("df");
        assertEquals(PAUSED, phone.frame());
        // Three downs go back to Quit, fire asks, and a second fire picks Yes, the first answer.
        phone.keys("dddff");
        assertEquals(TITLE, phone.load().frame());
        phone.keys("f");
        assertEquals("a new run", "[50]", phone.frame());
    }

    @Test
    public void optionsChangeTheLanguageAndGoBack() {
        Phone phone = new Phone().load();
        phone.keys("df");
        assertEquals("[Options, Language English, Music On, Sound On, Exit]", phone.frame());
        // Each fire on a row changes it: the language steps to Deutsch, and music and sound turn
        // off.
        phone.keys("fdfdf");
        assertEquals("[Options, Language Deutsch, Music Off, Sound Off, Exit]", phone.frame());
        phone.keys("df");
        assertEquals(GERMAN, phone.load().frame());
        assertFalse("full screen again", phone.canvas.menuMode);
    }

    @Test(timeout = 10000)
    public void helpHasThreeWrappedPages() throws Exception {
        Phone phone = new Phone().load();
        Font body = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); // GameMenu's body font
        Method wrap = GameMenu.class.getDeclaredMethod("wrapText", Font.class, String.class, int.class, char.class);
        wrap.setAccessible(true);
        // wrapText is private, so it is reached by reflection with the 124-pixel width every help
        // line is held to below.
        String[] lines = (String[]) wrap.invoke(phone.canvas.menu, body,
                "See www.cave-run-high-scores.example.org today", 124, ' ');
        assertEquals("a word too wide gets a line of its own", "[See, www.cave-run-high-scores.example.org, today]",
                Arrays.asList(lines).toString());
        phone.keys("ddf");
        // Each of the three pages must hold more than two lines, each within 124 pixels; the fire
        // after the third returns to the title.
        for (int page = 0; page < 3; page++) {
            phone.frame();
            assertTrue(phone.texts.size() > 2);
            for (int i = 0; i < phone.texts.size(); i++)
                assertTrue(phone.canvas.textWidth(body, phone.texts.elementAt(i).toString()) <= 124);
            phone.keys("f");
        }
        assertEquals(TITLE, phone.frame());
    }

    @Test
    public void highScoresLeaveAfterAHundredTicks() {
        Phone phone = new Phone().load();
        phone.keys("dddf");
        // The table stays through 99 ticks and leaves on the hundredth.
        phone.tick(99);
        assertEquals("[High scores, 50000, 40000, 30000, 20000, 10000]", phone.frame());
        phone.tick(1);
        assertEquals(TITLE, phone.frame());
    }

    @Test
    public void exitSavesWhatTheNextStartReads() throws Exception {
        Phone phone = new Phone().load();
        phone.canvas.menu.insertScore(45000);
        // Open Options, step the language to German, go down two to sound and turn it off, then
        // Exit; 45000 ranks second.
        phone.keys("dffddfdf"); // German, sound off
        phone.load().keys("ddddf");
        // Exit from the title ends the game by clearing the loop's thread.
        assertNull("the game ended", phone.canvas.thread);

        // A new Phone over the same store must read back the table, the language and the sound
        // setting.
        phone = new Phone().load();
        phone.keys("dddf");
        assertEquals("[Bestenliste, 50000, 45000, 40000, 30000, 20000]", phone.frame());
        phone.keys("fdf");
        assertEquals("[Optionen, Sprache Deutsch, Musik An, Ton Aus, Beenden]", phone.frame());
    }

    @Test
    public void aSavedLanguageWithNoEntryEndsLoading() throws Exception {
        byte[] record = new byte[24];
        // Byte 23 holds the language, as the record in GameRulesTest shows; 9 is past the seven
        // languages there are.
        record[23] = 9;
        save(record);
        Phone phone = new Phone();
        // Loading must end the game rather than reach the title.
        phone.tick(40);
        assertNull("the game ended", phone.canvas.thread);
    }
}
