/*
 * Builds a MainCanvas and calls initGame on start; on destroy, calls flushSettings before
 * notifyDestroyed.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet  {

    private MainCanvas game;

    public void startApp() 
    {
		game = new MainCanvas(this);
		
		game.initGame();
	}

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) 
    {
		game.flushSettings();
		notifyDestroyed();
	}
}
