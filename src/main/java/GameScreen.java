/*
 * Runs one level of a side-scrolling platform game on a 176 by 208 pixel screen. It covers the
 * hero, bees, squirrels with their cones, a gardener, a thrown stone and the collectible tiles of
 * a TileMap, plus a timed bonus map and an animated score tally after each level. update advances
 * one tick and paint draws it, while the public input methods (moveLeft, jump, climbUp and the
 * rest) change the hero state between ticks. Nearly every rule keys on integer tile types read
 * through getTileAt, which also leaves the probed cell in heroCell for the caller to edit. Setup
 * runs constructor, initGame, initLevel, resetGame in that order, and the inBonus flag keeps enemy
 * arrays and a tile snapshot alive while the bonus map replaces the level map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite and hero positions are screen pixels; a map cell is found by adding the TileMap camera
 * tile and pixel offset and dividing by the 16 pixel tile size, as getTileAt does, so every camera
 * scroll must also shift hero, cone and gardener by the scroll amount.
 */
public class GameScreen {

    /**
     * Only bumps the counter; the new level's world art, map and timer take effect on the next
     * initLevel call.
     */
    public void incrementLevel() {
        this.level++;
    }

    public int getScore() {
        return this.score;
    }

    /**
     * Returns the hero state code driven by updateHero: 0 idle, 1 walking left, 2 walking right, 3
     * jumping straight up, 5 dizzy, 6 climbing, 7 and 8 sideways jumps right and left, 9 dying.
     */
    public int getState() {
        return this.heroState;
    }

    /**
     * initLevel zeroes beeCount before loadMap and sizes every bee array from the value it holds
     * afterwards; the honey scan then fills one bee slot per type 9 tile.
     */
    public void incrementBeeCount() {
        this.beeCount++;
    }

    /**
     * Same pattern for squirrels: the count held after loadMap sizes the squirrel arrays, and each
     * type 3 cell found by the scan fills the next slot.
     */
    public void incrementSquirrelCount() {
        this.squirrelCount++;
    }

    /**
     * Linear congruential step kept to 15 bits: seed = (seed * 12345 + 1103515245) & 32767, then
     * seed % max, so the result lies in 0 to max - 1 for positive max, and max 0 throws
     * ArithmeticException. Int overflow in the multiply does not matter because the mask keeps
     * only low bits, which also makes a negative starting seed harmless. Example: seed 1 gives
     * 1103527590, masked to 32422, so nextRandom(100) returns 22.
     */
    public int nextRandom(int max) {
        this.seed *= 12345;
        this.seed += 1103515245;
        this.seed &= 32767;
        return this.seed % max;
    }

    private MainCanvas game;// Glowna klasa Gry
    private TileMap tileMap;// Mapa gry
    private boolean loadSaved;// Czy wczytac zapisany stan
    private long now;// Aktualny czas
    private Image background;// obrazek tla
    private int backgroundX;// Pozycja tla
    private int backgroundY;// -||-
    private int animDelay;// Opozniacz animacji (ticki)
    private boolean locked;// Czy jest mozliwosc sterowania przez uzytkownika
    private int fallDistance;// Jak wysoki skok wykonal...sprawdzanie czy zginal
    private int level;// Aktualnie udawany poziom
    // czasowe
    private int timeLeft;// ile czasu zostalo aby wykonac level
    private int lives;// Ile zyc pozostalo
    private int energy;// Ile energii gracza pozostalo
    private int score;// Liczba zabranych punktow
    private int honeyCount;// Ile miodu do zjedzenia zostalo
    private long lastSecondTick;// Kiedy uplynela ostatnia sekunda
    private int worldIndex;// Numer swiata (tla i tileMapy)
    private int startCol, startRow;// Kolumny i wiersze startowe levela
    public boolean showingMessage;// Czy przed chwila wyswietlil wiadomosc
    private long messageTime;// Kiedy wyswietlilem wiadomosc
    private int messageId;// ID wyswietlonej wiadomosci
    private int bubbleX, bubbleY;// X,Y dymku
    private int tailX;// X ogonka
    private int tailSmallX;// X malego ogonka
    /**
     * Text area laid out inside the speech bubble; showMessage moves it to bubbleX, bubbleY before
     * each message.
     */
    private TextPanel panel;
    private Image fontImage;// Zawiera czcionke ekranowa
    // pula gardenera
    private int gardenerX, gardenerY;// X Y Gardenera
    private int gardenerFrame;// Frame gardenera
    private int gardenerState;// Aktualny stan gardenera
    private boolean gardenerActive;// Czy gardener zostal uruchomiony
    private boolean gardenerVisible;// Czy jest widoczy
    // rzucony kamien
    private boolean shotActive;// Strzal jest aktywny
    private int shotX, shotY;// X Y rzuconego kamienia
    /**
     * Vertical speed of the thrown stone: positive while rising, negated once shotOffset reaches
     * 22, see updateShot.
     */
    private int shotVelocity;
    /**
     * Horizontal step of the stone, -4 when facing left and 4 otherwise; set to 0 when shotLife
     * runs out so the stone then only falls.
     */
    private int shotAccel;
    /**
     * Height of the stone above its floor level in pixels; starts at 16 and the shot ends when it
     * falls to 0 or below.
     */
    private int shotOffset;
    /**
     * Horizontal travel budget; each tick subtracts the absolute horizontal step.
     */
    private int shotLife;
    /**
     * Last walking or jumping direction, 1 for left and 2 for right; decides which way the stone
     * flies.
     */
    private int facing;
    // bohater
    private int heroX, heroY;
    /**
     * Index into heroImages, 0 to 12; states pick ranges such as 1-2 walking left, 3-4 walking
     * right, 5 in the air, 7-8 climbing.
     */
    private int frameIndex;
    private Image[] heroImages;// Obrazki kolejnych stanow-klatek
    private int heroState;// Aktualny stan bohatera
    private long dizzyStart;// Czas gdy bohater sie przewrocil
    /**
     * Last tick the hero was busy; every non-idle state refreshes it, and ten seconds without that
     * makes the idle state show message 0.
     */
    private long lastIdleTime;
    /**
     * Reset when honey is eaten; update shows hint message 1 whenever 180 seconds pass without
     * one.
     */
    private long lastHintTime;
    /**
     * Last tick the hero stood on type 11 or 12; the energy refill fires only after two seconds
     * away from them.
     */
    private long lastHazardTime;
    /**
     * Stamped at each bonus transition: bonus map loaded, bonus drop finished, bonus time over.
     */
    private long lastActionTime;
    /**
     * When the speed item was taken; update clears boost 15 seconds later.
     */
    private long speedBoostTime;
    /**
     * Extra pixels per walking step, 5 during a speed boost and 0 otherwise; it also speeds the
     * background parallax.
     */
    private int boost;
    /**
     * Jump speed halved every tick; positive while rising, set to -40 for the sideways descent
     * phase, where arithmetic shifting settles at -1 rather than 0.
     */
    private int jumpVelocity;
    /**
     * Tile type just under the hero's feet, refreshed by handleStandingTile each tick; 0 means
     * air, which blocks every jump.
     */
    private int tileBelow;
    /**
     * Values seen are 0 for empty hands or the tile type 8, 10 or 21 of the item carried.
     */
    private int carriedItem;// Aktualnie trzymany przedmiot
    /**
     * Ticks until the idle fidget frame 10; reset to 100..199 after it runs past -5.
     */
    private int idleCounter;
    /**
     * Ticks spent in the descent of a sideways jump; after 10 the jump turns into walking.
     */
    private int jumpFrames;
    private Image[] itemImages;// Obrazki dodatkowych pzredmiotow
    private Image[] gardenImages;
    private Image[] squirrelImages;
    private Image honeyImage;// Obrazek miodu
    private Image[] beeImages;// Obrazki pszczolek
    private Image smokeImage;
    private Image coneImage;// Obrazek szyszki
    private Image starImage;// Obrazek gwiazdki
    private Image rock2Image;// Obrazek rzuconego kamienia
    private Image heart2Image;
    private Image tileAnimImage;// Animowane Tile (woda...)
    private Image tileWaterImage;// Animowane Tile (woda...)
    /**
     * Cell index of the most recent getTileAt probe, whoever made it; tile edits right after a
     * probe use it, so another probe in between changes which cell gets edited.
     */
    private int heroCell;
    private int[] beeX, beeY;// Pozycja kazdej pszczolki X,Y
    /**
     * Horizontal pixel offset of each bee from its home, changed by one pixel per tick while
     * flying.
     */
    private int[] beeOffset;
    /**
     * Hover countdown in state 1, or the offset target of a flight in states 2 and 3.
     */
    private int[] beeTimer;
    /**
     * Map column and row of the honey tile each bee belongs to; the bee is placed one tile above
     * that row and one tile to the right.
     */
    private byte[] beeStartCol;
    private byte[] beeStartRow;
    /**
     * 0 not yet seen, 1 hovering, 2 flying left, 3 flying right; drawBees also uses it to pick
     * beeImages[state - 1].
     */
    private byte[] beeState;
    /**
     * Whether the current flight has already reversed once; the next reversal ends the flight.
     */
    private boolean[] beeTurned;
    /**
     * Index of the bee held by a flower or smoked by the gardener for five seconds, or -1.
     */
    private int attachedBee;
    /**
     * Cell of the flower holding the attached bee; emptied when the bee is released.
     */
    private int flowerCell;
    private int beeCount;
    /**
     * When a bee was last caught; items cannot be picked up for five seconds after.
     */
    private long lastHitTime;
    // wiewiorka
    private int[] squirrelX;
    private int[] squirrelY;
    /**
     * Patrol range in map columns, found from gaps in the row beneath the squirrel during
     * initLevel.
     */
    private byte[] squirrelMinCol;
    private byte[] squirrelMaxCol;
    private byte[] squirrelRow;
    /**
     * Image index: 0-1 walking left, 2-3 walking right.
     */
    private byte[] squirrelFrame;
    /**
     * 0 knocked out, 1 about to throw, 2 walking left, 3 walking right.
     */
    private byte[] squirrelState;
    /**
     * Pixels right of squirrelMinCol, kept within 0 to (max - min) * 16.
     */
    private int[] squirrelOffset;
    private boolean[] squirrelVisible;
    private int squirrelCount;
    /**
     * Screen position of the single flying cone; only one cone exists at a time, shared by all
     * squirrels.
     */
    private int coneX, coneY;
    /**
     * Cone direction per axis, -1, 0 or 1, multiplied by 3 pixels per tick.
     */
    private int coneDirX;
    private int coneDirY;
    /**
     * Walking state of the squirrel that is about to throw, put back on its throw tick.
     */
    private byte savedSquirrelState;
    private boolean coneFlying;
    /**
     * Time of the last throw; squirrels wait five seconds before the next one.
     */
    private long squirrelCheckTime;
    /**
     * Cone range budget: starts at 72 and drops 3 per tick, so a cone lasts 25 ticks at most.
     */
    private int coneTimer;
    /**
     * Whether updateTileTimers has work; it stays true while any crumble timer runs.
     */
    private boolean tilesDirty;
    /**
     * Eight crumble slots holding a cell index and its countdown, with -1 marking a free slot.
     */
    private int[] tileTimerCells;
    private int[] tileTimers;
    /**
     * True from touching the bonus tile until restoreLevel finishes; while set, clearLevelData
     * keeps the enemy arrays and the tile snapshot.
     */
    private boolean inBonus;
    /**
     * True between touching the bonus tile and the drop into the bonus map; stops the trigger
     * firing twice.
     */
    private boolean bonusReady;
    /**
     * Hero screen position and map cell at the moment the bonus tile was touched.
     */
    private int returnX, returnY;
    /**
     * Camera tile, camera pixel offsets and remaining time saved when the bonus map loads, put
     * back by restoreLevel.
     */
    private int savedCameraX;
    private int savedCameraY;
    private int savedOffsetY;
    private int savedOffsetX;
    private int savedTime;
    /**
     * Tile type and tile id of every main map cell, snapshot for restoreLevel so progress survives
     * the bonus.
     */
    private byte[] savedTiles;
    private short[] savedCellData;
    private int returnCell;
    private int seed;// Ziarno generatora losowego
    /**
     * Counts climbing calls modulo 4; the climb frame changes only when it is 0.
     */
    private int walkPhase;
    /**
     * Scratch drawing position reused by paint for each HUD element.
     */
    int hudX;
    int hudY;
    int heartsEndX;// Koniec rysowania serduszek
    int starFrame = 0;// Klatka animki gwiazdki
    /**
     * Per-tick horizontal and vertical moves of the stone, derived in updateShot.
     */
    private int shotDelta;
    private int shotStep;
    /**
     * Layout of the level summary: icons at x 20, labels at x 52, rows 21 pixels apart starting at
     * y 50, values 15 pixels in from the right edge.
     */
    private int summaryX = 20;
    private int summaryY = 50;
    private int labelX = summaryX + 32;
    private int summaryRowY = summaryY;
    private int defaultTime = 50;
    private int rowStep = 21;
    private int valueInset = 15;
    // Kolory
    private int timeColor = 0xffffff;
    private int coinColor = 0xffffff;
    private int honeyColor = 0xffffff;
    private int squirrelColor = 0xffffff;
    private int totalColor = 0xffffff;
    // Punktacja
    private int summaryTime;
    private int summaryCoins;
    private int summaryHoney;
    private int summarySquirrels;
    private int summaryTotal;
    /**
     * Tally progress: 0 to 4 count up one row each, later steps are idle ticks; drawing stops
     * after 7 and the level ends after 30.
     */
    private int summaryStep;
    // Punkty
    private int coinPoints;
    private int honeyPoints;
    private int squirrelPoints;

    /**
     * The seed is the low 32 bits of the current time, so each run gives a different random
     * sequence; initGame then loads everything.
     */
    public GameScreen(MainCanvas game, boolean loadSavedState) {
        this.game = game;
        this.loadSaved = loadSavedState;
        this.seed = (int) System.currentTimeMillis();
        this.initGame();
    }

    public void initGame() {
        // Drops any images and level data held from a previous run before loading new ones.
        this.releaseImages();
        this.fontImage = this.game.loadImage("font");
        // Created at the current bubble position, 0,0 on the first run; 70 by 35 matches the
        // bubble drawn in paint, and showMessage moves the panel before any text appears.
        this.panel = new TextPanel(this.bubbleX, this.bubbleY, 70, 35, 40, 1, 16777215, 0, 0);
        this.panel.toggleScrollbar();
        // Placeholder position; placeHero moves the hero to the map's start cell during initLevel.
        this.heroX = 16;
        this.heroY = 160;
        this.frameIndex = 0;
        System.out.println((new StringBuffer()).append("HeroStart: Y = ").append(heroY).append(" X = ").append(heroX).toString());
        // All eight crumble slots start free, marked by -1.
        this.tileTimers = new int[8];
        this.tileTimerCells = new int[8];
        for (int i = 0; i < 8; i++) {
            tileTimers[i] = -1;
            tileTimerCells[i] = 0;
        }
        // Thirteen frames, snuffie0 to snuffie12, cover every frameIndex value set in this class.
        this.heroImages = new Image[13];
        for (int i = 0; i < this.heroImages.length; i++) {
            this.heroImages[i] = this.game.loadImage((new StringBuffer()).append("snuffie").append(i).toString());
        }
        // Slot order matters: paint and the summary read slot 0 flower, 1 coins, 2 clock, 3 heart,
        // 4 helmet, 6 speed and 7 rock.
        this.itemImages = new Image[8];
        this.itemImages[0] = this.game.loadImage("flower");
        this.itemImages[1] = this.game.loadImage("coins");
        this.itemImages[2] = this.game.loadImage("clock");
        this.itemImages[3] = this.game.loadImage("heart");
        this.itemImages[4] = this.game.loadImage("helmet");
        this.itemImages[6] = this.game.loadImage("speed");
        this.itemImages[7] = this.game.loadImage("rock");
        this.honeyImage = this.game.loadImage("honey");
        // beeState 1 and 2 both draw beel and state 3 draws beer, through beeImages[state - 1].
        this.beeImages = new Image[3];
        this.beeImages[0] = this.game.loadImage("beel");
        this.beeImages[1] = this.game.loadImage("beel");
        this.beeImages[2] = this.game.loadImage("beer");
        this.smokeImage = this.game.loadImage("smoke");
        this.coneImage = this.game.loadImage("cones");
        this.starImage = this.game.loadImage("star");
        this.rock2Image = this.game.loadImage("rock2");
        this.heart2Image = this.game.loadImage("heart2");
        this.squirrelImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            this.squirrelImages[i] = this.game.loadImage((new StringBuffer()).append("squirrel").append(i).toString());
        }
        this.gardenImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            this.gardenImages[i] = this.game.loadImage((new StringBuffer()).append("garden").append(i).toString());
        }
        this.tileAnimImage = this.game.loadImage("tile_anim");
        this.tileWaterImage = this.game.loadImage("tile_water");
        // Fresh game values, replaced from the options store right after when loadSaved is set.
        this.score = 0;
        this.lives = 3;
        this.level = 1;
        if (this.loadSaved) {
            this.loadState();
        }
        // initLevel reads level, so it has to follow loadState.
        this.initLevel();
        System.out.println("initGame- OK");
    }

    /**
     * Builds a level for the current value of level: world art, a fresh TileMap from
     * "<level>.mob", then either restoreLevel after a bonus, or a cell scan that places the hero,
     * creates bees and squirrels and counts honey, followed by resetGame.
     */
    public void initLevel() {
        // Czyscimy pozostale dane
        this.clearLevelData();
        // Obliczamy aktualny swiat(wyglad)
        this.worldIndex = (level - 1) / 5;
        // Wczytujemy obrazek tla
        this.background = this.game.loadImage((new StringBuffer()).append("bg").append(worldIndex).toString());
        // Inicjalizujemy pozycje tla
        this.backgroundX = 0;
        // Bottom-aligns the background with the 208 pixel screen; the world index just computed
        // picks bg0, bg1 and so on, one per five levels (levels 1-5 use 0, 6-10 use 1).
        this.backgroundY = 208 - background.getHeight();
        // Zerujemy licznik pszczol
        this.beeCount = 0;
        // Inicjalizujemy ilosc wiewiorek
        this.squirrelCount = 0;
        // Zadna szyszka nie leci
        this.coneFlying = false;
        // Ladujemy nowa mape
        this.tileMap = new TileMap(this,
                16, 16, 11, 13);
        // startCol and startRow still hold the previous level's start cell, or 0 on the first
        // level; the scan below overwrites them.
        tileMap.loadMap(game.loadImage((new StringBuffer()).append("tile").append(worldIndex).toString()),
                (new StringBuffer()).append(Integer.toString(level)).append(".mob").toString(), this.startCol,
                this.startRow, 3, 3);
        // After a bonus, clearLevelData kept the bee and squirrel arrays, so the scan is skipped
        // and restoreLevel puts the saved tiles, camera and time back; resetGame is skipped too,
        // so the timer and level points carry over.
        if (this.inBonus) {
            this.restoreLevel();
            return;
        }
        System.out.println((new StringBuffer()).append("beeCount = ").append(beeCount).toString());
        // Przygotowej tablice z ilosca pszczelkow
        if (this.beeCount > 0) {
            this.beeX = new int[this.beeCount];
            this.beeY = new int[this.beeCount];
            this.beeOffset = new int[this.beeCount];
            this.beeTimer = new int[this.beeCount];
            this.beeStartCol = new byte[this.beeCount];
            this.beeStartRow = new byte[this.beeCount];
            this.beeState = new byte[this.beeCount];
            this.beeTurned = new boolean[this.beeCount];
            // No bee starts attached to a flower or the gardener.
            this.attachedBee = -1;
            // Zerujemy wszystkie komorki
            for (int i = 0; i < this.beeCount; i++) {
                this.beeState[i] = 0;
                this.beeOffset[i] = 0;
            }
        }
        System.out.println((new StringBuffer()).append("squirrelCount = ").append(squirrelCount).toString());
        // Przygotowej tablice z iloscia wiewiorek
        if (this.squirrelCount > 0) {
            this.squirrelX = new int[this.squirrelCount];
            this.squirrelY = new int[this.squirrelCount];
            this.squirrelMinCol = new byte[this.squirrelCount];
            this.squirrelMaxCol = new byte[this.squirrelCount];
            this.squirrelRow = new byte[this.squirrelCount];
            this.squirrelFrame = new byte[this.squirrelCount];
            this.squirrelState = new byte[this.squirrelCount];
            this.squirrelOffset = new int[this.squirrelCount];
            this.squirrelVisible = new boolean[this.squirrelCount];
        }
        // Sprawdzamy jaka ilosc miosu jest w poziomie
        this.honeyCount = 0;
        // Next free bee and squirrel slots, filled in map scan order.
        int beeIdx = 0;
        int squirrelIdx = 0;
        // Row-major scan of every cell, with cell index = column + row * levelWidth.
        for (int i = 0; i < this.tileMap.getLevelHeight(); i++) {
            for (int j = 0; j < this.tileMap.getLevelWidth(); j++) {
                // Type 2 is the hero start cell; placeHero centres the camera on it, and the
                // continue skips the other checks for this cell.
                if (this.tileMap.getTileType(j + i * this.tileMap.getLevelWidth()) == 2) {
                    this.startCol = j;
                    this.startRow = i;
                    this.placeHero(this.startCol, this.startRow);
                    continue;
                }
                // Jezeli napotkalismy na PIXEL MIOSU
                if (this.tileMap.getTileType(j + i * this.tileMap.getLevelWidth()) == 9) {
                    // Ustawiamy wiersz i kolumne pszczoly
                    this.beeStartCol[beeIdx] = (byte) j;
                    // Each honey tile takes the next bee slot, so bees are numbered in scan order.
                    // The cell above is the one handleTileEvent later checks: it counts the honey
                    // once and then sets that cell to 0.
                    this.beeStartRow[beeIdx] = (byte) i;
                    beeIdx++;
                    // Zwiekszamy ilosc miodow do zjedzenia
                    this.honeyCount++;
                    // Pole nad miodem dostaje typ 50
                    this.tileMap.setTileType(j + i * this.tileMap.getLevelWidth()
                            - this.tileMap.getLevelWidth(), 50);
                }
                // Only type 3, a squirrel, needs more work; every other type is done here.
                if (this.tileMap.getTileType(j + i * this.tileMap.getLevelWidth()) != 3) {
                    continue;
                }
                // A squirrel walks along its own row; the limits come from the row below (i + 1),
                // where types 0 and 5 count as gaps. Without a gap on a side the limit stays at 0
                // or levelWidth.
                this.squirrelRow[squirrelIdx] = (byte) i;
                this.squirrelMinCol[squirrelIdx] = 0;
                this.squirrelMaxCol[squirrelIdx] = (byte) this.tileMap.getLevelWidth();
                // The nearest gap at or left of the squirrel becomes the left limit.
                for (int k = j; k >= 0; k--) {
                    if (this.tileMap.getTileType(k + (i + 1) * this.tileMap.getLevelWidth()) == 0
                            || this.tileMap.getTileType(k + (i + 1) * this.tileMap.getLevelWidth()) == 5) {
                        this.squirrelMinCol[squirrelIdx] = (byte) k;
                        break;
                    }
                }
                // The right limit is two columns left of the nearest gap at or right of the
                // squirrel. Example: a squirrel at column 6 with gaps below at columns 2 and 12
                // gets min 2 and max 10.
                for (int k = j; k < this.tileMap.getLevelWidth(); k++) {
                    if (this.tileMap.getTileType(k + (i + 1) * this.tileMap.getLevelWidth()) == 0
                            || this.tileMap.getTileType(k + (i + 1) * this.tileMap.getLevelWidth()) == 5) {
                        this.squirrelMaxCol[squirrelIdx] = (byte) (k - 2);
                        break;
                    }
                }
                // Starts at the right end of its range walking left (state 2); in the example the
                // offset is (10 - 2) * 16 = 128.
                this.squirrelOffset[squirrelIdx] = (this.squirrelMaxCol[squirrelIdx] - this.squirrelMinCol[squirrelIdx]) * 16;
                this.squirrelState[squirrelIdx] = 2;
                squirrelIdx++;
            }
        }
        System.out.println("initGameLevel- OK");
        // Sets the timer from the level number and refills energy once the map and hero are in
        // place.
        this.resetGame();
    }

    /**
     * Per-attempt values: timer from GameText.levelTimes, full energy 16, idle clocks started now,
     * level points and gardener cleared.
     */
    public void resetGame() {
        // level counts from 1, so this reads index level - 1.
        this.timeLeft = GameText.levelTimes[this.level - 1];
        this.energy = 16;
        this.lastIdleTime = System.currentTimeMillis();
        this.lastHintTime = this.lastIdleTime;
        this.lastSecondTick = this.lastIdleTime;
        // The idle fidget comes after 100 to 199 ticks.
        this.idleCounter = 100 + this.nextRandom(100);
        this.heroState = 0;
        this.animDelay = 0;
        this.squirrelPoints = 0;
        this.coinPoints = 0;
        this.honeyPoints = 0;
        this.gardenerActive = false;
        System.out.println("setNewGame- OK");
    }

    /**
     * Swaps in a random bonus map (bonus1 to bonus3) with 30 seconds on the clock, first saving
     * the main map's camera, time and every cell so restoreLevel can rebuild it.
     */
    public void initBonusLevel() {
        // Zapisujemy aktualny stan kamery
        this.savedCameraX = this.tileMap.getCameraTileX();
        this.savedCameraY = this.tileMap.getCameraTileY();
        this.savedOffsetY = this.tileMap.getOffsetY();
        this.savedOffsetX = this.tileMap.getOffsetX();
        // The main timer is parked in savedTime; update counts the bonus time down and calls
        // onBonusEnd at 0.
        this.savedTime = this.timeLeft;
        this.timeLeft = 30;
        // One entry per map cell; the tile type is narrowed to a byte and the tile id kept as a
        // short.
        this.savedTiles = new byte[this.tileMap.getLevelWidth()
                * this.tileMap.getLevelHeight()];
        this.savedCellData = new short[this.tileMap.getLevelWidth()
                * this.tileMap.getLevelHeight()];
        for (int i = 0; i < this.savedTiles.length; i++) {
            this.savedTiles[i] = (byte) this.tileMap.getTileType(i);
            this.savedCellData[i] = this.tileMap.getTileId(i);
        }
        // inBonus is already true when this runs after the bonus trigger, so clearLevelData drops
        // only background and tileMap and keeps the snapshot just taken and the enemy arrays.
        this.clearLevelData();
        this.background = this.game.loadImage("bgbonus");
        this.backgroundX = 0;
        this.backgroundY = 208 - this.background.getHeight();
        this.frameIndex = 0;
        this.tileMap = new TileMap(
                this, 16, 16, 11, 13);
        // The bonus map uses its own tile image and loads at camera 0,0.
        this.tileMap.loadMap(this.game.loadImage("tilebonus"),
                (new StringBuffer()).append("bonus").append(1 + this.nextRandom(3)).append(".mob").toString(), 0, 0,
                3, 6);
        this.bonusReady = false;
        // Places the hero on the first type 2 cell found; if the bonus map has none, the hero
        // keeps its old screen position.
        for (int i = 0; i < this.tileMap.getLevelHeight(); i++) {
            for (int j = 0; j < this.tileMap.getLevelWidth(); j++) {
                if (this.tileMap.getTileType(j + i * this.tileMap.getLevelWidth()) == 2) {
                    this.placeHero(j, i);
                    this.lastActionTime = System.currentTimeMillis();
                    return;
                }
            }
        }
    }

    /**
     * Puts the hero on map cell col,row with the camera centred on it, then resets hero state,
     * frame and fall counter and plays sound 1.
     */
    private void placeHero(int col,int  row)
    {
        // Przesuwamy kamere tileMapy w nowe pozycje
        int cameraTileX = col - (this.tileMap.getViewColumns() >> 1);
        int cameraTileY = row - (this.tileMap.getViewRows() >> 1);
        this.tileMap.setCameraPosition(cameraTileX, cameraTileY);        
        // The camera is read back instead of using the requested value, so the hero's screen
        // position follows wherever the camera ended up.
        this.heroX = (col - this.tileMap.getCameraTileX()) * 16;
        // The top of the 32 pixel sprite goes two rows above row, clamped to the top of the
        // screen.
        this.heroY = (row - 2 - this.tileMap.getCameraTileY()) * 16;
        if(this.heroY < 0)
        {
            this.heroY = 0;
        }
        // When the camera sits at the right map edge, the hero is moved one tile left.
        if(this.tileMap.getCameraTileX() == this.tileMap.getLevelWidth() - this.tileMap.getViewColumns())
        {
            this.heroX -= 16;
        }
        // When the camera row was taken as requested, the hero is lowered by one tile.
        if(this.tileMap.getCameraTileY() == cameraTileY)
        {
            this.heroY += 16;
        }
        this.heroState = 0;
        this.frameIndex = 0;
        this.fallDistance = 0;
        // Restarts crumble timer processing in updateTileTimers.
        this.tilesDirty = true;
        this.game.soundPlayer.playOnce(1);
    }

    /**
     * One tick of the hero state machine: each case sets the frame, moves the hero during jumps
     * and locks input while the move runs, then handleStandingTile applies gravity and ground
     * rules. The dying state returns before that.
     */
    private void updateHero() {
        // Input is allowed unless a case below locks it again this tick; moveLeft, jump and the
        // other input methods check this flag.
        this.locked = false;
        switch (this.heroState) {
            case 0:
                this.frameIndex = 0;
                // Message 5 is the honey message; the hero shows frame 7 while it is up.
                if (this.showingMessage && this.messageId == 5) {
                    this.frameIndex = 7;
                }
                // The counter drops by one per idle tick; once it passes below 0, frame 10 shows
                // for five ticks, then a new wait of 100 to 199 ticks starts.
                if (this.idleCounter-- < 0) {
                    this.frameIndex = 10;
                    if (this.idleCounter < -5) {
                        this.idleCounter = 100 + this.nextRandom(100);
                    }
                }
                // Ten seconds without any busy state shows message 0.
                if (this.now - this.lastIdleTime > 10000L) {
                    this.lastIdleTime = this.now;
                    this.frameIndex = 0;
                    System.out.println("Tell something to the user...- DoNothing");
                    this.showMessage(0);
                }
                break;
            // Walking left alternates frames 1 and 2; walking right (case 2) alternates 3 and 4.
            case 1:
                this.frameIndex++;
                this.frameIndex = this.frameIndex > 2 ? 1 : this.frameIndex;
                this.lastIdleTime = this.now;
                break;
            case 2:
                this.frameIndex++;
                this.frameIndex = this.frameIndex > 4 ? 3 : this.frameIndex;
                this.lastIdleTime = this.now;
                break;
            // Straight jump: jump() sets velocity 48, halved each tick to 24, 12, 6, 3, 1, 0, so
            // the hero rises 46 pixels over six ticks.
            case 3:
                this.frameIndex = 5;
                this.lastIdleTime = this.now;
                this.locked = true;
                if (this.jumpVelocity > 0) {
                    // A climbable type 5 at head height catches the hero mid-jump and starts
                    // climbing.
                    if (this.getTileAt(this.heroX + 8, this.heroY) == 5) {
                        this.frameIndex = 7;
                        this.heroState = 6;
                        return;
                    }
                    this.jumpVelocity >>= 1;
                    this.heroY -= this.jumpVelocity;
                    // At the top, solid ground (4, 6 or 13) at mid-body lifts the hero by 16 minus
                    // heroY % 16; for example heroY 114 becomes 100.
                    if (this.jumpVelocity == 0) {
                        int cellType = this.getTileAt(this.heroX + 8, this.heroY + 16);
                        if (cellType == 4 || cellType == 6 || cellType == 13) {
                            this.heroY -= 16 - this.heroY % 16;
                            this.frameIndex = 0;
                        }
                    }
                    break;
                }
                // Descent: velocity stays 0, so the hero falls 3 pixels per tick until the tile
                // under the feet is solid; this fall does not add to fallDistance.
                if (this.tileBelow == 4 || this.tileBelow == 6 || this.tileBelow == 13) {
                    this.heroState = 0;
                    break;
                }
                this.heroY += 3;
                this.scrollCameraDown();
                this.checkRightTile();
                this.checkLeftTile();
                break;
            // Dizzy for two seconds, then the hero loses 4 of 16 energy and is free again, so four
            // such hits empty it. Message 4 appears only when the millisecond timestamp is even,
            // roughly half the time, and only while energy remains.
            case 5:
                this.frameIndex = 6;
                this.lastIdleTime = this.now;
                this.locked = true;
                if (this.now - this.dizzyStart > 2000L) {
                    System.out.println("Nareszcie minal czas DIZZY !!!");
                    this.energy -= 4;
                    this.dizzyStart = this.now;
                    this.heroState = 0;
                    this.locked = false;
                    if (this.now % 2L == 0L && this.energy > 0) {
                        this.showMessage(4);
                    }
                }
                break;
            // Climbing: climbUp and climbDown do the moving.
            case 6:
                this.lastIdleTime = this.now;
                break;
            // Sideways jump right: velocity 40 halves to 20, 10, 5, 2, 1, 0 while the hero rises
            // 38 pixels and moves 6 right per tick; frames alternate 3 and 4 once velocity is
            // below 10.
            case 7:
                this.lastIdleTime = this.now;
                this.locked = true;
                if (this.jumpVelocity > 0) {
                    if (this.jumpVelocity < 10) {
                        this.frameIndex++;
                        this.frameIndex = this.frameIndex > 4 ? 3 : this.frameIndex;
                    } else {
                        this.frameIndex = 3;
                    }
                    // Ladders only catch the hero once velocity is under 40, so never on the first
                    // tick.
                    if (this.jumpVelocity < 40 && this.getTileAt(this.heroX + 16, this.heroY) == 5) {
                        this.frameIndex = 7;
                        this.heroState = 6;
                        return;
                    }
                    this.jumpVelocity >>= 1;
                    this.heroY -= this.jumpVelocity;
                    this.heroX += 6;
                    // At the top the descent phase starts at -40; halving a negative int rounds
                    // down, so it goes -20, -10, -5, -3, -2, -1 and stays at -1 rather than
                    // returning to 0.
                    if (this.jumpVelocity == 0) {
                        this.jumpVelocity = -40;
                        this.jumpFrames = 0;
                    }
                } else if (this.jumpVelocity < 0) {
                    if (this.getTileAt(this.heroX + 16, this.heroY) == 5) {
                        this.frameIndex = 7;
                        this.heroState = 6;
                        return;
                    }
                    // The descent ends on solid ground. The falling itself is done by
                    // handleStandingTile, whose gravity branch runs because velocity is now
                    // negative.
                    if (this.tileBelow == 4 || this.tileBelow == 6 || this.tileBelow == 13) {
                        this.heroState = 0;
                        this.jumpVelocity = 0;
                        return;
                    }
                    this.heroState = 7;
                    this.frameIndex = 3;
                    this.jumpVelocity >>= 1;
                    this.jumpFrames++;
                    // For ten ticks the hero drifts 3 pixels right while falling, then carries on
                    // in the walking-right state.
                    if (this.jumpFrames < 10) {
                        this.heroX += 3;
                    } else {
                        this.heroState = 2;
                    }
                }
                // Jezeli zbliza sie do prawej krawedzi to przesuwa mapa
                if (this.heroX > 80) {
                    // The overshoot past x 80 is scrolled away in one step at that speed, then the
                    // normal speed 3 is restored and the hero pinned at 80; for example heroX 86
                    // scrolls the map 6 pixels. The background moves one pixel and wraps to 0 past
                    // its own width.
                    if (this.tileMap.canScrollRight()) {
                        this.tileMap.setScrollSpeedX(this.heroX - 80);
                        this.tileMap.scrollRight();
                        this.tileMap.setScrollSpeedX(3);
                        this.heroX = 80;
                        this.backgroundX--;
                        this.backgroundX = this.backgroundX < -this.background.getWidth() ? 0 : this.backgroundX;
                    } else if (this.heroX > 160) {
                        this.heroX = 160;
                    }
                }
                break;
            // Mirror of case 7 for a jump to the left, using frames 1 and 2 and probing at the
            // hero's left edge.
            case 8:
                this.lastIdleTime = this.now;
                this.locked = true;
                if (this.jumpVelocity > 0) {
                    if (this.jumpVelocity < 10) {
                        this.frameIndex++;
                        this.frameIndex = this.frameIndex > 2 ? 1 : this.frameIndex;
                    } else {
                        this.frameIndex = 1;
                    }
                    if (this.jumpVelocity < 40 && this.getTileAt(this.heroX, this.heroY) == 5) {
                        this.frameIndex = 7;
                        this.heroState = 6;
                        return;
                    }
                    this.jumpVelocity >>= 1;
                    this.heroY -= this.jumpVelocity;
                    this.heroX -= 6;
                    if (this.jumpVelocity == 0) {
                        this.jumpVelocity = -40;
                        this.jumpFrames = 0;
                    }
                } else if (this.jumpVelocity < 0) {
                    if (this.getTileAt(this.heroX, this.heroY) == 5) {
                        this.frameIndex = 7;
                        this.heroState = 6;
                        return;
                    }
                    this.jumpVelocity >>= 1;
                    if (this.tileBelow == 4 || this.tileBelow == 6 || this.tileBelow == 13) {
                        this.heroState = 0;
                        this.jumpVelocity = 0;
                        return;
                    }
                    this.heroState = 8;
                    this.frameIndex = 1;
                    this.jumpFrames++;
                    if (this.jumpFrames < 10) {
                        this.heroX -= 3;
                    } else {
                        this.heroState = 1;
                    }
                }
                // Jezeli zbliza sie do lewej krawedzi to przesuwa mapa
                if (this.heroX < 80) {
                    // Same scroll-and-pin rule as for the right jump, with the map edge clamping
                    // the hero at 0.
                    if (this.tileMap.canScrollLeft()) {
                        this.tileMap.setScrollSpeedX(80 - this.heroX);
                        this.tileMap.scrollLeft();
                        this.tileMap.setScrollSpeedX(3);
                        this.heroX = 80;
                        this.backgroundX++;
                        this.backgroundX = this.backgroundX > this.background.getWidth() ? 0 : this.backgroundX;
                    } else if (this.heroX < 0) {
                        this.heroX = 0;
                    }
                }
                break;
            // Dying runs over three ticks: frame 6, then frame 9, then a life is lost and the
            // carried item dropped. With lives left the hero respawns at the level start with full
            // energy; otherwise onGameLost is called. The returns skip handleStandingTile.
            case 9:
                this.locked = true;
                this.energy = 0;
                System.out.println("HERO_DIE");
                if (this.frameIndex == 6) {
                    this.frameIndex = 9;
                    return;
                }
                if (this.frameIndex == 9) {
                    this.game.sleepFor(300);
                    this.lives--;
                    this.carriedItem = 0;
                    if (this.lives <= 0) {
                        System.out.println("GAME_OVER");
                        this.game.onGameLost();
                        return;
                    }
                    this.placeHero(this.startCol, this.startRow);
                    this.energy = 16;
                    return;
                } else {
                    this.frameIndex = 6;
                    return;
                }
            default:
                break;
        }
        // States that break out of the switch get ground, fall and pickup rules here.
        this.handleStandingTile();
    }

    /**
     * Converts a screen pixel to a map cell and returns its type, leaving the cell index in
     * heroCell for the caller. Addition binds tighter than the shift, so this computes (offset +
     * x) >> 4. Example: camera column 10, offsetX 4 and x 88 give 10 + (92 >> 4) = 15.
     */
    private int getTileAt(int x, int y) {
        int cellX = this.tileMap.getCameraTileX() + (this.tileMap.getOffsetX() + x >> 4);
        int cellY = this.tileMap.getCameraTileY() + (this.tileMap.getOffsetY() + y >> 4);
        this.heroCell = this.tileMap.cellIndex(cellX, cellY);
        return this.tileMap.getTileType(this.heroCell);
    }

    /**
     * Applies the effect of a tile touched by the hero's side or centre probe; heroCell must still
     * be the probed cell, which the check methods below give by probing right before the call.
     * Nothing happens once energy is gone.
     */
    private void handleTileEvent(int tileType) {
        if (this.energy <= 0) {
            return;
        }
        switch (tileType) {
            // Type 4 is solid: walking into it adds back the step moveLeft or moveRight just took,
            // so the hero stays put.
            case 4:
                if (this.heroState == 1) {
                    this.heroX += 3 + this.boost;
                    break;
                }
                if (this.heroState == 2) {
                    this.heroX -= 3 + this.boost;
                }
                break;
            case 9:
                // Honey is taken only when the hero is not dizzy and stands on type 4. The cell
                // above the honey (marked 50 by initLevel) turns to 0, so each honey counts once,
                // for 100 points.
                if (this.heroState == 5 || this.tileBelow != 4) {
                    return;
                }
                if (this.tileMap.getTileType(this.heroCell - this.tileMap.getLevelWidth()) != 0) {
                    System.out.println("catch HONEY");
                    this.game.soundPlayer.playOnce(6);
                    this.tileMap.setTileType(this.heroCell - this.tileMap.getLevelWidth(), 0);
                    this.showMessage(5);
                    this.lastHintTime = this.now;
                    this.score += 100;
                    this.honeyPoints += 100;
                    this.honeyCount--;
                }
                break;
            case 18:
                // Coins give 5 points, and the cell is emptied so they count once.
                this.game.playBeep();
                this.tileMap.setTileType(this.heroCell, 0);
                this.score += 5;
                this.coinPoints += 5;
                break;
            // Clock adds 20 seconds, heart adds a life up to 3, speed sets a 5 pixel boost timed
            // by update; each item cell is emptied on pickup.
            case 19:
                this.game.soundPlayer.playOnce(4);
                this.tileMap.setTileType(this.heroCell, 0);
                this.showMessage(8);
                this.timeLeft += 20;
                break;
            case 20:
                this.game.soundPlayer.playOnce(4);
                this.tileMap.setTileType(this.heroCell, 0);
                this.showMessage(8);
                this.lives++;
                // At three lives the extra life is dropped and energy refilled instead.
                if (this.lives > 3) {
                    this.lives = 3;
                    this.energy = 16;
                }
                break;
            case 22:
                this.game.soundPlayer.playOnce(4);
                this.tileMap.setTileType(this.heroCell, 0);
                this.showMessage(8);
                this.boost = 5;
                this.speedBoostTime = this.now;
                break;
            default:
                break;
        }
    }

    /**
     * Side and centre probes are at mid-height, heroY + 16: right edge here, left edge and middle
     * in the two methods below.
     */
    private void checkRightTile() {
        this.handleTileEvent(this.getTileAt(this.heroX + 16, this.heroY + 16));
    }

    private void checkLeftTile() {
        this.handleTileEvent(this.getTileAt(this.heroX, this.heroY + 16));
    }

    private void checkCenterTile() {
        this.handleTileEvent(this.getTileAt(this.heroX + 8, this.heroY + 16));
    }

    /**
     * Reads the tile just below the middle of the 32 pixel sprite into tileBelow and applies
     * ground rules: snapping onto solid tiles, fall damage, ladders, the bonus trigger, refill
     * tiles, and 3 pixels of gravity in the air.
     */
    private void handleStandingTile() {
        this.tileBelow = this.getTileAt(this.heroX + 8, this.heroY + 32);
        switch (this.tileBelow) {
            // Type 1 sinks the hero 3 pixels per tick with the airborne frame, and sideways jumps
            // from it are refused.
            case 1:
                System.out.println("bagno");
                this.heroY += 3;
                this.frameIndex = 5;
                break;
            case 4:
                // Snaps to a 16 pixel row and corrects for the map's vertical pixel offset so the
                // feet rest on the tile. A fall of more than 96 pixels (33 gravity ticks) empties
                // energy; the return keeps fallDistance above 96, so update then shows two seconds
                // of dizziness before the dying state.
                this.heroY = this.heroY >> 4 << 4;
                if (this.tileMap.getOffsetY() > 0) {
                    this.heroY += 16 - this.tileMap.getOffsetY();
                }
                if (this.fallDistance > 96) {
                    this.energy = 0;
                    this.game.vibrate(1000);
                    return;
                }
                // The centre probe handles honey while standing.
                this.checkCenterTile();
                this.fallDistance = 0;
                break;
            case 5:
                // On a ladder tile the climb frames 7-8 show, and walking across it uses frames 12
                // and 11.
                if (this.frameIndex < 7 || this.frameIndex > 8) {
                    this.frameIndex = 7;
                }
                if (this.heroState == 1) {
                    this.frameIndex = 12;
                } else if (this.heroState == 2) {
                    this.frameIndex = 11;
                }
                this.fallDistance = 0;
                break;
            case 6:
            case 13:
                // Types 6 and 13 act as ground but start a crumble timer for the standing cell,
                // which turns into type 13 and then empty. Clearing tilesDirty on a fatal fall
                // pauses all crumble timers until placeHero or markTileChanged sets it again.
                this.heroY = this.heroY >> 4 << 4;
                if (this.tileMap.getOffsetY() > 0) {
                    this.heroY += 16 - this.tileMap.getOffsetY();
                }
                this.markTileChanged(this.heroCell);
                if (this.fallDistance > 96) {
                    this.energy = 0;
                    this.game.vibrate(1000);
                    this.tilesDirty = false;
                    return;
                }
                this.fallDistance = 0;
                break;
            case 7:
                // The bonus tile fires once: it records where the hero stood so restoreLevel can
                // return there, and sets inBonus and bonusReady for update to finish the drop into
                // the bonus.
                if (!this.bonusReady) {
                    System.out.println("bonusLevel enable");
                    this.showMessage(7);
                    this.inBonus = true;
                    this.bonusReady = true;
                    this.returnX = this.heroX;
                    this.returnY = this.heroY;
                    this.returnCell = this.heroCell;
                    this.game.soundPlayer.playOnce(5);
                    System.out.println((new StringBuffer()).append("remember Y=").append(this.returnY).toString());
                }
                break;
            case 11:
            case 12:
                // Types 11 and 12 refill energy and show message 9 only on first contact after two
                // seconds away, because lastHazardTime is refreshed on every tick spent there.
                // After snapping, the hero sinks 5 pixels into the tile.
                if (this.now - this.lastHazardTime > 2000L) {
                    this.showMessage(9);
                    this.energy = 16;
                    this.game.soundPlayer.playOnce(8);
                }
                this.lastHazardTime = this.now;
                if (this.showingMessage) {
                    this.frameIndex = 6;
                }
                this.heroY = this.heroY >> 4 << 4;
                if (this.tileMap.getOffsetY() > 0) {
                    this.heroY += 16 - this.tileMap.getOffsetY();
                }
                this.heroY += 5;
                this.fallDistance = 0;
                break;
            default:
                // In the air there is no gravity here for straight jumps, climbing or dying, nor
                // while a sideways jump is still rising.
                if (this.heroState == 3 || this.heroState == 6 || this.heroState == 9) {
                    return;
                }
                if (this.jumpVelocity > 0 && (this.heroState == 8 || this.heroState == 7)) {
                    return;
                }
                // Otherwise fall 3 pixels, pick the airborne frame by direction and add to
                // fallDistance, which landings compare with 96.
                this.heroY += 3;
                if (this.heroState == 1 || this.heroState == 8) {
                    this.frameIndex = 1;
                } else if (this.heroState == 2 || this.heroState == 7) {
                    this.frameIndex = 3;
                } else {
                    this.frameIndex = 5;
                }
                this.scrollCameraDown();
                this.fallDistance += 3;
                this.checkRightTile();
                this.checkLeftTile();
                break;
        }
    }

    /**
     * Scrolls at most one step per call once the hero is below y 88, shifting hero and cone up by
     * the scroll speed so their map positions stay the same. The background rises one pixel but is
     * held at 0 or more, and any bubble is hidden since it was placed for the old view.
     */
    private void scrollCameraDown() {
        if (this.heroY > 88 && this.tileMap.canScrollDown()) {
            this.tileMap.scrollDown();
            this.heroY -= this.tileMap.getScrollSpeedY();
            this.backgroundY--;
            this.backgroundY = this.backgroundY < 0 ? 0 : this.backgroundY;
            if (this.coneFlying) {
                this.coneY -= this.tileMap.getScrollSpeedY();
            }
            if (this.showingMessage) {
                this.showingMessage = false;
            }
        }
    }

    /**
     * Unlike scrolling down, this loops until the hero is back at y 64 or the map top is reached,
     * and it moves the gardener too; the background follows one pixel per step and is held at 0 or
     * less.
     */
    private void scrollCameraUp() {
        while (this.heroY < 64 && this.tileMap.canScrollUp()) {
            this.tileMap.scrollUp();
            this.heroY += this.tileMap.getScrollSpeedY();
            this.backgroundY++;
            this.backgroundY = this.backgroundY > 0 ? 0 : this.backgroundY;
            if (this.coneFlying) {
                this.coneY += this.tileMap.getScrollSpeedY();
            }
            if (this.gardenerActive) {
                this.gardenerY += this.tileMap.getScrollSpeedY();
            }
            if (this.showingMessage) {
                this.showingMessage = false;
            }
        }
    }

    /**
     * Walks 3 pixels plus any boost per call; below x 80 the map scrolls instead and the hero is
     * pinned at 80, with background and cone shifted to match. Ignored while locked. checkLeftTile
     * then may cancel the step against a wall or collect an item.
     */
    public void moveLeft() {
        if (this.locked) {
            return;
        }
        // Only a change of state resets the frame, so repeated calls keep the walk cycle running.
        if (this.heroState != 1) {
            this.heroState = 1;
            this.frameIndex = 1;
        }
        this.facing = 1;
        this.heroX -= 3 + this.boost;
        if (this.heroX < 80) {
            if (this.tileMap.canScrollLeft()) {
                this.tileMap.scrollLeft();
                this.heroX = 80;
                // Background parallax moves 1 plus boost pixels per step and wraps to 0 once past
                // its width.
                this.backgroundX += 1 + this.boost;
                this.backgroundX = this.backgroundX > this.background.getWidth() ? 0 : this.backgroundX;
                if (this.coneFlying) {
                    this.coneX = this.coneX + this.tileMap.getScrollSpeedX();
                }
            } else if (this.heroX < 0) {
                this.heroX = 0;
            }
        }
        this.checkLeftTile();
    }

    /**
     * Mirror of moveLeft; at the right map edge the hero stops at x 160, one sprite width inside
     * the 176 pixel screen.
     */
    public void moveRight() {
        if (this.locked) {
            return;
        }
        if (this.heroState != 2) {
            this.heroState = 2;
            this.frameIndex = 3;
        }
        this.heroX += 3 + this.boost;
        this.facing = 2;
        if (this.heroX > 80) {
            if (this.tileMap.canScrollRight()) {
                this.tileMap.scrollRight();
                this.heroX = 80;
                this.backgroundX -= 1 + this.boost;
                this.backgroundX = this.backgroundX < -this.background.getWidth() ? 0 : this.backgroundX;
                if (this.coneFlying) {
                    this.coneX = this.coneX - this.tileMap.getScrollSpeedX();
                }
            } else if (this.heroX > 160) {
                this.heroX = 160;
            }
        }
        this.checkRightTile();
    }

    /**
     * Starts a straight jump only from a non-air tile; updateHero does the rise and fall.
     */
    public void jump() {
        if (this.locked) {
            return;
        }
        if (this.tileBelow == 0) {
            return;
        }
        this.heroState = 3;
        this.jumpVelocity = 48;
    }

    public void idle() {
        if (this.locked) {
            return;
        }
        this.heroState = 0;
    }

    /**
     * Returns true when the press was used: while dizzy, while climbing, or when a ladder tile at
     * head height starts climbing. While climbing, an empty tile at head height stops any further
     * rise.
     */
    public boolean climbUp() {
        if (this.heroState == 5) {
            return true;
        }
        if (this.heroState == 6) {
            if (this.getTileAt(this.heroX + 8, this.heroY) == 0) {
                return true;
            }

            // walkPhase cycles 0 to 3, so the frame alternates 7 and 8 every four calls while the
            // hero climbs 2 pixels per call.
            if (this.walkPhase == 0) {
                this.frameIndex++;
            }
            this.walkPhase++;
            this.walkPhase &= 3;
            this.frameIndex = this.frameIndex > 8 ? 7 : this.frameIndex;
            this.heroY -= 2;
            return true;
        }
        if (this.getTileAt(this.heroX + 8, this.heroY) == 5) {
            this.frameIndex = 7;
            this.heroState = 6;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the press was used: climbing down 2 pixels per call, grabbing a ladder one
     * tile below the feet, or dropping through the floor.
     */
    public boolean climbDown() {
        if (this.heroState == 5) {
            return true;
        }

        if (this.heroState == 6) {
            if (this.walkPhase == 0) {
                this.frameIndex++;
            }
            this.walkPhase++;
            this.walkPhase &= 3;
            this.frameIndex = this.frameIndex > 8 ? 7 : this.frameIndex;
            this.heroY += 2;
            this.scrollCameraDown();
            return true;
        }
        if (this.getTileAt(this.heroX + 8, this.heroY + 32 + 16) == 5) {
            this.frameIndex = 7;
            this.heroState = 6;
            return true;
        }
        // Drop-through: heroCell is the cell one tile below the feet from the probe just above; if
        // it is empty the idle hero moves down 16 pixels with fallDistance set to 16.
        if (this.tileBelow != 0 && this.heroState == 0 && this.heroCell > 0 && this.tileMap.getTileType(this.heroCell) == 0) {
            this.fallDistance = 16;
            this.heroY += 16;
            this.scrollCameraDown();
            return true;
        }
        return false;
    }

    /**
     * Sideways jump right with velocity 40; refused in the air and on type 1 ground.
     */
    public void jumpRight() {
        if (this.locked) {
            return;
        }
        if (this.tileBelow == 0 || this.tileBelow == 1) {
            return;
        }
        this.heroState = 7;
        this.jumpVelocity = 40;
        this.facing = 2;
    }

    public void jumpLeft() {
        if (this.locked) {
            return;
        }

        if (this.tileBelow == 0 || this.tileBelow == 1) {
            return;
        }
        this.heroState = 8;
        this.jumpVelocity = 40;
        this.facing = 1;
    }

    /**
     * Picks up, drops, swaps or uses the carried item based on the tile at the hero's mid-height
     * centre. Items are tile types 8, 10 and 21, shown in the HUD with the flower, rock and helmet
     * images. Skipped during straight jumps and dizziness.
     */
    public void updateSpecialTile() {
        if (this.heroState == 3 || this.heroState == 5) {
            return;
        }
        int tile = this.getTileAt(this.heroX + 8, this.heroY + 16);
        switch (this.carriedItem) {
            case 0:
                // Empty hands take an item unless a bee was caught in the last five seconds.
                if (this.now - this.lastHitTime > 5000L && (tile == 8 || tile == 10 || tile == 21)) {
                    this.tileMap.setTileType(this.heroCell, 0);
                    this.carriedItem = tile;
                }
                break;
            case 8:
                // Carrying 8: standing on another item swaps them; otherwise, in an empty or
                // ladder cell with type 4 under the feet, the 8 is placed in the hero's cell,
                // where a bee passing over that cell in its home row gets caught by it.
                if (tile != 10 && tile != 21) {
                    if (tile == 0 || tile == 5) {
                        int below = this.getTileAt(this.heroX + 8, this.heroY + 32);
                        if (below == 4) {
                            // heroCell now holds the feet cell from the probe just above, so
                            // subtracting one row width targets the cell the hero's lower body is
                            // in.
                            this.tileMap.setTileType(this.heroCell - this.tileMap.getLevelWidth(), 8);
                            this.carriedItem = 0;
                        }
                    }
                } else {
                    this.tileMap.setTileType(this.heroCell, 8);
                    this.carriedItem = tile;
                }
                break;
            // Carrying 10: swapped for another item, or else thrown; the stone starts at the
            // hero's top centre, 16 pixels above its floor level, and flies toward facing.
            case 10:
                if (tile == 8 || tile == 21) {
                    this.tileMap.setTileType(this.heroCell, 10);
                    this.carriedItem = tile;
                } else {
                    this.carriedItem = 0;
                    this.shotX = this.heroX + 8;
                    this.shotY = this.heroY;
                    this.shotOffset = 16;
                    this.shotLife = 60;
                    this.shotVelocity = 2;
                    this.shotActive = true;
                    if (this.facing == 1) {
                        this.shotAccel = -4;
                    } else {
                        this.shotAccel = 4;
                        this.frameIndex = 3;
                    }
                }
                break;
            case 21:
                if (tile == 8 || tile == 10) {
                    this.tileMap.setTileType(this.heroCell, 21);
                    this.carriedItem = tile;
                    return;
                }
                // The helmet is only used when the camera cannot scroll further down or the hero
                // is low on screen, at y 160 or more.
                if (this.tileMap.canScrollDown() && this.heroY < 160) {
                    return;
                }
                this.gardenerY = this.heroY;
                boolean shouldThrow = false;
                // Saved before the spawn probes below overwrite heroCell.
                int tileCell = this.heroCell;
                // The gardener enters from x -16 walking right when the hero is left of x 88 or
                // the map cannot scroll right, provided the ground under that spot is neither
                // empty nor type 1; otherwise from x 176 walking left, with one more ground probe
                // at x 168 at the right map edge.
                if (this.heroX < 88 || !this.tileMap.canScrollRight()) {
                    this.gardenerState = 2;
                    this.gardenerX = -16;
                    shouldThrow = true;
                    int tile2 = this.getTileAt(this.gardenerX + 8, this.gardenerY + 32);
                    if (tile2 == 0 || tile2 == 1) {
                        shouldThrow = false;
                    }
                }
                if (!shouldThrow) {
                    this.gardenerState = 1;
                    this.gardenerX = 176;
                    shouldThrow = true;
                    int tile2 = this.getTileAt(this.gardenerX + 8, this.gardenerY + 32);
                    if (tile2 == 0 || tile2 == 1) {
                        shouldThrow = false;
                    }
                    if (!this.tileMap.canScrollRight() && !shouldThrow) {
                        int tileBelow = this.getTileAt(this.gardenerX - 8, this.gardenerY + 32);
                        if (tileBelow != 0 && tileBelow != 1) {
                            shouldThrow = true;
                        }
                    }
                }
                // No usable ground on either side: the helmet stays carried and nothing happens.
                if (!shouldThrow) {
                    return;
                }
                this.showMessage(6);
                this.gardenerActive = true;
                this.carriedItem = 0;
                this.tileMap.setTileType(tileCell, 0);
                break;
            default:
                break;

        }
    }

    /**
     * One game tick: expire the speed boost, run the hero, scroll up and run crumble timers, then
     * either the bonus flow or enemies, hints, energy, clock and level end. now is read once and
     * shared by every timing check this tick.
     */
    public void update() {
        this.now = System.currentTimeMillis();
        if (this.now - this.speedBoostTime > 15000L) {
            this.boost = 0;
        }
        this.updateHero();
        this.scrollCameraUp();
        this.updateTileTimers();
        // Falls never hurt in the bonus. While bonusReady, the bubble is allowed to finish, the
        // trigger cell is emptied so the hero falls through it, and once the hero drops to y 208
        // onBonusStart is called. After that only the bonus clock runs, ending with onBonusEnd.
        if (this.inBonus) {
            this.fallDistance = 0;
            if (this.bonusReady) {
                if (this.showingMessage) {
                    return;
                }
                System.out.println("INITIALIZE BONUS LEVEL !-> Bear fall down to bonusEnviroment");
                if (this.showingMessage) {
                    return;
                }
                // Cleared before onBonusStart, so a snapshot of the map taken later already has
                // the trigger empty and it cannot fire again after the return.
                this.tileMap.setTileType(this.returnCell, 0);
                this.tileMap.setTileId(this.returnCell, 4095);
                if (this.heroY < 208) {
                    return;
                }
                this.bonusReady = false;
                this.lastActionTime = this.now;
                this.game.onBonusStart();
                return;
            }
            if (this.now - this.lastSecondTick > 1000L) {
                this.lastSecondTick = this.now;
                this.timeLeft--;
            }
            if (this.timeLeft <= 0) {
                this.lastActionTime = this.now;
                this.game.onBonusEnd();
            }
            return;
        }
        this.updateBees();
        this.updateGardener();
        this.updateShot();
        this.updateSquirrels();
        // A hint shows every three minutes without eating honey.
        if (this.now - this.lastHintTime > 180000L) {
            this.lastHintTime = this.now;
            this.showMessage(1);
        }
        // Dropping below the screen drains all energy.
        if (this.heroY > 208) {
            this.energy = 0;
        }
        // With no energy, input stays locked. In the air update adds 6 pixels of fall per tick. On
        // ground or off screen, a long fall first gives two seconds of dizziness with fallDistance
        // reset; when the dizziness ends it costs 4 more energy, and with energy still at or below
        // 0 the next tick enters the dying state 9.
        if (this.energy <= 0) {
            this.locked = true;
            if (this.tileBelow == 13 || this.tileBelow == 6 || this.tileBelow == 4 || this.heroY > 208) {
                if (this.heroState == 5) {
                    return;
                }
                if (this.fallDistance > 96 && this.heroY < 208) {
                    this.heroState = 5;
                    this.dizzyStart = this.now;
                    this.fallDistance = 0;
                    return;
                }
                System.out.println("->DIE<-");
                this.heroState = 9;
                return;
            } else {
                this.heroY = this.heroY + 6;
                return;
            }
        }
        // Main clock: one decrement per elapsed second, message 2 at ten seconds left, onGameLost
        // once it goes below 0.
        if (this.now - this.lastSecondTick > 1000L) {
            this.lastSecondTick = this.now;
            this.timeLeft--;
            if (this.timeLeft == 10) {
                this.showMessage(2);
            }
            if (this.timeLeft < 0) {
                System.out.println("GAME_OVER");
                this.game.onGameLost();
                return;
            }
        }
        // All honey eaten: once no bubble is showing, onHoneyCollected is called and the tally
        // counters are zeroed for updateSummary, which starts at step 0.
        if (this.honeyCount <= 0) {
            if (!this.showingMessage) {
                System.out.println("NEXT LEVEL");
                this.game.onHoneyCollected();
                this.summaryTime = 0;
                this.summaryCoins = 0;
                this.summaryHoney = 0;
                this.summarySquirrels = 0;
                this.summaryTotal = 0;
                this.summaryStep = 0;
            }
            return;
        }
    }

    /**
     * Point test against the hero's 16 by 32 box, exclusive on every edge; nothing hits while a
     * bubble is up.
     */
    private boolean isHit(int x, int y) {
        if (this.showingMessage) {
            return false;
        }
        if (x > this.heroX && x < this.heroX + 16 && y > this.heroY && y < this.heroY + 32) {
            return true;
        }
        return false;
    }

    /**
     * Activates a bee at its home position: one tile right of and one tile above the honey cell,
     * in screen pixels; y does not use the camera's vertical pixel offset.
     */
    private void initBee(int beeIndex) {
        this.beeState[beeIndex] = 1;
        this.beeX[beeIndex] = (this.beeStartCol[beeIndex] - this.tileMap.getCameraTileX())
                * 16 + 16 - this.tileMap.getOffsetX();
        this.beeY[beeIndex] = (this.beeStartRow[beeIndex] - this.tileMap.getCameraTileY())
                * 16 - 16;
    }

    /**
     * Refreshes a bee's screen position from its home plus beeOffset and checks what it meets.
     * With the gardener active the only effect is being caught inside the gardener's box;
     * otherwise a flower (type 8) catches it, and touching the hero makes the hero dizzy unless a
     * long fall is in progress. A catch sets attachedBee and lastHitTime for updateBees.
     */
    private void updateBee(int beeIndex, boolean visible) {
        this.beeX[beeIndex] = (this.beeStartCol[beeIndex] - this.tileMap.getCameraTileX())
                * 16 + 16 - this.tileMap.getOffsetX() + this.beeOffset[beeIndex];
        this.beeY[beeIndex] = (this.beeStartRow[beeIndex] - this.tileMap.getCameraTileY())
                * 16 - 16;
        if (this.gardenerActive) {
            if (this.beeX[beeIndex] > this.gardenerX
                    && this.beeX[beeIndex] < this.gardenerX + 16
                    && this.beeY[beeIndex] > this.gardenerY
                    && this.beeY[beeIndex] < this.gardenerY + 32) {
                this.lastHitTime = this.now;
                this.attachedBee = beeIndex;
                System.out.println("PSZCZOLKI: Grdenman zaczadzil...");
            }
            return;
        }
        // The column comes from the bee's screen x divided by 16, on the bee's home row.
        int checkCell = this.tileMap.cellIndex(this.tileMap.getCameraTileX()
                + this.beeX[beeIndex] / 16, this.beeStartRow[beeIndex]);
        if (this.tileMap.getTileType(checkCell) == 8) {
            this.lastHitTime = this.now;
            this.attachedBee = beeIndex;
            this.flowerCell = checkCell;
            System.out.println("PSZCZOLKI: Kwiatek...mniam mniam");
            return;
        }
        // Three probe points, the bee itself, 32 pixels left and 16 pixels up, make the sting area
        // larger than one sprite, matching the swarm drawn up and left of beeX.
        if (!this.isHit(this.beeX[beeIndex], this.beeY[beeIndex])
                && !this.isHit(this.beeX[beeIndex] - 32, this.beeY[beeIndex])
                && !this.isHit(this.beeX[beeIndex], this.beeY[beeIndex] - 16)) {
            if (!visible) {
                return;
            }
        } else {
            if (this.fallDistance > 96) {
                return;
            }
            this.dizzyStart = this.now;
            this.heroState = 5;
            this.locked = true;
            this.game.vibrate(1000);
            this.game.soundPlayer.playOnce(9);
            return;
        }
    }

    /**
     * Moves every bee. A caught bee stays at its home position; after five seconds it is freed and
     * either the gardener is switched off or the flower cell is emptied. Free bees wake when their
     * home cell enters the view and then cycle through hovering, flying out and flying back.
     */
    private void updateBees() {
        for (int i = 0; i < this.beeCount; i++) {
            if (this.attachedBee == i) {
                this.beeX[i] = (this.beeStartCol[i] - this.tileMap.getCameraTileX())
                        * 16 + 16 - this.tileMap.getOffsetX() + this.beeOffset[i];
                this.beeY[i] = (this.beeStartRow[i] - this.tileMap.getCameraTileY())
                        * 16 - 16;
                if (this.now - this.lastHitTime > 5000L) {
                    this.attachedBee = -1;
                    if (this.gardenerActive) {
                        this.gardenerActive = false;
                    } else {
                        this.tileMap.setTileType(this.flowerCell, 0);
                    }
                }
            } else {
                boolean withinView = false;
                if (this.beeStartCol[i] >= this.tileMap.getCameraTileX()
                        && this.beeStartCol[i] <= this.tileMap.getCameraTileX() + this.tileMap.getViewColumns()
                        && this.beeStartRow[i] >= this.tileMap.getCameraTileY()
                        && this.beeStartRow[i] <= this.tileMap.getCameraTileY() + this.tileMap.getViewRows()) {
                    withinView = true;
                    // Bounds are inclusive, so a home one column or row past the view still
                    // counts.
                    if (this.beeState[i] == 0) {
                        this.initBee(i);
                    }
                }
                switch (this.beeState[i]) {
                    case 0:
                    default:
                        break;
                    // Hover: beeTimer counts down, first from 0, so a new bee leaves at once, and
                    // it is forced to 0 while the hero is dizzy. Then millisecond parity picks a
                    // direction and a target of 64 to 127 pixels.
                    case 1:
                        this.updateBee(i, withinView);
                        if (this.heroState == 5) {
                            this.beeTimer[i] = 0;
                        }
                        this.beeTimer[i]--;
                        if (this.beeTimer[i] < 0) {
                            if ((this.now & 1L) == 0L) {
                                this.beeState[i] = 3;
                                this.beeOffset[i] = 0;
                                this.beeTimer[i] = 64 + this.nextRandom(64);
                            } else {
                                this.beeState[i] = 2;
                                this.beeOffset[i] = 0;
                                this.beeTimer[i] = -(64 + this.nextRandom(64));
                            }
                            this.beeTurned[i] = false;
                        }
                        break;

                    // Flies left one pixel per tick past the negative target, then back right past
                    // 0, then hovers again. Example: target -100 reaches -101, turns with target
                    // 0, returns to 1, and hovers with offset reset to 0.
                    case 2:
                        this.updateBee(i, withinView);
                        this.beeOffset[i]--;
                        if (this.beeOffset[i] < this.beeTimer[i]) {
                            if (this.beeTurned[i]) {
                                this.beeState[i] = 1;
                                this.beeOffset[i] = 0;
                                this.beeTimer[i] = 64 + this.nextRandom(64);
                                break;
                            } else {
                                this.beeState[i] = 3;
                                this.beeTimer[i] = 0;
                                this.beeTurned[i] =  true;
                            }
                        }
                        break;

                    // Mirror: out to the right past the target, then back left past 0.
                    case 3:
                        this.updateBee(i, withinView);
                        this.beeOffset[i]++;
                        if (this.beeOffset[i] > this.beeTimer[i]) {
                            if (this.beeTurned[i]) {
                                this.beeState[i] = 1;
                                this.beeOffset[i] = 0;
                                this.beeTimer[i] = 64 + this.nextRandom(64);
                                break;
                            } else {
                                this.beeState[i] = 2;
                                this.beeTimer[i] = 0;
                                this.beeTurned[i] =  true;
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Draws each active bee five times at random spots up to 31 pixels up and left of beeX, giving
     * a swarm. A bee held by a flower is drawn tightly (spread 3), and each copy moves beeX 6
     * pixels left, which updateBees recomputes next tick. Smoke marks a bee caught by the
     * gardener.
     */
    private void drawBees(Graphics g) {
        for (int i = 0; i < this.beeCount; i++) {
            if (this.beeState[i] > 0) {
                for (int j = 0; j < 5; j++) {
                    int spread = 32;
                    if (!this.gardenerActive && this.attachedBee == i) {
                        spread = 3;
                        this.beeX[i] -= spread << 1;
                    }
                    int drawX = this.beeX[i] - this.nextRandom(spread);
                    int drawY = this.beeY[i] - this.nextRandom(spread);
                    g.setClip(drawX, drawY, 16, 16);
                    g.drawImage(this.beeImages[this.beeState[i] - 1], drawX, drawY, 20);
                    if (this.gardenerActive && this.attachedBee == i) {
                        g.drawImage(this.smokeImage, drawX, drawY + 4, 20);
                        g.drawImage(this.smokeImage, drawX + 8, drawY + 4, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws a frame: the background three times side by side so the horizontal scroll wraps, then
     * tiles, hero, enemies outside the bonus, the speech bubble, bees and the HUD. Each sprite is
     * drawn inside a clip of its own size.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.background, this.backgroundX, this.backgroundY, 20);
        g.drawImage(this.background, this.backgroundX + this.background.getWidth(),
                this.backgroundY, 20);
        g.drawImage(this.background, this.backgroundX - this.background.getWidth(),
                this.backgroundY, 20);
        this.tileMap.drawTiles(g);
        g.setClip(this.heroX, this.heroY, 16, 32);
        g.drawImage(this.heroImages[this.frameIndex], this.heroX, this.heroY, 20);
        if (!this.inBonus) {
            // Dizzy stars: starFrame cycles 0 to 7, and the three stars slide by that amount.
            if (this.heroState == 5) {
                int dizzyY = this.heroY + 1;
                int dizzyX = this.heroX - 4;
                this.starFrame++;
                this.starFrame &= 7;
                g.setClip(0, 0, 176, 208);
                g.drawImage(this.starImage, dizzyX  + this.starFrame, dizzyY, 20);
                g.drawImage(this.starImage, dizzyX - this.starFrame + 16, dizzyY, 20);
                g.drawImage(this.starImage, dizzyX  + this.starFrame + 8, dizzyY, 20);
            }
            if (this.gardenerActive) {
                g.setClip(this.gardenerX, this.gardenerY, 16, 32);
                g.drawImage(this.gardenImages[this.gardenerFrame], this.gardenerX, this.gardenerY, 20);
            }
            if (this.shotActive) {
                g.setClip(this.shotX, this.shotY, 16, 16);
                g.drawImage(this.rock2Image, this.shotX, this.shotY, 20);
            }
            for (int i = 0; i < this.squirrelCount; i++) {
                if (this.squirrelVisible[i]) {
                    g.setClip(this.squirrelX[i], this.squirrelY[i], 16, 16);
                    g.drawImage(this.squirrelImages[this.squirrelFrame[i]], this.squirrelX[i], this.squirrelY[i], 20);
                }
            }
            if (this.coneFlying) {
                g.setClip(this.coneX, this.coneY, 8, 8);
                g.drawImage(this.coneImage, this.coneX, this.coneY, 20);
            }
        }
        if (this.showingMessage) {
            // The bubble expires here, two seconds after showMessage, so its lifetime depends on
            // paint being called. The hero is drawn again over the bubble, then the text.
            if (this.now - this.messageTime > 2000L) {
                this.showingMessage = false;
            }
            g.setClip(0, 0, 176, 208);
            g.setColor(16777215);
            g.fillRoundRect(this.bubbleX, this.bubbleY, 70, 35, 40, 40);
            g.fillRoundRect(this.tailX, this.bubbleY + 35 + 1, 17, 8, 40, 40);
            g.fillRoundRect(this.tailSmallX, this.bubbleY + 35 + 8, 8, 4, 40, 40);
            g.drawImage(this.heroImages[this.frameIndex], this.heroX, this.heroY, 20);
            this.panel.paintText(g);
        }
        if (!this.inBonus) {
            this.drawBees(g);
        }
        g.setClip(0, 0, 176, 208);
        this.hudX = 1;
        this.hudY = 1;
        // Narysuj serduszka
        for (int i = 0; i < this.lives; i++) {
            // Hearts are 17 pixels apart from x 1, one per life.
            g.drawImage(this.itemImages[3], this.hudX + i * 17, this.hudY, 20);
        }
        // heart2 is drawn over the last life heart, clipped from x = heartsEndX + energy, so full
        // energy 16 hides its left 16 pixels and lower energy shows more of it. Example: 3 lives
        // and energy 12 put the clip edge at 1 + 34 + 12 = 47.
        this.heartsEndX = this.hudX + (this.lives - 1) * 17;
        g.setClip(this.heartsEndX + this.energy, this.hudY, this.heart2Image.getWidth(), this.heart2Image.getHeight());
        g.drawImage(this.heart2Image, this.heartsEndX, this.hudY, 20);
        g.setClip(0, 0, 176, 208);
        // Time is shown as m:ss, for example 65 seconds as 1:05, right-aligned using the width of
        // 0:00; under ten seconds it turns red and sound 7 plays on every frame.
        int displayMinutes = this.timeLeft / 60;
        int displaySeconds = this.timeLeft % 60;
        this.hudX = 176 - this.game.boldFont.stringWidth("0:00") - 2;
        g.setFont(this.game.boldFont);
        if (displaySeconds < 10) {
            if (this.timeLeft < 10) {
                this.game.drawShadowText(g, (new StringBuffer()).append(displayMinutes).append(":0").append(displaySeconds).toString(), this.hudX, this.hudY, 20, 0xff0000, this.game.boldFont);
                this.game.soundPlayer.playOnce(7);
            } else {
                this.game.drawShadowText(g, (new StringBuffer()).append(displayMinutes).append(":0").append(displaySeconds).toString(), this.hudX, this.hudY, 20, 0xffffff, this.game.boldFont);
            }
        } else {
            this.game.drawShadowText(g, (new StringBuffer()).append(displayMinutes).append(":").append(displaySeconds).toString(), this.hudX, this.hudY, 20, 0xffffff, this.game.boldFont);
        }
        this.hudX = 158;
        this.hudY = 192;
        // Carried item icon in the bottom right corner.
        switch (this.carriedItem) {
            case 8:
                g.drawImage(this.itemImages[0], this.hudX, this.hudY, 20);
                break;

            case 10:
                g.drawImage(this.itemImages[7], this.hudX, this.hudY, 20);
                break;

            case 21:
                g.drawImage(this.itemImages[4], this.hudX, this.hudY, 20);
                break;
        }
        // Honey icon with the number of honey tiles still to eat, bottom left.
        this.hudX = 2;
        g.drawImage(this.honeyImage, this.hudX, this.hudY, 20);
        this.game.drawShadowText(g, Integer.toString(this.honeyCount), this.hudX + 4, this.hudY + 1, 20, 0xffffff, this.game.boldFont);
    }

    /**
     * Draws one special cell from its type, screen x,y and cell index; types not listed draw
     * nothing.
     */
    public void paint(Graphics g, int cellType, int x, int y, int cellIndex) {
        switch (cellType) {
            case 8:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[0], x, y, 20);
                break;
            case 9:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.honeyImage, x, y, 20);
                break;

            case 10:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[7], x, y, 20);
                break;

            // Types 11 and 12 swap into each other every 5 calls through one shared animDelay,
            // setting the tile id to 4095 or 0 each time; only type 12 draws the water image. With
            // several such cells on screen, the shared counter runs down faster.
            case 11:
                this.animDelay--;
                if (this.animDelay > 0) {
                    return;
                }
                this.tileMap.setTileType(cellIndex, 12);
                this.tileMap.setTileId(cellIndex, 4095);
                this.animDelay = 5;
                break;

            case 12:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.tileWaterImage, x, y, 20);
                this.animDelay--;
                if (this.animDelay > 0) {
                    return;
                }
                this.tileMap.setTileType(cellIndex, 11);
                this.tileMap.setTileId(cellIndex, 0);
                this.animDelay = 5;
                break;

            // Type 13 shows the worldIndex-th 16 pixel column of tile_anim, by shifting the image
            // left under a 16 pixel clip.
            case 13:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.tileAnimImage, x - this.worldIndex * 16, y, 20);
                break;

            case 18:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[1], x, y, 20);
                break;

            case 19:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[2], x, y, 20);
                break;

            case 20:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[3], x, y, 20);
                break;

            case 21:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[4], x, y, 20);
                break;

            case 22:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.itemImages[6], x, y, 20);
                break;
        }
    }

    /**
     * Walks the active gardener 6 pixels per tick, frames 0-1 walking left and 2-3 walking right,
     * turning when the ground under its leading edge is empty or type 1. Past a screen edge or
     * below the screen it is marked invisible but stays active; updateBees switches it off when
     * the bee it smoked is released.
     */
    private void updateGardener() {
        if (!this.gardenerActive) {
            return;
        }
        switch (this.gardenerState) {
            case 1:
                this.gardenerFrame++;
                if (this.gardenerFrame > 1) {
                    this.gardenerFrame = 0;
                }
                this.gardenerX -= 6;
                if (this.gardenerX < -16) {
                    this.gardenerVisible = false;
                } else {
                    this.gardenerVisible = true;
                    int type = this.getTileAt(this.gardenerX, this.gardenerY + 32);
                    if (type == 0 || type == 1) {
                        this.gardenerState = 2;
                    }
                }
                break;

            case 2:
                this.gardenerFrame++;
                if (this.gardenerFrame > 3) {
                    this.gardenerFrame = 2;
                }
                this.gardenerX += 6;
                if (this.gardenerX > 176) {
                    this.gardenerVisible = false;
                } else {
                    this.gardenerVisible = true;
                    int type = this.getTileAt(this.gardenerX + 16, this.gardenerY + 32);
                    if (type == 0 || type == 1) {
                        this.gardenerState = 1;
                    }
                }
                break;

        }
        if (this.gardenerY > 208) {
            this.gardenerVisible = false;
        }
    }

    /**
     * Moves the stone along an arc. Rising (velocity 2) it climbs 2 and moves 8 sideways per tick;
     * once shotOffset reaches 22 velocity flips to -2 and it falls 4 and moves 4 per tick, ending
     * when shotOffset drops to 0 or below. From offset 16 that is 3 ticks up and 6 down, 48 pixels
     * sideways, leaving 12 of the 60 life.
     */
    private void updateShot() {
        if (!this.shotActive) {
            return;
        }
        if (this.shotVelocity < 0) {
            this.shotStep = this.shotVelocity << 1;
            this.shotDelta = this.shotAccel;
        } else {
            this.shotStep = this.shotVelocity;
            this.shotDelta = this.shotAccel << 1;
        }
        this.shotLife -= Math.abs(this.shotDelta);
        this.shotX += this.shotDelta;
        if (this.shotLife <= 0) {
            this.shotAccel = 0;
        }
        this.shotY -= this.shotStep;
        this.shotOffset += this.shotStep;
        if (this.shotOffset >= 22) {
            this.shotVelocity = -this.shotVelocity;
        }
        if (this.shotOffset <= 0) {
            this.shotVelocity = 0;
            this.shotActive = false;
        }
    }

    /**
     * For each squirrel whose patrol range overlaps the visible columns and whose row is visible:
     * place it, test the stone against it, and run its state. Then moves the single cone and
     * checks it against the hero.
     */
    private void updateSquirrels() {
        int leftCol = this.tileMap.getCameraTileX();
        int rightCol = this.tileMap.getCameraTileX() + this.tileMap.getViewColumns();
        for (int i = 0; i < this.squirrelCount; i++) {
            this.squirrelVisible[i] = false;
            if (((this.squirrelMinCol[i] >= leftCol && this.squirrelMinCol[i] <= rightCol) 
                    || (this.squirrelMaxCol[i] >= leftCol && this.squirrelMaxCol[i] <= rightCol) 
                    || (this.squirrelMinCol[i] < leftCol && this.squirrelMaxCol[i] > rightCol))
                    && this.squirrelRow[i] >= this.tileMap.getCameraTileY() && this.squirrelRow[i] <= this.tileMap.getCameraTileY() + this.tileMap.getViewRows()) {
                // x is minCol's screen column plus one tile, minus the camera pixel offset, plus
                // the walk offset; y reduces to (row - camera row) * 16 - offsetY.
                this.squirrelX[i] = (this.squirrelMinCol[i] - leftCol) * 16
                        + (16 - this.tileMap.getOffsetX()) + this.squirrelOffset[i];
                this.squirrelY[i] = (this.squirrelRow[i] - this.tileMap.getCameraTileY()) * 16
                        - 16 + (16 - this.tileMap.getOffsetY());
                // A stone centre inside the 16 by 16 box knocks the squirrel out for 30 points;
                // state 0 then hides it and skips this test from then on.
                if (this.shotActive && this.squirrelState[i] != 0) {
                    int shotCenterX = this.shotX + 8;
                    int shotCenterY = this.shotY + 8;
                    if (shotCenterX >= this.squirrelX[i]
                            && shotCenterX < this.squirrelX[i] + 16
                            && shotCenterY >= this.squirrelY[i]
                            && shotCenterY < this.squirrelY[i] + 16) {
                        this.squirrelState[i] = 0;
                        this.score += 30;
                        this.squirrelPoints += 30;
                    }
                }
                this.squirrelVisible[i] = true;
                switch (this.squirrelState[i]) {
                    case 0:
                        this.squirrelVisible[i] =  false;
                        break;
                    // Throw tick: restores the walking state, restarts the five second cooldown
                    // and launches the cone from the squirrel, diagonally down if the hero's
                    // middle is below the squirrel's top, otherwise level. The cone goes toward
                    // the side the hero was found on and the squirrel turns around.
                    case 1:
                        this.squirrelState[i] = this.savedSquirrelState;
                        this.squirrelCheckTime = System.currentTimeMillis();
                        this.coneFlying = true;
                        this.coneTimer = 72;
                        this.coneX = this.squirrelX[i];
                        this.coneY = this.squirrelY[i];
                        int verticalGap = this.heroY + 16 - this.squirrelY[i];
                        this.coneDirX = 1;
                        this.coneDirY = 0;
                        if (verticalGap > 0) {
                            this.coneDirX = 1;
                            this.coneDirY = 1;
                        }
                        if (this.squirrelState[i] == 2) {
                            this.coneDirX = -this.coneDirX;
                            this.squirrelState[i] = 3;
                        } else {
                            this.squirrelState[i] = 2;
                        }
                        break;

                    // Walks left 2 pixels per tick to offset 0, then turns. It throws when the
                    // cooldown is over, no cone is flying, the hero's right edge is 1 to 31 pixels
                    // to its left, and the hero's middle is 0 to 63 pixels below its top.
                    case 2:
                        this.squirrelFrame[i]++;
                        if (this.squirrelFrame[i] > 1) {
                            this.squirrelFrame[i] = 0;
                        }
                        this.squirrelOffset[i] -= 2;
                        if (this.squirrelOffset[i] < 0) {
                            this.squirrelOffset[i] = 0;
                            this.squirrelState[i] = 3;
                            this.squirrelFrame[i] = 2;
                            break;
                        }
                        if (this.now - this.squirrelCheckTime > 5000L && !this.coneFlying) {
                            int leftDelta = this.squirrelX[i] - (this.heroX + 16);
                            if (leftDelta < 32 && leftDelta > 0) {
                                int vertDelta = this.heroY + 16 - this.squirrelY[i];
                                if (vertDelta < 64 && vertDelta >= 0) {
                                    this.savedSquirrelState = this.squirrelState[i];
                                    this.squirrelState[i] =  1;
                                }
                            }
                        }
                        break;

                    // Walks right to the end of its range, throwing at a hero whose left edge is 1
                    // to 31 pixels to its right.
                    case 3:
                        this.squirrelFrame[i]++;
                        if (this.squirrelFrame[i] > 3) {
                            this.squirrelFrame[i] = 2;
                        }
                        this.squirrelOffset[i] += 2;
                        if (this.squirrelOffset[i] > (this.squirrelMaxCol[i]
                                - this.squirrelMinCol[i])
                                * 16) {
                            this.squirrelOffset[i] = (this.squirrelMaxCol[i]
                                    - this.squirrelMinCol[i])
                                    * 16;
                            this.squirrelState[i] = 2;
                            this.squirrelFrame[i] = 0;
                            break;
                        }
                        if (this.now - this.squirrelCheckTime > 5000L && !this.coneFlying) {
                            int rightDelta = this.heroX - (this.squirrelX[i] + 16);
                            if (rightDelta < 32 && rightDelta > 0) {
                                int vertDelta = this.heroY + 16 - this.squirrelY[i];
                                if (vertDelta < 64 && vertDelta >= 0) {
                                    this.savedSquirrelState = this.squirrelState[i];
                                    this.squirrelState[i] = 1;
                                }
                            }
                        }
                        break;
                }
            }
        }
        // The cone moves 3 pixels per axis per tick, and a hit at its top centre makes the hero
        // dizzy. It also ends past the bottom or sides of the screen, or once coneTimer, 72 minus
        // 3 per tick, goes negative after 25 ticks.
        if (this.coneFlying) {
            this.coneX += this.coneDirX * 3;
            this.coneY += this.coneDirY * 3;
            this.coneTimer -= 3;
            if (this.isHit(this.coneX + 4, this.coneY)) {
                this.game.soundPlayer.playOnce(9);
                this.dizzyStart = this.now;
                this.heroState = 5;
                this.locked = true;
                this.coneFlying = false;
                this.game.vibrate(1000);
            }
            if (this.coneY > 208) {
                this.coneFlying = false;
            } else if (this.coneX > 176 || this.coneX < -8) {
                this.coneFlying = false;
            } else if (this.coneTimer < 0) {
                this.coneFlying = false;
            }
        }
    }

    /**
     * Starts a 20 tick crumble timer for a cell unless one already runs for it. The last free slot
     * found is used; with all eight busy, slot 0 is taken over.
     */
    private void markTileChanged(int cellIndex) {
        int emptySlot = 0;
        for (int i = 0; i < 8; i++) {
            if (this.tileTimers[i] >= 0) {
                if (this.tileTimerCells[i] == cellIndex) {
                    return;
                }
            } else {
                emptySlot = i;
            }
        }
        this.tileTimerCells[emptySlot] = cellIndex;
        this.tileTimers[emptySlot] = 20;
        this.tilesDirty = true;
    }

    /**
     * Counts each running crumble timer down by one per tick while tilesDirty. At 1 and 0 the cell
     * becomes type 13 with id 4095; below 0 it becomes empty (type 0) and the slot is free again.
     * The flag stays set while any timer runs, so work stops once all finish.
     */
    private void updateTileTimers() {
        if (!this.tilesDirty) {
            return;
        }
        this.tilesDirty = false;
        for (int i = 0; i < 8; i++) {
            if (this.tileTimers[i] >= 0) {
                this.tileTimers[i]--;
                if (this.tileTimers[i] < 0) {
                    this.tileMap.setTileType(this.tileTimerCells[i], 0);
                } else {
                    if (this.tileTimers[i] < 2) {
                        this.tileMap.setTileId(this.tileTimerCells[i], 4095);
                        this.tileMap.setTileType(this.tileTimerCells[i], 13);
                    }
                    this.tilesDirty = true;
                }
            }
        }
    }

    /**
     * Opens the speech bubble with text from GameText.bearMessages[language * 10 + id], ten
     * messages per language; for example language 1 and id 5 read entry 15. Suppressed while
     * locked or on types 6 and 13, and it forces the hero idle.
     */
    private void showMessage(int messageId) {
        if (this.locked) {
            return;
        }
        if (this.tileBelow == 6 || this.tileBelow == 13) {
            return;
        }
        this.heroState = 0;
        this.bubbleX = this.heroX;
        this.tailX = this.heroX + 10;
        this.tailSmallX = this.heroX + 4;
        // Right of x 80, the 70 pixel bubble is right-aligned with the hero (heroX + 16 - 70) and
        // the tail moves to the hero's left; otherwise the bubble starts at heroX.
        if (this.heroX > 80) {
            this.bubbleX = this.heroX + 16 - 70;
            this.tailX = this.heroX - 10;
        }
        // Sits 47 pixels above the hero: 35 for the bubble plus 8 and 4 for the two tail pieces
        // drawn in paint; clamped to the top edge.
        this.bubbleY = this.heroY - 35 - 8 - 4;
        if (this.bubbleY < 0) {
            this.bubbleY = 0;
        }
        this.messageId = messageId;
        this.showingMessage = true;
        this.messageTime = this.now;
        this.panel.setX(this.bubbleX);
        this.panel.setY(this.bubbleY);
        this.panel.layoutImageText(GameText.bearMessages[this.game.currentLanguage * 10 + messageId],
                1, 1, 0, this.fontImage, "");
        this.panel.centerVertically();
    }

    /**
     * Returns from the bonus onto the main map just reloaded by initLevel: level background, saved
     * timer and camera, then every saved tile type and id, so honey, coins and items taken before
     * keep their state. The hero comes back 32 pixels left of where the bonus tile was touched,
     * then the map scrolls until the hero is near x 80 or an edge stops it.
     */
    private void restoreLevel() {
        this.background = null;
        this.background = this.game.loadImage((new StringBuffer()).append("bg").append((this.level - 1) / 5).toString());
        this.backgroundX = 0;
        this.backgroundY = 208 - this.background.getHeight();
        this.heroX = this.returnX - 32;
        this.heroY = this.returnY;
        this.timeLeft = this.savedTime;
        this.tileMap.setCameraPosition(this.savedCameraX, this.savedCameraY);
        this.tileMap.setOffsetY(this.savedOffsetY);
        this.tileMap.setOffsetX(this.savedOffsetX);
        if (this.heroX < 80) {
            while (this.tileMap.canScrollLeft() && this.heroX < 80) {
                this.tileMap.scrollLeft();
                this.heroX += this.tileMap.getScrollSpeedX();
            }
        } else if (this.heroX > 80) {
            while (this.tileMap.canScrollRight() && this.heroX > 80) {
                this.tileMap.scrollRight();
                this.heroX -= this.tileMap.getScrollSpeedX();
            }
        }
        for (int i = 0; i < this.savedTiles.length; i++) {
            this.tileMap.setTileType(i, this.savedTiles[i]);
            this.tileMap.setTileId(i, this.savedCellData[i]);
        }
        this.savedTiles = null;
        this.savedCellData = null;
        this.game.sleepFor(100);
        this.fallDistance = 0;
        // Clearing inBonus last lets clearLevelData release the enemy arrays again on the next
        // level.
        this.inBonus = false;
    }

    /**
     * Drops the map and background every time, but keeps the bee and squirrel arrays and the tile
     * snapshot while inBonus is set, since the main level continues after the bonus.
     */
    public void clearLevelData() {
        this.background = null;
        this.tileMap = null;
        if (this.inBonus) {
            return;
        }
        this.beeX = null;
        this.beeY = null;
        this.beeOffset = null;
        this.beeTimer = null;
        this.beeStartCol = null;
        this.beeStartRow = null;
        this.beeState = null;
        this.beeTurned = null;
        this.squirrelX = null;
        this.squirrelY = null;
        this.squirrelMinCol = null;
        this.squirrelMaxCol = null;
        this.squirrelRow = null;
        this.squirrelFrame = null;
        this.squirrelState = null;
        this.squirrelOffset = null;
        this.squirrelVisible = null;
        this.savedTiles = null;
        this.savedCellData = null;
        this.game.sleepFor(100);
    }

    /**
     * Drops every image, the text panel and the crumble slots, then the level data; initGame loads
     * them again.
     */
    public void releaseImages() {
        this.fontImage = null;
        this.heroImages = null;
        this.squirrelImages = null;
        this.itemImages = null;
        this.gardenImages = null;
        this.honeyImage = null;
        this.beeImages = null;
        this.rock2Image = null;
        this.smokeImage = null;
        this.coneImage = null;
        this.starImage = null;
        this.heart2Image = null;
        this.tileAnimImage = null;
        this.tileWaterImage = null;
        this.panel = null;
        this.tileTimerCells = null;
        this.tileTimers = null;
        this.clearLevelData();
        this.game.sleepFor(100);
    }

    /**
     * Draws the tally screen: headline with the level number, rows for time, coins, honey and
     * squirrels at y 50, 71, 92 and 113, the level total at y 155, and from step 6 the game score
     * in red below it. Nothing is drawn after step 7.
     */
    public void drawLevelSummary(Graphics g) {
        if (this.summaryStep > 7) {
            return;
        }
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.background, 0, 0, 20);
        String headline = (new StringBuffer()).append(GameText.levelLabels[this.game.currentLanguage]).append(" ").
                append(Integer.toString(this.level)).append(" ").append(GameText.completedLabels[this.game.currentLanguage]).toString();
        this.game.drawShadowText(g, headline, this.game.centerX(headline, this.game.boldFont), 20, 20, 16777215, this.game.boldFont);
        //Clock
        g.drawImage(this.itemImages[2], this.summaryX, this.summaryY, 20);
        this.game.drawShadowText(g, GameText.timeLabels[this.game.currentLanguage], this.labelX, this.summaryRowY - 1, 20, this.timeColor, this.game.boldFont);
        this.game.drawShadowText(g, Integer.toString(this.summaryTime), this.game.rightAlignX(Integer.toString(this.summaryTime), this.game.boldFont) - this.valueInset, this.summaryRowY - 1, 20, this.timeColor, this.game.boldFont);
        //Coins
        g.drawImage(this.itemImages[1], this.summaryX, this.summaryY + this.rowStep, 20);
        this.game.drawShadowText(g, GameText.honeyLabels[this.game.currentLanguage], this.labelX, this.summaryRowY + this.rowStep, 20, this.coinColor, this.game.boldFont);
        this.game.drawShadowText(g, Integer.toString(this.summaryCoins), this.game.rightAlignX(Integer.toString(this.summaryCoins), this.game.boldFont) - this.valueInset, this.summaryRowY + this.rowStep, 20, this.coinColor, this.game.boldFont);
        //Honey
        g.drawImage(this.honeyImage, this.summaryX, this.summaryY + (this.rowStep << 1), 20);
        this.game.drawShadowText(g, GameText.beehiveLabels[this.game.currentLanguage], this.labelX, this.summaryRowY + (this.rowStep << 1), 20, this.honeyColor, this.game.boldFont);
        this.game.drawShadowText(g, Integer.toString(this.summaryHoney), this.game.rightAlignX(Integer.toString(this.summaryHoney), this.game.boldFont) - this.valueInset, this.summaryRowY + (this.rowStep << 1), 20, this.honeyColor, this.game.boldFont);
        //Squirrel
        g.drawImage(this.squirrelImages[0], this.summaryX, this.summaryY + this.rowStep * 3, 20);
        this.game.drawShadowText(g, GameText.squirrelLabels[this.game.currentLanguage], this.labelX, this.summaryRowY + this.rowStep * 3, 20, this.squirrelColor, this.game.boldFont);
        this.game.drawShadowText(g, Integer.toString(this.summarySquirrels), this.game.rightAlignX(Integer.toString(this.summarySquirrels), this.game.boldFont) - this.valueInset, this.summaryRowY + this.rowStep * 3, 20, this.squirrelColor, this.game.boldFont);
        //Total
        this.game.drawShadowText(g, GameText.levelPointsLabels[this.game.currentLanguage], this.summaryX, this.summaryRowY + this.rowStep * 5, 20, this.totalColor, this.game.boldFont);
        this.game.drawShadowText(g, Integer.toString(this.summaryTotal), this.game.rightAlignX(Integer.toString(this.summaryTotal), this.game.boldFont) - this.valueInset, this.summaryRowY + this.rowStep * 5, 20, this.totalColor, this.game.boldFont);
        if (this.summaryStep > 5) {
            this.game.drawShadowText(g, GameText.totalPointsLabels[this.game.currentLanguage], this.summaryX, this.summaryRowY + this.rowStep * 5 + this.game.boldFont.getHeight() + 5, 20, 0xff0000, this.game.boldFont);
            this.game.drawShadowText(g, Integer.toString(this.score), this.game.rightAlignX(Integer.toString(this.score), this.game.boldFont) - this.valueInset, this.summaryRowY + this.rowStep * 5 + this.game.boldFont.getHeight() + 5, 20, 0xff0000, this.game.boldFont);
        }
    }

    /**
     * Skips the count-up: every row jumps to its final value and step 4 is set, so the next
     * updateSummary call finishes the total. The time bonus joins the score here only at step 0,
     * because finishing step 0 in updateSummary adds it, so it is added once either way.
     */
    public void showSummary() {
        if (this.summaryStep > 4) {
            return;
        }
        this.summaryTime = this.timeLeft;
        if (this.summaryStep == 0) {
            this.score += this.timeLeft;
        }
        this.summaryCoins = this.coinPoints;
        this.summaryHoney = this.honeyPoints;
        this.summarySquirrels = this.squirrelPoints;
        this.summaryTotal = this.squirrelPoints + this.honeyPoints + this.coinPoints + this.timeLeft;
        this.summaryStep = 4;
    }

    /**
     * Advances the tally one tick: the active row turns red and counts up by 2 seconds, 5 coin
     * points, 100 honey points, 30 squirrel points or 20 total points until it reaches its final
     * value. Example: 37 seconds left take 19 ticks (2, 4, ... 38, clamped to 37), then the score
     * gains 37.
     */
    public boolean updateSummary() {
        this.totalColor = 0xffffff;
        this.squirrelColor = 0xffffff;
        this.honeyColor = 0xffffff;
        this.coinColor = 0xffffff;
        this.timeColor = 0xffffff;
        switch (this.summaryStep) {
            case 0:
                this.timeColor = 0xff0000;
                this.summaryTime += 2;
                if (this.summaryTime >= this.timeLeft) {
                    this.summaryStep++;
                    this.summaryTime = this.timeLeft;
                    this.score += this.timeLeft;
                }
                break;
            case 1:
                this.coinColor = 0xff0000;
                this.summaryCoins += 5;
                if (this.summaryCoins >= this.coinPoints) {
                    this.summaryStep++;
                    this.summaryCoins = this.coinPoints;
                }
                break;

            case 2:
                this.honeyColor = 0xff0000;
                this.summaryHoney += 100;
                if (this.summaryHoney >= this.honeyPoints) {
                    this.summaryStep++;
                    this.summaryHoney = this.honeyPoints;
                }
                break;

            case 3:
                this.squirrelColor = 0xff0000;
                this.summarySquirrels += 30;
                if (this.summarySquirrels >= this.squirrelPoints) {
                    this.summaryStep++;
                    this.summarySquirrels = this.squirrelPoints;
                }
                break;

            case 4:
                this.totalColor = 0xff0000;
                this.summaryTotal += 20;
                if (this.summaryTotal >= this.squirrelPoints + this.honeyPoints + this.coinPoints + this.timeLeft) {
                    this.summaryStep++;
                    this.summaryTotal =  this.squirrelPoints + this.honeyPoints + this.coinPoints + this.timeLeft;
                }
                break;

            // After the rows, each call adds one step; past 30 the game is won at level 15,
            // otherwise the level completes. Returns false from step 8 on, when drawLevelSummary
            // no longer draws.
            default:
                this.summaryStep++;
                if (this.summaryStep > 30) {
                    if (this.level == 15) {
                        this.game.onGameWon();
                    } else {
                        this.game.onLevelComplete();
                    }
                }
                if (this.summaryStep > 7) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Stores level, lives and score in slots 5 to 7 of the options store, each narrowed to a
     * short, and sets flag 4 so a saved game can be offered.
     */
    public void saveState() {
        ScoreStore store = game.optionsStore;
        store.writeScore(5, (short) this.level);
        store.writeScore(6, (short) this.lives);
        store.writeScore(7, (short) this.score);
        store.writeFlag(4, true);
        game.savedGameAvailable = true;
    }

    /**
     * Reads level, lives and score back, then clears flag 4 and savedGameAvailable so a save is
     * resumed only once.
     */
    public void loadState() {
        ScoreStore store = game.optionsStore;
        this.level = store.readScore(5);
        this.lives = store.readScore(6);
        this.score = store.readScore(7);
        store.writeFlag(4, false);
        game.savedGameAvailable = false;
    }
}
