/*
 * Animates short-lived effects whose state is reset by setup or start; each paint call
 * draws one step and advances it, and seq set to -1 marks the effect finished for isActive.
 * Sprite types build each frame from static tables. sequences lists frame ids, offsets holds each
 * frame's parts as groups of four shorts, regions gives source rectangles, and flags marks the
 * steps on which area types hit enemies. Text types 0, 8 and 9 rise with slowing speed and then
 * count down. loadImages must run before sprite types draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Effect extends Actor {

	// damage dealt to enemies inside the effect area
	private int damage;
	/**
	 * Stop count for type 0; it drops each call once velocityY has reached zero, and the effect
	 * ends when it is at most 0.
	 */
	private int loops;
	/**
	 * Number printed by text types 8 and 9; setup stores its value argument here.
	 */
	private int amount;
	/**
	 * Remaining stop calls for types 8 and 9; setup starts it at 5.
	 */
	private int lifetime;


	//===============================================
	private static Image[] images = new Image[16];
	/**
	 * Frame-id list for the current type, taken from sequences by setFrame; frame indexes into it.
	 */
	private short[] frames;
	/**
	 * Per type, source rectangles {x, y, width, height}; offsets refer to them by a signed 1-based
	 * index.
	 */
	private static short[][][] regions;
	/**
	 * Per type and frame id, parts of four shorts: a signed image index, a signed 1-based region
	 * index, an x offset and a y offset. The two signs choose the flip in drawFrame.
	 */
	private static short[][][] offsets;
	/**
	 * Per type, the frame-id order of one play; type 2 shows frames 0 to 4 and then repeats 3 and
	 * 4.
	 */
	private static short[][][] sequences;
	/**
	 * Per type, one value per sequence step; a negative value lets types 2 and 3 hit on that step,
	 * so type 2 hits on steps 1, 3 and 5 and type 3 only on step 1.
	 */
	private static int[][][] flags;

	static {
		// Types 0, 8 and 9 draw text or nothing, so their table entries are empty.
		regions = new short[10][][];
		offsets = new short[10][][];
		sequences = new short[10][][];
		flags = new int[10][][];

		regions[0] = new short[0][];
		regions[1] = new short[][]{{0, 0, 29, 21}, {29, 0, 33, 37}, {0, 21, 29, 24}};
		regions[2] = new short[][]{{0, 0, 67, 47}, {67, 0, 54, 46}, {121, 0, 31, 28}, {152, 0, 43, 38}, {121, 28, 23, 19}};
		regions[3] = new short[][]{{0, 0, 29, 53}, {29, 0, 32, 49}, {29, 49, 31, 54}, {0, 53, 29, 50}};
		regions[4] = new short[][]{{0, 0, 31, 27}, {0, 27, 28, 23}};
		regions[5] = new short[][]{{0, 0, 157, 68}, {0, 68, 155, 92}, {0, 160, 155, 56}, {0, 216, 155, 81}, {0, 297, 154, 44}, {0, 341, 151, 32}};
		regions[6] = new short[][]{{0, 0, 48, 17}, {48, 0, 44, 19}, {0, 17, 48, 13}, {48, 19, 42, 19}, {0, 30, 47, 19}, {47, 38, 33, 16}, {80, 38, 12, 15}, {0, 49, 30, 11}, {30, 49, 15, 4}};
		regions[7] = new short[0][];
		regions[8] = new short[0][];
		regions[9] = new short[0][];


		offsets[0] = new short[0][];
		offsets[1] = new short[][]{{0, 2, -17, -35}, {0, 3, -15, -23}, {0, 1, -16, -21}};
		offsets[2] = new short[][]{{1, 5, -12, -19}, {1, 3, -16, -28}, {1, 4, -21, -38}, {1, 2, -27, -46}, {1, 1, -33, -47}};
		offsets[3] = new short[][]{{2, 2, -16, -49}, {2, 3, -14, -52}, {2, 1, -14, -53}, {2, 4, -14, -53}};
		offsets[4] = new short[][]{{3, 2, -14, -23}, {3, 1, -16, -27}};
		offsets[5] = new short[][]{{4, 6, -71, -32}, {4, 5, -75, -44}, {4, 3, -74, -55}, {4, 4, -74, -81}, {4, 2, -74, -92}, {4, 1, -74, -68}};
		// Every type 6 frame shares the same first four parts and differs only in the last two.
		// Those use one region drawn with opposite signs, e.g. {5, 6, 10, -9} and {5, -6, -42,
		// -9}.
		offsets[6] = new short[][]{{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 6, 10, -9, 5, -6, -42, -9},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 4, 9, -12, 5, -4, -50, -12},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 2, 9, -12, 5, -2, -52, -12},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 5, 9, -12, 5, -5, -55, -12},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 1, 9, -11, 5, -1, -56, -11},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 3, 10, -6, 5, -3, -57, -6},
				{5, 7, -26, -15, 5, -7, 15, -15, 5, 9, -14, -10, 5, 9, 0, -10, 5, 8, 15, -6, 5, -8, -44, -6}
		};
		offsets[7] = new short[0][];
		offsets[8] = new short[0][];
		offsets[9] = new short[0][];

		sequences[0] = new short[0][];
		sequences[1] = new short[][]{{0, 1, 2}};
		sequences[2] = new short[][]{{0, 1, 2, 3, 4, 3, 4}};
		sequences[3] = new short[][]{{0, 1, 2, 3}};
		sequences[4] = new short[][]{{0, 1}};
		sequences[5] = new short[][]{{0, 1, 2, 3, 4, 5, 1, 0}};
		sequences[6] = new short[][]{{0, 1, 2, 3, 4, 5, 6}};
		sequences[7] = new short[0][];
		sequences[8] = new short[0][];
		sequences[9] = new short[0][];

		//flag要一个分解帧对应一个值！！！
		flags[0] = new int[0][];
		flags[1] = new int[][]{{0, 0, 0}};
		flags[2] = new int[][]{{0, -1, 0, -1, 0, -1, 0}};
		flags[3] = new int[][]{{0, -1, 0, 0}};
		flags[4] = new int[][]{{0, 0}};
		flags[5] = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0}};
		flags[6] = new int[][]{{0, 0, 0, 0, 0, 0, 0}};
		flags[7] = new int[0][];
		flags[8] = new int[0][];
		flags[9] = new int[0][];


	}

	/**
	 * Starts inactive (seq -1) until setup or start runs.
	 */
	public Effect(GameCanvas c) {
		super(c);
		seq = -1;
	}

	/**
	 * Starts a rising text effect. Velocity -12 grows by one per call, so y rises 12+11+...+1 = 78
	 * pixels over 12 calls. lifetime 5 then ends it four calls later, 16 calls in all.
	 */
	public final void setup(int effectType, int startX, int startY, int value) {
		type = effectType;
		x = startX;
		y = startY;
		velocityY = -12;
		amount = value;
		lifetime = 5;
		seq = 0;
	}

	/**
	 * Starts a sprite effect at (x0, y0) from its first step; idx, type1 and extra0 are not read
	 * here.
	 */
	public final void start(int idx, int type0, int type1, int extra0, int x0, int y0) {
		type = type0;
		seq = 0;
		x = x0;
		y = y0;
		frame = 0;
		drawMode = 0;

		setFrame(0);
		System.out.println("init Effect type=" + type);
	}

	/**
	 * Like the six-argument start, but also sets the area size read by isInside and the damage
	 * that types 2 and 3 deal.
	 */
	public final void start(int idx, int type0, int type1, int x, int y,
									 int width, int height, int damage) {
		type = type0;
		seq = 0;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.damage = damage;
		frame = 0;
		drawMode = 0;

		setFrame(0);
		System.out.println("init Effect type=" + type);
	}

	/**
	 * Loads sequence 0 of the current type into frames and resets to the first step; t is not
	 * read.
	 */
	private void setFrame(int t) {
		frame = 0;
		seq = 0;
		if (seq != -1) {
			frames = sequences[type][seq];
		}
	}

	/**
	 * Inclusive box centred on (x, y) using integer halves. With width 40, an enemy at x+20 counts
	 * and one at x+21 does not; width 41 gives the same span.
	 */
	private boolean isInside(int enemyX, int enemyY) {
		if (enemyX >= x - width / 2 && enemyX <= x + width / 2
				&& enemyY >= y - height / 2 && enemyY <= y + height / 2) {
			return true;
		}

		return false;
	}

	/**
	 * Callers keep calling once per tick until isActive returns false.
	 */
	public final void paint(Graphics g) {
		switch (type) {
			case 0:
				// Resets any clip left by sprite drawing; type 0 only moves and draws nothing.
				g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
				y += velocityY;
				velocityY++;
				if (velocityY >= 0) {
					velocityY = 0;
					loops--;
					if (loops <= 0) {
						seq = -1;
					}
				}
				break;
			case 1:
			case 4:
			case 7:
				drawFrame(g);
				frame++;
				// One-shot types finish after their last step.
				if (frame >= frames.length) {

					frame = 0;
					seq = -1;

				}

				break;
			case 2:
			case 3:
				// damage enemies in the area on frames flagged negative
				for(int index=0; index<owner.enemies.length; index++) {
					// Tested for each enemy on every call, so an enemy inside takes damage once per
					// flagged step, which is three hits over one type 2 play.
					if(owner.enemies[index].isTargetable() && isInside(owner.enemies[index].x, owner.enemies[index].y)
							&& flags[type][seq][frame]<0) {
						owner.enemies[index].takeDamage(damage);
					}
				}
				drawFrame(g);
				frame++;
				if (frame >= frames.length) {

					frame = 0;
					seq = -1;

				}

				break;
			case 5:
				drawFrame(g);
				frame++;
				// Type 5 loops with no end of its own; only stop() ends it.
				if (frame >= frames.length) {
					frame = 0;
				}

				break;
			case 6:
				for(int index=0; index<owner.enemies.length; index++) {
					// burstCount 30 and attackState 0 are set again on each of the seven steps
					// while an enemy stays inside.
					if(owner.enemies[index].isTargetable() && isInside(owner.enemies[index].x, owner.enemies[index].y)) {
						owner.enemies[index].burstCount = 30;
						owner.enemies[index].attackState = 0;
					}
				}
				drawFrame(g);
				frame++;
				if (frame >= frames.length) {

					frame = 0;
					seq = -1;

				}

				break;
			case 8:

				g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
				g.setColor(0xff0000);
				// World position minus the owner's scroll gives the screen position.
				GraphicsUtil.drawShadowText(g, "" + amount + "", 0, 0xff0000, x - owner.scrollX, y - owner.scrollY, Graphics.TOP | Graphics.HCENTER);
				y += velocityY;
				velocityY++;
				if (velocityY >= 0) {
					velocityY = 0;
					lifetime--;
					if (lifetime <= 0) {
						seq = -1;
					}
				}

				break;
			case 9://金钱加成
				g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
				GraphicsUtil.drawShadowText(g, "Vàng:" + amount, 0, 0xfff000, x - owner.scrollX, y - owner.scrollY, Graphics.TOP | Graphics.HCENTER);
				y += velocityY;
				velocityY++;
				if (velocityY >= 0) {
					velocityY = 0;
					lifetime--;
					if (lifetime <= 0) {
						seq = -1;
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Each part is four shorts, so j<<2 is its start and length>>2 is the part count; a type 6
	 * frame has 24 shorts, which is six parts.
	 */
	private void drawFrame(Graphics g) {
		try {
			if (frame < 0) {
				return;
			}

			int j = 0;
			int frm = frames[frame];
			short[] sequence = offsets[type][frm];
			for (j = 0; j < (sequence.length >> 2); j++) {
				// Region entries are 1-based and signed, hence the abs and the minus one.
				short[] rgn = regions[type][Math.abs(sequence[(j << 2) + 1]) - 1];

				// flip code taken from the signs of the image and region entries
				int trans = 0;
				if (sequence[(j << 2) + 0] < 0 && sequence[(j << 2) + 1] < 0) {
					trans = Sprite.TRANS_ROT180;
				} else if (sequence[(j << 2) + 0] < 0 && sequence[(j << 2) + 1] > 0) {
					trans = Sprite.TRANS_MIRROR;
				} else if (sequence[(j << 2) + 0] > 0 && sequence[(j << 2) + 1] < 0) {
					trans = Sprite.TRANS_MIRROR_ROT180;
				}

				int imgIndex = Math.abs(sequence[(j << 2)]);
				Image img;
				if ((img = images[imgIndex]) != null) {
					switch (drawMode) {
						case 0:

							// drawMode 0 mirrors the frame about x: it subtracts dx and the region
							// width and maps the flip code through FLIP. Part {5, 6, 10, -9} uses
							// region {47, 38, 33, 16} and lands mirrored at x-43, while {5, -6,
							// -42, -9} lands unmirrored at x+9.
							GraphicsUtil.drawSpriteFlipped(g, rgn, (x - TowerDefenseCanvas.cameraX - sequence[(j << 2) + 2] - rgn[2]),
									(y - TowerDefenseCanvas.cameraY + sequence[(j << 2) + 3]), trans, img);
							break;
						case 1:
							// drawMode 1 places parts at x+dx and passes the flip code straight to
							// drawRegion.
							GraphicsUtil.drawSprite(g, rgn, (x - TowerDefenseCanvas.cameraX + sequence[(j << 2) + 2]),
									(y - TowerDefenseCanvas.cameraY + sequence[(j << 2) + 3]), trans, img);
							break;
						default:
							break;
					}
				} else {
					System.out.println("PIC NOT EXIST ERROR = " + sequence[(j << 2)]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends any type, including the looping type 5.
	 */
	public final void stop() {
		seq = -1;
	}

	final boolean isActive() {
		if (seq != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Fills only empty slots, so repeat calls load nothing new; a missing file leaves null.
	 */
	public static void loadImages() {
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				images[i] = GraphicsUtil.loadImage("/e/" + i + ".png");
			}
		}
	}


}
