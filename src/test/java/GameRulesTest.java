/*
 * Checks the smaller rules under those jobs: pausing when the phone hides the game, ranking of
 * equal and low scores, refusing a save of the wrong size, the language cycle, and where Options
 * returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

// The rules and branches that the jobs rest on.
public class GameRulesTest {

    @Before
    public void freshPhone() throws Exception {
        Phone.wipe();
    }

    @Test
    public void thePhoneHidingTheGamePausesARunOnly() {
        Phone phone = new Phone().load();
        phone.keys("f");
        // hideNotify during a run pauses it on the next tick without scoring; a second call while
        // paused changes nothing, and resume's tick takes 50 to 100.
        phone.canvas.hideNotify();
        phone.tick(1);
        assertEquals(GameJobsTest.PAUSED, phone.frame());
        phone.canvas.hideNotify();
        phone.keys("f");
        assertEquals("[100]", phone.frame());
    }

    @Test
    public void scoresRankBelowEqualOnesAndLowOnesStayOut() {
        Phone phone = new Phone().load();
        // An equal score ranks below the one already there and is the one marked.
        phone.canvas.menu.insertScore(30000);
        phone.keys("dddf");
        assertEquals("[High scores, 50000, 40000, 30000, >> 30000 <<, 20000]", phone.frame());
        phone.keys("f");
        assertEquals("fire leaves early", GameJobsTest.TITLE, phone.frame());
        // A score below the whole table is refused and leaves it unchanged.
        assertFalse(phone.canvas.menu.insertScore(100));
        phone.keys("dddf");
        assertEquals("[High scores, 50000, 40000, 30000, 30000, 20000]", phone.frame());
    }

    @Test
    public void aSavedRecordOfAnotherSizeIsIgnored() throws Exception {
        // One byte over the 24 that loadData accepts, so the whole record is dropped: English and
        // the default table.
        byte[] record = new byte[25];
        record[23] = 1; // German, were the size right
        GameJobsTest.save(record);
        Phone phone = new Phone().load();
        assertEquals(GameJobsTest.TITLE, phone.frame());
        phone.keys("dddf");
        assertEquals("[High scores, 50000, 40000, 30000, 20000, 10000]", phone.frame());
    }

    @Test
    public void everyLanguageLoadsAndTheCycleWraps() {
        // The order the language row steps through, ending back at English.
        String[] names = { "Deutsch", "Español", "Français", "Italiano", "Nederlands", "Português", "English" };
        Phone phone = new Phone().load();
        for (int i = 0; i < names.length; i++) {
            // dff opens Options and steps the language; dddf leaves by Exit, and each language's
            // title must show five items.
            phone.keys("dff");
            phone.frame();
            assertEquals(names[i], phone.selected.substring(phone.selected.indexOf(' ') + 1));
            phone.keys("dddf");
            assertEquals(5, phone.load().texts.size());
        }
        assertEquals(GameJobsTest.TITLE, phone.frame());
    }

    @Test
    public void optionsOpenedFromPauseGoBackToPause() {
        Phone phone = new Phone().load();
        // Start, pause, open Options, go down to Exit and fire: the pause menu comes back, not the
        // title.
        phone.keys("fbdfdddf");
        assertEquals(GameJobsTest.PAUSED, phone.frame());
    }
}
