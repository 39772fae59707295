/*
 * Runs the main-menu jobs in one emulator session, entered with a key at the splash and SOFT2 at
 * the sound prompt. The test order is not fixed, so setup records the splash ticks, volume and
 * menu music before any test changes them. After each test, a single SOFT2 backs out of any open
 * submenu, so every test begins on the main menu.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3, 11, 12, 13 and 18 from the main menu, reached with a key at the splash and sound off. */
public class MenuTest {
	/**
	 * These are game actions; Game.key turns each into the canvas's key code before it is pressed.
	 */
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;

	private static int splashTicks, volume;
	private static boolean menuMusic;

	@BeforeClass
	public static void mainMenu() throws Exception {
		Game.toMainMenu(Game.SOFT2);
		// Reads the private static tick count by reflection; it is still below the 25-tick timeout
		// if a key ended the splash.
		splashTicks = (Integer) Game.get(MainMenu.class, "ticks");
		volume = TowerDefenseCanvas.playerState.volume;
		menuMusic = TowerDefenseCanvas.playerState.playing[0];
	}

	@After
	public void backToTheMainMenu() throws Exception {
		// One SOFT2 leaves any first-level submenu. The assertion fails a test that leaves the
		// menu any deeper.
		if (Game.stat("menuState") != 0) {
			Game.press(Game.SOFT2);
		}
		assertEquals(0, Game.stat("menuState"));
	}

	static void press(int gameAction) throws Exception {
		Game.press(Game.key(gameAction));
	}

	/** Opens the main menu's entry at this index, counting down from the top. */
	static void open(int entry) throws Exception {
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(Canvas.FIRE);
	}

	@Test
	public void theSplashLeftAtAKeyAndSoft2AtThePromptTurnedTheSoundOff() throws Exception {
		assertTrue(splashTicks < 25);
		assertEquals(0, volume);
		assertFalse(menuMusic);
	}

	@Test
	public void job3MainMenuWrapsAndOpensTheEntry() throws Exception {
		// UP from entry 0 wraps to 5, the last of six entries, and two DOWNs then reach entry 1.
		// SOFT1 opens entry 1, the settings, as FIRE would; after SOFT2, FIRE opens entry 0, the
		// level select.
		press(UP);
		assertEquals(5, Game.stat("menuIndex"));
		press(DOWN);
		press(DOWN);
		assertEquals(1, Game.stat("menuIndex"));
		Game.press(Game.SOFT1);
		assertEquals(TowerDefenseCanvas.MENU_SETTINGS, Game.stat("menuState"));
		Game.press(Game.SOFT2);
		press(Canvas.FIRE);
		assertEquals(TowerDefenseCanvas.MENU_LEVELS, Game.stat("menuState"));
	}

	@Test
	public void job11SettingsStepTheVolumeWithinItsBoundsAndTheBarFollows() throws Exception {
		open(1);
		// LEFT at 0 stays at 0. Each RIGHT adds 6, so two of them give 12, and raising the volume
		// clears muted.
		press(LEFT);
		assertEquals(0, TowerDefenseCanvas.playerState.volume);
		press(RIGHT);
		press(RIGHT);
		assertEquals(12, TowerDefenseCanvas.playerState.volume);
		assertEquals(0, MainMenu.muted);
		// the bar, 120 pixels for 90, is filled over its first 16 pixels
		Image screen = Image.createImage(320, 240);
		Game.canvas.paint(screen.getGraphics());
		int[] filled = new int[1], empty = new int[1];
		// The two pixels lie on either side of the filled end. Only their RGB is compared, with
		// alpha masked off.
		screen.getRGB(filled, 0, 1, 110, 107, 1, 1);
		screen.getRGB(empty, 0, 1, 130, 107, 1, 1);
		assertTrue((filled[0] & 0xffffff) != (empty[0] & 0xffffff));
		// Two LEFTs take 12 down to 0, and reaching 0 sets muted to 1.
		press(LEFT);
		press(LEFT);
		assertEquals(0, TowerDefenseCanvas.playerState.volume);
		assertEquals(1, MainMenu.muted);
	}

	@Test
	public void job12HelpIsWrappedToThePageAndScrollsALine() throws Exception {
		open(2);
		assertEquals(TowerDefenseCanvas.MENU_HELP, Game.stat("menuState"));
		String[] lines = (String[]) Game.get(Game.canvas, "helpLines");
		assertTrue(lines.length > 6);
		for (String line : lines) {
			assertTrue(line, TowerDefenseCanvas.font.stringWidth(line) <= 125);
		}
		// Joining the wrapped lines gives back the whole text, so wrapping drops and adds no
		// characters.
		assertEquals(Game.get(Game.canvas, "helpText"), String.join("", lines));
		// UP at scroll 0 stays at 0, and DOWN scrolls one line.
		press(UP);
		assertEquals(0, Game.get(Game.canvas, "helpScroll"));
		press(DOWN);
		assertEquals(1, Game.get(Game.canvas, "helpScroll"));
	}

	@Test
	public void job13AboutIsWrappedToThePageAndScrollsToItsEnd() throws Exception {
		open(3);
		assertEquals(TowerDefenseCanvas.MENU_ABOUT, Game.stat("menuState"));
		String[] lines = (String[]) Game.get(Game.canvas, "creditsLines");
		assertEquals("PLAYZONE.EXAMPLE", lines[2]);
		// Presses DOWN lines.length - 5 times, one more than the largest scroll of lines.length -
		// 6 with six lines per page. With 10 lines that is 5 presses, and the scroll stops at 4;
		// UP then gives 3.
		for (int i = 0; i <= lines.length - 6; i++) {
			press(DOWN);
		}
		assertEquals(lines.length - 6, Game.get(Game.canvas, "creditsScroll"));
		press(UP);
		assertEquals(lines.length - 7, Game.get(Game.canvas, "creditsScroll"));
	}

	@Test
	public void job18SaveAddsTheRecordThenOverwritesIt() throws Exception {
		// The second save overwrites the first, so the store still holds one record. That record
		// keeps level 2 open even though the flag is cleared in memory afterwards.
		assertTrue(Dialog.saveAll());
		TowerDefenseCanvas.levelUnlocked[2] = 1;
		assertTrue(Dialog.saveAll());
		TowerDefenseCanvas.levelUnlocked[2] = 0;
		RecordStore store = RecordStore.openRecordStore("DingZiHu_ZD", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(TowerDefenseCanvas.currentLevel, record.readInt());
		assertEquals(7, record.readInt());
		int[] unlocked = new int[7];
		for (int i = 0; i < 7; i++) {
			unlocked[i] = record.readInt();
		}
		// Level 0 is open, as always, and level 2 is open from the second save.
		assertEquals("[1, 0, 1, 0, 0, 0, 0]", java.util.Arrays.toString(unlocked));
	}
}
