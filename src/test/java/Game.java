import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts MyMIDlet once per test JVM in MicroEmulator's Headless host, keeps what it
 * prints, reads the canvas's private state and presses keys on the canvas as a user does. Each
 * wait fails once a screen has failed to paint.
 */
final class Game {
	static final int SPLASH = 0, LOGO = 1, INTRO = 2, MENU = 3, PLAY = 4, PAUSE = 5, LOADING = 6;
	static final int SOFT1 = -6, SOFT2 = -7;
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static final Pattern PAINT_ERROR = Pattern.compile(
			"(TowerDefenseCanvas|GameCanvas)\\.paint\\(|\\.drawFrame\\(|gameDefaultDraw error|drawclip error|paint err|PIC NOT EXIST");
	static TowerDefenseCanvas canvas;

	static synchronized void launch() throws Exception {
		if (canvas != null) {
			return;
		}
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "MyMIDlet" });
		waitFor("the canvas shown", () -> MyMIDlet.midlet != null
				&& Display.getDisplay(MyMIDlet.midlet).getCurrent() instanceof TowerDefenseCanvas);
		canvas = (TowerDefenseCanvas) Display.getDisplay(MyMIDlet.midlet).getCurrent();
	}

	private static PrintStream tee(PrintStream console) {
		return new PrintStream(console, true) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				synchronized (log) {
					log.write(b, off, len);
				}
			}
		};
	}

	/** Launches, leaves the splash at a key, answers the sound prompt and leaves the intro. */
	static void toMainMenu(int promptKey) throws Exception {
		launch();
		waitState(SPLASH);
		press(key(Canvas.FIRE));
		waitState(LOGO);
		press(promptKey);
		waitState(INTRO);
		press(key(Canvas.FIRE));
		waitState(MENU);
	}

	/** From the main menu or the level select, starts the level at this index. */
	static void startLevel(int index) throws Exception {
		if (stat("menuState") == 0) {
			press(key(Canvas.FIRE));
		}
		for (int i = 0; i < index; i++) {
			press(key(Canvas.DOWN));
		}
		press(key(Canvas.FIRE));
		waitState(PLAY);
	}

	/** The first enemy of the level, once it has come. */
	static Enemy enemy() throws Exception {
		waitFor("an enemy", () -> TowerDefenseCanvas.game.enemies[0].isActive());
		return TowerDefenseCanvas.game.enemies[0];
	}

	static String printed() {
		synchronized (log) {
			return new String(log.toByteArray());
		}
	}

	static Object get(Object owner, String name) throws Exception {
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	static int stat(String name) throws Exception {
		return ((Number) get(TowerDefenseCanvas.class, name)).intValue();
	}

	static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	/** Holds the key down for two game ticks, so the game reads it once, then lets it go. */
	static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		ticks(2);
		canvas.keyReleased(keyCode);
	}

	static void ticks(int n) throws Exception {
		final int until = stat("tickCounter") + n;
		waitFor(n + " ticks", () -> stat("tickCounter") >= until);
		assertFalse("a screen failed to paint", PAINT_ERROR.matcher(printed()).find());
	}

	/** Waits until the screen is this state with its fade over, so the screen takes keys. */
	static void waitState(int state) throws Exception {
		waitFor("state " + state, () -> stat("state") == state && stat("fadeAlpha") <= 0);
		ticks(1);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
