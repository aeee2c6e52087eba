import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

// The rules and branches that the jobs rest on.
public class GameRulesTest {

    private static final String TITLE = "[Play, Options, Help, High scores, Exit]";
    private static final String PAUSED = "[Paused, Resume, Options, Help, Quit]";

    @Before
    public void freshPhone() throws Exception {
        Phone.wipe();
    }

    @Test
    public void thePhoneHidingTheGamePausesARunOnly() {
        Phone phone = new Phone().load();
        phone.canvas.hideNotify();
        phone.tick(1);
        assertEquals(TITLE, phone.frame());
        phone.press(Canvas.FIRE);
        phone.canvas.hideNotify();
        phone.tick(1);
        assertEquals(PAUSED, phone.frame());
    }

    @Test
    public void scoresRankBelowEqualOnesAndLowOnesStayOut() {
        Phone phone = new Phone().load();
        phone.canvas.menu.insertScore(30000);
        for (int i = 0; i < 3; i++) phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("[High scores, 50000, 40000, 30000, >> 30000 <<, 20000]", phone.frame());
        phone.press(Canvas.FIRE);
        assertEquals("fire leaves early", TITLE, phone.frame());
        assertFalse(phone.canvas.menu.insertScore(100));
        for (int i = 0; i < 3; i++) phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("[High scores, 50000, 40000, 30000, 30000, 20000]", phone.frame());
    }

    @Test
    public void aSavedRecordOfAnotherSizeIsIgnored() throws Exception {
        byte[] record = new byte[25];
        record[23] = 1; // German, were the size right
        GameJobsTest.save(record);
        Phone phone = new Phone().load();
        assertEquals(TITLE, phone.frame());
        for (int i = 0; i < 3; i++) phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals("[High scores, 50000, 40000, 30000, 20000, 10000]", phone.frame());
    }

    @Test
    public void everyLanguageLoadsAndTheCycleWraps() {
        String[] names = { "Deutsch", "Español", "Français", "Italiano", "Nederlands", "Português", "English" };
        Phone phone = new Phone().load();
        for (int i = 0; i < names.length; i++) {
            phone.press(Canvas.DOWN);
            phone.press(Canvas.FIRE);
            phone.press(Canvas.FIRE);
            phone.frame();
            assertEquals(names[i], phone.selected.substring(phone.selected.indexOf(' ') + 1));
            for (int row = 0; row < 3; row++) phone.press(Canvas.DOWN);
            phone.press(Canvas.FIRE);
            assertEquals(5, phone.load().texts.size());
        }
        assertEquals(TITLE, phone.frame());
    }

    @Test
    public void optionsOpenedFromPauseGoBackToPause() {
        Phone phone = new Phone().load();
        phone.press(Canvas.FIRE);
        phone.tap(Phone.BACK);
        phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        for (int row = 0; row < 3; row++) phone.press(Canvas.DOWN);
        phone.press(Canvas.FIRE);
        assertEquals(PAUSED, phone.frame());
    }

    @Test
    public void softKeysAndClearAreBack() {
        Phone phone = new Phone().load();
        phone.press(Canvas.FIRE);
        phone.tap(-6);
        assertEquals(PAUSED, phone.frame());
        phone.press(Canvas.FIRE);
        phone.tap(-8);
        assertEquals(PAUSED, phone.frame());
    }
}
