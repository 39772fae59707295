/*
 * Checks the game rules on a fresh GameCanvas, built for level 0 before each test, beside the
 * running game. Tests call its methods directly instead of pressing keys. The off-screen graphics
 * serves paint calls that step bullets and effects one frame at a time.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, on a first level of their own beside the running game. */
public class RulesTest {
	private static Graphics screen;
	private GameCanvas game;

	@BeforeClass
	public static void host() throws Exception {
		Game.launch();
		screen = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void firstLevel() {
		game = new GameCanvas();
		game.init(0);
	}

	/** Puts a walking enemy of the first type on the street at x. */
	private Enemy enemy(int index, int x) {
		Enemy enemy = game.enemies[index];
		enemy.type = 6;
		enemy.health = 24;
		enemy.x = x;
		enemy.y = 200;
		enemy.seq = 0;
		enemy.setAction(1);
		return enemy;
	}

	@Test
	public void theShopChargesANewTowerAndEachUpgradeAtItsLevelsValueOnFourFloorsAtMost() {
		// A new tower costs its level-0 value of 100, and its range comes from column 4 of that
		// row.
		game.credits = 99;
		assertFalse(game.canAfford(3));
		game.credits = 100;
		assertTrue(game.canAfford(3));
		game.buildTower(3);
		assertEquals(0, game.credits);
		Tower tower = (Tower) game.actors.elementAt(0);
		assertEquals(LevelData.stats[3][0][4], tower.range);
		game.credits = 129;
		// The upgrade charges the current level's value of 100, not level 1's 130. Attack, column
		// 2, moves to the level-1 row.
		game.upgradeTower(3);
		assertEquals(29, game.credits);
		assertEquals(1, tower.level);
		assertEquals(LevelData.stats[3][1][2], tower.bulletImage);
		assertFalse(game.canAfford(3));
		game.credits = 10000;
		// Only four of the five upgrades take effect, because level 5 is the top.
		for (int i = 0; i < 5; i++) {
			game.upgradeTower(3);
		}
		assertEquals(5, tower.level);
		game.buildTower(0);
		game.buildTower(1);
		game.buildTower(2);
		// Four towers fill the slots, so a fifth build leaves no tower of type 4.
		assertFalse(game.canAddActor());
		game.buildTower(4);
		assertFalse(game.hasActor(4));
		assertEquals(4, game.actors.size());
	}

	@Test
	public void aTowerLocksOntoTheNearestTargetableEnemyStrictlyInsideItsRange() {
		game.credits = 100;
		game.buildTower(0);
		Tower tower = (Tower) game.actors.elementAt(0);
		assertEquals(-1, game.findActorIndex(tower));
		// An enemy exactly at the range edge is not in range. The dying one at 100 is not
		// targetable, so neither can be picked.
		enemy(0, tower.x + tower.range);
		enemy(1, tower.x + 100).takeDamage(24);
		assertEquals(-1, game.findActorIndex(tower));
		// Both of these enemies are inside the range of 170, and the nearer one, at 120 in slot 3,
		// is chosen.
		enemy(2, tower.x + 150);
		enemy(3, tower.x + 120);
		assertEquals(3, game.findActorIndex(tower));
	}

	@Test
	public void aBulletHurtsItsTargetOnlyWhileItIsTargetableAndLandsItsEffect() {
		Enemy target = enemy(0, 300);
		Bullet bullet = game.bullets[0];
		bullet.launch(0, 7, 162, 39, 0, target.x, target.y, 0);
		// The hit lands on the third paint and takes 24 down to 17.
		bullet.paint(screen);
		bullet.paint(screen);
		assertEquals(24, target.health);
		bullet.paint(screen);
		assertEquals(17, target.health);
		assertFalse(bullet.isActive());
		// A target freed before impact keeps its health, but the landing effect still starts.
		Enemy gone = enemy(1, 300);
		gone.release();
		bullet.launch(1, 7, 162, 39, 1, gone.x, gone.y, 0);
		while (bullet.isActive()) {
			bullet.paint(screen);
		}
		assertEquals(24, gone.health);
		assertTrue(Arrays.stream(game.effects).anyMatch(e -> e.isActive() && e.type == 1));
	}

	@Test
	public void anAreaHurtsEveryEnemyInsideOnItsFlaggedStepAndTheSlowingOneSlowsThem() {
		// An enemy at 330 is hit and one at 331 is not. The area takes 24 down to 14 over its run.
		Enemy inside = enemy(0, 330), outside = enemy(1, 331);
		Effect effect = game.effects[0];
		effect.start(0, 3, 0, 300, 200, 60, 60, 10);
		while (effect.isActive()) {
			effect.paint(screen);
		}
		assertEquals(14, inside.health);
		assertEquals(24, outside.health);
		// The slowing area sets a burst count of 30 on the enemy inside it only.
		effect.start(0, 6, 0, 300, 200, 60, 60, 0);
		effect.paint(screen);
		assertEquals(30, inside.burstCount);
		assertEquals(0, outside.burstCount);
	}

	@Test
	public void wavesSendTheirEnemiesOnScheduleAndTheLevelIsWonWhenAllAreKilled() {
		// Level 0 sends five type 6 enemies, one every 50 ticks, starting at tick 50. None appears
		// by the 50th update, the first comes on the 51st, and by the 400th there are five and no
		// sixth.
		for (int i = 0; i < 50; i++) {
			game.updateSprites();
		}
		assertFalse(game.enemies[0].isActive());
		game.updateSprites();
		assertTrue(game.enemies[0].isActive());
		assertTrue(game.enemies[0].x >= MapBackground.mapSize[0] - game.enemies[0].speed);
		for (int i = 51; i <= 400; i++) {
			game.updateSprites();
		}
		assertTrue(game.enemies[4].isActive());
		assertFalse(game.enemies[5].isActive());
		// The level is won once the score reaches the total of 5.
		game.score = 4;
		assertFalse(game.isWaveComplete());
		game.score = 5;
		assertTrue(game.isWaveComplete());
	}

	@Test
	public void theHouseLosesAPointAHitAndAtZeroShakesAndSinksUntilTheGameIsOver() throws Exception {
		// Each hit takes off one point, and at 0 it stays at 0. Reaching 0 sets the shaking flag,
		// and the sinking then takes between 50 and 100 updates before the game is over.
		game.player.decreaseBlood();
		assertEquals(99, game.player.blood);
		game.player.blood = 1;
		game.player.decreaseBlood();
		game.player.decreaseBlood();
		assertEquals(0, game.player.blood);
		assertTrue((Boolean) Game.get(TowerDefenseCanvas.class, "shaking"));
		int frames = 0;
		while (!game.isGameOver()) {
			game.player.update();
			assertTrue(++frames < 100);
		}
		assertTrue(frames > 50);
	}

	@Test
	public void theVolumeStaysWithin0And90() {
		PlayerState sound = TowerDefenseCanvas.playerState;
		// Values above 90 clamp to 90 and values below 0 clamp to 0. At 0 the sound counts as off.
		sound.setVolume(90);
		sound.setVolume(96);
		assertEquals(90, sound.volume);
		sound.setVolume(0);
		sound.setVolume(-6);
		assertEquals(0, sound.volume);
		assertFalse(sound.isSoundOn());
	}
}
