/*
 * Entry point of the MIDlet. The constructor puts the instance in the static midlet field.
 * startApp shows one TowerDefenseCanvas on the display and prints device properties to the
 * console, and quit ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

	public static MIDlet midlet;
	private static TowerDefenseCanvas gameCanvas = null;

	public MyMIDlet() {
		midlet = this;
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// The canvas is built only on the first startApp, so a resume after pauseApp shows the
		// same canvas and its state.
		if(gameCanvas == null)
		{
			gameCanvas = new TowerDefenseCanvas();
		}
		Display.getDisplay(midlet).setCurrent(gameCanvas);
		System.out.println("===========================");

		System.out.println(System.getProperty("microedition.profiles"));
		System.out.println(System.getProperty("microedition.configuration"));
		System.out.println(System.getProperty("microedition.locale"));
		System.out.println(System.getProperty("microedition.platform"));
		System.out.println(System.getProperty("microedition.encoding"));

		System.out.println("===========================");
	}

	public final void quit() {
		notifyDestroyed();
	}
}
