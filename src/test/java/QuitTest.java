/*
 * Opens the quit entry, the last of six, which UP from the top reaches by wrapping. SOFT2 at its
 * prompt returns to the main menu, and SOFT1 sets quitConfirmed. A raw SOFT2 press then ends the
 * MIDlet without printing the website request.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17, the quit entry: it asks first, SOFT2 returns to the menu, once armed SOFT2 ends. */
public class QuitTest {

	@Test
	public void job17QuitAsksFirstThenEndsTheGame() throws Exception {
		Game.toMainMenu(Game.SOFT2);
		Game.press(Game.key(Canvas.UP));
		Game.press(Game.key(Canvas.FIRE));
		assertEquals(TowerDefenseCanvas.MENU_QUIT, Game.stat("menuState"));
		Game.press(Game.SOFT2);
		Game.waitState(Game.MENU);
		assertEquals(TowerDefenseCanvas.MENU_MAIN, Game.stat("menuState"));
		Game.press(Game.key(Canvas.UP));
		Game.press(Game.key(Canvas.FIRE));
		Game.press(Game.SOFT1);
		assertTrue((Boolean) Game.get(TowerDefenseCanvas.class, "quitConfirmed"));
		Game.canvas.keyPressed(Game.SOFT2);
		Game.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != MyMIDlet.midlet);
		assertFalse(Game.printed().contains("http://playzone.example"));
	}
}
