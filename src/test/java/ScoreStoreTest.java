/*
 * Checks ScoreStore against the emulator's record stores, for both kinds of store the game keeps.
 * A store built with a name alone holds numbered flags and short values. One built with a count
 * holds a ranked table of names and scores, seeded from GameText. Each test uses its own store
 * name, so records never carry over between tests. Building a second ScoreStore on the same name
 * stands in for restarting the phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store rules behind the settings, the saved game and the highscores. */
public class ScoreStoreTest {

    @BeforeClass
    public static void phone() throws Exception {
        // Starting the Midlet sets up MicroEmulator's record store manager, which ScoreStore
        // needs. The store is not cleared.
        Phone.start(false);
    }

    @Test
    public void newStoresHoldTheDefaultRecords() {
        ScoreStore options = new ScoreStore("test-options-defaults");
        // A new options store reads flags 1 and 2 as true and flag 4 as false. Slot 3 reads 2, and
        // slots 5 to 7 read 1.
        assertTrue(options.readFlag(1));
        assertTrue(options.readFlag(2));
        assertEquals(2, options.readScore(3));
        assertFalse(options.readFlag(4));
        assertEquals(1, options.readScore(5));
        assertEquals(1, options.readScore(6));
        assertEquals(1, options.readScore(7));
        ScoreStore scores = new ScoreStore("test-scores-defaults", 8);
        assertEquals(8, scores.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(GameText.highscoreNames[i], scores.getName(i));
            assertEquals(GameText.highscoreScores[i], scores.getScore(i));
        }
    }

    @Test
    public void findPositionRanksAScoreOrGivesMinusOne() {
        ScoreStore scores = new ScoreStore("test-scores-rank", 8);
        // getCount is called before ranking, as in each test here that ranks or inserts.
        scores.getCount();
        // A score equal to an entry ranks above it: 5000 takes place 0 and 4999 place 1. The
        // lowest default, 500, still ranks at 7, but 499 gets -1.
        assertEquals(0, scores.findPosition(5000));
        assertEquals(1, scores.findPosition(4999));
        assertEquals(7, scores.findPosition(500));
        assertEquals(-1, scores.findPosition(499));
    }

    @Test
    public void insertEntryShiftsTheLowerEntriesDown() {
        ScoreStore scores = new ScoreStore("test-scores-insert", 8);
        scores.getCount();
        // 2600 goes in at place 3. Entries below it move down one, and the old place 7 falls off
        // the table.
        assertTrue(scores.insertEntry("NEW  ", 2600));
        assertEquals("HIVE7", scores.getName(4));
        assertEquals("NEW  ", scores.getName(3));
        assertEquals(2600, scores.getScore(3));
        assertEquals("FUZZY", scores.getName(7));
        assertFalse(scores.insertEntry("LOW  ", 100));
    }

    @Test
    public void settingsAndHighscoresReadBackAfterARestart() {
        ScoreStore options = new ScoreStore("test-options-restart");
        options.writeFlag(1, false);
        options.writeScore(3, (short) 1);
        options.writeScore(7, (short) 1234);
        ScoreStore scores = new ScoreStore("test-scores-restart", 8);
        scores.getCount();
        scores.insertEntry("KEPT ", 3500);
        // Table changes are written only by saveEntries, while option writes are read back with no
        // save call.
        scores.saveEntries();

        options = new ScoreStore("test-options-restart");
        assertFalse(options.readFlag(1));
        assertEquals(1, options.readScore(3));
        assertEquals(1234, options.readScore(7));
        scores = new ScoreStore("test-scores-restart", 8);
        assertEquals(8, scores.getCount());
        assertEquals("KEPT ", scores.getName(2));
        assertEquals(3500, scores.getScore(2));
        // 3500 lands at place 2, pushing the entry there down to place 3.
        assertEquals("PAWS ", scores.getName(3));
    }
}
