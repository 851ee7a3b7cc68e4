/*
 * Runs the whole game shell on one full-screen canvas as a numbered screen state machine covering
 * the splash screens, language choice, main and pause menus, help, about, high scores, level
 * results and gameplay. Key callbacks only set held-key flags, and run() reads and clears them for
 * the current screen on each tick. It then repaints and re-queues itself with callSerially, so
 * after the first pass on the started thread each tick runs from the display's queue. Most screen
 * changes pass through a black two-bar wipe: the caller sets nextScreen and starts the closing
 * wipe, paint() drives it, and once the bars meet setScreen() frees and loads resources and starts
 * the opening wipe. Settings and scores live in two ScoreStore records that initGame() reads and
 * saveSettings() writes back.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen codes held in currentScreen and nextScreen: 1 gameplay, 2 main menu, 3 pause menu, 4 and
 * 15 splash images, 5 help, 6 about, 7 high scores, 8 and 9 level set-up, 10 game over, 11 next
 * level, 12 level summary, 13 game won, 14 continued game and 16 language choice. Code 100 has no
 * handler in run(), and paint() draws only the wipe for it.
 */
public class MainCanvas extends FullCanvas implements Runnable {
   /**
    * Tone played by playBeep(), and only while sound is enabled.
    */
   Sound beepSound = new Sound(1047, 80L);
   /**
    * Settings record. Flag slots 1, 2 and 4 hold sound, vibration and saved-game availability, and
    * score slot 3 holds the language index.
    */
   public ScoreStore optionsStore;
   private ScoreStore scoresStore;
   /**
    * Index of the first high-score entry shown. The up and down keys move it by scrollStep, and
    * scrolling down stops it at scoreCount - visibleScores.
    */
   private int scoreListTop;
   private int scoreCount;
   private int visibleScores;
   private int scrollStep;
   /**
    * Row where the new score is being entered, or -1 when no name is being entered. Both run() and
    * paint() switch between name entry and plain scrolling on this value.
    */
   private int insertIndex;
   /**
    * Score captured by onGameLost() or onGameWon() for the high-score screen. It is reset to 0
    * once the name has been stored.
    */
   private int newScoreValue;
   /**
    * Five-letter name being edited. Only the constructor fills it, so the letters from the last
    * entry remain for the next one.
    */
   private char[] playerNameChars;
   /**
    * Position of the edited letter within the 37-character alphabet string used in run(). It wraps
    * around at both ends.
    */
   private int currentCharIndex;
   private Image backgroundImage;
   private int bgOffsetX;
   private int bgOffsetY;
   private Image headerImage;
   private int headerOffsetX;
   private int headerOffsetY;
   /**
    * True while setScreen() swaps resources. paint() draws nothing while it is set.
    */
   private boolean screenLoading;
   private short currentScreen;
   /**
    * Screen that wipeOut() passes to setScreen() once the closing wipe is complete. freeImages()
    * also reads it.
    */
   private short nextScreen;
   /**
    * Shared clock. The 3000 ms screen timeouts compare against it, and animateLabel() uses it as
    * its frame timer. Setting it to 0 makes the next label frame due at once.
    */
   private long screenEntryTime;
   public Font regularFont;
   public Font boldFont;
   private boolean soundEnabled;
   private boolean vibrationEnabled;
   public boolean savedGameAvailable;
   private String locale;
   /**
    * Values 0 and 1 index the GameText arrays. A stored value above 1 means no language has been
    * chosen yet, which sends startup through the locale check and the language screen.
    */
   public int currentLanguage;
   /**
    * Counts the wipeOut() frames drawn with the bars fully closed. The second such frame triggers
    * setScreen().
    */
   private short transitionStep;
   private int startTime;
   private Thread gameThread;
   private Image offscreenImage;
   private Graphics offscreenGraphics;
   /**
    * Marks the offscreen page of help, about or high scores as stale, so paint() redraws it before
    * copying it to the screen.
    */
   private boolean refreshPage;
   private TextPanel textPage;
   /**
    * Limits the diagonal jumps on keys 1 and 3 to one per hold. The gameplay branches that do not
    * jump reset it.
    */
   private boolean actionConsumed;
   /**
    * Held-key flags. keyPressed() sets them and keyReleased() clears them, and run() also clears
    * many of them itself so that a single press acts only once.
    */
   public boolean anyKeyHeld;
   public boolean softKey2Held;
   public boolean softKey1Held;
   public boolean zeroKeyHeld;
   public boolean oneKeyHeld;
   public boolean twoKeyHeld;
   public boolean threeKeyHeld;
   public boolean fourKeyHeld;
   public boolean fiveKeyHeld;
   public boolean sixKeyHeld;
   public boolean sevenKeyHeld;
   public boolean eightKeyHeld;
   public boolean nineKeyHeld;
   public boolean leftKeyHeld;
   public boolean rightKeyHeld;
   public boolean upKeyHeld;
   public boolean downKeyHeld;
   public boolean fireKeyHeld;
   public boolean hashKeyHeld;
   public boolean starKeyHeld;
   public boolean KEY9Held;
   public boolean KEY10Held;
   public boolean KEY11Held;
   public boolean KEY12Held;
   private Midlet midlet;
   private Display display;
   private GameScreen gameScreen;
   public SoundPlayer soundPlayer;
   private int screenWidth;
   private int screenHeight;
   /**
    * Selected item on the main or pause menu. During high-score name entry it is the cursor
    * position within the name instead.
    */
   private int menuSelection;
   /**
    * Label text as last drawn, including the arrow decoration that animateLabel() adds.
    */
   private String currentMenuItem;
   /**
    * Height in pixels of each black wipe bar; one bar grows from the top edge and one from the
    * bottom.
    */
   private int transitionHeight;
   /**
    * A value of -2 runs wipeOut() (bars closing) and -1 runs wipeIn() (bars opening). startWipe()
    * maps its argument to the opposite number.
    */
   private short transitionStyle;
   private boolean transitioning;

   /**
    * Stores only the midlet and its display. initGame() later sets up the fonts, stores and screen
    * size that paint() relies on, and then shows the canvas.
    */
   public MainCanvas(Midlet midlet) {
      this.playerNameChars = new char[]{'A', 'A', 'A', 'A', 'A'};
      this.refreshPage = false;
      this.actionConsumed = false;
      this.gameScreen = null;
      this.midlet = midlet;
      this.display = Display.getDisplay(this.midlet);
   }

   /**
    * Reads the screen size, fonts and stored settings and selects the first splash screen. It then
    * shows the canvas and only after that starts the thread whose first run() begins the
    * callSerially loop.
    */
   public void initGame() {
      this.startTime = (int)System.currentTimeMillis();
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // Logs the canvas size. Most layout uses this size, but the offscreen buffers and the
      // language screen use a fixed 176x208.
      System.out.println(new StringBuffer().append("CanvasSize: ").append(this.screenWidth).append("x").append(this.screenHeight).toString());
      this.regularFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.soundPlayer = new SoundPlayer();
      this.optionsStore = new ScoreStore("OPT_Nokias40v2");
      this.scoresStore = new ScoreStore("HSs40v2", GameText.highscoreNames.length);
      // Restores settings from the options record. These slot numbers must match the ones
      // saveSettings() writes.
      this.soundEnabled = this.optionsStore.readFlag(1);
      this.vibrationEnabled = this.optionsStore.readFlag(2);
      this.savedGameAvailable = this.optionsStore.readFlag(4);
      this.currentLanguage = this.optionsStore.readScore(3);
      // A language above 1 means none has been chosen yet, so the device locale is read here for
      // screen 15 to use when picking a default.
      if(this.currentLanguage > 1) {
         this.locale = System.getProperty("microedition.locale");
         System.out.println(new StringBuffer().append("microedition.locale = ").append(this.locale).toString());
      }

      // The player's enabled flag must mirror soundEnabled, both here and wherever the menus
      // toggle it.
      this.soundPlayer.enabled = this.soundEnabled;
      this.transitioning = false;
      this.transitionStep = 0;
      // Screen 4 is set directly with no wipe, so the splash appears at once. It is set before the
      // thread starts, so the first tick already sees it.
      this.setScreen((short)4);
      this.display.setCurrent(this);
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Drops the images and text page owned by the current screen and runs the collector twice
    * around a 100 ms sleep, before setScreen() loads new ones. It checks nextScreen rather than
    * the screen being set. It keeps everything when the wipe leads to 8 or 9, the level set-ups
    * that return straight to gameplay.
    */
   public void freeImages() {
      if(this.nextScreen == 8 || this.nextScreen == 9) return;

      this.backgroundImage = null;
      this.offscreenImage = null;
      this.headerImage = null;
      this.textPage = null;
      Runtime runtime = Runtime.getRuntime();
      runtime.gc();
      this.sleepFor(100);
      runtime.gc();
   }

   /**
    * Switches to a screen: it frees old resources, loads or builds what that screen draws, and for
    * most screens starts the opening wipe. Cases 8, 9 and 14 rewrite the code to 1 so that
    * gameplay resumes after their set-up. screenLoading stays true throughout so paint() skips
    * half-built state, and screenEntryTime stays 0 unless a timed screen sets it.
    */
   public void setScreen(short screen) {
      this.screenLoading = true;
      this.screenEntryTime = 0L;
      this.freeImages();
      switch(screen) {
      case 1:
         // A new game stops the menu music and builds a fresh GameScreen with false. Case 14
         // differs only in passing true.
         this.soundPlayer.stopTrack(0);
         this.gameScreen = null;
         this.gameScreen = new GameScreen(this, false);
         this.startWipe((short)-2);
         break;
      case 2:
         this.backgroundImage = this.loadImage("title");
         this.headerImage = this.loadImage("title_de");
         // Centres the image. Subtraction binds tighter than the shift, so a 160-pixel image on a
         // 176-pixel screen gets (176 - 160) >> 1 = 8, and a wider image gets a negative offset.
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         // Loops track 0 as the menu music; cases 1 and 14 stop it again.
         this.soundPlayer.play(0, -1);
         // Starts the label as plain text, which animateLabel() then replaces with the arrow
         // frames.
         this.currentMenuItem = GameText.startGameLabels[this.currentLanguage];
         this.menuSelection = 0;
         this.startWipe((short)-2);
         break;
      // The pause menu loads nothing and falls through with the game still held in gameScreen.
      case 3:
      default:
         break;
      case 4:
         this.backgroundImage = this.loadImage("0");
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         // Starts the 3000 ms splash timer that run() checks.
         this.screenEntryTime = System.currentTimeMillis();
         break;
      case 5:
         // The text is laid out once here. run() then only scrolls it, and paint() redraws it into
         // the buffer when refreshPage is set.
         this.textPage = new TextPanel(5, 30, 166, 163, 0, 0, 0, 0, 0);
         this.textPage.layoutFontText(GameText.helpTexts[this.currentLanguage], 1, 1, this.boldFont, 16624430);
         this.textPage.toggleBackground();
         // Fixed 176x208 buffer. paint() fills it using screenWidth and screenHeight, so the two
         // sizes agree only on a canvas of that size.
         this.offscreenImage = Image.createImage(176, 208);
         this.offscreenGraphics = this.offscreenImage.getGraphics();
         this.refreshPage = true;
         this.startWipe((short)-2);
         break;
      case 6:
         this.textPage = new TextPanel(5, 30, 166, 183, 0, 0, 0, 0, 0);
         this.textPage.layoutFontText(GameText.copyrightTexts[this.currentLanguage], 1, 1, this.boldFont, 16624430);
         this.textPage.toggleBackground();
         this.offscreenImage = Image.createImage(176, 208);
         this.offscreenGraphics = this.offscreenImage.getGraphics();
         this.refreshPage = true;
         this.startWipe((short)-2);
         break;
      case 7:
         this.offscreenImage = Image.createImage(176, 208);
         this.offscreenGraphics = this.offscreenImage.getGraphics();
         this.refreshPage = true;
         this.scoreCount = this.scoresStore.getCount();
         // The table starts at the top, shows six rows at a time and scrolls one row per key
         // press.
         this.visibleScores = 6;
         this.scoreListTop = 0;
         this.scrollStep = 1;
         this.menuSelection = 0;
         // Decides whether the score just earned enters the table. run() and paint() both treat -1
         // as "no entry". When the table is opened from the menu, newScoreValue is 0.
         this.insertIndex = this.scoresStore.findPosition(this.newScoreValue);
         this.startWipe((short)-2);
         break;
      case 8:
         // The bonus level reuses the running GameScreen, and freeImages() left its images in
         // place because nextScreen is 8.
         this.gameScreen.initBonusLevel();
         screen = 1;
         this.startWipe((short)-2);
         break;
      case 9:
         this.gameScreen.initLevel();
         screen = 1;
         this.startWipe((short)-2);
         break;
      case 10:
         // Game over discards the game object and clears the saved-game flag both in memory and in
         // the store, so the main menu no longer offers item 1.
         this.gameScreen.releaseImages();
         this.gameScreen = null;
         this.backgroundImage = this.loadImage("bg_lost");
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         this.headerImage = this.loadImage("str_gameover");
         this.headerOffsetX = this.screenWidth - this.headerImage.getWidth() >> 1;
         this.headerOffsetY = 0;
         this.optionsStore.writeFlag(4, false);
         this.savedGameAvailable = false;
         this.screenEntryTime = System.currentTimeMillis();
         this.soundPlayer.playOnce(2);
         this.startWipe((short)-2);
         break;
      case 11:
         // Between levels the GameScreen is kept but its level data is cleared. After 3000 ms
         // run() advances the level and wipes to screen 9.
         this.gameScreen.clearLevelData();
         this.backgroundImage = this.loadImage("bg_next");
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         this.headerImage = this.loadImage("str_next");
         this.headerOffsetX = this.screenWidth - this.headerImage.getWidth() >> 1;
         this.headerOffsetY = 0;
         this.screenEntryTime = System.currentTimeMillis();
         this.soundPlayer.playOnce(3);
         this.startWipe((short)-2);
         break;
      case 12:
         // The level summary is drawn by GameScreen, so only the buffer is prepared here.
         this.offscreenImage = Image.createImage(176, 208);
         this.offscreenGraphics = this.offscreenImage.getGraphics();
         this.refreshPage = true;
         this.startWipe((short)-2);
         break;
      case 13:
         // Winning also discards the game and clears the saved-game flag, as in case 10.
         this.gameScreen.releaseImages();
         this.gameScreen = null;
         this.backgroundImage = this.loadImage("bg_next");
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         this.headerImage = this.loadImage("str_gamewin");
         this.headerOffsetX = this.screenWidth - this.headerImage.getWidth() >> 1;
         this.headerOffsetY = 0;
         this.optionsStore.writeFlag(4, false);
         this.savedGameAvailable = false;
         this.screenEntryTime = System.currentTimeMillis();
         this.soundPlayer.playOnce(3);
         this.startWipe((short)-2);
         break;
      case 14:
         this.soundPlayer.stopTrack(0);
         this.gameScreen = null;
         // Continuing builds the GameScreen with true. The main menu reaches this case only
         // through item 1, which it offers only while savedGameAvailable is set.
         this.gameScreen = new GameScreen(this, true);
         screen = 1;
         this.startWipe((short)-2);
         break;
      case 15:
         // Second splash image, with its own 3000 ms timer.
         this.backgroundImage = this.loadImage("1");
         this.bgOffsetX = this.screenWidth - this.backgroundImage.getWidth() >> 1;
         this.bgOffsetY = this.screenHeight - this.backgroundImage.getHeight() >> 1;
         this.screenEntryTime = System.currentTimeMillis();
      }

      // Records the screen code, which may have been rewritten above. Only after this does paint()
      // draw the new screen.
      this.currentScreen = screen;
      this.screenLoading = false;
   }

   /**
    * One tick: it waits 20 ms, handles input for currentScreen unless a wipe is running, then
    * repaints and re-queues itself. Input flags are cleared as they are used, so most actions
    * happen once per press even if the key stays down. The gameplay movement keys are the
    * exception and act on every tick while held.
    */
   public void run() {
      this.sleepFor(20);
      // During a wipe all input is ignored. The flags stay set and are acted on once the wipe
      // ends.
      if(!this.transitioning) {
         int state;
         switch(this.currentScreen) {
         case 1:
            // Soft key -7 pauses the game. The switch to screen 3 bypasses setScreen(), so the
            // game and its images stay loaded, and update() is skipped for this tick.
            if(this.softKey1Held) {
               this.softKey1Held = false;
               this.currentScreen = 3;
               break;
            }

            // While GameScreen shows a message, keys are not read but update() still runs.
            if(!this.gameScreen.showingMessage) {
               // Keys are checked in priority order: left, right, up, 3, 1, fire, down, then none.
               // Left and right move on every tick while held.
               if(!this.leftKeyHeld && !this.fourKeyHeld) {
                  if(!this.rightKeyHeld && !this.sixKeyHeld) {
                     if(!this.upKeyHeld && !this.twoKeyHeld) {
                        // Key 3 calls jumpRight() once per hold, guarded by actionConsumed, and
                        // then moveRight() on each tick unless the state is 7.
                        if(this.threeKeyHeld) {
                           if(!this.actionConsumed) {
                              this.gameScreen.jumpRight();
                           }

                           state = this.gameScreen.getState();
                           if(state != 7) {
                              this.gameScreen.moveRight();
                           }

                           this.actionConsumed = true;
                        } else if(this.oneKeyHeld) {
                           if(!this.actionConsumed) {
                              this.gameScreen.jumpLeft();
                           }

                           state = this.gameScreen.getState();
                           if(state != 8) {
                              this.gameScreen.moveLeft();
                           }

                           this.actionConsumed = true;
                        } else if(!this.fireKeyHeld && !this.fiveKeyHeld) {
                           if(!this.downKeyHeld && !this.eightKeyHeld) {
                              this.gameScreen.idle();
                              this.actionConsumed = false;
                           } else if(!this.gameScreen.climbDown()) {
                              this.downKeyHeld = false;
                              this.eightKeyHeld = false;
                              this.actionConsumed = false;
                           }
                        } else {
                           // Fire or 5 calls updateSpecialTile() once per press.
                           this.fireKeyHeld = false;
                           this.fiveKeyHeld = false;
                           this.actionConsumed = false;
                           this.gameScreen.updateSpecialTile();
                        }
                     } else if(!this.gameScreen.climbUp()) {
                        this.upKeyHeld = false;
                        this.twoKeyHeld = false;
                        this.actionConsumed = false;
                        this.gameScreen.jump();
                     }
                  } else {
                     this.gameScreen.moveRight();
                     this.actionConsumed = false;
                  }
               } else {
                  this.gameScreen.moveLeft();
                  this.actionConsumed = false;
               }
            }

            // update() runs on every gameplay tick, including while a message is shown.
            this.gameScreen.update();
            break;
         case 2:
            // Main menu: left and right step through items 0 to 10 with wrap-around. They skip
            // item 1 when there is no saved game and show only the current half of each on/off
            // pair (2/3 sound, 4/5 vibration). For example, from 0 with no saved game and sound
            // off, right goes to 3.
            if(this.leftKeyHeld) {
               this.leftKeyHeld = false;
               // Zeroing the clock makes animateLabel() draw the newly selected item at once.
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  this.menuSelection = 10;
                  break;
               case 1:
                  this.menuSelection = 0;
                  break;
               case 2:
               case 3:
                  if(this.savedGameAvailable) {
                     this.menuSelection = 1;
                  } else {
                     this.menuSelection = 0;
                  }
                  break;
               case 4:
               case 5:
                  if(this.soundEnabled) {
                     this.menuSelection = 2;
                  } else {
                     this.menuSelection = 3;
                  }
                  break;
               case 6:
                  if(this.vibrationEnabled) {
                     this.menuSelection = 4;
                  } else {
                     this.menuSelection = 5;
                  }
                  break;
               case 7:
                  this.menuSelection = 6;
                  break;
               case 8:
                  this.menuSelection = 7;
                  break;
               case 9:
                  this.menuSelection = 8;
                  break;
               case 10:
                  this.menuSelection = 9;
               }
            } else if(this.rightKeyHeld) {
               this.rightKeyHeld = false;
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  if(this.savedGameAvailable) {
                     this.menuSelection = 1;
                  } else if(this.soundEnabled) {
                     this.menuSelection = 2;
                  } else {
                     this.menuSelection = 3;
                  }
                  break;
               case 1:
                  if(this.soundEnabled) {
                     this.menuSelection = 2;
                  } else {
                     this.menuSelection = 3;
                  }
                  break;
               case 2:
               case 3:
                  if(this.vibrationEnabled) {
                     this.menuSelection = 4;
                  } else {
                     this.menuSelection = 5;
                  }
                  break;
               case 4:
               case 5:
                  this.menuSelection = 6;
                  break;
               case 6:
                  this.menuSelection = 7;
                  break;
               case 7:
                  this.menuSelection = 8;
                  break;
               case 8:
                  this.menuSelection = 9;
                  break;
               case 9:
                  this.menuSelection = 10;
                  break;
               case 10:
                  this.menuSelection = 0;
               }
            } else if(this.fireKeyHeld) {
               this.fireKeyHeld = false;
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  this.startWipe((short)-1);
                  this.nextScreen = 1;
                  break;
               case 1:
                  this.startWipe((short)-1);
                  this.nextScreen = 14;
                  break;
               // Each toggle moves to the other member of its pair, so the label shown matches the
               // new state.
               case 2:
                  this.menuSelection = 3;
                  this.soundEnabled = false;
                  this.soundPlayer.enabled = this.soundEnabled;
                  this.soundPlayer.stopTrack(0);
                  break;
               case 3:
                  this.menuSelection = 2;
                  this.soundEnabled = true;
                  this.soundPlayer.enabled = this.soundEnabled;
                  this.soundPlayer.play(0, -1);
                  break;
               case 4:
                  this.menuSelection = 5;
                  this.vibrationEnabled = false;
                  break;
               case 5:
                  this.menuSelection = 4;
                  this.vibrationEnabled = true;
                  break;
               case 6:
                  // The language flips between 0 and 1. The stored value is written only by
                  // saveSettings().
                  if(this.currentLanguage == 0) {
                     this.currentLanguage = 1;
                  } else {
                     this.currentLanguage = 0;
                  }
                  break;
               case 7:
                  this.startWipe((short)-1);
                  this.nextScreen = 5;
                  break;
               case 8:
                  this.startWipe((short)-1);
                  this.nextScreen = 7;
                  break;
               case 9:
                  this.startWipe((short)-1);
                  this.nextScreen = 6;
                  break;
               case 10:
                  // Exit saves the settings and scores before ending the midlet.
                  this.saveSettings();
                  this.midlet.notifyDestroyed();
               }
            }
            break;
         case 3:
            // Pause menu: items are 0 continue, 1/2 sound, 3/4 vibration, 5 language and 6 main
            // menu. Navigation works as on the main menu, with wrap-around between 0 and 6.
            if(this.leftKeyHeld) {
               this.leftKeyHeld = false;
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  this.menuSelection = 6;
                  break;
               case 1:
               case 2:
                  this.menuSelection = 0;
                  break;
               case 3:
               case 4:
                  if(this.soundEnabled) {
                     this.menuSelection = 1;
                  } else {
                     this.menuSelection = 2;
                  }
                  break;
               case 5:
                  if(this.vibrationEnabled) {
                     this.menuSelection = 3;
                  } else {
                     this.menuSelection = 4;
                  }
                  break;
               case 6:
                  this.menuSelection = 5;
               }
            } else if(this.rightKeyHeld) {
               this.rightKeyHeld = false;
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  if(this.soundEnabled) {
                     this.menuSelection = 1;
                  } else {
                     this.menuSelection = 2;
                  }
                  break;
               case 1:
               case 2:
                  if(this.vibrationEnabled) {
                     this.menuSelection = 3;
                  } else {
                     this.menuSelection = 4;
                  }
                  break;
               case 3:
               case 4:
                  this.menuSelection = 5;
                  break;
               case 5:
                  this.menuSelection = 6;
                  break;
               case 6:
                  this.menuSelection = 0;
               }
            } else if(this.fireKeyHeld) {
               this.fireKeyHeld = false;
               this.screenEntryTime = 0L;
               switch(this.menuSelection) {
               case 0:
                  // Continue returns to screen 1 directly, without a wipe or setScreen().
                  this.currentScreen = 1;
                  break;
               case 1:
                  this.menuSelection = 2;
                  this.soundEnabled = false;
                  this.soundPlayer.enabled = this.soundEnabled;
                  // Switching sound off here stops every channel. Switching it back on below
                  // starts no track, unlike on the main menu.
                  this.soundPlayer.stopAll();
                  break;
               case 2:
                  this.menuSelection = 1;
                  this.soundEnabled = true;
                  this.soundPlayer.enabled = this.soundEnabled;
                  break;
               case 3:
                  this.menuSelection = 4;
                  this.vibrationEnabled = false;
                  break;
               case 4:
                  this.menuSelection = 3;
                  this.vibrationEnabled = true;
                  break;
               case 5:
                  if(this.currentLanguage == 0) {
                     this.currentLanguage = 1;
                  } else {
                     this.currentLanguage = 0;
                  }
                  break;
               case 6:
                  // Leaving the game saves its state and releases its images, then drops it before
                  // the wipe to the main menu.
                  this.gameScreen.saveState();
                  this.gameScreen.releaseImages();
                  this.gameScreen = null;
                  this.startWipe((short)-1);
                  this.nextScreen = 2;
               }
            }
            break;
         case 4:
            // After 3000 ms the splash switches straight to screen 15, with no wipe.
            if(System.currentTimeMillis() - this.screenEntryTime > 3000L) {
               this.setScreen((short)15);
            }
            break;
         case 5:
            // Help: soft key -7 goes back. Up or 2 and down or 8 scroll the page one step per
            // press and mark it for redraw.
            if(this.softKey1Held) {
               this.softKey1Held = false;
               this.startWipe((short)-1);
               this.nextScreen = 2;
            }

            if(!this.upKeyHeld && !this.twoKeyHeld) {
               if(this.downKeyHeld || this.eightKeyHeld) {
                  this.eightKeyHeld = false;
                  this.downKeyHeld = false;
                  this.refreshPage = true;
                  this.textPage.scrollDown();
               }
            } else {
               this.twoKeyHeld = false;
               this.upKeyHeld = false;
               this.refreshPage = true;
               this.textPage.scrollUp();
            }
            break;
         case 6:
            // The about page has no scrolling; only soft key -7 returns from it.
            if(this.softKey1Held) {
               this.softKey1Held = false;
               this.startWipe((short)-1);
               this.nextScreen = 2;
            }
            break;
         case 7:
            // Name entry runs while insertIndex is set. Up and down cycle the letter under the
            // cursor, left and right move the cursor, and fire, 5 or either soft key store the
            // name and score.
            if(this.insertIndex > -1) {
               if(this.upKeyHeld || this.twoKeyHeld) {
                  this.twoKeyHeld = false;
                  this.upKeyHeld = false;
                  // Up steps backwards through the 37-character alphabet and wraps, so from 'A' at
                  // index 0 it goes to index 36, the space.
                  --this.currentCharIndex;
                  if(this.currentCharIndex < 0) {
                     this.currentCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1;
                  }

                  this.playerNameChars[this.menuSelection] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.currentCharIndex);
                  this.refreshPage = true;
               } else if(!this.downKeyHeld && !this.eightKeyHeld) {
                  if(!this.leftKeyHeld && !this.fourKeyHeld) {
                     if(this.rightKeyHeld || this.sixKeyHeld) {
                        this.sixKeyHeld = false;
                        this.rightKeyHeld = false;
                        // The cursor is clamped to 0..4. The letter index is then resynchronised
                        // with the letter now under the cursor, so up and down continue from it.
                        ++this.menuSelection;
                        if(this.menuSelection >= this.playerNameChars.length) {
                           this.menuSelection = this.playerNameChars.length - 1;
                        }

                        this.currentCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(this.playerNameChars[this.menuSelection]);
                        this.refreshPage = true;
                     } else if(this.fireKeyHeld || this.fiveKeyHeld || this.softKey2Held || this.softKey1Held) {
                        this.softKey1Held = false;
                        this.softKey2Held = false;
                        this.fiveKeyHeld = false;
                        this.fireKeyHeld = false;
                        // Storing the name ends entry mode, and the same screen then shows the
                        // table in scrolling mode.
                        this.scoresStore.insertEntry(String.valueOf(this.playerNameChars), this.newScoreValue);
                        this.insertIndex = -1;
                        this.newScoreValue = 0;
                        this.refreshPage = true;
                     }
                  } else {
                     this.fourKeyHeld = false;
                     this.leftKeyHeld = false;
                     --this.menuSelection;
                     if(this.menuSelection < 0) {
                        this.menuSelection = 0;
                     }

                     this.currentCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(this.playerNameChars[this.menuSelection]);
                     this.refreshPage = true;
                  }
               } else {
                  this.eightKeyHeld = false;
                  this.downKeyHeld = false;
                  // Down steps forwards and wraps from index 36 back to 0.
                  ++this.currentCharIndex;
                  if(this.currentCharIndex >= "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length()) {
                     this.currentCharIndex = 0;
                  }

                  this.playerNameChars[this.menuSelection] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.currentCharIndex);
                  this.refreshPage = true;
               }
            } else if(this.softKey1Held) {
               this.softKey1Held = false;
               this.startWipe((short)-1);
               this.nextScreen = 2;
            } else if(this.upKeyHeld) {
               this.upKeyHeld = false;
               this.refreshPage = true;
               this.scoreListTop -= this.scrollStep;
               if(this.scoreListTop < 0) {
                  this.scoreListTop = 0;
               }
            } else if(this.downKeyHeld) {
               this.downKeyHeld = false;
               this.refreshPage = true;
               this.scoreListTop += this.scrollStep;
               // Keeps the last page full: with 10 entries and 6 visible rows the top stops at 4.
               if(this.scoreListTop + this.visibleScores > this.scoreCount) {
                  this.scoreListTop = this.scoreCount - this.visibleScores;
               }
            }
            break;
         case 10:
            // Game over waits 3000 ms, then wipes to the high-score table with the captured score.
            if(System.currentTimeMillis() - this.screenEntryTime > 3000L) {
               this.startWipe((short)-1);
               this.nextScreen = 7;
               this.screenEntryTime = System.currentTimeMillis();
            }
            break;
         case 11:
            if(System.currentTimeMillis() - this.screenEntryTime > 3000L) {
               // The level is incremented before the wipe to screen 9. Switching to screen 100
               // stops this case from firing again and makes paint() draw only the wipe.
               this.gameScreen.incrementLevel();
               this.startWipe((short)-1);
               this.nextScreen = 9;
               this.screenEntryTime = System.currentTimeMillis();
               this.currentScreen = 100;
            }
            break;
         case 12:
            // Level summary: the confirm keys call showSummary(), and updateSummary() sets
            // refreshPage on every tick.
            if(this.fireKeyHeld || this.fiveKeyHeld || this.softKey2Held || this.softKey1Held) {
               this.softKey1Held = false;
               this.softKey2Held = false;
               this.fiveKeyHeld = false;
               this.fireKeyHeld = false;
               this.gameScreen.showSummary();
            }

            this.refreshPage = this.gameScreen.updateSummary();
            break;
         case 13:
            if(System.currentTimeMillis() - this.screenEntryTime > 3000L) {
               this.startWipe((short)-1);
               this.nextScreen = 7;
               this.screenEntryTime = System.currentTimeMillis();
            }
            break;
         case 15:
            // After the second splash, a language still above 1 is set from the locale and the
            // language screen is shown. A language already chosen goes straight to the main menu.
            if(System.currentTimeMillis() - this.screenEntryTime > 3000L) {
               if(this.currentLanguage > 1) {
                  // equals() needs the whole locale string to match. "de" gives language 1, while
                  // any other value, such as "de-DE" or null, gives 0.
                  if("de".equals(this.locale)) {
                     this.currentLanguage = 1;
                  } else {
                     this.currentLanguage = 0;
                  }

                  this.setScreen((short)16);
               } else {
                  this.startWipe((short)-1);
                  this.nextScreen = 2;
                  this.screenEntryTime = System.currentTimeMillis();
               }
            }
            break;
         case 16:
            // Language screen: any direction key toggles between the two languages, and a confirm
            // key wipes to the main menu.
            if(this.leftKeyHeld || this.rightKeyHeld || this.upKeyHeld || this.downKeyHeld || this.twoKeyHeld || this.fourKeyHeld || this.sixKeyHeld || this.eightKeyHeld) {
               this.eightKeyHeld = false;
               this.sixKeyHeld = false;
               this.fourKeyHeld = false;
               this.twoKeyHeld = false;
               this.downKeyHeld = false;
               this.upKeyHeld = false;
               this.rightKeyHeld = false;
               this.leftKeyHeld = false;
               if(this.currentLanguage == 0) {
                  this.currentLanguage = 1;
               } else {
                  this.currentLanguage = 0;
               }
            }

            if(this.fireKeyHeld || this.fiveKeyHeld || this.softKey2Held || this.softKey1Held) {
               this.softKey1Held = false;
               this.softKey2Held = false;
               this.fiveKeyHeld = false;
               this.fireKeyHeld = false;
               this.startWipe((short)-1);
               this.nextScreen = 2;
               this.screenEntryTime = System.currentTimeMillis();
            }
            break;
         default:
            break;
         }
      }

      // Repainting continues even during wipes, because paint() is what advances them.
      this.repaint();
      // callSerially queues this method again to run after pending paints, which keeps a single
      // tick loop going.
      this.display.callSerially(this);
   }

   /**
    * Draws the current screen and then the wipe bars on top. Nothing is drawn while setScreen() is
    * loading. Because drawWipe() may call setScreen(), a screen change can happen inside paint().
    */
   public void paint(Graphics graphics) {
      if(!this.screenLoading) {
         switch(this.currentScreen) {
         case 1:
            this.gameScreen.paint(graphics);
            this.drawWipe(graphics);
            break;
         case 2:
            // Main menu: the title image, then a header image drawn only for language 1, then the
            // animated label near the bottom.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
            if(this.currentLanguage == 1) {
               graphics.drawImage(this.headerImage, 0, 6, 20);
            }

            switch(this.menuSelection) {
            case 0:
               this.currentMenuItem = this.animateLabel(GameText.startGameLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 1:
               this.currentMenuItem = this.animateLabel(GameText.continueLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 2:
               this.currentMenuItem = this.animateLabel(GameText.soundOnLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 3:
               this.currentMenuItem = this.animateLabel(GameText.soundOffLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 4:
               this.currentMenuItem = this.animateLabel(GameText.vibraOnLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 5:
               this.currentMenuItem = this.animateLabel(GameText.vibraOffLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 6:
               this.currentMenuItem = this.animateLabel(GameText.languageNames[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 7:
               this.currentMenuItem = this.animateLabel(GameText.helpLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 8:
               this.currentMenuItem = this.animateLabel(GameText.highscoresLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 9:
               this.currentMenuItem = this.animateLabel(GameText.aboutLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 10:
               this.currentMenuItem = this.animateLabel(GameText.exitLabels[this.currentLanguage], this.currentMenuItem, 200);
            }

            // The label sits 11 pixels above the bottom edge, centred by its current width, so the
            // arrow frames grow outwards from the middle.
            this.drawShadowText(graphics, this.currentMenuItem, this.centerX(this.currentMenuItem, this.boldFont), this.screenHeight - this.boldFont.getHeight() - 11, 20, 16624430, this.boldFont);
            this.drawWipe(graphics);
            break;
         case 3:
            // Pause menu: a strip behind the label with a 1-pixel border. The border comes from
            // filling 3 pixels beyond the text in one colour and then 2 pixels beyond it in black.
            // The game view is not redrawn in this case.
            int menuY = this.screenHeight - this.boldFont.getHeight() - 20;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16624430);
            graphics.fillRect(0, menuY - 3, this.screenWidth, this.boldFont.getHeight() + 6);
            graphics.setColor(0);
            graphics.fillRect(0, menuY - 2, this.screenWidth, this.boldFont.getHeight() + 4);
            switch(this.menuSelection) {
            case 0:
               this.currentMenuItem = this.animateLabel(GameText.continueLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 1:
               this.currentMenuItem = this.animateLabel(GameText.soundOnLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 2:
               this.currentMenuItem = this.animateLabel(GameText.soundOffLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 3:
               this.currentMenuItem = this.animateLabel(GameText.vibraOnLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 4:
               this.currentMenuItem = this.animateLabel(GameText.vibraOffLabels[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 5:
               this.currentMenuItem = this.animateLabel(GameText.languageNames[this.currentLanguage], this.currentMenuItem, 200);
               break;
            case 6:
               this.currentMenuItem = this.animateLabel(GameText.menuLabels[this.currentLanguage], this.currentMenuItem, 200);
            }

            this.drawShadowText(graphics, this.currentMenuItem, this.centerX(this.currentMenuItem, this.boldFont), menuY, 20, 16624430, this.boldFont);
            this.drawWipe(graphics);
            break;
         case 4:
         case 15:
            // Splash screens: the whole canvas is filled first, then the image is drawn centred.
            graphics.setColor(16777215);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
            this.drawWipe(graphics);
            break;
         case 5:
            // Page content is redrawn into the buffer only when marked stale. Each frame then
            // copies the buffer and draws the title directly on the screen.
            if(this.refreshPage) {
               this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               this.offscreenGraphics.setColor(8629701);
               this.offscreenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.drawShadowText(this.offscreenGraphics, GameText.backLabels[this.currentLanguage], this.rightAlignX(GameText.backLabels[this.currentLanguage], this.boldFont) - 2, this.screenHeight - this.boldFont.getHeight() - 2, 20, 16777215, this.boldFont);
               this.textPage.paintWithShadow(this.offscreenGraphics);
               this.refreshPage = false;
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.offscreenImage, 0, 0, 20);
            this.drawShadowText(graphics, GameText.helpLabels[this.currentLanguage], this.centerX(GameText.helpLabels[this.currentLanguage], this.boldFont), 10, 20, 16777215, this.boldFont);
            this.drawWipe(graphics);
            break;
         case 6:
            if(this.refreshPage) {
               this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               this.offscreenGraphics.setColor(8629701);
               this.offscreenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.drawShadowText(this.offscreenGraphics, GameText.backLabels[this.currentLanguage], this.rightAlignX(GameText.backLabels[this.currentLanguage], this.boldFont) - 2, this.screenHeight - this.boldFont.getHeight() - 2, 20, 16777215, this.boldFont);
               this.textPage.paintWithShadow(this.offscreenGraphics);
               this.refreshPage = false;
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.offscreenImage, 0, 0, 20);
            this.drawShadowText(graphics, GameText.aboutLabels[this.currentLanguage], this.centerX(GameText.aboutLabels[this.currentLanguage], this.boldFont), 10, 20, 16777215, this.boldFont);
            this.drawWipe(graphics);
            break;
         case 7:
            // High-score table: rows start at y = 25 and are spaced by the font height plus 2
            // pixels, so with a 12-pixel font row 2 sits at 25 + 14 * 2 = 53. Ranks show entry +
            // 1.
            if(this.refreshPage) {
               this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               this.offscreenGraphics.setColor(8629701);
               this.offscreenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
               this.drawShadowText(this.offscreenGraphics, GameText.highscoresLabels[this.currentLanguage], this.centerX(GameText.highscoresLabels[this.currentLanguage], this.boldFont), 5, 20, 16624430, this.boldFont);
               this.scoresStore.getCount();

               for(int row = 0; row < this.visibleScores; ++row) {
                  int entry = this.scoreListTop + row;
                  String name = this.scoresStore.getName(entry);
                  String scoreText = Integer.toString(this.scoresStore.getScore(entry));
                  // Compares the on-screen row, not the entry index, with insertIndex. That row
                  // shows the name being edited and the pending score in place of the stored
                  // entry.
                  if(row == this.insertIndex) {
                     this.drawShadowText(this.offscreenGraphics, new StringBuffer().append(Integer.toString(entry + 1)).append(" ").append(String.valueOf(this.playerNameChars)).toString(), 5, 25 + (this.boldFont.getHeight() + 2) * row, 20, 16777215, this.boldFont);
                     this.drawShadowText(this.offscreenGraphics, Integer.toString(this.newScoreValue), this.rightAlignX(Integer.toString(this.newScoreValue), this.boldFont) - 2, 25 + (this.boldFont.getHeight() + 2) * row, 20, 16777215, this.boldFont);
                     // The cursor x is the left margin plus the widths of the rank, a space and
                     // the letters before the cursor. The current letter is then redrawn at that x
                     // in a different colour.
                     int cursorX = 5 + this.boldFont.stringWidth(Integer.toString(entry + 1)) + this.boldFont.charWidth(' ');

                     for(int charPos = 0; charPos < this.menuSelection; ++charPos) {
                        cursorX += this.boldFont.charWidth(this.playerNameChars[charPos]);
                     }

                     this.drawShadowText(this.offscreenGraphics, String.valueOf(this.playerNameChars[this.menuSelection]), cursorX, 25 + (this.boldFont.getHeight() + 2) * row, 20, 16711680, this.boldFont);
                  } else {
                     this.drawShadowText(this.offscreenGraphics, new StringBuffer().append(Integer.toString(entry + 1)).append(" ").append(name).toString(), 5, 25 + (this.boldFont.getHeight() + 2) * row, 20, 16624430, this.boldFont);
                     this.drawShadowText(this.offscreenGraphics, scoreText, this.rightAlignX(scoreText, this.boldFont) - 2, 25 + (this.boldFont.getHeight() + 2) * row, 20, 16624430, this.boldFont);
                  }
               }

               // The back label is drawn last, at the bottom right, 2 pixels from each edge.
               this.drawShadowText(this.offscreenGraphics, GameText.backLabels[this.currentLanguage], this.rightAlignX(GameText.backLabels[this.currentLanguage], this.boldFont) - 2, this.screenHeight - this.boldFont.getHeight() - 2, 20, 16777215, this.boldFont);
               this.refreshPage = false;
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.offscreenImage, 0, 0, 20);
            this.drawWipe(graphics);
            break;
         // The level set-up screens draw only the wipe.
         case 8:
         case 9:
            this.drawWipe(graphics);
            break;
         case 10:
            graphics.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
            graphics.drawImage(this.headerImage, this.headerOffsetX, this.headerOffsetY, 20);
            this.drawWipe(graphics);
            break;
         case 11:
            graphics.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
            graphics.drawImage(this.headerImage, this.headerOffsetX, this.headerOffsetY, 20);
            this.drawWipe(graphics);
            break;
         case 12:
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.gameScreen.drawLevelSummary(graphics);
            this.drawWipe(graphics);
            break;
         case 13:
            graphics.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
            graphics.drawImage(this.headerImage, this.headerOffsetX, this.headerOffsetY, 20);
            this.drawWipe(graphics);
            break;
         case 16:
            graphics.setColor(0);
            // Language screen: a black fill, then a box sized for language 0's label, so the box
            // keeps its size when the language toggles.
            graphics.setClip(0, 0, 176, 208);
            graphics.fillRect(0, 0, 176, 208);
            this.currentMenuItem = new StringBuffer().append("< ").append(GameText.languageNames[this.currentLanguage]).append(" >").toString();
            int boxWidth = 16 + this.boldFont.stringWidth(new StringBuffer().append("< ").append(GameText.languageNames[0]).append(" >").toString());
            int boxHeight = 16 + this.boldFont.getHeight();
            int boxX = this.screenWidth - boxWidth >> 1;
            int boxY = this.screenHeight - boxHeight >> 1;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16624430);
            graphics.fillRoundRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2, 10, 10);
            graphics.setColor(8629701);
            graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
            int labelWidth = this.boldFont.stringWidth(new StringBuffer().append("< ").append(GameText.languageNames[this.currentLanguage]).append(" >").toString());
            // The label is centred on a fixed 176-pixel width, while the box is centred using
            // screenWidth.
            this.drawShadowText(graphics, this.currentMenuItem, 176 - labelWidth >> 1, boxY + 8, 20, 16624430, this.boldFont);
            this.drawWipe(graphics);
            break;
         // Holding code used during wipes that lead to another screen; only the bars are drawn.
         case 100:
            this.drawWipe(graphics);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Callback for a lost game. It starts the closing wipe to game over and parks on screen 100, so
    * run() stops driving the game. It also captures the score for high-score entry.
    */
   public void onGameLost() {
      this.startWipe((short)-1);
      this.nextScreen = 10;
      this.currentScreen = 100;
      this.newScoreValue = this.gameScreen.getScore();
   }

   /**
    * Same as onGameLost() but leads to screen 13.
    */
   public void onGameWon() {
      this.startWipe((short)-1);
      this.nextScreen = 13;
      this.currentScreen = 100;
      this.newScoreValue = this.gameScreen.getScore();
   }

   /**
    * Leads to the level summary (screen 12) without capturing the score.
    */
   public void onHoneyCollected() {
      this.startWipe((short)-1);
      this.nextScreen = 12;
      this.currentScreen = 100;
   }

   /**
    * Leads to the between-levels screen 11.
    */
   public void onLevelComplete() {
      this.startWipe((short)-1);
      this.nextScreen = 11;
      this.currentScreen = 100;
   }

   /**
    * Sets currentScreen to 8 at once; run() ignores that code and paint() draws only the wipe for
    * it. setScreen(8) later sets up the bonus level and returns to gameplay.
    */
   public void onBonusStart() {
      this.startWipe((short)-1);
      this.nextScreen = 8;
      this.currentScreen = this.nextScreen;
   }

   /**
    * Like onBonusStart(), but ends in initLevel() through screen 9.
    */
   public void onBonusEnd() {
      this.startWipe((short)-1);
      this.nextScreen = 9;
      this.currentScreen = this.nextScreen;
   }

   /**
    * Writes every setting back to the slots initGame() reads and saves the score table. It saves
    * the running game only when gameplay is the current screen, not while the pause menu is up.
    */
   public void saveSettings() {
      this.optionsStore.writeFlag(1, this.soundEnabled);
      this.optionsStore.writeFlag(2, this.vibrationEnabled);
      this.optionsStore.writeFlag(4, this.savedGameAvailable);
      this.optionsStore.writeScore(3, (short)this.currentLanguage);
      this.scoresStore.saveEntries();
      System.out.println("->Saved all midlet settings");
      if(this.currentScreen == 1) {
         this.gameScreen.saveState();
      }

   }

   /**
    * Delegates to saveSettings().
    */
   public void flushSettings() {
      this.saveSettings();
   }

   /**
    * Left edge that centres the text: on a 176-pixel screen, text 100 pixels wide starts at 38.
    */
   public int centerX(String text, Font font) {
      return this.screenWidth - font.stringWidth(text) >> 1;
   }

   /**
    * Left edge that puts the text flush with the right screen edge; callers subtract 2 to leave a
    * margin.
    */
   public int rightAlignX(String text, Font font) {
      return this.screenWidth - font.stringWidth(text);
   }

   /**
    * Outlines text by drawing four black copies offset one pixel left, right, down and up, then
    * the text in colour on top. It leaves the font and colour set on graphics.
    */
   public void drawShadowText(Graphics graphics, String text, int x, int y, int anchor, int color, Font font) {
      graphics.setFont(font);
      graphics.setColor(0);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Cycles the label through three arrow frames, one every delay ms: "< L >", "<< L >>", "<<< L
    * >>>", then back to "< L >". Any other current text, such as the previous item's label,
    * restarts at the first frame. Each frame change also restarts the shared screenEntryTime
    * clock.
    */
   private String animateLabel(String label, String current, int delay) {
      if(System.currentTimeMillis() - this.screenEntryTime > delay) {
         if(current.compareTo(new StringBuffer().append("< ").append(label).append(" >").toString()) == 0) {
            current = new StringBuffer().append("<< ").append(label).append(" >>").toString();
         } else if(current.compareTo(new StringBuffer().append("<< ").append(label).append(" >>").toString()) == 0) {
            current = new StringBuffer().append("<<< ").append(label).append(" >>>").toString();
         } else {
            current = new StringBuffer().append("< ").append(label).append(" >").toString();
         }

         this.screenEntryTime = System.currentTimeMillis();
      }

      return current;
   }

   /**
    * Advances the wipe by one frame per paint. wipeIn() ends the transition by returning false,
    * while wipeOut() hands over to the opening wipe through setScreen().
    */
   private void drawWipe(Graphics graphics) {
      if(this.transitioning) {
         switch(this.transitionStyle) {
         case -2:
            this.transitioning = this.wipeOut(graphics, 0, 0, this.screenWidth, this.screenHeight, 4);
            break;
         case -1:
            this.transitioning = this.wipeIn(graphics, 0, 0, this.screenWidth, this.screenHeight, 4);
         }
      }

   }

   /**
    * An argument of -1 starts the closing wipe from zero-height bars (style -2, wipeOut). An
    * argument of -2 starts the opening wipe from half-screen bars (style -1, wipeIn). Any other
    * value keeps the current style and height.
    */
   private void startWipe(short direction) {
      if(direction == -1) {
         this.transitionHeight = 0;
         this.transitionStyle = -2;
      } else if(direction == -2) {
         this.transitionHeight = this.screenHeight >> 1;
         this.transitionStyle = -1;
      }

      this.transitioning = true;
   }

   /**
    * Grows black bars from the top and bottom by step pixels per frame. Once they pass half the
    * height they are clamped there with the loading box drawn, and on the second such frame
    * setScreen(nextScreen) runs. On a 208-pixel screen with step 4, the heights go 0, 4, ..., 104;
    * frames 28 and 29 find 108 > 104, and the 29th frame loads the new screen.
    */
   private boolean wipeOut(Graphics graphics, int x, int y, int width, int height, int step) {
      graphics.setColor(0);
      graphics.setClip(x, y, width, height);
      graphics.fillRect(x, y, width, this.transitionHeight);
      graphics.fillRect(x, y + height - this.transitionHeight, width, this.transitionHeight);
      if(this.transitionHeight > height >> 1) {
         this.transitionHeight = height >> 1;
         this.drawDialog(graphics, GameText.loadingLabels[this.currentLanguage]);
         ++this.transitionStep;
         if(this.transitionStep > 1) {
            this.transitionStep = 0;
            this.setScreen(this.nextScreen);
         }
      }

      // This line still runs after setScreen() has reset the height for the opening wipe, so
      // wipeIn() starts 4 pixels past half: 108 on a 208-pixel screen.
      this.transitionHeight += step;
      return true;
   }

   /**
    * Shrinks the bars by step pixels per frame. When the height drops below zero it is reset to 0
    * and the method returns false, ending the transition. From 108 with step 4, that is 28 drawn
    * frames followed by the ending call.
    */
   private boolean wipeIn(Graphics graphics, int x, int y, int width, int height, int step) {
      if(this.transitionHeight < 0) {
         this.transitionHeight = 0;
         return false;
      } else {
         graphics.setColor(0);
         graphics.setClip(x, y, width, height);
         graphics.fillRect(x, y, width, this.transitionHeight);
         graphics.fillRect(x, y + height - this.transitionHeight, width, this.transitionHeight);
         this.transitionHeight -= step;
         return true;
      }
   }

   /**
    * Draws a centred rounded box with 8 pixels of padding around the text and a 1-pixel outer
    * border.
    */
   private void drawDialog(Graphics graphics, String text) {
      int boxWidth = 16 + this.boldFont.stringWidth(text);
      int boxHeight = 16 + this.boldFont.getHeight();
      int boxX = this.screenWidth - boxWidth >> 1;
      int boxY = this.screenHeight - boxHeight >> 1;
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16624430);
      graphics.fillRoundRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2, 10, 10);
      graphics.setColor(8629701);
      graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
      this.drawShadowText(graphics, text, boxX + 8, boxY + 8, 20, 16624430, this.boldFont);
   }

   /**
    * Records each press both by game action and by raw key code, so one key can set two flags, for
    * example upKeyHeld and twoKeyHeld when the device maps 2 to UP.
    */
   protected void keyPressed(int keyCode) {
      int gameAction = 0;

      try {
         // getGameAction throws IllegalArgumentException for an invalid code. The catch leaves 0,
         // which matches no action case, so only the raw-code switch applies.
         gameAction = this.getGameAction(keyCode);
      } catch (Exception ignored) {}

      this.anyKeyHeld = true;
      switch(gameAction) {
      case UP:
         this.upKeyHeld = true;
         break;
      case LEFT:
         this.leftKeyHeld = true;
         break;
      case RIGHT:
         this.rightKeyHeld = true;
         break;
      case DOWN:
         this.downKeyHeld = true;
         break;
      case FIRE:
         this.fireKeyHeld = true;
         break;
      }

      switch(keyCode) {
      // -7 and -6 are raw soft-key codes that are not among the standard key constants.
      case -7:
         this.softKey1Held = true;
         break;
      case -6:
         this.softKey2Held = true;
         break;
      case 9:
         this.KEY9Held = true;
         break;
      case 10:
         this.KEY10Held = true;
         break;
      case 11:
         this.KEY11Held = true;
         break;
      case 12:
         this.KEY12Held = true;
         break;
      case KEY_POUND:
         this.hashKeyHeld = true;
         break;
      case KEY_STAR:
         this.starKeyHeld = true;
         break;
      case KEY_NUM0:
         this.zeroKeyHeld = true;
         break;
      case KEY_NUM1:
         this.oneKeyHeld = true;
         break;
      case KEY_NUM2:
         this.twoKeyHeld = true;
         break;
      case KEY_NUM3:
         this.threeKeyHeld = true;
         break;
      case KEY_NUM4:
         this.fourKeyHeld = true;
         break;
      case KEY_NUM5:
         this.fiveKeyHeld = true;
         break;
      case KEY_NUM6:
         this.sixKeyHeld = true;
         break;
      case KEY_NUM7:
         this.sevenKeyHeld = true;
         break;
      case KEY_NUM8:
         this.eightKeyHeld = true;
         break;
      case KEY_NUM9:
         this.nineKeyHeld = true;
      }

   }

   /**
    * Mirrors keyPressed(). anyKeyHeld is cleared by any release, even while another key is still
    * held.
    */
   protected void keyReleased(int keyCode) {
      int gameAction = 0;

      try {
         gameAction = this.getGameAction(keyCode);
      } catch (Exception ignored) {}

      this.anyKeyHeld = false;
      switch(gameAction) {
      case UP:
         this.upKeyHeld = false;
         break;
      case LEFT:
         this.leftKeyHeld = false;
         break;
      case RIGHT:
         this.rightKeyHeld = false;
         break;
      case DOWN:
         this.downKeyHeld = false;
         break;
      case FIRE:
         this.fireKeyHeld = false;
         break;
      }

      switch(keyCode) {
      case -7:
         this.softKey1Held = false;
         break;
      case -6:
         this.softKey2Held = false;
         break;
      case 9:
         this.KEY9Held = false;
         break;
      case 10:
         this.KEY10Held = false;
         break;
      case 11:
         this.KEY11Held = false;
         break;
      case 12:
         this.KEY12Held = false;
         break;
      case KEY_POUND:
         this.hashKeyHeld = false;
         break;
      case KEY_STAR:
         this.starKeyHeld = false;
         break;
      case KEY_NUM0:
         this.zeroKeyHeld = false;
         break;
      case KEY_NUM1:
         this.oneKeyHeld = false;
         break;
      case KEY_NUM2:
         this.twoKeyHeld = false;
         break;
      case KEY_NUM3:
         this.threeKeyHeld = false;
         break;
      case KEY_NUM4:
         this.fourKeyHeld = false;
         break;
      case KEY_NUM5:
         this.fiveKeyHeld = false;
         break;
      case KEY_NUM6:
         this.sixKeyHeld = false;
         break;
      case KEY_NUM7:
         this.sevenKeyHeld = false;
         break;
      case KEY_NUM8:
         this.eightKeyHeld = false;
         break;
      case KEY_NUM9:
         this.nineKeyHeld = false;
      }

   }

   /**
    * When the canvas is hidden during gameplay, pauses the game by switching straight to the pause
    * menu.
    */
   protected void hideNotify() {
      if(this.currentScreen == 1) {
         this.currentScreen = 3;
      }

   }

   /**
    * Clears the held-key flags when the canvas returns, because releases made while it was hidden
    * may never have been delivered.
    */
   protected void showNotify() {
      this.leftKeyHeld = false;
      this.rightKeyHeld = false;
      this.upKeyHeld = false;
      this.downKeyHeld = false;
      this.fireKeyHeld = false;
      this.softKey2Held = false;
      this.softKey1Held = false;
      this.zeroKeyHeld = false;
      this.oneKeyHeld = false;
      this.twoKeyHeld = false;
      this.threeKeyHeld = false;
      this.fourKeyHeld = false;
      this.fiveKeyHeld = false;
      this.sixKeyHeld = false;
      this.sevenKeyHeld = false;
      this.eightKeyHeld = false;
      this.nineKeyHeld = false;
      this.starKeyHeld = false;
      this.hashKeyHeld = false;
      this.KEY9Held = false;
      this.KEY10Held = false;
      this.KEY11Held = false;
      this.KEY12Held = false;
   }

   /**
    * Loads /name.png from the application's resources. On an IOException it prints a message
    * naming the file and returns null.
    */
   public Image loadImage(String name) {
      try {
         return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Brak pliku: ").append(name).append(".png").toString());
         return null;
      }
   }

   /**
    * An interrupt ends the sleep early with a printed message, and the caller carries on.
    */
   public void sleepFor(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         System.out.println("ERROR: sleep(int)");
      }

   }

   /**
    * Does nothing while vibration is off; otherwise vibrates for the given number of milliseconds.
    */
   public void vibrate(int duration) {
      if(!this.vibrationEnabled) {
         return;
      }

      Display.getDisplay(this.midlet).vibrate(duration);
   }

   /**
    * Plays the beep once, and only while sound is enabled.
    */
   public void playBeep() {
      if(!this.soundEnabled) {
         return;
      }

      this.beepSound.play(1);
   }
}
