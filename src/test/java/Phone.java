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
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "176", "208", "Midlet"});
            final Device device = DeviceFactory.getDevice();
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
            if (fresh) {
                ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        return (MainCanvas) get(MIDletBridge.getCurrentMIDlet(), "game");
    }

    /** Starts the Midlet and waits through the splashes (and the language choice) for the title menu. */
    public static MainCanvas title(boolean fresh) throws Exception {
        MainCanvas canvas = start(fresh);
        if (fresh) {
            waitFor(canvas, 16);
            press(canvas, FIRE);
        }
        waitFor(canvas, 2);
        return canvas;
    }

    public static void press(MainCanvas canvas, int keyCode) throws InterruptedException {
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
        while (screen(canvas) != screen || ((Boolean) get(canvas, "transitioning")).booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " not reached, still on " + screen(canvas));
            }
            Thread.sleep(20);
        }
    }

    public static int screen(MainCanvas canvas) throws Exception {
        return ((Number) get(canvas, "currentScreen")).intValue();
    }

    /** Reads a field of an object, or a static field of a class. */
    public static Object get(Object target, String name) throws Exception {
        Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
