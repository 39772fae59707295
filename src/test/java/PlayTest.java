/*
 * Plays the first level in name order, with each test picking up the screen the one before it
 * left. The path runs through the level select, the loading screen, the scroll-in, combat, camera
 * scrolling, the 'u' key, the shop and the in-game menu back to the main menu. Sound is on from
 * SOFT1 at the prompt, so the music flags can be checked. Tests set credits, health or enemy
 * positions directly on the static game, so outcomes come without waiting on play.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4 to 10, in the order a player meets them in the first level, with sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE;

	@BeforeClass
	public static void mainMenu() throws Exception {
		Game.toMainMenu(Game.SOFT1);
	}

	static void press(int gameAction) throws Exception {
		Game.press(Game.key(gameAction));
	}

	@Test
	public void job04LevelSelectWrapsIgnoresALockedLevelAndStartsAnOpenOne() throws Exception {
		// FIRE opens the level select at entry 0, and UP wraps to 6, the last of seven levels.
		// FIRE there does nothing because level 6 is locked, so the state stays MENU; DOWN then
		// wraps back to 0.
		press(FIRE);
		assertEquals(TowerDefenseCanvas.MENU_LEVELS, Game.stat("menuState"));
		press(UP);
		assertEquals(6, Game.stat("menuIndex"));
		press(FIRE);
		assertEquals(Game.MENU, Game.stat("state"));
		press(DOWN);
		assertEquals(0, Game.stat("menuIndex"));
		Game.press(Game.SOFT2);
		assertEquals(TowerDefenseCanvas.MENU_MAIN, Game.stat("menuState"));
		// One FIRE opens the level select again, and the second starts level 0.
		press(FIRE);
		press(FIRE);
		Game.waitFor("the loading screen", () -> Game.stat("state") == Game.LOADING);
	}

	@Test
	public void job05LoadingBuildsTheLevelThenPlayStartsScrollingInWithGameMusic() throws Exception {
		// The loading screen animates and fills its bar; play then starts with the view left of
		// its rest position of 75, full house health and only the level music playing.
		int frame = (Integer) Game.get(Game.canvas, "loadingFrame");
		Game.waitFor("the runner", () -> (Integer) Game.get(Game.canvas, "loadingFrame") != frame);
		Game.waitFor("the bar", () -> Game.stat("loadProgress") > 0);
		Game.waitFor("play", () -> Game.stat("state") == Game.PLAY);
		assertTrue(TowerDefenseCanvas.cameraX < 75);
		assertFalse(LoadingTask.loading);
		assertEquals(100, TowerDefenseCanvas.game.player.blood);
		assertTrue(TowerDefenseCanvas.playerState.playing[1]);
		assertFalse(TowerDefenseCanvas.playerState.playing[0]);
		Game.waitFor("the view at the house", () -> TowerDefenseCanvas.cameraX == 75);
	}

	@Test
	public void job06EnemiesComeAndHitTheHouseTheTowerShootsAndAKillPays() throws Exception {
		GameCanvas game = TowerDefenseCanvas.game;
		// Opens the shop and buys the first tower, whose price at level 0 is 100, leaving 0
		// credits.
		press(FIRE);
		press(FIRE);
		Game.press(Game.SOFT2);
		assertEquals(0, game.credits);
		Enemy enemy = Game.enemy();
		int x = enemy.x;
		// A new enemy enters at the right end of the map, at most one step of its speed inside it.
		assertTrue(x >= MapBackground.mapSize[0] - enemy.speed);
		Game.waitFor("the walk", () -> enemy.x < x);
		enemy.x = 240;
		Game.waitFor("the house hit", () -> Game.printed().contains("base blood=99"));
		// The enemy stops at its attack range from the house. The range is 20 for type 6.
		assertEquals(enemy.targetX + enemy.range, enemy.x);
		Game.waitFor("the kill", () -> game.score == 1);
		// One kill pays type 6's value of 20 and adds 1 to the score.
		assertEquals(20, game.credits);
		assertTrue(Game.printed().contains("Bullet:3"));
		Game.waitFor("the gold shown", () -> Arrays.stream(game.effects).anyMatch(e -> e.isActive() && e.type == 9));
	}

	@Test
	public void job07TheViewScrollsWithRampingSpeedAndDriftsBack() throws Exception {
		// Holding RIGHT for eight ticks ramps swayStep up to 5 and carries the view more than 60
		// pixels past 75. LEFT pulls it back, and once released it drifts to 75 on its own.
		int right = Game.key(RIGHT), left = Game.key(LEFT);
		Game.canvas.keyPressed(right);
		Game.ticks(8);
		Game.canvas.keyReleased(right);
		assertEquals(5, Game.get(TowerDefenseCanvas.game, "swayStep"));
		int x = TowerDefenseCanvas.cameraX;
		assertTrue(x > 75 + 10 * 6);
		Game.canvas.keyPressed(left);
		Game.ticks(2);
		Game.canvas.keyReleased(left);
		assertTrue(TowerDefenseCanvas.cameraX < x);
		Game.waitFor("the drift back", () -> TowerDefenseCanvas.cameraX == 75);
	}

	@Test
	public void job08EveryFifthNum5AddsAPointUpTo100() throws Exception {
		GameCanvas game = TowerDefenseCanvas.game;
		// Freeing every enemy keeps hits on the house from changing its health during this test.
		for (Enemy enemy : game.enemies) {
			enemy.seq = -1;
		}
		game.player.blood = 99;
		for (int i = 0; i < 4; i++) {
			Game.press('u');
		}
		// Only every fifth press adds a point, and health never goes above 100.
		assertEquals(99, game.player.blood);
		Game.press('u');
		assertEquals(100, game.player.blood);
		for (int i = 0; i < 5; i++) {
			Game.press('u');
		}
		assertEquals(100, game.player.blood);
	}

	@Test
	public void job09ShopWrapsBuysAndUpgradesWhatTheCreditsCover() throws Exception {
		GameCanvas game = TowerDefenseCanvas.game;
		// FIRE opens the shop. An upgrade costs the tower's current-level value, which is 100 for
		// tower 0 at level 0, so 99 credits buy nothing.
		press(FIRE);
		assertEquals(8, Game.stat("playState"));
		game.credits = 99;
		press(FIRE);
		assertEquals(99, game.credits);
		assertEquals(0, ((Tower) game.actors.elementAt(0)).level);
		// LEFT from 0 wraps to 5, two RIGHTs wrap on to 1, and DOWN moves three entries, from 1 to
		// 4; UP moves back.
		press(LEFT);
		assertEquals(5, Game.stat("menuIndex"));
		press(RIGHT);
		press(RIGHT);
		press(DOWN);
		assertEquals(4, Game.stat("menuIndex"));
		press(UP);
		assertEquals(1, Game.stat("menuIndex"));
		// SOFT1 buys a new tower for 100, taking 240 to 140. FIRE then upgrades it for 100 to
		// level 1, leaving 40.
		game.credits = 240;
		Game.press(Game.SOFT1);
		assertTrue(game.hasActor(2));
		assertEquals(140, game.credits);
		press(FIRE);
		assertEquals(1, ((Tower) game.actors.elementAt(1)).level);
		assertEquals(40, game.credits);
		Game.press(Game.SOFT2);
		assertEquals(0, Game.stat("playState"));
	}

	@Test
	public void job10InGameMenuResumesOpensSettingsAndHelpAndSavesBackToTheMenu() throws Exception {
		// SOFT1 opens the in-game menu, which is play state 2, and SOFT2 resumes play. The second
		// entry opens the settings (substate 3), where RIGHT raises the volume by a step, and the
		// fourth opens help (substate 4).
		Game.press(Game.SOFT1);
		assertEquals(2, Game.stat("playState"));
		Game.press(Game.SOFT2);
		assertEquals(0, Game.stat("playState"));
		Game.press(Game.SOFT1);
		press(DOWN);
		press(FIRE);
		assertEquals(3, Game.stat("subState"));
		press(RIGHT);
		assertEquals(24, TowerDefenseCanvas.playerState.volume);
		Game.press(Game.SOFT2);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(4, Game.stat("subState"));
		press(DOWN);
		assertEquals(1, Game.get(Game.canvas, "helpScroll"));
		Game.press(Game.SOFT2);
		press(UP);
		press(FIRE);
		// The entry above help shows a dialog. SOFT2 hides it; FIRE shows it again, and SOFT1
		// saves and returns to the main menu, leaving one record in the store.
		Dialog dialog = (Dialog) Game.get(TowerDefenseCanvas.class, "dialog");
		assertTrue(dialog.isVisible());
		Game.press(Game.SOFT2);
		assertFalse(dialog.isVisible());
		press(FIRE);
		Game.press(Game.SOFT1);
		Game.waitState(Game.MENU);
		assertEquals(TowerDefenseCanvas.MENU_MAIN, Game.stat("menuState"));
		assertEquals(1, RecordStore.openRecordStore("DingZiHu_ZD", false).getNumRecords());
	}
}
