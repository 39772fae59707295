/*
 * Drives the end of a level through the running emulator, with sound switched on at the prompt: a
 * first-level win that saves, a last-level win, a loss and the pause that hiding the canvas
 * brings. Methods run in name order because each one starts on the menu screen that the one before
 * it leaves.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 14, 15 and 16: a level won, lost and paused, with sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {

	@BeforeClass
	public static void mainMenu() throws Exception {
		Game.toMainMenu(Game.SOFT1);
	}

	/** Counts all but one of the level's enemies as killed, then kills the first one on screen. */
	static void killTheLast(int level) throws Exception {
		// Adds up the count of each group, which is the second of every four numbers. Level 0's
		// one group gives 5, and level 6 gives 16 + 14 + 10 + 4 = 44.
		int total = 0;
		for (int i = 1; i < LevelData.waves[level].length; i += 4) {
			total += LevelData.waves[level][i];
		}
		Enemy enemy = Game.enemy();
		enemy.x = 300;
		// The score is set one short of the total, so this single kill makes it equal to the
		// total, which is when the level is won. For level 0 the score goes from 4 to 5.
		TowerDefenseCanvas.game.score = total - 1;
		enemy.takeDamage(enemy.health);
	}

	@Test
	public void job14aWinSavesUnlocksTheNextLevelAndShowsTheLevelClear() throws Exception {
		Game.startLevel(0);
		killTheLast(0);
		Game.waitFor("the level clear", () -> Game.stat("playState") == 5);
		Game.ticks(1);
		assertEquals(1, TowerDefenseCanvas.currentLevel);
		assertEquals(1, TowerDefenseCanvas.levelUnlocked[1]);
		// The record holds the current level, the number of levels and one open flag per level.
		// Skipping eight bytes passes the count and level 0's flag, so the next int read is level
		// 1's flag.
		RecordStore store = RecordStore.openRecordStore("DingZiHu_ZD", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals(1, saved.readInt());
		saved.skipBytes(8);
		assertEquals(1, saved.readInt());
		Game.press(Game.key(Canvas.FIRE));
		Game.waitState(Game.MENU);
		assertEquals(TowerDefenseCanvas.MENU_LEVELS, Game.stat("menuState"));
	}

	@Test
	public void job14bWinOnceTheLastLevelIsOpenShowsTheCompletion() throws Exception {
		// Opens every level, since the level select ignores a locked entry; without this, the six
		// DOWN presses of startLevel could not start level 6.
		Arrays.fill(TowerDefenseCanvas.levelUnlocked, 1);
		Game.startLevel(6);
		assertTrue(TowerDefenseCanvas.cameraX < 75);
		killTheLast(6);
		// Winning the last level shows play state 3 instead of the clear screen, which is state 5.
		Game.waitFor("the completion", () -> Game.stat("playState") == 3);
		Game.press(Game.SOFT2);
		Game.waitState(Game.MENU);
		assertEquals(TowerDefenseCanvas.MENU_MAIN, Game.stat("menuState"));
	}

	@Test
	public void job15TheFallenHouseSinksWhileTheScreenShakesThenTheFailScreen() throws Exception {
		Game.startLevel(0);
		GameCanvas game = TowerDefenseCanvas.game;
		// With one point of house health, the first hit brings it to 0. At x 240 the enemy is at
		// the house.
		game.player.blood = 1;
		Game.enemy().x = 240;
		Game.waitFor("the shake", () -> (Boolean) Game.get(TowerDefenseCanvas.class, "shaking"));
		assertTrue(Game.printed().contains("base blood=0"));
		assertTrue(Game.printed().contains("init Effect type=5"));
		Game.waitFor("the fail screen", () -> Game.stat("playState") == 4);
		assertTrue(game.player.velocityY > 180);
		Game.press(Game.key(Canvas.FIRE));
		Game.waitState(Game.MENU);
		assertEquals(TowerDefenseCanvas.MENU_LEVELS, Game.stat("menuState"));
	}

	@Test
	public void job16HiddenTheGamePausesWithoutMusicAndAKeyResumesIt() throws Exception {
		// FIRE at the level select starts a level. hideNotify, called here as the platform calls
		// it when the canvas is hidden, then pauses that level.
		Game.press(Game.key(Canvas.FIRE));
		Game.canvas.hideNotify();
		Game.waitState(Game.PAUSE);
		Game.press(Game.key(Canvas.FIRE));
		Game.waitState(Game.PLAY);
		GameCanvas game = TowerDefenseCanvas.game;
		// Track 1 plays during a level, and the pause below must stop both it and track 0.
		assertTrue(TowerDefenseCanvas.playerState.playing[1]);
		Game.canvas.hideNotify();
		Game.waitState(Game.PAUSE);
		assertFalse(TowerDefenseCanvas.playerState.playing[0]);
		assertFalse(TowerDefenseCanvas.playerState.playing[1]);
		Object x = Game.get(Game.canvas, "pauseX");
		Game.ticks(2);
		assertNotEquals(x, Game.get(Game.canvas, "pauseX"));
		// Any key resumes straight into play state 0 on the same GameCanvas, so the level carries
		// on instead of restarting.
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(Game.PLAY, Game.stat("state"));
		assertEquals(0, Game.stat("playState"));
		assertSame(game, TowerDefenseCanvas.game);
	}
}
