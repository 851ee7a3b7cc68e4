import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1-5 and 14-16: start, title menu, Help, About, Highscores, lasting settings, sound and vibra, Exit. */
public class MenuJobsTest {

    private static int item(MainCanvas canvas) throws Exception {
        return ((Integer) Phone.get(canvas, "menuSelection")).intValue();
    }

    /** Cycles the title menu with the right key to the item, or its On/Off twin. */
    private static void toItem(MainCanvas canvas, int item, int twin) throws Exception {
        // The presses are capped at 12 so that a missing item fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 12 && item(canvas) != item && item(canvas) != twin; i++) {
            Phone.press(canvas, Phone.RIGHT);
        }
        assertTrue(item(canvas) == item || item(canvas) == twin);
    }

    /** The pixels of the page the canvas draws. */
    private static int[] shown(MainCanvas canvas) throws Exception {
        Image page = (Image) Phone.get(canvas, "offscreenImage");
        // 176 x 208 is the screen size the headless device is started with.
        int[] pixels = new int[176 * 208];
        page.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        return pixels;
    }

    private static Player music(int track) throws Exception {
        return ((Player[]) Phone.get(SoundPlayer.class, "sfx"))[track];
    }

    @Test
    public void startShowsSplashesThenLanguageChoiceThenTitleWithMusic() throws Exception {
        MainCanvas canvas = Phone.start(true);
        // A fresh start opens on screen 4, then shows screens 15 and 16 (the language choice)
        // before the title, screen 2.
        assertEquals(4, Phone.screen(canvas));
        Phone.waitFor(canvas, 15);
        Phone.waitFor(canvas, 16);
        assertEquals(0, canvas.currentLanguage);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(1, canvas.currentLanguage);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 2);
        assertEquals(Player.STARTED, music(0).getState());
    }

    @Test
    public void titleMenuCyclesItemsAndSwitchesLanguage() throws Exception {
        MainCanvas canvas = Phone.title(true);
        assertEquals(0, item(canvas));
        Phone.press(canvas, Phone.RIGHT);
        // Item 1 is skipped while there is no saved game.
        assertEquals(2, item(canvas));
        Phone.press(canvas, Phone.LEFT);
        Phone.press(canvas, Phone.LEFT);
        // Two steps left from item 2 wrap round past 0 to item 10.
        assertEquals(10, item(canvas));
        toItem(canvas, 6, 6);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(1, canvas.currentLanguage);
        // The wait gives the menu time to redraw the item text in the new language.
        Thread.sleep(300);
        assertTrue(((String) Phone.get(canvas, "currentMenuItem")).indexOf(GameText.languageNames[1]) >= 0);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(0, canvas.currentLanguage);
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        MainCanvas canvas = Phone.title(true);
        toItem(canvas, 7, 7);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 5);
        TextPanel page = (TextPanel) Phone.get(canvas, "textPage");
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.DOWN);
        // Each UP or DOWN key moves the help text by one line.
        assertEquals(2, ((Integer) Phone.get(page, "scrollIndex")).intValue());
        Phone.press(canvas, Phone.UP);
        assertEquals(1, ((Integer) Phone.get(page, "scrollIndex")).intValue());
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor(canvas, 2);
    }

    @Test
    public void aboutShowsCopyrightAndGoesBack() throws Exception {
        MainCanvas canvas = Phone.title(true);
        toItem(canvas, 9, 9);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 6);
        String[] lines = (String[]) Phone.get(Phone.get(canvas, "textPage"), "lines");
        assertTrue(lines[0].startsWith("©The SnuffleBears"));
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor(canvas, 2);
    }

    @Test
    public void highscoresListDefaultsAndScrollsToTheRest() throws Exception {
        MainCanvas canvas = Phone.title(true);
        toItem(canvas, 8, 8);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor(canvas, 7);
        // An insertIndex of -1 means no entry is waiting for a name.
        assertEquals(-1, ((Integer) Phone.get(canvas, "insertIndex")).intValue());
        ScoreStore scores = (ScoreStore) Phone.get(canvas, "scoresStore");
        assertEquals("ACE  ", scores.getName(0));
        assertEquals(500, scores.getScore(7));
        int[] firstPage = shown(canvas);
        for (int i = 0; i < 3; i++) {
            Phone.press(canvas, Phone.DOWN);
        }
        // The list top stops at 2, so the third DOWN changes nothing.
        assertEquals(2, ((Integer) Phone.get(canvas, "scoreListTop")).intValue());
        assertFalse(Arrays.equals(firstPage, shown(canvas)));
        Phone.press(canvas, Phone.UP);
        Phone.press(canvas, Phone.UP);
        assertEquals(0, ((Integer) Phone.get(canvas, "scoreListTop")).intValue());
        // Scrolling back to the top draws exactly the first page again.
        assertTrue(Arrays.equals(firstPage, shown(canvas)));
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor(canvas, 2);
    }

    @Test
    public void settingsLastAfterExitAndRestart() throws Exception {
        MainCanvas canvas = Phone.title(true);
        // Sound and vibra each take two item numbers, one for On and one for Off; toItem accepts
        // either.
        toItem(canvas, 2, 3);
        Phone.press(canvas, Phone.FIRE);
        toItem(canvas, 4, 5);
        Phone.press(canvas, Phone.FIRE);
        toItem(canvas, 6, 6);
        Phone.press(canvas, Phone.FIRE);
        toItem(canvas, 10, 10);
        Phone.press(canvas, Phone.FIRE);
        // start(false) keeps the record store, so the settings must come back from it.
        canvas = Phone.start(false);
        Phone.waitFor(canvas, 15);
        Phone.waitFor(canvas, 2);
        assertEquals(1, canvas.currentLanguage);
        assertFalse(((Boolean) Phone.get(canvas, "soundEnabled")).booleanValue());
        assertFalse(((Boolean) Phone.get(canvas, "vibrationEnabled")).booleanValue());
        assertFalse(canvas.soundPlayer.enabled);
    }

    @Test
    public void soundAndVibraSwitchOffAndOn() throws Exception {
        MainCanvas canvas = Phone.title(true);
        toItem(canvas, 2, 3);
        Phone.press(canvas, Phone.FIRE);
        assertFalse(canvas.soundPlayer.enabled);
        // Sound off leaves the music prefetched rather than closed, so switching it on starts the
        // track again.
        assertEquals(Player.PREFETCHED, music(0).getState());
        Phone.press(canvas, Phone.FIRE);
        assertEquals(Player.STARTED, music(0).getState());
        // RIGHT moves from the sound item to vibra. With vibra off, vibrate() never reaches the
        // device, so the count stays the same.
        Phone.press(canvas, Phone.RIGHT);
        int vibrations = Phone.vibrations;
        canvas.vibrate(100);
        assertEquals(vibrations + 1, Phone.vibrations);
        Phone.press(canvas, Phone.FIRE);
        canvas.vibrate(100);
        assertEquals(vibrations + 1, Phone.vibrations);
    }

    @Test
    public void aTrackClosedAtItsEndNeitherPlaysNorStopsTheGame() throws Exception {
        MainCanvas canvas = Phone.title(true);
        canvas.soundPlayer.stopAll();
        // A sequencer opened and then closed stands in the track's player. playOnce and stopAll
        // must both return without throwing.
        Sequencer closed = MidiSystem.getSequencer(false); // as a PC's MIDI player leaves a play-once track at its end
        closed.open();
        closed.close();
        Phone.set(music(1), "sequencer", closed);
        canvas.soundPlayer.playOnce(1);
        canvas.soundPlayer.stopAll();
    }

    @Test
    public void exitSavesSettingsAndEndsTheMidlet() throws Exception {
        MainCanvas canvas = Phone.title(true);
        toItem(canvas, 6, 6);
        Phone.press(canvas, Phone.FIRE);
        toItem(canvas, 10, 10);
        Phone.press(canvas, Phone.FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        // Record 3 of the options store holds the language, 1 after the switch.
        assertEquals(1, new ScoreStore("OPT_Nokias40v2").readScore(3));
    }
}
