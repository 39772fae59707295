/*
 * A tower or an enemy: the unit class that Tower and Enemy extend, with the tables they share,
 * indexed by one unit type (towers 0 to 5, enemies 6 to 9). stats holds each type's rows by
 * level, waves each level's enemy groups, and actionIndex and actionTable each action's frame
 * list. setAction installs a list, draw shows the unit and steps through it, and isReady tells
 * when it has played to its end. As in the other pools, seq -1 marks a free unit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelData extends Actor {

	/**
	 * Per type and level, twelve columns: 0 level, 1 health, 2 attack, 3 cooldown in frames, 4
	 * range in pixels, 5 bullet type, 6 walking speed in pixels a frame, 7 size, 8 height of the
	 * health bar and damage numbers above the feet, 9 and 10 where a tower's bullet starts, 11
	 * value: a tower's price at that level, the gold an enemy pays. Towers have levels 0 to 5,
	 * enemies only 0.
	 */
	static int[][][] stats = {
		{ { 0, 0, 8, 10, 170, 0, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 11, 10, 175, 0, 0, 24, 32, 10, -20, 120 },
			{ 2, 0, 14, 9, 180, 0, 0, 24, 32, 10, -20, 150 },
			{ 3, 0, 18, 9, 185, 0, 0, 24, 32, 10, -20, 190 },
			{ 4, 0, 23, 8, 190, 0, 0, 24, 32, 10, -20, 240 },
			{ 5, 0, 30, 8, 200, 0, 0, 24, 32, 10, -20, 300 } },
		{ { 0, 0, 12, 14, 180, 1, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 16, 13, 185, 1, 0, 24, 32, 10, -20, 130 },
			{ 2, 0, 21, 12, 190, 1, 0, 24, 32, 10, -20, 170 },
			{ 3, 0, 27, 11, 195, 1, 0, 24, 32, 10, -20, 220 },
			{ 4, 0, 34, 10, 200, 1, 0, 24, 32, 10, -20, 280 },
			{ 5, 0, 42, 9, 205, 1, 0, 24, 32, 10, -20, 350 } },
		{ { 0, 0, 6, 24, 190, 2, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 8, 22, 195, 2, 0, 24, 32, 10, -20, 140 },
			{ 2, 0, 10, 20, 200, 2, 0, 24, 32, 10, -20, 190 },
			{ 3, 0, 13, 18, 205, 2, 0, 24, 32, 10, -20, 250 },
			{ 4, 0, 16, 16, 210, 2, 0, 24, 32, 10, -20, 320 },
			{ 5, 0, 20, 14, 215, 2, 0, 24, 32, 10, -20, 400 } },
		{ { 0, 0, 10, 20, 180, 3, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 13, 19, 185, 3, 0, 24, 32, 10, -20, 130 },
			{ 2, 0, 17, 18, 190, 3, 0, 24, 32, 10, -20, 170 },
			{ 3, 0, 21, 17, 195, 3, 0, 24, 32, 10, -20, 220 },
			{ 4, 0, 26, 16, 200, 3, 0, 24, 32, 10, -20, 280 },
			{ 5, 0, 32, 15, 205, 3, 0, 24, 32, 10, -20, 350 } },
		{ { 0, 0, 20, 28, 200, 4, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 26, 26, 205, 4, 0, 24, 32, 10, -20, 150 },
			{ 2, 0, 33, 24, 210, 4, 0, 24, 32, 10, -20, 210 },
			{ 3, 0, 41, 22, 215, 4, 0, 24, 32, 10, -20, 280 },
			{ 4, 0, 50, 20, 220, 4, 0, 24, 32, 10, -20, 360 },
			{ 5, 0, 60, 18, 225, 4, 0, 24, 32, 10, -20, 450 } },
		{ { 0, 0, 4, 4, 160, 5, 0, 24, 32, 10, -20, 100 },
			{ 1, 0, 5, 4, 165, 5, 0, 24, 32, 10, -20, 120 },
			{ 2, 0, 7, 3, 170, 5, 0, 24, 32, 10, -20, 150 },
			{ 3, 0, 9, 3, 175, 5, 0, 24, 32, 10, -20, 190 },
			{ 4, 0, 11, 2, 180, 5, 0, 24, 32, 10, -20, 240 },
			{ 5, 0, 14, 2, 185, 5, 0, 24, 32, 10, -20, 300 } },
		{ { 0, 24, 1, 20, 20, 0, 2, 24, 44, 0, 0, 20 } },
		{ { 0, 20, 1, 16, 16, 0, 4, 20, 40, 0, 0, 15 } },
		{ { 0, 80, 1, 28, 24, 0, 1, 30, 50, 0, 0, 40 } },
		{ { 0, 300, 1, 40, 40, 0, 1, 48, 60, 0, 0, 120 } }
	};

	/**
	 * Per level, groups of four: enemy type, count, interval and start, the last two in units of
	 * 50 ticks.
	 */
	static int[][] waves = {
		{ 6, 5, 1, 1 },
		{ 6, 8, 1, 1, 7, 3, 2, 4 },
		{ 6, 8, 1, 1, 7, 6, 1, 3, 8, 2, 3, 6 },
		{ 6, 10, 1, 1, 7, 8, 1, 3, 8, 4, 2, 5 },
		{ 6, 12, 1, 1, 7, 10, 1, 2, 8, 6, 2, 4, 9, 1, 1, 12 },
		{ 6, 14, 1, 1, 7, 12, 1, 2, 8, 8, 2, 3, 9, 2, 4, 10 },
		{ 6, 16, 1, 1, 7, 14, 1, 2, 8, 10, 1, 3, 9, 4, 3, 8 }
	};

	/**
	 * Per type, the actionTable row of actions 0 idle, 1 walk, 2 attack, 3 (unused) and 4 dying;
	 * -1 where the type has no such action.
	 */
	static int[][] actionIndex = {
		{ 0, -1, 1, -1, -1 }, { 0, -1, 1, -1, -1 }, { 0, -1, 1, -1, -1 },
		{ 0, -1, 1, -1, -1 }, { 0, -1, 1, -1, -1 }, { 0, -1, 1, -1, -1 },
		{ 0, 1, 2, -1, 3 }, { 0, 1, 2, -1, 3 }, { 0, 1, 2, -1, 3 }, { 0, 1, 2, -1, 3 }
	};

	/**
	 * Per type, frame lists: each drawn frame shows one entry, so a list's length is how many
	 * drawn frames its action takes.
	 */
	static int[][][] actionTable = {
		{ { 0, 1 }, { 2, 3, 4 } }, { { 0, 1 }, { 2, 3, 4 } }, { { 0, 1 }, { 2, 3, 4 } },
		{ { 0, 1 }, { 2, 3, 4 } }, { { 0, 1 }, { 2, 3, 4 } }, { { 0, 1 }, { 2, 3, 4 } },
		{ { 0, 1 }, { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11, 12, 13 } },
		{ { 0, 1 }, { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11, 12, 13 } },
		{ { 0, 1 }, { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11, 12, 13 } },
		{ { 0, 1 }, { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11, 12, 13 } }
	};

	private static Image[] images = new Image[stats.length];

	int action, health, level, bulletImage, range, bulletType, speed, size, heightOffset, offsetX,
			offsetY, value;
	int targetX, targetY, targetIndex, speedX, speedY, walked, placed;

	private int[] frames;

	public LevelData(GameCanvas c) {
		super(c);
	}

	final void setAction(int[] frames) {
		this.frames = frames;
		frame = 0;
	}

	/**
	 * Draws the unit's image standing on y, less the camera, and steps frame on to the end of its
	 * list, so frames advance only while drawn.
	 */
	final void draw(Graphics g) {
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.drawImage(images[type], x - TowerDefenseCanvas.cameraX, y - TowerDefenseCanvas.cameraY,
				Graphics.BOTTOM | Graphics.HCENTER);
		if (frame < frames.length) {
			frame++;
		}
	}

	/**
	 * The current list has played to its end: an attack lands, a walk cycle restarts, a death ends.
	 */
	final boolean isReady() {
		return frame >= frames.length;
	}

	final boolean isActive() {
		return seq != -1;
	}

	final void release() {
		seq = -1;
	}

	final boolean isTargetable() {
		return isActive() && action != 4;
	}

	/**
	 * A 20-pixel bar heightOffset above the feet, filled by health against the type's full health.
	 */
	final void drawHealthBar(Graphics g) {
		int left = x - TowerDefenseCanvas.cameraX - 10;
		int top = y - TowerDefenseCanvas.cameraY - heightOffset;
		g.setColor(0x000000);
		g.fillRect(left, top, 20, 3);
		g.setColor(0x00ff00);
		g.fillRect(left, top, 20 * health / stats[type][level][1], 3);
	}

	static void loadImages() {
		for (int i = 0; i < images.length; i++) {
			images[i] = GraphicsUtil.loadImage("/u/" + i + ".png");
		}
	}
}
