/*
 * Drives the game end to end through the Game helper: each test calls launch, waits for state
 * changes and presses keys, and NAME_ASCENDING ordering runs job1 before job2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the start, the splash, the sound prompt with sound on, the intro. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void job1StartShowsTheCanvasPrintsTheDeviceAndTheSplashMovesOnByItself() throws Exception {
		Game.launch();
		assertSame(Game.canvas, Display.getDisplay(MyMIDlet.midlet).getCurrent());
		assertTrue(Game.printed().contains(System.getProperty("microedition.platform")));
		// No key is pressed here, so reaching LOGO shows the splash advances by itself.
		Game.waitState(Game.SPLASH);
		Game.waitState(Game.LOGO);
	}

	@Test
	public void job2SoundPromptTurnsMusicOnThenTheIntroOpensTheMainMenu() throws Exception {
		Game.launch();
		Game.waitState(Game.LOGO);
		// SOFT1 at the sound prompt is the answer that switches music on, which playing[0]
		// confirms below.
		Game.press(Game.SOFT1);
		Game.waitState(Game.INTRO);
		assertTrue(TowerDefenseCanvas.playerState.playing[0]);
		Game.press(Game.key(Canvas.RIGHT));
		Game.waitState(Game.MENU);
		assertEquals(0, Game.stat("menuState"));
		// Music must still be playing after leaving the intro.
		assertTrue(TowerDefenseCanvas.playerState.playing[0]);
	}
}
