/*
 * Plays level 1 and later levels end to end through the real canvas. Keys are pressed with delays
 * as a player would, and each test waits on screen numbers through Phone. A test starts either
 * from a cleared record store through Start Game, or from a saved game written by
 * Phone.continueGame and picked with Continue. Fields are set directly only to reach a state
 * quickly, such as zero energy or time, and the checks read score, lives, energy, map cells and
 * screens. The tests rest on the fixed layout of the shipped levels, so positions such as column
 * 43 or row 13 are part of what they check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 6-13: playing the shipped levels from Start Game or Continue to the highscore list. */
public class PlayJobsTest {

    /**
     * A raw key code beside Phone's named ones, pressed where the bear has to jump to the right.
     */
    private static final int JUMP_RIGHT = 51;

    private static MainCanvas startGame() throws Exception {
        // A fresh store, so the game starts at the defaults. FIRE takes the title menu's first
        // entry, and waitFor(1) also waits for the wipe to end.
        MainCanvas canvas = Phone.title(true);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 1);
        return canvas;
    }

    private static int tileType(GameScreen game, int column, int row) throws Exception {
        TileMap map = (TileMap) Phone.get(game, "tileMap");
        // Same row-major cell index as the map uses: column + row * width.
        return map.getTileType(column + row * map.getLevelWidth());
    }

    /** Walks right, past the bees, until the bear has taken the honey of the level's hive. */
    private static void takeHoney(MainCanvas canvas) throws Exception {
        GameScreen game = Phone.game(canvas);
        long end = System.currentTimeMillis() + 30000;
        // Holds RIGHT for up to 30 seconds, checking every 5 ms. The key is released before the
        // assert so a failed run leaves no key held for the next test.
        canvas.keyPressed(Phone.RIGHT);
        while (Phone.number(game, "honeyCount") > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        canvas.keyReleased(Phone.RIGHT);
        assertEquals(0, Phone.number(game, "honeyCount"));
    }

    /** Waits until the bear stands still on something. */
    private static void settle() throws Exception {
        // A fixed 600 ms wait, long enough for a jump or drop to land; it does not check the
        // bear's state.
        Thread.sleep(600);
    }

    /** Jumps up until the bear stands on the row, as a player does once a squirrel's cone has stopped dazing it. */
    private static void jumpOnto(MainCanvas canvas, int row) throws Exception {
        // At most five jumps, each followed by settle(), so feetRow is read after a landing and
        // not in mid-air.
        for (int i = 0; i < 5 && Phone.feetRow(Phone.game(canvas)) != row; i++) {
            Phone.press(canvas, Phone.UP);
            settle();
        }
        assertEquals(row, Phone.feetRow(Phone.game(canvas)));
    }

    /** Jumps right until the bear has passed the column, whenever it is free to, as a player does while bees daze it. */
    private static void jumpPast(MainCanvas canvas, int column) throws Exception {
        GameScreen game = Phone.game(canvas);
        long end = System.currentTimeMillis() + 40000;
        while (Phone.column(game) <= column && System.currentTimeMillis() < end) {
            // While locked, no key is pressed, since a press then is lost. Otherwise each jump
            // gets a second to land before the column is read again.
            if (((Boolean) Phone.get(game, "locked")).booleanValue()) {
                Thread.sleep(20);
            } else {
                Phone.press(canvas, JUMP_RIGHT);
                Thread.sleep(1000);
            }
        }
        assertTrue(Phone.column(game) > column);
    }

    @Test
    public void walkJumpClimbDropDownAndTheClockRuns() throws Exception {
        MainCanvas canvas = startGame();
        GameScreen game = Phone.game(canvas);
        // A new game starts with 3 lives and full energy of 16.
        assertEquals(3, Phone.number(game, "lives"));
        assertEquals(16, Phone.number(game, "energy"));
        int time = Phone.number(game, "timeLeft"); // the walk takes the clock on the way: +20 s
        Phone.walkTo(canvas, 12);
        // Reaching column 12 has moved the camera off column 0; the bear walks on row 13.
        assertTrue(((TileMap) Phone.get(game, "tileMap")).getCameraTileX() > 0);
        assertEquals(13, Phone.feetRow(game));
        Phone.walkTo(canvas, 28);
        jumpOnto(canvas, 10);
        // DOWN drops the bear from the row-10 ledge back to the ground at row 13.
        Phone.press(canvas, Phone.DOWN);
        settle();
        assertEquals(13, Phone.feetRow(game));
        Phone.walkTo(canvas, 35);
        // Holding UP for four seconds at column 35 climbs the bear above row 8. Walking on to 37
        // leaves it standing on row 6.
        Phone.hold(canvas, Phone.UP, 4000);
        assertTrue(Phone.feetRow(game) < 8);
        Phone.walkTo(canvas, 37);
        settle();
        assertEquals(6, Phone.feetRow(game));
        // The time still ends below the start plus the 20 seconds picked up, so the clock ran
        // while walking.
        assertTrue(Phone.number(game, "timeLeft") < time + 20);
    }

    @Test
    public void itemsAreCarriedAndUsedAndHazardsHelpOrHurt() throws Exception {
        MainCanvas canvas = startGame();
        GameScreen game = Phone.game(canvas);
        Phone.walkTo(canvas, 7);
        // Walking to column 7 scores 10 on the way.
        assertEquals(10, game.getScore());
        Phone.press(canvas, Phone.FIRE);
        assertEquals(8, Phone.number(game, "carriedItem"));
        Phone.walkTo(canvas, 9);
        // FIRE while carrying something at column 9 swaps them: the bear now carries 10, and the 8
        // it held lies in the cell.
        Phone.press(canvas, Phone.FIRE);
        assertEquals(10, Phone.number(game, "carriedItem"));
        assertEquals(8, tileType(game, 9, 12));
        Phone.walkTo(canvas, 10);
        // At column 10, FIRE uses the carried item: the hand and the cell are both empty
        // afterwards.
        Phone.press(canvas, Phone.FIRE);
        assertEquals(0, Phone.number(game, "carriedItem"));
        assertEquals(0, tileType(game, 10, 12));
        Phone.walkTo(canvas, 11);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(21, Phone.number(game, "carriedItem"));
        // FIRE with item 21 in hand starts the gardener; the 2.2 second wait lets it play out
        // before walking on.
        Phone.press(canvas, Phone.FIRE);
        assertTrue(((Boolean) Phone.get(game, "gardenerActive")).booleanValue());
        Thread.sleep(2200);
        int time = Phone.number(game, "timeLeft");
        Phone.walkTo(canvas, 16);
        // Walking to column 16 adds more than 10 seconds, keeps 3 lives and gives a boost of 5.
        assertTrue(Phone.number(game, "timeLeft") > time + 10);
        assertEquals(3, Phone.number(game, "lives"));
        assertEquals(5, Phone.number(game, "boost"));
        Thread.sleep(2200);
        // Energy is halved so that reaching column 17 shows a refill back to 16.
        Phone.set(game, "energy", new Integer(8));
        Phone.walkTo(canvas, 17);
        settle();
        assertEquals(16, Phone.number(game, "energy"));
        Phone.walkTo(canvas, 31);
        // Up to five jumps at column 31, until the cell above at row 10 is cleared to 0. The bear
        // is still on row 13 afterwards.
        for (int i = 0; i < 5 && tileType(game, 31, 10) != 0; i++) {
            Phone.press(canvas, Phone.UP);
            Thread.sleep(1200);
        }
        assertEquals(0, tileType(game, 31, 10));
        assertEquals(13, Phone.feetRow(game));
        Phone.walkTo(canvas, 35);
        Phone.hold(canvas, Phone.UP, 4000);
        Phone.walkTo(canvas, 40);
        // After the climb the walk to column 40 ends where the bear loses a life within five
        // seconds, taking lives from 3 to 2.
        Thread.sleep(5000);
        assertEquals(2, Phone.number(game, "lives"));
    }

    @Test
    public void bonusEntranceLeadsToABonusStageAndBack() throws Exception {
        MainCanvas canvas = startGame();
        GameScreen game = Phone.game(canvas);
        Phone.walkTo(canvas, 40);
        Phone.press(canvas, JUMP_RIGHT);
        // Waits up to 2 seconds, in 5 ms steps, for the message bubble that the jump at column 40
        // brings up.
        for (int i = 0; i < 400 && !game.showingMessage; i++) {
            Thread.sleep(5);
        }
        canvas.keyPressed(Phone.RIGHT); // held while the bubble shows: the bear must not be walked off the entrance
        // The game screen is left and then shown again, which is the move into the bonus stage.
        Phone.waitWhile(canvas, 1);
        canvas.keyReleased(Phone.RIGHT);
        Phone.waitFor(canvas, 1);
        assertTrue(((Boolean) Phone.get(game, "inBonus")).booleanValue());
        // The bonus map is 16 columns wide; walking to column 8 scores points there.
        assertEquals(16, ((TileMap) Phone.get(game, "tileMap")).getLevelWidth());
        int score = game.getScore();
        Phone.walkTo(canvas, 8);
        assertTrue(game.getScore() > score);
        // One second left ends the bonus. The game leaves screen 1 and comes back on the 53-wide
        // main map, with the bear left of column 43.
        Phone.set(game, "timeLeft", new Integer(1));
        Phone.waitWhile(canvas, 1);
        Phone.waitFor(canvas, 1);
        assertTrue(!((Boolean) Phone.get(game, "inBonus")).booleanValue());
        assertEquals(53, ((TileMap) Phone.get(game, "tileMap")).getLevelWidth());
        assertTrue(Phone.column(game) < 43);
        Phone.walkTo(canvas, 41);
        // jumpPast waits out each daze, so these jumps cross the hole and the swamp whenever the
        // bear is free.
        jumpPast(canvas, 43); // the hole
        jumpPast(canvas, 46); // the swamp
        takeHoney(canvas);
        // Taking the level's honey leads to the summary, screen 12.
        Phone.waitFor(canvas, 12);
    }

    @Test
    public void lastHoneyLeadsThroughTheSummaryToTheNextWorld() throws Exception {
        // A saved game on level 5 with 3 lives and no score.
        MainCanvas canvas = Phone.continueGame(5, 3, 0);
        GameScreen game = Phone.game(canvas);
        takeHoney(canvas);
        assertEquals(100, game.getScore());
        Phone.waitFor(canvas, 12);
        int time = Phone.number(game, "timeLeft");
        Phone.press(canvas, Phone.FIRE);
        // FIRE on the summary adds the remaining time to the 100 honey points, in the total and in
        // the score.
        assertEquals(100 + time, Phone.number(game, "summaryTotal"));
        assertEquals(100 + time, game.getScore());
        // Screen 11 comes before play resumes. The game then stands on level 6 and in world 1.
        Phone.waitFor(canvas, 11);
        Phone.waitFor(canvas, 1);
        assertEquals(6, Phone.number(game, "level"));
        assertEquals(1, Phone.number(game, "worldIndex"));
    }

    /** Enters the name BC in the highscore list, from the letter and cursor keys, and confirms it. */
    private static void enterName(MainCanvas canvas, int rank) throws Exception {
        // Screen 7 is the name entry, and insertIndex is the rank the new score takes.
        Phone.waitFor(canvas, 7);
        assertEquals(rank, Phone.number(canvas, "insertIndex"));
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.FIRE);
        // Confirming sets insertIndex back to -1.
        assertEquals(-1, Phone.number(canvas, "insertIndex"));
    }

    @Test
    public void losingTheLastLifeEndsInTheHighscoresAndTheEntryLasts() throws Exception {
        // Level 2 with one life and 3500 points. Zero energy costs that life and ends the game on
        // screen 10, and 3500 ranks at place 2.
        MainCanvas canvas = Phone.continueGame(2, 1, 3500);
        Phone.set(Phone.game(canvas), "energy", new Integer(0));
        Phone.waitFor(canvas, 10);
        enterName(canvas, 2);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor(canvas, 2);
        Phone.press(canvas, Phone.LEFT);
        Phone.press(canvas, Phone.FIRE);
        // start(false) starts the Midlet again without clearing the record store. The entry read
        // from the new canvas therefore comes from the store.
        ScoreStore scores = (ScoreStore) Phone.get(Phone.start(false), "scoresStore");
        // Only two letters were changed in enterName, so the three untouched places stay A.
        assertEquals("BCAAA", scores.getName(2));
        assertEquals(3500, scores.getScore(2));
    }

    @Test
    public void runningOutOfTimeEndsTheGame() throws Exception {
        MainCanvas canvas = Phone.continueGame(2, 3, 0);
        // Zero time leads to screen 10 and then to name entry, just as losing the last life does.
        Phone.set(Phone.game(canvas), "timeLeft", new Integer(0));
        Phone.waitFor(canvas, 10);
        Phone.waitFor(canvas, 7);
    }

    @Test
    public void finishingLevel15WinsAndEndsInTheHighscores() throws Exception {
        // After the honey on level 15, FIRE on the summary leads to screen 13 instead of a next
        // level, and then to name entry at rank 4.
        MainCanvas canvas = Phone.continueGame(15, 3, 2000);
        takeHoney(canvas);
        Phone.waitFor(canvas, 12);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 13);
        enterName(canvas, 4);
    }

    @Test
    public void pauseMenuContinuesSwitchesAndSavesTheGame() throws Exception {
        MainCanvas canvas = startGame();
        Phone.walkTo(canvas, 5);
        // RIGHT_SOFT opens the pause menu, screen 3. FIRE on its first entry returns to the game.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(3, Phone.screen(canvas));
        Phone.press(canvas, Phone.FIRE);
        assertEquals(1, Phone.screen(canvas));
        // The phone hiding the canvas pauses the game as well.
        canvas.hideNotify();
        assertEquals(3, Phone.screen(canvas));
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.FIRE);
        // Each RIGHT moves one entry: the second turns sound off, the fourth switches to language
        // 1, and the fifth saves and returns to the title.
        assertTrue(!canvas.soundPlayer.enabled);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(1, canvas.currentLanguage);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 2);
        assertTrue(canvas.savedGameAvailable);
        // Slot 7 of the options store holds the score, which is 10 after the walk to column 5.
        assertEquals(10, canvas.optionsStore.readScore(7));
        Phone.press(canvas, Phone.RIGHT);
        // With a saved game, RIGHT on the title moves the selection to entry 1, the Continue that
        // continueGame picks.
        assertEquals(1, Phone.number(canvas, "menuSelection"));
    }

    @Test
    public void continueBringsBackLevelLivesAndScore() throws Exception {
        MainCanvas canvas = Phone.continueGame(4, 2, 1234);
        GameScreen game = Phone.game(canvas);
        assertEquals(4, Phone.number(game, "level"));
        assertEquals(2, Phone.number(game, "lives"));
        assertEquals(1234, game.getScore());
        // Continuing uses up the saved game, so the title no longer offers it.
        assertTrue(!canvas.savedGameAvailable);
    }
}
