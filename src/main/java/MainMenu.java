/*
 * The first screen, shown while the canvas is in MODE_SPLASH: a plain splash over the whole screen
 * that goes on to the sound prompt after a short fixed time or at a key. muted is the sound-off
 * mark that the settings and quit screens write and read.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu {

	/**
	 * 1 once the settings step the volume down to 0, 0 once they raise it.
	 */
	static int muted;

	private static TowerDefenseCanvas canvas;
	// ticks the splash has been shown; at 25, two seconds of 80 ms ticks, it moves on
	private static int ticks;

	public MainMenu(TowerDefenseCanvas c) {
		canvas = c;
	}

	static void update() {
		if (++ticks >= 25) {
			// on to the sound prompt
			canvas.changeState(TowerDefenseCanvas.MODE_LOGO);
		}
	}

	static void handleKey(int key) {
		if (key != 0) {
			canvas.changeState(TowerDefenseCanvas.MODE_LOGO);
		}
	}

	static void paint(Graphics g) {
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
	}
}
