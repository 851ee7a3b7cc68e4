/*
 * Checks the game rules one at a time on level-1 GameScreen instances, without pressing keys.
 * Phone reads and writes private fields and calls private methods with int arguments. Each test
 * builds its own GameScreen on the one canvas made in phone(), so values set in one test stay in
 * that test. The small helpers turn a map column and row into a cell index and fire a tile event
 * there, in the same way for every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the levels rest on: TileMap's map and camera, GameScreen's tile events, hazards and summary. */
public class GameRulesTest {

    /**
     * Passed to Phone.call for no-argument methods: call builds the parameter types from the
     * array's length, so an empty array looks up the overload that takes no parameters.
     */
    private static final int[] NONE = new int[0];

    /**
     * Started once for the whole class; every level1() game is built on it.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void phone() throws Exception {
        canvas = Phone.title(true);
    }

    /** A game on level 1, apart from the one the canvas shows. */
    private static GameScreen level1() throws Exception {
        // A new instance per test, so energy, score and map changes made by one test never reach
        // another.
        return new GameScreen(canvas, false);
    }

    private static TileMap map(GameScreen game) throws Exception {
        // Read through reflection, so the cast fails if the field holds something other than a
        // TileMap.
        return (TileMap) Phone.get(game, "tileMap");
    }

    private static int cell(GameScreen game, int column, int row) throws Exception {
        // Cells are row-major. For example, column 0, row 13 on the 53-wide level-1 map is 0 + 13
        // * 53 = 689.
        return column + row * map(game).getLevelWidth();
    }

    private static void event(GameScreen game, int column, int row) throws Exception {
        // heroCell is set first so the handler sees the bear standing on the cell whose type it
        // receives.
        Phone.set(game, "heroCell", new Integer(cell(game, column, row)));
        // Passes the type currently stored in the map, so a cell changed with setTileType fires
        // its new type.
        Phone.call(game, "handleTileEvent", new int[] {map(game).getTileType(cell(game, column, row))});
    }

    @Test
    public void mapLoadsSizesTilesTypesAndCountsBeesAndSquirrels() throws Exception {
        GameScreen game = level1();
        TileMap map = map(game);
        assertEquals(53, map.getLevelWidth());
        assertEquals(14, map.getLevelHeight());
        assertEquals(4, map.getTileType(cell(game, 0, 13)));
        assertEquals(16, map.getTileId(cell(game, 0, 13)));
        // Tile type and tile id are separate values per cell: this cell has type 5 and id 32.
        assertEquals(5, map.getTileType(cell(game, 35, 4)));
        assertEquals(32, map.getTileId(cell(game, 35, 4)));
        assertEquals(50, map.getTileType(cell(game, 50, 11)));
        assertEquals(1, Phone.number(game, "beeCount"));
        assertEquals(1, Phone.number(game, "squirrelCount"));
        assertEquals(1, Phone.number(game, "honeyCount"));
        assertEquals(2, Phone.number(game, "startCol"));
        assertEquals(12, Phone.number(game, "startRow"));
    }

    @Test
    public void cameraStaysInsideTheMapAndScrollsByTiles() throws Exception {
        TileMap map = map(level1());
        map.setCameraPosition(100, 100);
        // A request far past the right edge clamps to 53 - 12 = 41, the last camera column. The
        // view is 12 tiles wide here plus the pixel offset.
        assertEquals(53 - 12, map.getCameraTileX());
        // The 14 rows fit the view, so the camera stays on row 0 however far down it is asked to
        // go.
        assertEquals(0, map.getCameraTileY());
        assertEquals(16, map.getOffsetX());
        assertFalse(map.canScrollRight());
        assertFalse(map.canScrollDown());
        map.scrollLeft();
        // One scrollLeft takes the offset from 16 to 13, so a scroll step is 3 pixels.
        assertEquals(13, map.getOffsetX());
        assertTrue(map.canScrollRight());
        map.setCameraPosition(-5, -5);
        assertEquals(0, map.getCameraTileX());
        assertEquals(0, map.getOffsetX());
        assertFalse(map.canScrollLeft());
        assertFalse(map.canScrollUp());
        // Six steps of 3 pixels from the left edge make 18 pixels. That is one 16-pixel tile plus
        // 2, which the next two asserts read back as tile 1 and offset 2.
        for (int i = 0; i < 6; i++) {
            map.scrollRight();
        }
        assertEquals(1, map.getCameraTileX());
        assertEquals(2, map.getOffsetX());
    }

    @Test
    public void tileEventsForHoneyCoinClockHeartAndBolt() throws Exception {
        GameScreen game = level1();
        Phone.set(game, "tileBelow", new Integer(4));
        event(game, 50, 12);
        assertEquals(0, Phone.number(game, "honeyCount"));
        assertEquals(100, game.getScore());
        // The same honey cell a second time adds nothing, so the first event used it up.
        event(game, 50, 12);
        assertEquals(100, game.getScore());
        event(game, 4, 12);
        assertEquals(105, game.getScore());
        // The 5-point cell is emptied to type 0 once taken.
        assertEquals(0, map(game).getTileType(cell(game, 4, 12)));
        int time = Phone.number(game, "timeLeft");
        event(game, 13, 12);
        assertEquals(time + 20, Phone.number(game, "timeLeft"));
        Phone.set(game, "lives", new Integer(2));
        event(game, 14, 12);
        assertEquals(3, Phone.number(game, "lives"));
        // The same cell, now given type 20 while energy is 4, refills energy to 16 and leaves
        // lives at 3.
        map(game).setTileType(cell(game, 14, 12), 20);
        Phone.set(game, "energy", new Integer(4));
        event(game, 14, 12);
        assertEquals(3, Phone.number(game, "lives"));
        assertEquals(16, Phone.number(game, "energy"));
        event(game, 15, 12);
        assertEquals(5, Phone.number(game, "boost"));
        // Backdating the boost start by 16 seconds makes the next update() end it, so the boost
        // lasts less than that.
        Phone.set(game, "speedBoostTime", new Long(System.currentTimeMillis() - 16000));
        game.update();
        assertEquals(0, Phone.number(game, "boost"));
        Phone.set(game, "energy", new Integer(0));
        // With energy at 0, the 5-point cell at column 5 leaves the score at 105.
        event(game, 5, 12);
        assertEquals(105, game.getScore());
    }

    @Test
    public void aFallOfMoreThan96PixelsTakesTheEnergyAndSwampSinks() throws Exception {
        GameScreen game = level1();
        // Exactly 96 pixels is not yet too far: energy stays 16, and fallDistance is reset to 0
        // once the landing is handled.
        Phone.set(game, "fallDistance", new Integer(96));
        Phone.call(game, "handleStandingTile", NONE);
        assertEquals(16, Phone.number(game, "energy"));
        assertEquals(0, Phone.number(game, "fallDistance"));
        Phone.set(game, "fallDistance", new Integer(99));
        Phone.call(game, "handleStandingTile", NONE);
        assertEquals(0, Phone.number(game, "energy"));
        // Standing on the cell at column 46, row 12 drops the bear 3 pixels for each
        // handleStandingTile call.
        Phone.call(game, "placeHero", new int[] {46, 12});
        int y = Phone.number(game, "heroY");
        Phone.call(game, "handleStandingTile", NONE);
        assertEquals(y + 3, Phone.number(game, "heroY"));
    }

    @Test
    public void aThrownRockKnocksTheSquirrelOutAndItsConeDazesTheBear() throws Exception {
        GameScreen game = level1();
        // The camera is moved near the squirrel before the first update so it has a place on
        // screen; x and y are read only after that update.
        map(game).setCameraPosition(18, 0);
        Phone.call(game, "updateSquirrels", NONE);
        int x = ((int[]) Phone.get(game, "squirrelX"))[0];
        int y = ((int[]) Phone.get(game, "squirrelY"))[0];
        Phone.set(game, "shotActive", Boolean.TRUE);
        // A rock 8 pixels left of the squirrel, on its row, hits it on the next update. That sets
        // its state to 0 and scores 30.
        Phone.set(game, "shotX", new Integer(x - 8));
        Phone.set(game, "shotY", new Integer(y));
        Phone.call(game, "updateSquirrels", NONE);
        assertEquals(0, ((byte[]) Phone.get(game, "squirrelState"))[0]);
        assertEquals(30, game.getScore());
        Phone.set(game, "coneFlying", Boolean.TRUE);
        Phone.set(game, "coneX", new Integer(Phone.number(game, "heroX") + 2));
        Phone.set(game, "coneY", new Integer(Phone.number(game, "heroY") + 10));
        Phone.call(game, "updateSquirrels", NONE);
        assertEquals(5, Phone.number(game, "heroState"));
        // Pushing now 2.5 seconds ahead makes updateHero end the daze (heroState 5 from the cone),
        // with 4 energy taken from 16.
        Phone.set(game, "now", new Long(System.currentTimeMillis() + 2500));
        Phone.call(game, "updateHero", NONE);
        assertEquals(12, Phone.number(game, "energy"));
    }

    @Test
    public void aFlowerInTheirWayHoldsTheBees() throws Exception {
        GameScreen game = level1();
        map(game).setCameraPosition(45, 0);
        ((int[]) Phone.get(game, "beeOffset"))[0] = -32;
        map(game).setTileType(cell(game, 48, 12), 8);
        Phone.call(game, "updateBees", NONE);
        // The flower holds bee 0 and records its cell as flowerCell.
        assertEquals(0, Phone.number(game, "attachedBee"));
        assertEquals(cell(game, 48, 12), Phone.number(game, "flowerCell"));
    }

    @Test
    public void theSummaryTalliesTimeCoinsHoneyAndSquirrelsIntoTheTotal() throws Exception {
        GameScreen game = level1();
        Phone.set(game, "timeLeft", new Integer(50));
        Phone.set(game, "coinPoints", new Integer(10));
        Phone.set(game, "honeyPoints", new Integer(100));
        Phone.set(game, "squirrelPoints", new Integer(30));
        // updateSummary returns true for every step up to step 5. The four tallies 50 + 10 + 100 +
        // 30 give the total of 190.
        while (Phone.number(game, "summaryStep") < 5) {
            assertTrue(game.updateSummary());
        }
        assertEquals(190, Phone.number(game, "summaryTotal"));
        // The score starts at 0 and ends at 50: of the four tallies only the time goes into it.
        assertEquals(50, game.getScore());
        game = level1();
        Phone.set(game, "timeLeft", new Integer(50));
        // Stops right after the time step, so the next assert shows that showSummary adds no
        // second 50.
        while (Phone.number(game, "summaryStep") < 1) {
            game.updateSummary();
        }
        game.showSummary(); // fire once the time is tallied
        assertEquals(50, game.getScore());
    }
}
