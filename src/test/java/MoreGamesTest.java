import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17, the more-games entry: it asks the platform to open the website and ends the game. */
public class MoreGamesTest {

	@Test
	public void job17MoreGamesOpensTheWebsiteAndEndsTheGame() throws Exception {
		Game.toMainMenu(Game.SOFT2);
		Game.press(Game.key(Canvas.UP));
		Game.press(Game.key(Canvas.UP));
		Game.canvas.keyPressed(Game.key(Canvas.FIRE));
		Game.waitFor("the website asked for", () -> Game.printed().contains("http://playzone.example"));
		Game.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != MyMIDlet.midlet);
	}
}
