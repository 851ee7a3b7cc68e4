/*
 * Checks TextPanel's layout: how text is split into lines, read from its private lines field, and
 * how far scrolling moves. Font text is wrapped by the pixel width of a real MIDP font. Image text
 * is wrapped within the bubble width. A '#' forces a line break, and a word wider than the panel
 * stands alone on its line. Scrolling is clamped at both ends, also for text that fits on one
 * page.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextPanel's line wrapping and its scrolling bounds. */
public class TextPanelTest {

    /**
     * MIDP proportional face (64), bold style (1), small size (8).
     */
    private static Font font;

    @BeforeClass
    public static void phone() throws Exception {
        // Fonts and images need the running emulator, so the Midlet is started before getFont.
        Phone.start(false);
        font = Font.getFont(64, 1, 8);
    }

    private static String[] lines(TextPanel panel) throws Exception {
        return (String[]) Phone.get(panel, "lines");
    }

    private static int scrollIndex(TextPanel panel) throws Exception {
        return ((Integer) Phone.get(panel, "scrollIndex")).intValue();
    }

    /** The text without its spaces and line breaks. */
    private static String squeeze(String text) {
        StringBuffer kept = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ' && text.charAt(i) != '#') {
                kept.append(text.charAt(i));
            }
        }
        return kept.toString();
    }

    @Test
    public void fontTextWrapsAtWordsWithinTheWidthAndBreaksAtHash() throws Exception {
        TextPanel panel = new TextPanel(5, 30, 166, 163, 0, 0, 0, 0, 0);
        // Wraps the help text in both languages and checks every line against the 166-pixel panel
        // width.
        for (int language = 0; language < 2; language++) {
            panel.layoutFontText(GameText.helpTexts[language], 1, 1, font, 0);
            for (int i = 0; i < lines(panel).length; i++) {
                assertTrue(lines(panel)[i], font.stringWidth(lines(panel)[i]) <= 166);
            }
        }
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines(panel).length; i++) {
            joined.append(lines(panel)[i]);
        }
        // Only language 1, the last laid out, is checked for loss. Spaces and '#' are dropped from
        // both sides because wrapping removes them at the breaks.
        assertEquals(squeeze(GameText.helpTexts[1]), squeeze(joined.toString()));
        panel.layoutFontText("One two #Three", 1, 1, font, 0);
        assertEquals(2, lines(panel).length);
        // The spaces on either side of '#' are not kept at the line ends.
        assertEquals("One two", lines(panel)[0]);
        assertEquals("Three", lines(panel)[1]);
    }

    @Test
    public void imageTextWrapsTheBubbleWithinItsWidth() throws Exception {
        TextPanel panel = new TextPanel(0, 0, 70, 35, 40, 1, 0xffffff, 0, 0);
        panel.layoutImageText("OOHOOO SQUIRREL !!", 1, 1, 0, null, "");
        assertEquals(2, lines(panel).length);
        assertEquals("OOHOOO", lines(panel)[0]);
        assertEquals("SQUIRREL !!", lines(panel)[1]);
    }

    @Test
    public void scrollingStopsAtTheFirstAndTheLastPage() throws Exception {
        TextPanel panel = new TextPanel(5, 30, 166, 163, 0, 0, 0, 0, 0);
        panel.layoutFontText(GameText.helpTexts[0], 1, 1, font, 0);
        int visible = ((Integer) Phone.get(panel, "lineNumbersVisible")).intValue();
        // scrollUp at the top stays at 0. A hundred scrollDowns stop at the first index that shows
        // the last line on the panel's last row.
        panel.scrollUp();
        assertEquals(0, scrollIndex(panel));
        for (int i = 0; i < 100; i++) {
            panel.scrollDown();
        }
        assertEquals(lines(panel).length - visible, scrollIndex(panel));
        panel.scrollUp();
        assertEquals(lines(panel).length - visible - 1, scrollIndex(panel));
    }

    /**
     * The timeout ends the test if laying out an over-wide word never finishes.
     */
    @Test(timeout = 10000)
    public void aWordWiderThanThePanelStandsOnALineOfItsOwn() throws Exception {
        TextPanel panel = new TextPanel(0, 0, 40, 60, 0, 0, 0, 0, 0);
        panel.layoutFontText("Hi Unbelievably long", 1, 1, font, 0);
        assertArrayEquals(new String[] {"Hi", "Unbelievably", "long"}, lines(panel));
        panel.layoutImageText("HI UNBELIEVABLY LONG", 1, 1, 0, null, "");
        assertArrayEquals(new String[] {"HI", "UNBELIEVABLY", "LONG"}, lines(panel));
    }

    @Test
    public void scrollingStaysWithinTextShorterThanTheScrollStep() throws Exception {
        // One pixel over a font line's height leaves room for a single line, so two lines can
        // scroll down by one.
        TextPanel panel = new TextPanel(0, 0, 100, font.getHeight() + 1, 0, 0, 0, 0, 0);
        panel.layoutFontText("One #two", 1, 2, font, 0);
        panel.scrollDown();
        // Stops at 1, the last page, however far one scrollDown would otherwise go.
        assertEquals(1, scrollIndex(panel));
        panel = new TextPanel(0, 0, 70, 35, 40, 1, 0xffffff, 0, 0);
        panel.layoutImageText("HURRY UP!", 1, 1, 1, null, "");
        // The bubble text fits in the panel, so scrolling down leaves the index at 0.
        panel.scrollDown();
        assertEquals(0, scrollIndex(panel));
    }

    @Test
    public void imageTextDrawsTheScrollbarToTheFootOfItsLines() throws Exception {
        TextPanel panel = new TextPanel(0, 0, 70, 35, 0, 1, 0xffffff, 0, 6);
        // The 100x7 image is passed in for the bubble. Painting to a 70x35 image lets one pixel be
        // read back.
        panel.layoutImageText("HURRY UP!", 1, 1, 1, Image.createImage(100, 7), "");
        Image screen = Image.createImage(70, 35);
        panel.paintText(screen.getGraphics());
        int[] pixel = new int[1];
        // Reads the pixel at (66, 27) near the lower right corner. The mask drops the alpha byte
        // before the compare.
        screen.getRGB(pixel, 0, 1, 66, 27, 1, 1);
        assertEquals(0xff6600, pixel[0] & 0xffffff); // the bottom arrow
    }
}
