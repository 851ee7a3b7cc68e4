import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the real Midlet in MicroEmulator, in this JVM and with no window, as
 * org.microemu.app.Headless sets it up, and presses keys on its canvas as the phone does.
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** How often the phone has vibrated. */
    public static int vibrations;

    /** Starts the Midlet; fresh empties the record store first, as on the first start. */
    public static MainCanvas start(boolean fresh) throws Exception {
        if (fresh) {
            clear();
        }
        if (MIDletBridge.getMicroEmulator() == null) {
            // The emulator is set up once per JVM. Later starts restart the Midlet with
            // initMIDlet, and the record store is kept in memory between them.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "176", "208", "Midlet"});
            final Device device = DeviceFactory.getDevice();
            // Every call goes through to the real device; vibrate calls are also counted.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("vibrate")) {
                                vibrations++;
                            }
                            return method.invoke(device, args);
                        }
                    }));
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // The canvas is read from the Midlet's field named game.
        return (MainCanvas) get(MIDletBridge.getCurrentMIDlet(), "game");
    }

    /** Empties the phone's record store. */
    public static void clear() throws Exception {
        // Before the first start there is no store manager, so there is nothing to empty.
        if (MIDletBridge.getMicroEmulator() != null) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        }
    }

    /** Starts on an empty record store that holds only a saved game, and chooses Continue in the title menu. */
    public static MainCanvas continueGame(int level, int lives, int score) throws Exception {
        // The emulator must be running before clear() can empty the store.
        if (MIDletBridge.getMicroEmulator() == null) {
            start(true);
        }
        clear();
        ScoreStore options = new ScoreStore("OPT_Nokias40v2");
        // Options record 3 holds the language, 5 the level, 6 the lives, 7 the score, and flag 4
        // marks a saved game. Values are written as shorts, so a score above 32767 does not fit.
        options.writeScore(3, (short) 0);
        options.writeScore(5, (short) level);
        options.writeScore(6, (short) lives);
        options.writeScore(7, (short) score);
        options.writeFlag(4, true);
        MainCanvas canvas = title(false);
        // With a saved game, RIGHT from item 0 reaches Continue, item 1.
        press(canvas, RIGHT);
        press(canvas, FIRE);
        waitFor(canvas, 1);
        return canvas;
    }

    public static GameScreen game(MainCanvas canvas) throws Exception {
        return (GameScreen) get(canvas, "gameScreen");
    }

    public static int number(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /** Calls a method of the object, private ones too, with int arguments. */
    public static Object call(Object target, String name, int[] args) throws Exception {
        // Every argument is passed as an int. getDeclaredMethod finds only methods declared on the
        // object's own class.
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = new Integer(args[i]);
        }
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, values);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The map column under the middle of the bear. */
    public static int column(GameScreen game) throws Exception {
        TileMap map = (TileMap) get(game, "tileMap");
        // The shift applies to the whole sum, since >> binds more loosely than +. The 8 is half a
        // 16 px tile. Example: camera tile 3, offset 5, heroX 40 gives 3 + (53 >> 4) = 6.
        return map.getCameraTileX() + (map.getOffsetX() + number(game, "heroX") + 8 >> 4);
    }

    /** The map row the bear's feet stand on. */
    public static int feetRow(GameScreen game) throws Exception {
        TileMap map = (TileMap) get(game, "tileMap");
        // The feet are 32 px below heroY.
        return map.getCameraTileY() + (map.getOffsetY() + number(game, "heroY") + 32 >> 4);
    }

    /** Holds the key until the bear stands in the column. */
    public static void walkTo(MainCanvas canvas, int column) throws Exception {
        GameScreen game = game(canvas);
        int key = column(game) < column ? RIGHT : LEFT;
        long end = System.currentTimeMillis() + 30000;
        canvas.keyPressed(key);
        while (key == RIGHT ? column(game) < column : column(game) > column) {
            if (System.currentTimeMillis() > end) {
                // The key is released before failing so the bear does not keep walking.
                canvas.keyReleased(key);
                throw new AssertionError("column " + column + " not reached, still at " + column(game));
            }
            Thread.sleep(5);
        }
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    /** Starts the Midlet and waits through the splashes (and the language choice) for the title menu. */
    public static MainCanvas title(boolean fresh) throws Exception {
        MainCanvas canvas = start(fresh);
        // Only a fresh start asks for the language; otherwise the stored choice skips that screen.
        if (fresh) {
            waitFor(canvas, 16);
            press(canvas, FIRE);
        }
        waitFor(canvas, 2);
        return canvas;
    }

    public static void press(MainCanvas canvas, int keyCode) throws InterruptedException {
        // Every press holds the key 150 ms, then waits 100 ms after release.
        hold(canvas, keyCode, 150);
    }

    public static void hold(MainCanvas canvas, int keyCode, long millis) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(millis);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Waits until the canvas shows the screen (MainCanvas.currentScreen) and its wipe is over. */
    public static void waitFor(MainCanvas canvas, int screen) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Waiting for the wipe to finish keeps later key presses from landing mid-transition.
        while (screen(canvas) != screen || ((Boolean) get(canvas, "transitioning")).booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " not reached, still on " + screen(canvas));
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the canvas leaves the screen. */
    public static void waitWhile(MainCanvas canvas, int screen) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (screen(canvas) == screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on screen " + screen);
            }
            Thread.sleep(20);
        }
    }

    public static int screen(MainCanvas canvas) throws Exception {
        return ((Number) get(canvas, "currentScreen")).intValue();
    }

    /** Reads a field of an object, or a static field of a class. */
    public static Object get(Object target, String name) throws Exception {
        // For a static field, field.get ignores the object passed.
        Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
