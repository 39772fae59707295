/*
 * Runs one stage of a side-scrolling tower defense. init resets the shared camera, fills fixed
 * pools of enemies, bullets and effects, loads images and makes one spawn counter per wave entry.
 * Each frame, update moves the camera and handles the key-5 energy refill, and updateSprites
 * spawns enemies from the stage's wave table and steps the tower and enemy state machines. paint
 * draws the map, base, towers, enemies sorted by depth, bullets, effects and markers. A pool slot
 * is free when its seq is -1, and the pools hold no objects until init runs, so init must come
 * first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
	static final int[] spawnBand;
	static final int[] spawnY;
	// the house's {x, y}: on screen at the resting scroll of 75, its base line in the spawn band
	static final int[] basePosition = { 200, 200 };
	/**
	 * Flat pairs of offsets, so length / 2 is the tower limit: 8 ints give 4 towers.
	 */
	private static int[] towerSlots;
	private MapBackground map;
	BaseUnit player;
	/**
	 * Holds only Tower objects, which every reader casts to; towers are appended and never
	 * removed.
	 */
	Vector actors;
	Enemy[] enemies;
	Bullet[] bullets;
	Effect[] effects;
	private int stage;
	/**
	 * Mirrors TowerDefenseCanvas.cameraX: update reads the shared value in, and scroll writes it
	 * back.
	 */
	int scrollX;
	int scrollY;
	int viewWidth;
	int viewHeight;
	int credits;
	int score;
	/**
	 * Counts key-5 presses; every fifth press restores one point of the base's blood.
	 */
	private int energyTimer;
	private boolean introPhase;
	private int scrollSpeed;
	/**
	 * Eases the held-key scroll between 10 and 15 px per frame. Holding right from 0 steps 10, 11,
	 * 12, 13, 14, then stays at 15; switching to left from 5 gives -5, -6 and so on down to -15.
	 */
	private int swayStep;
	/**
	 * Parallel scratch arrays for the depth sort in paint, sized to match the 100-enemy pool.
	 */
	private static int[] sortIndex;
	private static int[] sortType;
	private static int[] sortDepth;
	private static int drawCount;
	private static int drawTotal;
	/**
	 * How many enemies each wave entry has spawned so far, indexed like the entries in
	 * LevelData.waves.
	 */
	private int[] spawnCounts;
	/**
	 * Frames since init; wave times are multiplied by 50, so one wave time unit is 50 ticks.
	 */
	private int tick;

	static {
		// the vertical spawn band: a new enemy's y is 164 + randomBelow(56)
		spawnBand = new int[] { 164, 220 };
		spawnY = new int[] { 151, 200 };
		sortIndex = new int[100];
		sortType = new int[100];
		sortDepth = new int[100];
	}

	public GameCanvas() {
		this.actors = new Vector();
		this.enemies = new Enemy[100];
		this.bullets = new Bullet[20];
		this.effects = new Effect[20];
		this.credits = 100;
		this.scrollX = TowerDefenseCanvas.cameraX;
		this.scrollY = TowerDefenseCanvas.cameraY;
		this.viewWidth = TowerDefenseCanvas.screenWidth;
		this.viewHeight = TowerDefenseCanvas.screenHeight;
	}

	public final void init(final int stage) {
		// the shared camera too, which update reads back, so every level opens scrolling in
		TowerDefenseCanvas.cameraX = this.scrollX = 0;
		this.scrollY = 0;
		this.stage = stage;
		this.tick = 0;
		this.score = 0;
		this.map = new MapBackground();
		this.player = new BaseUnit(this);
		this.actors = new Vector();
		for (int i = 0; i < this.enemies.length; ++i) {
			this.enemies[i] = new Enemy(this);
		}
		for (int j = 0; j < this.bullets.length; ++j) {
			this.bullets[j] = new Bullet(this);
		}
		for (int k = 0; k < this.effects.length; ++k) {
			this.effects[k] = new Effect(this);
		}
		MapBackground.loadImages();
		BaseUnit.loadImages();
		LevelData.loadImages();
		Bullet.loadImages();
		Effect.loadImages();
		this.player.init();
		this.introPhase = true;
		// Each entry is 4 ints, so a 12-int wave row gives 3 counters.
		this.spawnCounts = new int[LevelData.waves[stage].length / 4];
	}

	public final void update() {
		if (this.introPhase) {
			// scroll in from the left edge until the view reaches x = 75
			this.scrollX = TowerDefenseCanvas.cameraX;
			this.scrollY = TowerDefenseCanvas.cameraY;
			// Once 75 is reached, intro ends; scroll then enforces 75 as the lowest camera x.
			if (this.scrollX < 75) {
				this.scrollSpeed = 3;
			} else {
				this.scrollX = 75;
				this.scrollSpeed = 0;
				this.introPhase = false;
			}
			this.scroll(this.scrollSpeed, 0);
			return;
		}
		if (TowerDefenseCanvas.isKeyHeld(TowerDefenseCanvas.KEY_LEFT)) {
			if (!this.introPhase) {
				// The speed is -10 plus the sway, so the camera gains speed while the key stays
				// down.
				this.scroll((this.scrollSpeed = -10) + this.swayStep, 0);
				--this.swayStep;
				if (Math.abs(this.swayStep) >= 5) {
					this.swayStep = -5;
				}
			}
		} else if (TowerDefenseCanvas.isKeyHeld(TowerDefenseCanvas.KEY_RIGHT)) {
			if (!this.introPhase) {
				this.scroll((this.scrollSpeed = 10) + this.swayStep, 0);
				++this.swayStep;
				if (Math.abs(this.swayStep) >= 5) {
					this.swayStep = 5;
				}
			}
		} else if (!TowerDefenseCanvas.isKeyHeld(TowerDefenseCanvas.KEY_UP)
				&& !TowerDefenseCanvas.isKeyHeld(TowerDefenseCanvas.KEY_DOWN)) {
			this.scrollY = TowerDefenseCanvas.cameraY;
			// With no key held the camera drifts back 4 px per frame. At or below 75 the else
			// branch sets scrollSpeed to 0 and scrollX to 75 as side effects and evaluates to 0 *
			// 75 = 0. From 90 the camera goes 86, 82, 78, then 74, which scroll lifts to 75.
			this.scrollSpeed = ((this.scrollX = TowerDefenseCanvas.cameraX) > 75) ? -4
					: (this.scrollSpeed = 0) * (this.scrollX = 75);
			this.scroll(this.scrollSpeed, 0);
		}
		// The key is consumed first; the timer only advances on a press. Presses 1 to 4 count up,
		// and the fifth resets the timer and adds one blood, capped at 100.
		if (TowerDefenseCanvas.consumeKey(TowerDefenseCanvas.KEY_NUM5) && ++this.energyTimer >= 5) {
			this.energyTimer = 0;
			if (++this.player.blood >= 100) {
				this.player.blood = 100;
			}
		}
	}

	/**
	 * Per frame: update the base, spawn due enemies, run each active tower, then each active
	 * enemy.
	 */
	public final void updateSprites() {
		this.player.update();
		// each wave entry: enemy type, count, interval, start time
		final int[] array = LevelData.waves[this.stage];
		for (int i = 0; i < array.length / 4; ++i) {
			// Spawns when the start time has passed, the tick is a multiple of the interval and
			// the count is below the limit. Entry {2, 3, 2, 4} spawns type 2 at ticks 200, 300 and
			// 400, then stops.
			if (this.tick >= array[(i << 2) + 3] * 50
					&& this.tick % (array[(i << 2) + 2] * 50) == 0
					&& this.spawnCounts[i] < array[(i << 2) + 1]) {
				final int freeSlot;
				// The counter at the end of this block still advances when the pool is full, so
				// that enemy is never spawned.
				if ((freeSlot = findFreeSlot(this.enemies)) >= 0) {
					final Enemy enemy = this.enemies[freeSlot];
					final int enemyIndex = array[i << 2];
					enemy.type = enemyIndex;
					// Per-type, per-level stat row: columns 1 to 11 fill health through value.
					enemy.health = Enemy.stats[enemyIndex][enemy.level][1];
					enemy.bulletImage = Enemy.stats[enemyIndex][enemy.level][2];
					enemy.cooldown = Enemy.stats[enemyIndex][enemy.level][3];
					enemy.range = Enemy.stats[enemyIndex][enemy.level][4];
					enemy.bulletType = Enemy.stats[enemyIndex][enemy.level][5];
					enemy.speed = Enemy.stats[enemyIndex][enemy.level][6];
					enemy.size = Enemy.stats[enemyIndex][enemy.level][7];
					enemy.heightOffset = Enemy.stats[enemyIndex][enemy.level][8];
					enemy.offsetX = Enemy.stats[enemyIndex][enemy.level][9];
					enemy.offsetY = Enemy.stats[enemyIndex][enemy.level][10];
					enemy.value = Enemy.stats[enemyIndex][enemy.level][11];
					// Enters just past the map's right edge, up to 19 px further out.
					enemy.x =  MapBackground.mapSize[0]+ GraphicsUtil.randomBelow(20);
					enemy.y =spawnBand[0]+ GraphicsUtil.randomBelow(spawnBand[1]- spawnBand[0]);
					// For an Enemy, getPosition returns the base's position and ignores the index.
					final int[] position = enemy.owner.getPosition(enemy, 0);
					enemy.targetX = position[0]+ GraphicsUtil.randomBelow(10);
					enemy.targetY = position[1]+ GraphicsUtil.randomOffset(20);
					enemy.walked = 0;
					enemy.placed = 0;
					// setSpeed negates the speed, so the enemy walks left.
					enemy.setSpeed(enemy.speed, 0);
					System.out.println("(x=" + enemy.x + "," + "y=" + enemy.y
							+ ")"+","+ "(tarX=" + enemy.targetX + "," + "tarY=" + enemy.targetY
							+ ")"+",  speedx="+enemy.speedX+",speedy="+enemy.speedY);
					// setAction(1) returns early when the pooled enemy's action is already 1.
					// Setting seq to 0 claims the slot against findFreeSlot, and the walk entry of
					// actionTable is then applied directly.
					enemy.setAction(1);
					enemy.seq=0;
					enemy.setAction(
							Enemy.actionTable[enemyIndex][Enemy.actionIndex[enemyIndex][1]]
					);
					enemy.placed=0;
				}
				++this.spawnCounts[i];
			}
		}
		// Advanced after spawning, so the first check runs at tick 0.
		++this.tick;
		for (int j = 0; j < this.actors.size(); ++j) {
			Tower tower;
			if ((tower = (Tower) this.actors.elementAt(j)).isActive()) {
			switch (tower.action) {
			// Idle: count the cooldown down, then look for a target and switch to firing if one is
			// found.
			case 0: {
				--tower.delay;
				if (tower.delay <= 0) {
					tower.delay = 0;
					tower.targetIndex = tower.owner.findActorIndex(tower);
					if (tower.targetIndex >= 0) {
						tower.setAction(2);
					}
				}
				continue;
			}
			// The shot leaves when the fire animation is ready. The cooldown is restarted even if
			// every bullet slot is taken and no bullet is launched.
			case 2: {
				if (tower.isReady()) {
					final int freeSlot2;
					if ((freeSlot2 = findFreeSlot(tower.owner.bullets)) >= 0) {
						final int[] position2 = tower.owner
								.getPosition(tower,
										tower.targetIndex);
						tower.targetX = position2[0];
						tower.targetY = position2[1];
						final GameCanvas game = tower.owner;
						final int targetIndex = tower.targetIndex;
						final int[] targetSpeed = new int[2];
						if (tower instanceof Tower) {
							targetSpeed[0] = game.enemies[targetIndex].speedX;
							targetSpeed[1] = game.enemies[targetIndex].speedY;
						}
						tower.owner.bullets[freeSlot2].launch(tower.bulletType,
								tower.bulletImage, tower.x
										+ tower.offsetX, tower.y
										+ tower.offsetY, tower.targetIndex, tower.targetX,
								tower.targetY, targetSpeed[0]);
					}
					tower.setAction(0);
					tower.delay = tower.cooldown;
				}
				continue;
			}
			// Dying: the tower is released once its animation has finished.
			case 4: {
				if (!tower.isReady()) {
					continue;
				}
				tower.release();
				continue;
			}
			}
		}}
		for (int k = 0; k < this.enemies.length; ++k) {
			if (!this.enemies[k].isActive()) {
				continue;
			}
			final Enemy enemy = this.enemies[k];
			// Enemy actions: 0 waits between attacks, 1 walks, 2 attacks and 4 dies.
			switch (enemy.action) {
			case 0: {
				--enemy.delay;
				if (enemy.delay <= 0) {
					enemy.delay=0;
					enemy.setAction(1);
					continue;
				}
				continue;
			}
			case 1: {
				// While burstCount lasts, the enemy moves at a third of its speed, at least 1:
				// speed 4 gives 1, and speed 2 gives 0, which is raised to 1. One frame is used up
				// per step.
				if (enemy.burstCount > 0) {
					int slowSpeed;
					if ((slowSpeed = enemy.speed / 3) == 0) {
						slowSpeed = 1;
					}
					enemy.setSpeed(slowSpeed, enemy.speedY);
					--enemy.burstCount;
				} else {
					enemy.setSpeed(enemy.speed, enemy.speedY);
				}
				enemy.x += enemy.speedX;
				enemy.y += enemy.speedY;
				if (enemy.y < enemy.targetY) {
					// start moving down once the remaining horizontal distance is short enough
					if (Math.abs(enemy.x - enemy.targetX) < Math
							.abs(enemy.y - enemy.targetY) << 1) {
						int verticalSpeed;
						// Vertical speed is half the horizontal speed, at least 1: speedX -6 gives
						// 3. setSpeed keeps x leftward whatever sign is passed.
						if ((verticalSpeed = Math.abs(enemy.speedX) / 2) == 0) {
							verticalSpeed = 1;
						}
						enemy.setSpeed(enemy.speedX, verticalSpeed);
					}
				} else {
					enemy.setSpeed(enemy.speedX, 0);
				}
				// Stops at its range from the target. With targetX 205 and range 30, the first
				// step to x ≤ 235 snaps x to 235 and starts the attack.
				if (enemy.x - enemy.targetX <= enemy.range) {
					enemy.x = enemy.targetX + enemy.range;
					enemy.setAction(2);
					enemy.setSpeed(0, 0);
				}
				// Restarting the frame loops the walk animation.
				if (enemy.isReady()) {
					enemy.frame = 0;
					continue;
				}
				continue;
			}
			// When the attack animation finishes, the base loses blood and the enemy waits out its
			// cooldown in action 0. It then walks again, steps past the stop line and is snapped
			// back into a new attack.
			case 2: {
				if (!enemy.isReady()) {
					continue;
				}
				enemy.owner.player.decreaseBlood();
				enemy.frame = 0;
				enemy.setAction(0);
				enemy.delay = enemy.cooldown;
				continue;
			}
			// Dying ends in a reward popup, credits of |value| and one point of score. The score
			// counts kills and is compared in isWaveComplete.
			case 4: {
				if (!enemy.isReady()) {
					continue;
				}
				final int freeSlot3;
				if ((freeSlot3 = findFreeSlot(enemy.owner.effects)) >= 0) {
					enemy.owner.effects[freeSlot3].setup(9, enemy.x,
							enemy.y - enemy.heightOffset, enemy.value);
				}
				enemy.owner.credits += Math.abs(enemy.value);
				++enemy.owner.score;
				enemy.release();
				continue;
			}
			default: {
				continue;
			}
			}
		}
	}

	public final void paint(final Graphics graphics) {
		this.map.drawMap(graphics);
		this.player.drawBase(graphics);
		for (int i = 0; i < this.actors.size(); ++i) {
			Tower tower;
			if ((tower = (Tower) this.actors.elementAt(i)).isActive()) {
				tower.paint(graphics);
			}
		}
		// collect active enemies and sort them by y so lower ones are drawn on top
		GameCanvas.drawCount = 0;
		for (int j = 0; j < this.enemies.length; ++j) {
			if (!this.enemies[j].isActive()) {
				continue;
			}
			GameCanvas.sortIndex[GameCanvas.drawCount] = j;
			GameCanvas.sortType[GameCanvas.drawCount] = 0;
			GameCanvas.sortDepth[GameCanvas.drawCount] = this.enemies[j].y;
			++GameCanvas.drawCount;
		}
		GameCanvas.drawTotal = GameCanvas.drawCount;
		// Bubble sort by ascending y; drawTotal keeps the count while drawCount is used up as the
		// pass limit. Depths [200, 170, 185] become [170, 185, 200], so lower enemies are drawn
		// last.
		while (--GameCanvas.drawCount > 0) {
			for (int k = 0; k < GameCanvas.drawCount; ++k) {
				if (GameCanvas.sortDepth[k] >= GameCanvas.sortDepth[k + 1]) {
					int n6 = GameCanvas.sortType[k];
					GameCanvas.sortType[k] = GameCanvas.sortType[k + 1];
					GameCanvas.sortType[k + 1] = n6;
					n6 = GameCanvas.sortIndex[k];
					GameCanvas.sortIndex[k] = GameCanvas.sortIndex[k + 1];
					GameCanvas.sortIndex[k + 1] = n6;
					n6 = GameCanvas.sortDepth[k];
					GameCanvas.sortDepth[k] = GameCanvas.sortDepth[k + 1];
					GameCanvas.sortDepth[k + 1] = n6;
				}
			}
		}
		// An exception while drawing an enemy is logged and the enemies after it are skipped for
		// this frame; bullets and effects are still drawn.
		try {
			for (int l = 0; l < GameCanvas.drawTotal; ++l) {
				switch (GameCanvas.sortType[l]) {
				case 0: {
					if (this.enemies[GameCanvas.sortIndex[l]].isActive()) {
						this.enemies[GameCanvas.sortIndex[l]]
								.paint(graphics);
						break;
					}
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for (int n7 = 0; n7 < this.bullets.length; ++n7) {
			if (this.bullets[n7].isActive()) {
				this.bullets[n7].paint(graphics);
			}
		}
		for (int n8 = 0; n8 < this.effects.length; ++n8) {
			if (this.effects[n8].isActive()) {
				this.effects[n8].paint(graphics);
			}
		}
		this.player.drawMarkers(graphics);
	}

	/**
	 * Clamps the camera to the map on both axes, then, after the intro, keeps x at 75 or more. The
	 * new position is published to the shared camera fields.
	 */
	private void scroll(final int n, final int n2) {
		this.scrollX += n;
		this.scrollY += n2;
		if (this.scrollX <= 0) {
			this.scrollX = 0;
		} else if (this.scrollX + this.viewWidth >= MapBackground.mapSize[0]) {
			this.scrollX = MapBackground.mapSize[0] - this.viewWidth;
		}
		if (this.scrollY <= 0) {
			this.scrollY = 0;
		} else if (this.scrollY + this.viewHeight >= MapBackground.mapSize[1]) {
			this.scrollY = MapBackground.mapSize[1] - this.viewHeight;
		}
		// This floor is applied after the right-edge clamp, so it wins if the map is narrower than
		// the view plus 75.
		if (!this.introPhase && this.scrollX <= 75) {
			this.scrollX = 75;
		}
		TowerDefenseCanvas.cameraX = this.scrollX;
		TowerDefenseCanvas.cameraY = this.scrollY;
	}

	/**
	 * Only horizontal distance counts. Because range starts at tower.range and the test is strict,
	 * an enemy exactly at the range is never chosen, and ties keep the lower index. With range 50
	 * and distances 60, 40, 40, the result is 1.
	 */
	public final int findActorIndex(final LevelData levelData) {
		if (!(levelData instanceof Tower)) {
			return -1;
		}
		final Tower tower = (Tower) levelData;
		// nearest targetable enemy within the tower's range
		int index = -1;
		int range = tower.range;
		for (int i = 0; i < this.enemies.length; ++i) {
			final int abs = Math.abs(this.enemies[i].x - tower.x);
			if (this.enemies[i].isActive() && this.enemies[i].isTargetable()
					&& abs <= tower.range && abs < range) {
				range = abs;
				index = i;
			}
		}
		return index;
	}

	/**
	 * A Tower gets enemy n's position and an Enemy gets the base's; any other type gets {0, 0}.
	 */
	public final int[] getPosition(final LevelData levelData, final int n) {
		final int[] array = new int[2];
		if (levelData instanceof Tower) {
			array[0] = this.enemies[n].x;
			array[1] = this.enemies[n].y;
		}
		else if (levelData instanceof Enemy) {
			array[0] = this.player.x;
			array[1] = this.player.y;
		}
		return array;
	}

	/**
	 * Returns the first slot whose seq is -1, or -1 when every slot is in use.
	 */
	static int findFreeSlot(final Actor[] array) {
		for (int i = 0; i < array.length; ++i) {
			if (array[i].seq == -1) {
				return i;
			}
		}
		return -1;
	}

	public final boolean hasActor(final int n) {
		for (int i = 0; i < this.actors.size(); ++i) {
			if (((Tower) this.actors.elementAt(i)).type == n) {
				return true;
			}
		}
		return false;
	}

	public final boolean canAddActor() {
		return this.actors.size() < GameCanvas.towerSlots.length / 2;
	}

	/**
	 * The slot is chosen by the current tower count: the second tower sits at base offset (-48,
	 * -102). Stat columns 2 to 11 are copied from the tower's level row.
	 */
	public final void buildTower(final int type) {
		if (this.canAddActor()) {
			final Tower tower = new Tower(this);
			final int x = this.player.x
					+ GameCanvas.towerSlots[this.actors.size() << 1];
			final int y = this.player.y
					+ GameCanvas.towerSlots[(this.actors.size() << 1) + 1];
			tower.type = type;
			tower.x = x;
			tower.y = y;
			tower.bulletImage = Tower.stats[type][tower.level][2];
			tower.cooldown = Tower.stats[type][tower.level][3];
			tower.range = Tower.stats[type][tower.level][4];
			tower.bulletType = Tower.stats[type][tower.level][5];
			tower.speed = Tower.stats[type][tower.level][6];
			tower.size = Tower.stats[type][tower.level][7];
			tower.heightOffset = Tower.stats[type][tower.level][8];
			tower.offsetX = Tower.stats[type][tower.level][9];
			tower.offsetY = Tower.stats[type][tower.level][10];
			tower.value = Tower.stats[type][tower.level][11];
			tower.seq=0;
			tower.setAction(Tower.actionTable[type][Tower.actionIndex[type][0]]);
			tower.placed=1;
			this.actors.addElement(tower);
			// This runs after the new tower is added, so the new tower's value is among those
			// charged.
			this.chargeCost(type);
		}
	}

	/**
	 * Every tower of type n is charged and levelled up. The level stops at 5, and stats are
	 * reloaded from that level's row.
	 */
	public final void upgradeTower(final int n) {
		for (int i = 0; i < this.actors.size(); ++i) {
			final Tower tower;
			if ((tower = (Tower) this.actors.elementAt(i)).type == n) {
				this.chargeCost(n);
				++tower.level;
				if (tower.level >= 5) {
					tower.level = 5;
				}
				tower.bulletImage = Tower.stats[tower.type][tower.level][2];
				tower.cooldown = Tower.stats[tower.type][tower.level][3];
				tower.range = Tower.stats[tower.type][tower.level][4];
				tower.bulletType = Tower.stats[tower.type][tower.level][5];
				tower.speed = Tower.stats[tower.type][tower.level][6];
				tower.size = Tower.stats[tower.type][tower.level][7];
				tower.heightOffset = Tower.stats[tower.type][tower.level][8];
				tower.offsetX = Tower.stats[tower.type][tower.level][9];
				tower.offsetY = Tower.stats[tower.type][tower.level][10];
				tower.value = Tower.stats[tower.type][tower.level][11];
				this.actors.setElementAt(tower, i);
			}
		}
	}

	/**
	 * An owned type is affordable if credits cover the value of any tower of that type; a type not
	 * yet built needs 100 credits.
	 */
	public final boolean canAfford(final int n) {
		if (this.hasActor(n)) {
			for (int i = 0; i < this.actors.size(); ++i) {
				final Tower tower;
				if ((tower = (Tower) this.actors.elementAt(i)).type == n) {
					if (this.credits >= tower.value) {
						return true;
					}
				}
			}
		} else if (this.credits >= 100) {
			return true;
		}
		return false;
	}

	/**
	 * Subtracts the value of each matching tower that is affordable at that moment, so credits
	 * never go negative here.
	 */
	private void chargeCost(final int n) {
		for (int i = 0; i < this.actors.size(); ++i) {
			final Tower tower;
			if ((tower = (Tower) this.actors.elementAt(i)).type == n) {
				if (this.credits >= tower.value) {
					this.credits -= tower.value;
				}
			}
		}
	}

	/**
	 * Done once kills reach the sum of all entry counts: counts 3 and 5 need 8 kills.
	 */
	public final boolean isWaveComplete() {
		int n = 0;
		for (int i = 0; i < LevelData.waves[this.stage].length / 4; ++i) {
			n += LevelData.waves[this.stage][(i << 2) + 1];
		}
		if (this.score >= n) {
			return true;
		}
		return false;
	}

	public final boolean isGameOver() {
		return !this.player.isActive();
	}

	/**
	 * Called once when the house falls: the screen shakes as under a heavy impact while it sinks.
	 */
	public final void onBaseDestroyed() {
		TowerDefenseCanvas.startShake(4, 4);
	}

	/**
	 * Towers are released but stay in actors.
	 */
	public final void releaseActors() {
		for (int i = 0; i < this.actors.size(); ++i) {
			final Tower tower;
			if ((tower = (Tower) this.actors.elementAt(i)).isActive()) {
				tower.release();
			}
		}
	}

	static {
		// x/y offsets from the base for each tower slot
		towerSlots = new int[] { -48, -141, -48, -102, -48, -61, -48, -11
		};
	}
}
