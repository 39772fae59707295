/*
 * Runs a J2ME tower-defense game on one Canvas: a thread of its own loops about every 80 ms,
 * reading input, advancing the current mode, stepping a screen fade and repainting. Key events
 * from the platform only set bit masks, which updateInput consumes on the next tick. Every mode
 * change goes through changeState, which first fades to black through MODE_FADING and then enters
 * the target. Play is reached through a background LoadingTask while a loading animation runs.
 * Each mode loads the images it draws into sprites or gameImages and nulls others to free memory,
 * and most state is static, some of it public.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TowerDefenseCanvas extends Canvas implements Runnable {

	/**
	 * Top-level mode, one of the MODE_ constants; during a fade it holds MODE_FADING with the
	 * target waiting in nextState, and neither updateInput nor paint has a branch for that value,
	 * so only the overlay changes.
	 */
	private static int state;
	/**
	 * Page of the menu shown while state is MODE_MENU; besides the MENU_ constants the switches
	 * also use the plain values 2, 7, 8 and 13.
	 */
	private static int menuState;
	/**
	 * Phase of a level while state is MODE_PLAY, set only through setPlayState; the values 1 and 6
	 * are handled besides the PLAY_ constants.
	 */
	private static int playState;
	/**
	 * Page of the in-game menu while playState is PLAY_MESSAGE_ACTIVE; 4 is its help page, and 1,
	 * 2, 5 and 6 are also switched on.
	 */
	private static int subState;

	/**
	 * Confirmation dialog of the in-game menu; while it is visible it takes the keys of that page.
	 */
	private static Dialog dialog;
	/**
	 * The running level, created anew by changeState each time play is started.
	 */
	public static GameCanvas game;
	/**
	 * Music and volume; channel 0 is played in the menu and channel 1 during play, and hideNotify
	 * stops both.
	 */
	public static PlayerState playerState;
	/**
	 * Level chosen in the level list, set together with currentLevel.
	 */
	public int selectedIndex = 0;

	/**
	 * Bit of the most recent key press; consumeKey clears it and any key release clears it too, so
	 * at most one press is pending at a time.
	 */
	private static int lastKey;
	/**
	 * Bits of all keys currently down, set on press and cleared on release of that key.
	 */
	private static int heldKeys;
	/**
	 * Bits of every key pressed since the last resume from pause; only checkResume clears it.
	 */
	private static int pressedMask;

	// background tile offset of the main menu
	private static int cursor;
	/**
	 * Highlighted row of whichever list is active: main menu 0 to 5, level list 0 to 6, in-game
	 * menu 0 to 3 and shop 0 to 5, each page wrapping within its own range.
	 */
	private static int menuIndex;

	public static int offsetY;

	// horizontal camera: the world x shown at the screen's left edge
	public static int cameraX;

	// vertical camera, which startShake moves up and down for a few frames
	public static int cameraY;

	/**
	 * Width and, below, height of the screen, fixed to 320 by 240 in the constructor rather than
	 * read from the canvas; all layout uses them.
	 */
	public static int screenWidth;

	public static int screenHeight;

	/**
	 * Keeps run looping; once false the loop ends and the MIDlet quits.
	 */
	private static boolean running;
	/**
	 * Small proportional font used for all text and for wrapping the help and credits.
	 */
	public static Font font;
	/**
	 * Start time of the current mode or load; the loading screen shows the seconds since it.
	 */
	private static long startTimeMs;
	private static int tickCounter;
	/**
	 * Shake state used by run during active play: shakeStep flips sign each frame, shakeFrames
	 * counts down and shakeBaseY is the cameraY to restore.
	 */
	private static boolean shaking;
	private static int shakeStep;
	private static int shakeFrames;
	private static int shakeBaseY;

	// Loading anim
	private static int loadProgress;
	/**
	 * Progress added per tick while loading; it starts at 10, grows by 2 each tick once
	 * LoadingTask.loading is false, and is reset to 10 after each load.
	 */
	private static int loadStep;

	/**
	 * Each key is its own bit, so heldKeys and pressedMask can hold several at once, while lastKey
	 * holds exactly one of them or 0.
	 */
	public static final int KEY_UP = 1;
	static final int KEY_DOWN = 2;
	public static final int KEY_LEFT = 4;
	static final int KEY_RIGHT = 8;
	private static final int KEY_FIRE = 16;
	private static final int KEY_STAR = 32;
	private static final int KEY_NUM1 = 64;
	private static final int KEY_NUM2 = 128;
	private static final int KEY_NUM3 = 256;
	private static final int KEY_NUM4 = 512;
	static final int KEY_NUM5 = 1024;
	private static final int KEY_NUM6 = 2048;
	private static final int KEY_SOFT1 = 4096;
	private static final int KEY_SOFT2 = 8192;

	/**
	 * Target frame time; run sleeps whatever is left of it, giving at most about 12.5 ticks per
	 * second.
	 */
	private static final int FRAME_DELAY_MS = 80;
	/**
	 * Alpha change per tick; going from 0 past 255 takes 13 ticks (0, 20, ..., 260), about one
	 * second.
	 */
	private static final int FADE_DELTA = 20;
	private static final int FADE_MAX = 255;
	private static final int FADE_MIN = 0;
	/**
	 * FADE_OUT lowers alpha from 255 and reveals the screen; FADE_IN raises it from 0 until the
	 * overlay is opaque black.
	 */
	private static final int FADE_OUT = 0;
	private static final int FADE_IN = 1;
	/**
	 * As nextState it means no target; setFade enters MODE_FADING only for a target of 0 or more.
	 */
	private static final int FADE_NONE = -1;

	public static final int MENU_MAIN = 0;
	public static final int MENU_LEVELS = 1;
	public static final int MENU_SETTINGS = 3;
	public static final int MENU_HELP = 4;
	public static final int MENU_ABOUT = 5;
	public static final int MENU_QUIT = 6;

	private static final int MODE_SPLASH = 0;
	static final int MODE_LOGO = 1;
	private static final int MODE_INTRO_HOUSE = 2;
	public static final int MODE_MENU = 3;
	static final int MODE_PLAY = 4;
	private static final int MODE_PAUSE = 5;
	private static final int MODE_LOADING = 6;
	/**
	 * A value outside the range of the real modes; state holds it only between the two calls of
	 * changeState.
	 */
	private static final int MODE_FADING = 100;

	private static final int PLAY_ACTIVE = 0;
	private static final int PLAY_MESSAGE_ACTIVE = 2;
	private static final int PLAY_COMPLETE = 3;
	private static final int PLAY_FAIL = 4;
	private static final int PLAY_LEVEL_CLEAR = 5;
	private static final int PLAY_SHOP = 8;

	private static final int SUB_MESSAGE = 0;
	private static final int SUB_SETTINGS = 3;

	/**
	 * Menu-side images, indexed by their file number under /m/; enterState and setMenuState load
	 * them, and changeState frees most menu images when play starts.
	 */
	private Image[] sprites = new Image[70];
	/**
	 * Play-time images are indexed by their file number under /g/. They are loaded by prepare and
	 * freed on entering the menu.
	 */
	private Image[] gameImages = new Image[20];

	/**
	 * Help body, wrapped into helpLines when the menu help or in-game help opens.
	 */
	private String helpText = "\u0110\u00e2y l\u00e0 1 Game d\u1ea1ng Th\u00e1p ph\u00f2ng th\u1ee7\u3002\u0110\u1ed9i ph\u00e1 d\u1ee1 nh\u00e0 s\u1ebd xu\u1ea5t hi\u1ec7n t\u1eeb b\u00ean ph\u1ea3i m\u00e0n h\u00ecnh\uff0cTi\u1ebfn h\u00e0nh c\u01b0\u1ee1ng ch\u1ebf ng\u01b0\u1eddi d\u00e2n ra kh\u1ecfi nh\u00e0 c\u1ee7a h\u1ecd\u3002Ng\u01b0\u1eddi ch\u01a1i ph\u1ea3i thi\u1ebft l\u1eadp c\u1ed1 th\u1ee7 c\u0103n nh\u00e0,ng\u0103n ch\u1eb7n c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng\u3002\u0110\u1ecba \u0111i\u1ec3m ch\u01a1i l\u00e0 1 con \u0111\u01b0\u1eddng tr\u1ed1ng tr\u1ea3i\uff0cM\u1ed9t c\u0103n h\u1ed9 4 t\u1ea7ng n\u1eb1m \u1edf b\u00ean tr\u00e1i\uff0cPh\u1ea7n l\u1edbn b\u1ee9c t\u01b0\u1eddng \u0111\u00e3 b\u1ecb d\u1ee1 b\u1ecf\uff0cC\u0103n h\u1ed9 c\u00f3 100 HP\uff0cC\u00e1c \u0111\u1ed9i ph\u00e1 d\u00f5 s\u1ebd t\u1ea5n c\u00f4ng li\u00ean t\u1ee5c\uff0cKhi ch\u1ec9 s\u1ed1 HP v\u1ec1 0 th\u00ec tr\u00f2 ch\u01a1i s\u1ebd k\u1ebft th\u00fac\u3002Nh\u1ea5n\u201c*\u201d\u0111\u1ec3 qua l\u01b0\u1ee3t nhanh\uff0cb\u1ea1n c\u00f3 th\u1ec3 t\u0103ng hp cho c\u0103n nh\u00e0\uff0cNh\u1ea5n\u201c5\u201d\u0111\u1ec3 g\u1ecdi h\u00e0ng x\u00f3m gi\u00fap \u0111\u1ee1\u3002\u0110\u1ec3 chi\u1ebfn th\u1eafng\uff0cB\u1ea1n c\u1ea7n s\u1eafp x\u1ebfp kh\u00e9o l\u00e9o c\u00e1c t\u1ea7ng \uff0cv\u00e0 n\u00e2ng c\u1ea5p\u3002Ph\u00edm m\u1ec1m ph\u1ea3i \u0111\u1ec3 t\u1edf v\u1ec1 menu\uff0cPh\u00edm Tr\u00e1i/Ph\u1ea3i ho\u1eb7c ph\u00edm 4/6\u0111\u1ec3 xem m\u00e0n h\u00ecnh\uff0ch\u00e0ng x\u00f3m c\u00f3 l\u1ef1c t\u1ea5n c\u00f4ng nh\u1ecf th\u01b0\u1eddng c\u00f3 t\u1ed1c \u0111\u1ed9 cao\u3002";

	/**
	 * Credits body, wrapped into creditsLines when the about page opens.
	 */
	private String creditsText = "Phiên bản：V 1.0" + "\n"
			+ "Cung Cấp Bởi:" + "\n" + "PLAYZONE.EXAMPLE" + "\n" + "Việt hóa bởi:" + "\n"
			+ "TeamDich" + "\n" + "Email：" + "\n" + "teamdich@mail.example";
	/**
	 * Wrapped text and its view: scroll is the first visible line and pageLines (6) how many are
	 * drawn, so scroll runs from 0 to the line count minus pageLines.
	 */
	private String[] helpLines = null;
	private String[] creditsLines = null;
	private int helpScroll = 0;
	private int helpPageLines;
	private int creditsScroll = 0;
	private int creditsPageLines;
	private MainMenu mainMenu = new MainMenu(this);
	// state to return to after the pause screen
	private int savedState;

	// source rectangles of the loading animation frames
	private int[][] loadingFrames = { { 0, 0, 45, 65 }, { 45, 0, 44, 65 },
			{ 89, 0, 42, 65 }, { 131, 0, 43, 65 }, { 174, 0, 45, 65 },
			{ 219, 0, 36, 65 }, { 255, 0, 24, 65 }, { 279, 0, 36, 65 },
			{ 315, 0, 36, 65 } };
	// frame index and x offset per animation step
	private int[][] loadingSequence = { { 0, -22 }, { 1, -22 }, { 2, -21 },
			{ 3, -21 }, { 4, -22 }, { 5, -15 }, { 6, -1 }, { 7, -1 },
			{ 8, -1 } };
	/**
	 * Maps an animation step to a loadingSequence entry; here it is the identity.
	 */
	private int[] loadingOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Current step of the loading animation, advanced once per paint.
	 */
	private int loadingFrame = 0;

	/**
	 * Position of the bouncing hint on the pause screen. Field initializers run before the
	 * constructor body sets screenWidth and screenHeight, so on the first construction both start
	 * at 0.
	 */
	private int pauseX = screenWidth >> 1;
	private int pauseY = screenHeight >> 1;
	/**
	 * Hint speed in pixels per frame; drawPause sets the sign at each edge.
	 */
	private int pauseDx = 3;
	private int pauseDy = 3;

	/**
	 * True on the second page of the quit dialog; reset when the player backs out.
	 */
	private static boolean quitConfirmed;

	/**
	 * Ten rows of five ints filled by initParticles: x, y, x speed, y speed and a kind.
	 */
	private int[][] particles;
	/**
	 * Pools that initParticles draws random values from.
	 */
	private int[] particleDx;
	private int[] particleDy;
	private int[] particleKinds;
	/**
	 * Ten rows whose first two columns come from dropXs and dropYs and whose third is set to 10
	 * when the level list opens.
	 */
	private int[][] drops;
	private int[] dropXs;
	private int[] dropYs;

	// nếu trạng thái level đc mở thì là 1 ko thì là 0
	public static int[] levelUnlocked;
	/**
	 * Index of the level being played, 0 to 6; setPlayState moves it to the next level on a clear.
	 */
	public static int currentLevel;

	/**
	 * Row on the settings page, toggled between 0 and 1 by up and down.
	 */
	private int settingsIndex;
	/**
	 * Frame 0 to 2 of the volume icon, advanced each paint only while sound is on.
	 */
	private int volumeFrame;
	/**
	 * True while the build or upgrade animation plays in the shop; effectFrame is its step.
	 */
	private boolean upgradeEffect;
	private int effectFrame;
	/**
	 * Source rectangles (x, y, width, height) inside gameImages[13] for the shop effect.
	 */
	private int[][] effectRects;
	/**
	 * One row per effect step; column 1 picks an effectRects entry and columns 2 and 3 are x and y
	 * offsets from the selected slot.
	 */
	private int[][] effectFrames;
	private int[] effectOrder;
	// positions of the six tower slots in the shop panel
	private int[][] shopSlots;
	/**
	 * Counts 0 to 9 in drawShop, then wraps.
	 */
	private int shopTick;

	/**
	 * Alpha of the black overlay drawn over each frame: 0 is invisible and 255 hides everything.
	 */
	private static int fadeAlpha;
	/**
	 * State entered when the fade reaches opaque, or FADE_NONE.
	 */
	private static int nextState;
	/**
	 * FADE_IN, FADE_OUT or FADE_NONE; run steps fadeAlpha in this direction each tick.
	 */
	private static int fadeDirection;

	static {
		new GraphicsUtil();
		dialog = new Dialog();
		cursor = 0;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadStep = 10;
		// Only the first of the seven levels is open at start.
		levelUnlocked = new int[] { 1, 0, 0, 0, 0, 0, 0 };
		currentLevel = 0;
		// No fade target is pending until the first changeState.
		nextState = FADE_NONE;
	}

	/**
	 * Sets up the animation tables, takes the full screen, starts the fade towards the splash and
	 * the game thread, then creates the audio state.
	 */
	public TowerDefenseCanvas() {
		this.particles = new int[10][5];
		this.particleDx = new int[] { -10, -5, -3, -2, -15, -20, -10, -5, -3,
				-2, -15, -20, -10, -5, -3, -2, -15, -20 };
		this.particleDy = new int[] { 5, -5, 10, -10, 3, -3, 15, -15, 5, -5,
				10, -10, 3, -3, 15, -15, 5, -5, 10, -10, 3, -3, 15, -15 };
		this.particleKinds = new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
				0, 1, 0, 1, 0, 1, 0, 1 };
		this.drops = new int[10][5];
		this.dropXs = new int[] { 0, 85, 170, 255, 0, 85, 170, 255, 0, 85,
				170, 255, 0, 85, 170, 255, 0, 85, 170, 255 };
		this.dropYs = new int[] { -85, -190, -305, -370 };
		this.settingsIndex = 0;
		this.volumeFrame = 0;
		this.effectFrame = 0;
		this.effectRects = new int[][] { { 0, 0, 38, 37 }, { 38, 0, 38, 37 },
				{ 76, 0, 23, 23 }, { 99, 0, 14, 14 }, { 76, 23, 7, 7 } };
		this.effectFrames = new int[][] { { 0, 4, -3, -22 }, { 0, 3, -7, -26 },
				{ 0, 2, -11, -30 }, { 0, 0, -19, -37 }, { 0, 1, -19, -37 } };
		this.effectOrder = new int[] { 0, 1, 2, 3, 4 };
		this.shopSlots = new int[][] { { 13, 0 }, { 56, 10 }, { 102, 0 },
				{ 15, 45 }, { 58, 56 }, { 104, 42 } };
		this.shopTick = 0;
		this.setFullScreenMode(true);
		// The size is fixed here, not taken from getWidth or getHeight, and every layout below
		// depends on these two values.
		screenWidth = 320;
		screenHeight = 240;

		// state is still 0 (MODE_SPLASH) but not MODE_FADING, so this only starts the fade; the
		// splash is entered about 13 ticks later on the game thread.
		changeState(MODE_SPLASH);
		startThread();
		// playerState is made after the thread starts; the first ticks only run the fade and then
		// the splash entry, and neither touches it.
		playerState = new PlayerState();
	}

	/**
	 * running is set before the thread starts so that its loop does not end at once.
	 */
	private void startThread() {
		System.out.println("<start thread>");
		running = true;

		new Thread(this).start();
	}

	/**
	 * The platform calls this when the canvas loses the screen. Both music channels stop and the
	 * current screen is remembered. A screen still being faded to is entered first, so it is the
	 * one remembered. When already paused, the state is not overwritten, so a second hide does not
	 * make resume return to the pause screen.
	 */
	protected final void hideNotify() {
		System.out.println("<hideNotify>");
		if (state == MODE_FADING)
			changeState(nextState);
		playerState.stop(0);
		playerState.stop(1);
		if (state != MODE_PAUSE)
			savedState = state;
		// This only starts a fade; the pause screen itself appears once the overlay is opaque.
		changeState(MODE_PAUSE);
		System.out.println("<hideNotify>");
	}

	protected final void showNotify() {
		System.out.println("<showNotify>");
	}

	/**
	 * Returns true only when key is the pending press and clears it, so the press acts once; in a
	 * chain like consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE) only the one pending key can match.
	 */
	public static boolean consumeKey(int key) {
		if (lastKey == key) {
			lastKey = 0;
			return true;
		}
		return false;
	}

	/**
	 * Tests the held bit, so it stays true for as long as the key is down, unlike consumeKey.
	 */
	public static boolean isKeyHeld(int key) {
		if ((heldKeys & key) != 0)
			return true;
		else
			return false;
	}

	/**
	 * True while any press is pending; it does not clear it.
	 */
	private static boolean anyKeyPressed() {
		return lastKey != 0;
	}

	/**
	 * Runs on the platform event thread and only records bits for the game thread's next tick; a
	 * later press before that tick replaces lastKey.
	 */
	protected final void keyPressed(int keyCode) {
		try {
			int key = mapKey(keyCode);
			lastKey = key;
			pressedMask |= key;
			heldKeys |= key;
		} catch (Exception ex) {
			System.out.println("ex  = " + ex);
		}
	}

	/**
	 * Clears that key's held bit and any pending press, so consumeKey only sees a press that is
	 * still pending when the tick reads it.
	 */
	protected final void keyReleased(int keyCode) {
		try {
			int key = mapKey(keyCode);
			heldKeys &= ~key;

			lastKey = 0;
		} catch (Exception ex) {

		}
	}

	/**
	 * Translates a raw key code to one KEY_ bit: a set of letters first, then -6 and -7 for the
	 * two soft keys, then the platform game action; anything unmapped gives 0, which sets no bit.
	 */
	private int mapKey(int key) {
		if (key == 'g')
			return KEY_FIRE;
		if (key == 'm')
			return KEY_STAR;
		if (key == -6)
			return KEY_SOFT1;
		if (key == -7)
			return KEY_SOFT2;

		if (key == 't')
			return KEY_UP;
		if (key == 'b')
			return KEY_DOWN;
		if (key == 'f')
			return KEY_LEFT;
		if (key == 'h')
			return KEY_RIGHT;
		if (key == 'r')
			return KEY_NUM1;
		if (key == 'y')
			return KEY_NUM2;
		if (key == 'v')
			return KEY_NUM3;
		if (key == 'n')
			return KEY_NUM4;
		if (key == 'u')
			return KEY_NUM5;
		if (key == 'j')
			return KEY_NUM6;
		switch (getGameAction(key)) {
		case UP:
			return KEY_UP;
		case LEFT:
			return KEY_LEFT;
		case RIGHT:
			return KEY_RIGHT;
		case DOWN:
			return KEY_DOWN;
		case FIRE:
			return KEY_FIRE;
		default:
			return 0;
		}
	}

	/**
	 * Starts a fade towards the given state; once the fade has finished this
	 * is called again and the state is actually entered.
	 */
	public final void changeState(int newState) {
		try {
			// First call: start fading to black with newState as the target and stay in
			// MODE_FADING.
			if (state != MODE_FADING) {
				setFade(FADE_IN, newState);
				return;
			}

			// Second call, made by run when the overlay is opaque: start the fade back in with no
			// further target, then enter the new mode.
			setFade(FADE_OUT, FADE_NONE);
			System.out.println("<change state:" + newState + ">");
			switch (newState) {
			// Play is not entered here: menu images are freed, the music switched, a new
			// GameCanvas made and a LoadingTask started, and run enters the target once loading
			// ends.
			case MODE_PLAY:
				// Frees menu images not needed during play; enterState reloads any missing one on
				// the way back to the menu.
				this.sprites[6] = null;
				this.sprites[7] = null;
				this.sprites[8] = null;
				this.sprites[14] = null;
				this.sprites[15] = null;
				this.sprites[16] = null;
				this.sprites[17] = null;
				this.sprites[18] = null;
				this.sprites[19] = null;
				this.sprites[28] = null;
				this.sprites[29] = null;
				this.sprites[30] = null;
				this.sprites[31] = null;
				this.sprites[32] = null;
				this.sprites[33] = null;
				System.out.println("system message: -- % -- clear image sucess");
				playerState.stop(0);
				if (playerState.isSoundOn()) {
					playerState.play(1, 100);
				}
				game = new GameCanvas();

				startTimeMs = System.currentTimeMillis();

				// LoadingTask.loading keeps a second load from starting while one runs, and
				// targetState is set before the task's thread starts.
				if (!LoadingTask.loading) {
					LoadingTask task = new LoadingTask(this);
					LoadingTask.targetState = newState;
					LoadingTask.loading = true;
					new Thread(task).start();

					// The loading screen shows at once, under the fade-in that setFade has just
					// started.
					state = MODE_LOADING;
					break;
				}

				return;
			default:
				enterState(newState);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Switches state and loads or frees the images the mode draws; it does no fading itself, so
	 * callers set the overlay.
	 */
	private void enterState(int newState) {
		startTimeMs = System.currentTimeMillis();
		state = newState;
		switch (state) {
		// The splash loads files 3 and 4, which the intro screen draws later.
		case MODE_SPLASH:
			this.sprites[3] = GraphicsUtil.loadImage("/m/3.png");
			this.sprites[4] = GraphicsUtil.loadImage("/m/4.png");
			return;
		// The logo screen draws files 0 to 2.
		case MODE_LOGO:
			this.sprites[0] = GraphicsUtil.loadImage("/m/0.png");
			this.sprites[1] = GraphicsUtil.loadImage("/m/1.png");
			this.sprites[2] = GraphicsUtil.loadImage("/m/2.png");
			return;
		case MODE_INTRO_HOUSE:
			return;
		case MODE_MENU:
			// Play-time images are dropped here to free memory while in the menu.
			this.gameImages[0] = null;
			this.gameImages[1] = null;
			this.gameImages[2] = null;
			this.gameImages[3] = null;
			this.gameImages[4] = null;
			this.gameImages[5] = null;
			this.gameImages[6] = null;
			this.gameImages[7] = null;
			this.gameImages[8] = null;
			this.gameImages[9] = null;
			this.gameImages[10] = null;
			this.gameImages[11] = null;
			this.gameImages[12] = null;
			this.gameImages[13] = null;
			// Menu music starts and game music stops.
			if (playerState.isSoundOn()) {
				playerState.play(0, 100);
			}
			if (playerState.playing[1]) {
				playerState.stop(1);
			}
			// Splash and logo images are freed; the quit pages load file 2 again when they open.
			this.sprites[0] = null;
			this.sprites[1] = null;
			this.sprites[2] = null;
			this.sprites[3] = null;
			this.sprites[4] = null;
			// Each menu image is loaded only if missing, so returning from play reloads just those
			// that changeState freed; file 33 is not among these.
			if (this.sprites[5] == null) {
				this.sprites[5] = GraphicsUtil.loadImage("/m/5.png");
			}
			if (this.sprites[6] == null) {
				this.sprites[6] = GraphicsUtil.loadImage("/m/6.png");
			}
			if (this.sprites[7] == null) {
				this.sprites[7] = GraphicsUtil.loadImage("/m/7.png");
			}
			if (this.sprites[8] == null) {
				this.sprites[8] = GraphicsUtil.loadImage("/m/8.png");
			}
			if (this.sprites[9] == null) {
				this.sprites[9] = GraphicsUtil.loadImage("/m/9.png");
			}
			if (this.sprites[10] == null) {
				this.sprites[10] = GraphicsUtil.loadImage("/m/10.png");
			}
			if (this.sprites[11] == null) {
				this.sprites[11] = GraphicsUtil.loadImage("/m/11.png");
			}
			if (this.sprites[12] == null) {
				this.sprites[12] = GraphicsUtil.loadImage("/m/12.png");
			}
			if (this.sprites[13] == null) {
				this.sprites[13] = GraphicsUtil.loadImage("/m/13.png");
			}
			if (this.sprites[14] == null) {
				this.sprites[14] = GraphicsUtil.loadImage("/m/14.png");
			}
			if (this.sprites[15] == null) {
				this.sprites[15] = GraphicsUtil.loadImage("/m/15.png");
			}
			if (this.sprites[16] == null) {
				this.sprites[16] = GraphicsUtil.loadImage("/m/16.png");
			}
			if (this.sprites[17] == null) {
				this.sprites[17] = GraphicsUtil.loadImage("/m/17.png");
			}
			if (this.sprites[18] == null) {
				this.sprites[18] = GraphicsUtil.loadImage("/m/18.png");
			}
			if (this.sprites[19] == null) {
				this.sprites[19] = GraphicsUtil.loadImage("/m/19.png");
			}
			if (this.sprites[20] == null) {
				this.sprites[20] = GraphicsUtil.loadImage("/m/20.png");
			}
			if (this.sprites[21] == null) {
				this.sprites[21] = GraphicsUtil.loadImage("/m/21.png");
			}
			if (this.sprites[22] == null) {
				this.sprites[22] = GraphicsUtil.loadImage("/m/22.png");
			}
			if (this.sprites[23] == null) {
				this.sprites[23] = GraphicsUtil.loadImage("/m/23.png");
			}
			if (this.sprites[24] == null) {
				this.sprites[24] = GraphicsUtil.loadImage("/m/24.png");
			}
			if (this.sprites[25] == null) {
				this.sprites[25] = GraphicsUtil.loadImage("/m/25.png");
			}
			if (this.sprites[26] == null) {
				this.sprites[26] = GraphicsUtil.loadImage("/m/26.png");
			}
			if (this.sprites[27] == null) {
				this.sprites[27] = GraphicsUtil.loadImage("/m/27.png");
			}
			if (this.sprites[28] == null) {
				this.sprites[28] = GraphicsUtil.loadImage("/m/28.png");
			}
			if (this.sprites[29] == null) {
				this.sprites[29] = GraphicsUtil.loadImage("/m/29.png");
			}
			if (this.sprites[30] == null) {
				this.sprites[30] = GraphicsUtil.loadImage("/m/30.png");
			}
			if (this.sprites[31] == null) {
				this.sprites[31] = GraphicsUtil.loadImage("/m/31.png");
			}
			if (this.sprites[32] == null) {
				this.sprites[32] = GraphicsUtil.loadImage("/m/32.png");
			}
			if (this.sprites[34] == null) {
				this.sprites[34] = GraphicsUtil.loadImage("/m/34.png");
			}
			if (this.sprites[35] == null) {
				this.sprites[35] = GraphicsUtil.loadImage("/m/35.png");
			}
			if (this.sprites[36] == null) {
				this.sprites[36] = GraphicsUtil.loadImage("/m/36.png");
			}
			if (this.sprites[37] == null) {
				this.sprites[37] = GraphicsUtil.loadImage("/m/37.png");
			}
			if (this.sprites[38] == null) {
				this.sprites[38] = GraphicsUtil.loadImage("/m/38.png");
			}
			if (this.sprites[39] == null) {
				this.sprites[39] = GraphicsUtil.loadImage("/m/39.png");
			}
			if (this.sprites[40] == null) {
				this.sprites[40] = GraphicsUtil.loadImage("/m/40.png");
			}
			if (this.sprites[41] == null) {
				this.sprites[41] = GraphicsUtil.loadImage("/m/41.png");
			}
			if (this.sprites[42] == null) {
				this.sprites[42] = GraphicsUtil.loadImage("/m/42.png");
			}
			if (this.sprites[43] == null) {
				this.sprites[43] = GraphicsUtil.loadImage("/m/43.png");
			}
			if (this.sprites[44] == null) {
				this.sprites[44] = GraphicsUtil.loadImage("/m/44.png");
			}
			if (this.sprites[45] == null) {
				this.sprites[45] = GraphicsUtil.loadImage("/m/45.png");
			}
			return;
		case MODE_PLAY:
			// Starting play resets the row index that the in-game menu and shop share.
			menuIndex = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the play-time images 0 to 13 from /g/, skipping any already present, so a repeated
	 * call loads nothing new.
	 */
	public final void prepare() {
		if (this.gameImages[0] == null) {
			this.gameImages[0] = GraphicsUtil.loadImage("/g/0.png");
		}
		if (this.gameImages[1] == null) {
			this.gameImages[1] = GraphicsUtil.loadImage("/g/1.png");
		}
		if (this.gameImages[2] == null) {
			this.gameImages[2] = GraphicsUtil.loadImage("/g/2.png");
		}
		if (this.gameImages[3] == null) {
			this.gameImages[3] = GraphicsUtil.loadImage("/g/3.png");
		}
		if (this.gameImages[4] == null) {
			this.gameImages[4] = GraphicsUtil.loadImage("/g/4.png");
		}
		if (this.gameImages[5] == null) {
			this.gameImages[5] = GraphicsUtil.loadImage("/g/5.png");
		}
		if (this.gameImages[6] == null) {
			this.gameImages[6] = GraphicsUtil.loadImage("/g/6.png");
		}
		if (this.gameImages[7] == null) {
			this.gameImages[7] = GraphicsUtil.loadImage("/g/7.png");
		}
		if (this.gameImages[8] == null) {
			this.gameImages[8] = GraphicsUtil.loadImage("/g/8.png");
		}
		if (this.gameImages[9] == null) {
			this.gameImages[9] = GraphicsUtil.loadImage("/g/9.png");
		}
		if (this.gameImages[10] == null) {
			this.gameImages[10] = GraphicsUtil.loadImage("/g/10.png");
		}
		if (this.gameImages[11] == null) {
			this.gameImages[11] = GraphicsUtil.loadImage("/g/11.png");
		}
		if (this.gameImages[12] == null) {
			this.gameImages[12] = GraphicsUtil.loadImage("/g/12.png");
		}
		if (this.gameImages[13] == null) {
			this.gameImages[13] = GraphicsUtil.loadImage("/g/13.png");
		}
	}

	/**
	 * Prepares a menu page before storing it in menuState.
	 */
	private void setMenuState(int newMenuState) {
		switch (newMenuState) {
		case MENU_MAIN:
			menuIndex = 0;
			break;
		case MENU_LEVELS:
			// Each row takes a start x and y from the pools and a third value of 10.
			for (int i = 0; i < this.drops.length; i++) {
				this.drops[i][0] = this.dropXs[GraphicsUtil.randomBelow(this.dropXs.length - 1)];
				this.drops[i][1] = this.dropYs[GraphicsUtil.randomBelow(this.dropYs.length - 1)];
				this.drops[i][2] = 10;
			}
			menuIndex = 0;
			break;
		case MENU_HELP:
			// Help is wrapped to screenWidth - 195, which is 125 pixels on the 320-pixel screen,
			// and shown 6 lines at a time from the top.
			this.helpPageLines = 6;
			this.helpScroll = 0;
			this.helpLines = GraphicsUtil.wrapText(this.helpText, font, screenWidth - 195);
			break;
		case MENU_ABOUT:
			this.creditsPageLines = 6;
			this.creditsScroll = 0;
			this.creditsLines = GraphicsUtil.wrapText(this.creditsText, font, screenWidth - 195);
			break;
		case MENU_QUIT:
			// File 2 was freed on entering the menu, so the quit page reloads it for its centred
			// image.
			if (this.sprites[2] == null) {
				this.sprites[2] = GraphicsUtil.loadImage("/m/2.png");
			}
			break;
		case 13:
			if (this.sprites[2] == null) {
				this.sprites[2] = GraphicsUtil.loadImage("/m/2.png");
			}
			break;
		default:
			break;
		}
		menuState = newMenuState;
	}

	/**
	 * Stores a level phase after its side effects: a fail records the time, and a clear advances
	 * to the next level and opens it.
	 */
	private void setPlayState(int newPlayState) {
		switch (newPlayState) {
		case PLAY_FAIL:
			startTimeMs = System.currentTimeMillis();
			break;
		case PLAY_LEVEL_CLEAR:
			// Capped at 6: clearing level 2 moves to 3 and opens it, while a clear at 6 stays at
			// 6.
			if (++currentLevel > 6) {
				currentLevel = 6;
			}
			levelUnlocked[currentLevel] = 1;
			break;
		default:
			break;
		}
		playState = newPlayState;
	}

	/**
	 * Stores an in-game menu page; page 0 resets the row and page 4 wraps the help text like the
	 * menu help.
	 */
	private void setSubState(int newSubState) {
		switch (newSubState) {
		case SUB_MESSAGE:
			menuIndex = 0;
			break;
		case 4:
			this.helpPageLines = 6;
			this.helpScroll = 0;
			this.helpLines = GraphicsUtil.wrapText(this.helpText, font, screenWidth - 195);
			break;
		default:
			break;
		}
		subState = newSubState;
	}

	/**
	 * Runs once per tick on the game thread and handles the pending key for the current mode and
	 * page; most branches go through consumeKey so a press acts once.
	 */
	private void updateInput() {

		switch (state) {
		case MODE_SPLASH:
			// The splash passes the raw pending key to MainMenu without clearing it.
			MainMenu.handleKey(lastKey);
			return;

		case MODE_LOGO:
			// Soft key 1 or fire starts the menu music; soft key 2 sets the volume to 0 before
			// going on.
			if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
				playerState.play(0, 100);
				changeState(MODE_INTRO_HOUSE);
			} else if (consumeKey(KEY_SOFT2)) {
				playerState.setVolume(0);
				changeState(MODE_INTRO_HOUSE);
			}
			break;
		case MODE_INTRO_HOUSE:
			// Any pending key moves on; it is not cleared here, but the fade that starts has no
			// input branch.
			if (anyKeyPressed()) {
				changeState(MODE_MENU);
			}
			break;
		case MODE_MENU:
			switch (menuState) {
			case MENU_MAIN:

				if (consumeKey(KEY_UP)) {
					// Six rows wrap at both ends; each move also cycles cursor 0 to 4, which picks
					// the tiled background sprites[9 + cursor], and restarts the particles.
					menuIndex = (menuIndex != 0 ? menuIndex - 1 : 5);
					cursor = (cursor != 0 ? cursor - 1 : 4);
					initParticles();
				} else if (consumeKey(KEY_DOWN)) {
					menuIndex = (menuIndex != 5 ? menuIndex + 1 : 0);
					cursor = (cursor != 4 ? cursor + 1 : 0);
					initParticles();
				} else if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
					switch (menuIndex) {
					case 0:
						setMenuState(MENU_LEVELS);
						break;
					case 1:
						setMenuState(MENU_SETTINGS);
						break;
					case 2:
						setMenuState(MENU_HELP);
						break;
					case 3:
						setMenuState(MENU_ABOUT);
						break;
					case 4:
						// This row opens the website and ends the game loop, which then quits the
						// MIDlet.
						openWebsite();
						running = false;
						break;
					case 5:
						// Both music channels stop while the quit page shows.
						setMenuState(MENU_QUIT);
						playerState.stop(0);
						playerState.stop(1);
						break;
					default:
						break;
					}
				}

				break;
			case MENU_LEVELS:
				if (consumeKey(KEY_UP)) {
					// Seven levels wrap; selecting a locked level does nothing.
					menuIndex = (menuIndex != 0 ? menuIndex - 1 : 6);
				} else if (consumeKey(KEY_DOWN)) {
					menuIndex = (menuIndex != 6 ? menuIndex + 1 : 0);
				} else if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
					if (levelUnlocked[menuIndex] == 1) {
						currentLevel = menuIndex;
						this.selectedIndex = menuIndex;
						setPlayState(PLAY_ACTIVE);
						// The play phase is set before the fade, so it is PLAY_ACTIVE when loading
						// ends.
						changeState(MODE_PLAY);
					}
				} else if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
				}
				break;
			case 2:
			case 7:
				break;
			case MENU_SETTINGS:
				if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
				} else if (consumeKey(KEY_UP)) {
					this.settingsIndex = this.settingsIndex != 0 ? this.settingsIndex - 1 : 1;
				} else if (consumeKey(KEY_DOWN)) {
					this.settingsIndex = this.settingsIndex != 1 ? this.settingsIndex + 1 : 0;
				} else if (consumeKey(KEY_LEFT)) {
					// Each press moves the volume by 6; a lowered value of exactly 0 marks the
					// menu as muted, and any raise clears that mark and restarts the menu music if
					// sound is on and channel 0 is not playing.
					int volume = playerState.volume - 6;
					playerState.setVolume(volume);
					if (volume == 0) {
						MainMenu.muted = 1;
					}
				} else if (consumeKey(KEY_RIGHT)) {
					int volume = playerState.volume + 6;
					playerState.setVolume(volume);
					MainMenu.muted = 0;
					if (playerState.isSoundOn() && !playerState.playing[0]) {
						playerState.play(0, 100);
					}
				}
				break;

			case MENU_HELP:
				if (consumeKey(KEY_UP)) {
					// Scroll moves one line and stays between 0 and the line count minus the page;
					// with 10 lines and 6 per page it runs from 0 to 4.
					this.helpScroll = clampScroll(this.helpScroll, 0,
							this.helpLines.length - this.helpPageLines, KEY_UP);
				} else if (consumeKey(KEY_DOWN)) {
					this.helpScroll = clampScroll(this.helpScroll, 0,
							this.helpLines.length - this.helpPageLines, KEY_DOWN);
				} else if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
				}
				break;
			case MENU_ABOUT:
				if (consumeKey(KEY_UP)) {
					this.creditsScroll = clampScroll(this.creditsScroll, 0,
							this.creditsLines.length - this.creditsPageLines, KEY_UP);
				} else if (consumeKey(KEY_DOWN)) {
					this.creditsScroll = clampScroll(this.creditsScroll, 0,
							this.creditsLines.length - this.creditsPageLines, KEY_DOWN);
				} else if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
				}
				break;
			case MENU_QUIT: {
				// Reads lastKey directly instead of through consumeKey, so each branch clears it
				// only where that is needed.
				int key = lastKey;
				if (quitConfirmed) {
					if (key == KEY_SOFT1) {
						openWebsite();
						running = false;
					} else if (key == KEY_SOFT2) {
						running = false;
					}
				} else if (key == KEY_SOFT1) {
					// Clearing the press keeps this soft key 1 from also acting on the second page
					// at the next tick.
					quitConfirmed = true;
					lastKey = 0;
				} else if (key == KEY_SOFT2) {
					// Leaving the quit page goes back through changeState, so enterState reloads
					// the menu images; the music resumes unless muted.
					setMenuState(MENU_MAIN);
					changeState(MODE_MENU);

					if (MainMenu.muted == 0) {
						playerState.play(0, 100);
					}
					quitConfirmed = false;
				}
				break;
			}
			case 8:
				if (consumeKey(KEY_SOFT2)) {
					setMenuState(7);
				}
				break;
			case 13:
				if (consumeKey(KEY_SOFT1)) {
					openWebsite();
					running = false;
				} else if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
				}

				break;
			default:
				break;
			}

			break;
		case MODE_PLAY:
			switch (playState) {
			case PLAY_ACTIVE:
				// Soft key 1 opens the in-game menu at its first row and fire opens the shop; the
				// game still updates on this tick.
				if (consumeKey(KEY_SOFT1)) {
					setPlayState(PLAY_MESSAGE_ACTIVE);
					setSubState(SUB_MESSAGE);
				} else if (consumeKey(KEY_FIRE)) {
					setPlayState(PLAY_SHOP);
				}
				game.update();
				break;
			case 1:
				break;
			case PLAY_MESSAGE_ACTIVE:
				switch (subState) {
				case SUB_MESSAGE:
					// While the dialog is visible it takes the keys: confirm saves and returns to
					// the main menu, and soft key 2 only closes it.
					if (dialog.isVisible()) {
						if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
							Dialog.saveAll();
							setMenuState(MENU_MAIN);
							changeState(MODE_MENU);
							dialog.hide();
						} else if (consumeKey(KEY_SOFT2)) {
							dialog.hide();
						}
					} else if (consumeKey(KEY_UP) || consumeKey(KEY_LEFT)) {
						// Four rows wrap: resume, settings, help and the quit dialog.
						menuIndex = (menuIndex > 0 ? menuIndex - 1 : 3);
					} else if (consumeKey(KEY_DOWN) || consumeKey(KEY_RIGHT)) {
						menuIndex = (menuIndex < 3 ? menuIndex + 1 : 0);
					} else if (consumeKey(KEY_FIRE) || consumeKey(KEY_SOFT1)) {
						switch (menuIndex) {
						case 0:
							setPlayState(PLAY_ACTIVE);
							break;
						case 1:
							setSubState(SUB_SETTINGS);
							break;
						case 2:
							setSubState(4);
							break;
						case 3:
							dialog.show(1);
							break;
						default:
							break;
						}
					} else if (consumeKey(KEY_SOFT2)) {
						setPlayState(PLAY_ACTIVE);
					}
					break;
				case 1:
				case 2:
				case 5:
					break;
				case SUB_SETTINGS:
					if (consumeKey(KEY_SOFT2)) {
						setSubState(SUB_MESSAGE);
					} else if (consumeKey(KEY_UP)) {
						this.settingsIndex = this.settingsIndex != 0 ? this.settingsIndex - 1 : 1;
					} else if (consumeKey(KEY_DOWN)) {
						this.settingsIndex = this.settingsIndex != 1 ? this.settingsIndex + 1 : 0;
					} else if (consumeKey(KEY_LEFT)) {
						// Same volume steps as the menu settings, but a raise restarts the game
						// music on channel 1, and the muted mark is not touched.
						int volume = playerState.volume - 6;
						playerState.setVolume(volume);
					} else if (consumeKey(KEY_RIGHT)) {
						int volume = playerState.volume + 6;
						playerState.setVolume(volume);

						if (playerState.isSoundOn() && !playerState.playing[1])
							playerState.play(1, 100);
					}
					break;
				case 4:
					if (consumeKey(KEY_UP)) {
						this.helpScroll = clampScroll(this.helpScroll, 0,
								this.helpLines.length - this.helpPageLines, KEY_UP);
					} else if (consumeKey(KEY_DOWN)) {
						this.helpScroll = clampScroll(this.helpScroll, 0,
								this.helpLines.length - this.helpPageLines, KEY_DOWN);
					} else if (consumeKey(KEY_SOFT2)) {
						setSubState(SUB_MESSAGE);
					}
					break;
				case 6:
					// Each consumeKey is tried in turn, so up, down, fire and soft key 1 are
					// swallowed and only soft key 2 goes back.
					if (!consumeKey(KEY_UP) && !consumeKey(KEY_DOWN)
							&& !consumeKey(KEY_FIRE) && !consumeKey(KEY_SOFT1)
							&& consumeKey(KEY_SOFT2)) {
						setSubState(SUB_MESSAGE);
					}
					break;
				default:
					break;
				}
				break;
			case PLAY_COMPLETE:
				// A finished game returns to the main menu on soft key 2.
				if (consumeKey(KEY_SOFT2)) {
					setMenuState(MENU_MAIN);
					changeState(MODE_MENU);
				}
				break;
			case PLAY_FAIL:
				// After a failed level, soft key 1 or fire reopens the level list.
				if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
					setMenuState(MENU_LEVELS);
					changeState(MODE_MENU);
				}
				break;
			case PLAY_LEVEL_CLEAR:
				updateLevelClear();
				break;
			case 6:
				// This phase swallows fire and ignores other keys.
				consumeKey(KEY_FIRE);
				break;
			case PLAY_SHOP:
				updateShop();
				break;
			default:
				break;
			}
			break;

		case MODE_PAUSE:
			checkResume();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the current mode and page, then lays the fade overlay on top, so every mode fades the
	 * same way.
	 */
	protected final void paint(Graphics g) {

		switch (state) {
		case MODE_SPLASH:
			MainMenu.paint(g);
			break;

		case MODE_LOGO:
			// Anchors are MIDP Graphics flags: 17 is top centre, 36 bottom left, 40 bottom right,
			// 3 the centre and 20 top left.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(16745251);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(this.sprites[0], screenWidth >> 1, screenHeight / 3, 17);
			g.drawImage(this.sprites[1], 10, screenHeight - 10, 36);
			g.drawImage(this.sprites[2], screenWidth - 10, screenHeight - 10, 40);
			break;
		case MODE_INTRO_HOUSE:
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(this.sprites[3], screenWidth >> 1, screenHeight >> 1, 3);
			if (GraphicsUtil.blink(3)) {
				g.drawImage(this.sprites[4], 60, 180, 20);
			}
			// blinkTick is advanced once per paint by each screen that blinks.
			GraphicsUtil.blinkTick++;
			break;
		case MODE_MENU:
			switch (menuState) {
			case MENU_MAIN:
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Eleven 30-pixel tiles cover 330 pixels, a little more than the 320-pixel width.
				for (int i = 0; i < 11; i++) {
					g.drawImage(this.sprites[cursor + 9], i * 30, 0, 20);
				}
				g.drawImage(this.sprites[14], 0, 0, 20);

				// Both menu sheets hold six equal rows; the selected item comes from sprites[5]
				// and the others from sprites[6], each row 35 pixels below the last, starting at y
				// 20.
				for (int i = 0; i < 6; i++) {
					if (menuIndex == i) {
						GraphicsUtil.drawRegion(
								g,
								0,
								i * (this.sprites[5].getHeight() / 6),
								this.sprites[5].getWidth(),
								this.sprites[5].getHeight() / 6,
								(screenWidth - this.sprites[5]
										.getWidth()) / 2, 20 + i * 35, Sprite.TRANS_NONE,
								this.sprites[5]);

					} else {
						GraphicsUtil.drawRegion(
								g,
								0,
								i * (this.sprites[6].getHeight() / 6),
								this.sprites[6].getWidth(),
								this.sprites[6].getHeight() / 6,
								(screenWidth - this.sprites[6]
										.getWidth()) / 2, 20 + i * 35, Sprite.TRANS_NONE,
								this.sprites[6]);

					}
				}

				break;
			case MENU_LEVELS:
				g.setColor(1584235);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// The marker follows the selection at 20 pixels per row, level names are seven
				// equal rows of sprites[29], and locked levels get the lock image at x 198.
				g.drawImage(this.sprites[28], screenWidth >> 1, 5, 17);
				g.drawImage(this.sprites[30], screenWidth >> 1, 38 + menuIndex * 20, 17);
				for (int i = 0; i < 7; i++) {
					if (levelUnlocked[i] == 0) {
						GraphicsUtil.drawRegion(g, 0, 0, this.sprites[31].getWidth(),
								this.sprites[31].getHeight(), 198, 38 + i * 20,
								Sprite.TRANS_NONE, this.sprites[31]);
					}

					// The shift binds looser than the minus, so x is (screenWidth - width) / 2 and
					// the strip is centred.
					GraphicsUtil.drawRegion(
							g,
							0,
							i * (this.sprites[29].getHeight() / 7),
							this.sprites[29].getWidth(),
							this.sprites[29].getHeight() / 7,
							screenWidth - this.sprites[29].getWidth()
									>> 1, 40 + i * 20,
							Sprite.TRANS_NONE, this.sprites[29]);

				}

				drawSoftKeys(g, 0, this.sprites[25], this.sprites[24]);
				break;
			case MENU_SETTINGS:
				drawSettings(g);
				break;

			case MENU_HELP:
				drawHelp(g);
				break;
			case MENU_ABOUT:
				g.setClip(0, 0, screenWidth, screenHeight);

				for (int i = 0; i < 11; i++) {
					g.drawImage(this.sprites[11], i * 30, 0, 20);
				}
				g.drawImage(this.sprites[27], screenWidth >> 1, 37, 17);

				// Title is the 29-pixel strip starting 87 pixels down sprites[5].
				GraphicsUtil.drawRegion(
						g,
						0,
						87,
						this.sprites[5].getWidth(),
						29,
						(screenWidth - this.sprites[5].getWidth()) / 2,
						10,
						Sprite.TRANS_NONE, this.sprites[5]);

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setFont(font);
				g.setColor(13943916);
				// Draws creditsPageLines lines starting at creditsScroll, 20 pixels apart from y
				// 52.
				for (int i = 0; i < this.creditsPageLines; i++) {
					g.drawString(this.creditsLines[i + this.creditsScroll], 102, 52 + i * 20, 20);
				}

				if (GraphicsUtil.blink(3)) {

					// While the blink is on, an arrow near the top shows that text lies above and
					// one near the bottom that text lies below.
					if (this.creditsScroll > 0)
						GraphicsUtil.drawArrow(g, screenWidth / 2, 40, 0, 13943916);
					if (this.creditsScroll != this.creditsLines.length - this.creditsPageLines)
						GraphicsUtil.drawArrow(g, screenWidth / 2, screenHeight - 61, 1, 13943916);
				}
				GraphicsUtil.blinkTick++;

				drawSoftKeys(g, 0, null, this.sprites[24]);

				break;
			case MENU_QUIT:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(this.sprites[2], screenWidth / 2, screenHeight / 2, 3);
				g.setColor(-1);
				// The second page shows three lines of text and its own soft-key labels; the first
				// shows the question and its two answers.
				if (quitConfirmed) {
					String[] lines = { "Để có thêm nhiều trò chơi thú vị",
							"Hãy ghé thăm", "PlayZone.example" };
					for (int i = 0; i < lines.length; i++) {
						g.drawString(lines[i], screenWidth >> 1, 80 + i * 22, 17);
					}

					g.drawString(
							"Xác nhận",
							1,
							screenHeight - font.getHeight()
									- 3,
							20);
					g.drawString(
							"Thoát",
							screenWidth
									- font
											.stringWidth("Thoát")
									- 10,
							screenHeight - font.getHeight() - 3,
							20);
				} else {
					g.drawString("Thoát Game？", screenWidth >> 1, screenHeight >> 1, 17);

					g.drawString("Đồng ý", 1, screenHeight
							- font.getHeight() - 3, 20);
					g.drawString(
							"Không",
							screenWidth
									- font
											.stringWidth("Không")
									- 7,
							screenHeight - font.getHeight() - 3, 20);
				}
				break;
			case 13:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(this.sprites[2], screenWidth / 2, screenHeight / 2, 3);
				g.setColor(-1);
				g.drawString("Xác nhận", screenWidth / 2, 100, 17);
				g.drawString("Thoát Game？", screenWidth / 2, 125, 17);
				g.drawString("Xác nhận", 1,
						screenHeight - font.getHeight() - 3, 20);
				g.drawString("Trở lại", screenWidth
						- font.stringWidth("Trở lại") - 10, screenHeight
						- font.getHeight() - 3, 20);
				break;
			default:
				break;
			}

			break;
		case MODE_PLAY:
			g.setFont(font);
			switch (playState) {
			case PLAY_ACTIVE:
				drawGameHud(g);
				break;
			case PLAY_MESSAGE_ACTIVE:
				drawGameHud(g);
				switch (subState) {
				case SUB_MESSAGE:
					g.setClip(0, 0, screenWidth, screenHeight);
					// The panel is drawn and the pointer set beside row menuIndex at 31 pixels per
					// row; then a 78 by 28 clip at 29 pixels per row lets only the selected row of
					// sprites[35] show.
					g.drawImage(this.sprites[34], screenWidth >> 1,
							screenHeight >> 1, 3);
					g.drawImage(this.sprites[36], screenWidth >> 1,
							screenHeight >> 1, 3);

					g.drawImage(
							this.sprites[37],
							(screenWidth - this.sprites[35]
									.getWidth()) / 2 - 10,
							(screenHeight - this.sprites[35]
									.getHeight()) / 2 + menuIndex * 31 + 5, 20);

					g.setClip(
							(screenWidth - this.sprites[35]
									.getWidth()) / 2,
							(screenHeight - this.sprites[35]
									.getHeight()) / 2 + menuIndex * 29, 78, 28);
					g.drawImage(this.sprites[35], screenWidth >> 1,
							screenHeight >> 1, 3);

					// No soft-key images here; the dialog, when visible, is drawn over the menu.
					drawSoftKeys(g, 0, null, null);
					if (dialog.isVisible()) {
						dialog.paintDialog(g);
					}
					break;
				case SUB_SETTINGS:
					drawSettings(g);
					break;
				case 4:
					drawHelp(g);
					break;
				default:
					break;
				}

				break;
			case PLAY_COMPLETE:
				drawBackButton(g);
				break;
			case PLAY_FAIL:
				drawFail(g);
				break;
			case PLAY_LEVEL_CLEAR:
				drawLevelClear(g);
				break;
			case 6:
				drawGameHud(g);
				resetClip(g);
				break;
			case PLAY_SHOP:
				drawGameHud(g);
				drawShop(g);
				break;
			default:
				break;
			}

			break;
		case MODE_PAUSE:
			drawPause(g);
			break;
		case MODE_LOADING:
			drawLoadingScreen(g);
			break;
		default:
			break;
		}
		// black overlay whose alpha is driven by the fade
		g.setClip(0, 0, screenWidth, screenHeight);
		// The overlay is rebuilt each frame from a full-screen buffer of 320 × 240 = 76,800
		// pixels, all black with alpha fadeAlpha.
		g.drawImage(Image.createRGBImage(createBuffer(fadeAlpha), screenWidth, screenHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the loading bar, an animation that advances one step per paint, and the seconds since
	 * the load began.
	 */
	private void drawLoadingScreen(Graphics g) {
		try {
			g.setFont(font);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.setColor(6562817);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// The outer bar is screenWidth - 32 wide at x 16, and the inside sits one pixel in on
			// each side.
			int LOADING_TXT_W = screenWidth - 32;
			int LOADING_TXT_H = 4;
			int LOADING_TXT_X = 16;
			int LOADING_TXT_Y = screenHeight - 30;
			int LOADING_INT_W = LOADING_TXT_W - 2;
			int LOADING_INT_H = LOADING_TXT_H - 1;
			int LOADING_INT_X = LOADING_TXT_X + 1;
			int LOADING_INT_Y = LOADING_TXT_Y + 1;
			g.setColor(16777215);
			g.drawRect(LOADING_TXT_X, LOADING_TXT_Y, LOADING_TXT_W,
					LOADING_TXT_H);
			g.setColor(0);
			// loadProgress runs from 0 to 200, so the fill is inner width × progress / 200; at 100
			// the 286-pixel inside is 143 pixels full.
			g.fillRect(LOADING_INT_X, LOADING_INT_Y,
					loadProgress * LOADING_INT_W / 200, LOADING_INT_H);
			// Each step gives a frame rectangle of sprites[44] and an x offset added to 40; y is
			// screenHeight - 95, 145 on this screen.
			int idx = this.loadingSequence[this.loadingOrder[this.loadingFrame]][0];

			GraphicsUtil.drawRegion(
					g,
					this.loadingFrames[idx][0],
					this.loadingFrames[idx][1],
					this.loadingFrames[idx][2],
					this.loadingFrames[idx][3],
					40 + this.loadingSequence[this.loadingOrder[this.loadingFrame]][1],
					screenHeight - 65 + 35 - 65, Sprite.TRANS_NONE, this.sprites[44]);

			this.loadingFrame += 1;
			// The step wraps to 0 on reaching length - 1, so steps 0 to 7 of the nine repeat.
			if (this.loadingFrame >= this.loadingOrder.length - 1) {
				this.loadingFrame = 0;
			}
			g.setColor(16773120);
			// Whole seconds since changeState started the load, drawn against the bottom right.
			long ref = System.currentTimeMillis() - startTimeMs;
			g.drawString("Thời gian tải:" + ref / 1000L + "秒", screenWidth,
					screenHeight - 40, 40);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resumes on any key: play comes back at once without a fade and keeps its images, while any
	 * other mode goes through changeState, which fades and runs enterState for it again. All key
	 * state is then cleared so the resuming key does nothing else.
	 */
	private void checkResume() {
		if (anyKeyPressed()) {
			if (savedState == MODE_PLAY) {
				state = MODE_PLAY;
			} else {
				changeState(savedState);
			}
			// Hiding stopped the game music; it plays again once play or its loading resumes.
			if ((savedState == MODE_PLAY || savedState == MODE_LOADING) && playerState.isSoundOn()) {
				playerState.play(1, 100);
			}
			lastKey = 0;
			heldKeys = 0;
			pressedMask = 0;
		}
	}

	/**
	 * Draws the pause text and moves the hint 3 pixels per axis each frame, reversing at the
	 * screen edges less the text's size.
	 */
	private void drawPause(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.drawString("Tạm dừng", screenWidth >> 1, screenHeight >> 1,
				17);
		pauseX += pauseDx;
		pauseY += pauseDy;
		if (pauseX <= 0) {
			pauseDx = 3;
		}
		if (pauseX >= screenWidth
				- font
						.stringWidth("Ấn phím bất kỳ để trở lại")) {
			pauseDx = -3;
		}
		if (pauseY <= 0) {
			pauseDy = 3;
		}
		if (pauseY >= screenHeight - font.getHeight()) {
			pauseDy = -3;
		}
		g.drawString("Ấn phím bất kỳ để trở lại", pauseX, pauseY, 20);
	}

	/**
	 * Asks the platform to open the website; a missing handler is only logged, and callers stop
	 * the loop afterwards.
	 */
	private static void openWebsite() {
		try {
			MyMIDlet.midlet.platformRequest("http://playzone.example");
		} catch (ConnectionNotFoundException ex) {
			System.out.println("Ghé thăm" + ex);
		}
	}

	/**
	 * Puts all ten particles at (214, 139) with a random x speed, y speed and kind from the pools.
	 */
	private void initParticles() {
		for (int p = 0; p < particles.length; p++) {
			particles[p][0] = 214;
			particles[p][1] = 139;
			particles[p][2] = particleDx[GraphicsUtil.randomBelow(particleDx.length - 1)];
			particles[p][3] = particleDy[GraphicsUtil.randomBelow(particleDy.length - 1)];
			particles[p][4] = particleKinds[GraphicsUtil.randomBelow(particleKinds.length - 1)];
		}
	}

	/**
	 * Draws the settings page, shared by the main menu and the in-game menu.
	 */
	private void drawSettings(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 11; i++) {
			g.drawImage(this.sprites[13], i * 30, 0, 20);
		}
		g.drawImage(this.sprites[20], screenWidth >> 1, 65, 17);
		g.drawImage(this.sprites[23], screenWidth >> 1, 105, 17);
		GraphicsUtil.drawRegion(g, 0, 0 + 29, this.sprites[5].getWidth(), 29,
				(screenWidth - this.sprites[5].getWidth()) / 2, 15, Sprite.TRANS_NONE,
				this.sprites[5]);
		// The volume icon has three side-by-side frames; volumeFrame picks one and advances only
		// while sound is on, wrapping after 2.
		GraphicsUtil.drawRegion(g, volumeFrame * (this.sprites[21].getWidth() / 3), 0,
				this.sprites[21].getWidth() / 3,
				this.sprites[21].getHeight(), 100, 40, Sprite.TRANS_NONE, this.sprites[21]);
		// The bar image is cut to volume × width / 90, so volume 90 shows it whole and 45 half;
		// each press moves it by 6, a fifteenth of 90.
		GraphicsUtil.drawRegion(g, 0, 0, playerState.volume * this.sprites[22].getWidth() / 90, this.sprites[22].getHeight(),
				(screenWidth - this.sprites[22].getWidth()) / 2, 105, Sprite.TRANS_NONE,
				this.sprites[22]);
		if (playerState.isSoundOn()) {
			volumeFrame++;
		}

		if (volumeFrame > 2) {
			volumeFrame = 0;
		}

		drawSoftKeys(g, 0, null, this.sprites[24]);
	}

	/**
	 * Draws the help page, shared by the menu and in-game help, with the same scroll arrows as the
	 * credits.
	 */
	private void drawHelp(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 11; i++) {
			g.drawImage(this.sprites[12], i * 30, 0, 20);

		}
		g.drawImage(this.sprites[26], screenWidth >> 1, 35, 17);
		// Title is the 29-pixel strip starting 58 pixels down sprites[5].
		GraphicsUtil.drawRegion(g, 0, 0 + 29 + 29, this.sprites[5].getWidth(), 29,
				(screenWidth - this.sprites[5].getWidth()) / 2, 10, Sprite.TRANS_NONE,
				this.sprites[5]);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(13943916);
		for (int i = 0; i < this.helpPageLines; i++) {
			g.drawString(this.helpLines[i + this.helpScroll], 102, 52 + i * 20, 20);
		}

		if (GraphicsUtil.blink(3)) {

			if (this.helpScroll > 0)
				GraphicsUtil.drawArrow(g, screenWidth / 2, 40, 0, 13943916);
			if (this.helpScroll != this.helpLines.length - this.helpPageLines)
				GraphicsUtil.drawArrow(g, screenWidth / 2, screenHeight - 61, 1,
						13943916);
		}
		GraphicsUtil.blinkTick++;
		drawSoftKeys(g, 0, null, this.sprites[24]);
	}

	/**
	 * Draws the level, then the HUD on top: game.player.blood beside gameImages[10] and
	 * game.credits beside gameImages[8], both as digit images. Any exception is logged so that the
	 * tick goes on.
	 */
	private void drawGameHud(Graphics g) {
		try {
			game.paint(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(this.gameImages[10], 0, screenHeight - 12, 36);
			g.drawImage(this.gameImages[8], 0, 0, 20);

			g.drawImage(this.gameImages[9], 220, screenHeight - 12, 36);
			GraphicsUtil.drawNumber(g, game.player.blood + "", 6, 15, this.gameImages[10].getWidth() + 1,
					screenHeight - this.gameImages[11].getHeight() - 12, this.gameImages[11], false);
			GraphicsUtil.drawNumber(g, game.credits + "", 6, 15, this.gameImages[8].getWidth() + 1, 3,
					this.gameImages[12], false);
		} catch (Exception ex) {
			System.out.println("gameDefaultDraw error =" + ex);
		}

	}

	/**
	 * Draws the label twice, first in black one pixel down and right, as a shadow.
	 */
	private void drawBackButton(Graphics g) {
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);

		String str1 = "Trở lại";

		if (str1 != null) {
			g.setColor(0);
			g.drawString(str1, (screenWidth - 5) + 1, (screenHeight - 5) + 1, 40);

			g.setColor(16777215);
			g.drawString(str1, screenWidth - 5, screenHeight - 5, 40);
		}

	}

	private void drawFail(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		g.drawImage(this.gameImages[7], screenWidth >> 1, 40, 17);
	}

	/**
	 * After a clear, soft key 1 or fire returns to the level list, where the next level is now
	 * open.
	 */
	private void updateLevelClear() {
		if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {
			setMenuState(MENU_LEVELS);
			changeState(MODE_MENU);
		}
	}

	/**
	 * setPlayState has already moved currentLevel on, so currentLevel - 1 picks the image of the
	 * level just cleared: clearing level 2 makes it 3 and shows gameImages[2].
	 */
	private void drawLevelClear(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int index = 0;
		if (currentLevel > 0) {
			index = currentLevel - 1;
		}
		g.drawImage(this.gameImages[index], screenWidth >> 1, 20, 17);
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

	}

	/**
	 * Handles the shop: soft key 2 closes it, confirm builds or upgrades the selected tower, and
	 * the arrows move over a 3 by 2 grid.
	 */
	private void updateShop() {
		if (consumeKey(KEY_SOFT2)) {
			setPlayState(PLAY_ACTIVE);
			return;
		}
		if (consumeKey(KEY_SOFT1) || consumeKey(KEY_FIRE)) {

			// tower type for each shop slot
			int[] types = { 3, 2, 1, 5, 0, 4 };

			// Nothing happens unless the type is affordable; an owned type is upgraded, otherwise
			// a new tower is built if there is room, and either starts the effect at step 0.
			if (game.canAfford(types[menuIndex])) {
				if (game.hasActor(types[menuIndex])) {
					game.upgradeTower(types[menuIndex]);
					upgradeEffect = true;
					effectFrame = 0;
					return;
				} else if (game.canAddActor()) {
					game.buildTower(types[menuIndex]);
					upgradeEffect = true;
					effectFrame = 0;
					return;
				}
			}

		} else if (consumeKey(KEY_UP)) {
			// Up and down move between the rows 0-2 and 3-5 by adding or taking 3 and stop at the
			// edges; left and right wrap over all six.
			if (menuIndex > 2) {
				menuIndex = menuIndex - 3;
			} else {
				return;
			}
		} else if (consumeKey(KEY_DOWN)) {
			if (menuIndex < 3) {
				menuIndex = menuIndex + 3;
			} else {
				return;
			}
		} else if (consumeKey(KEY_LEFT)) {
			menuIndex = (menuIndex != 0 ? menuIndex - 1 : 5);
		} else {
			if (consumeKey(KEY_RIGHT)) {
				if (menuIndex != 5) {
					menuIndex = menuIndex + 1;
				} else {
					menuIndex = 0;
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Draws the shop over the HUD: blinking cursor, name strip of the selected slot, a mark on
	 * each owned slot, the action label, the effect and a stats table.
	 */
	private void drawShop(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(this.sprites[38], screenWidth >> 1, screenHeight >> 1, 3);
		g.setColor(16711680);
		if (GraphicsUtil.blink(3)) {
			g.drawImage(
					this.sprites[39],
					(screenWidth - this.sprites[38].getWidth()) / 2
							+ this.shopSlots[menuIndex][0],
					(screenHeight - this.sprites[38].getHeight()) / 2
							+ this.shopSlots[menuIndex][1], 20);
		}
		GraphicsUtil.blinkTick++;
		// Name strips are 20-pixel rows of sprites[40], one per slot.
		GraphicsUtil.drawRegion(g, 0, menuIndex * 20, 64, 20,
				(screenWidth - this.sprites[38].getWidth()) / 2 + 50,
				0, Sprite.TRANS_NONE, this.sprites[40]);

		int[] types = { 3, 2, 1, 5, 0, 4 };
		for (int i = 0; i < 6; i++) {
			if (game.hasActor(types[i])) {
				// The clip is the size of the cursor image at that slot, so only the part of
				// sprites[41] inside it shows.
				g.setClip((screenWidth - this.sprites[38].getWidth()) / 2
						+ this.shopSlots[i][0],
						(screenHeight - this.sprites[38].getHeight()) / 2
								+ this.shopSlots[i][1], this.sprites[39].getWidth(),
						this.sprites[39].getHeight());
				g.drawImage(
						this.sprites[41],
						(screenWidth - this.sprites[38].getWidth()) / 2
								+ 23,
						(screenHeight - this.sprites[38].getHeight()) / 2 + 4,
						20);
			}
		}

		// sprites[42] is shown for an owned type and sprites[43] otherwise.
		if (game.hasActor(types[menuIndex])) {

			GraphicsUtil.drawRegion(g, 0, 0, this.sprites[42].getWidth(),
					this.sprites[42].getHeight(), 0,
					screenHeight - this.sprites[42].getHeight() - 10,
					Sprite.TRANS_NONE, this.sprites[42]);
		} else {

			GraphicsUtil.drawRegion(g, 0, 0, this.sprites[43].getWidth(),
					this.sprites[43].getHeight(), 0,
					screenHeight - this.sprites[43].getHeight() - 10,
					Sprite.TRANS_NONE, this.sprites[43]);
		}
		shopTick++;
		if (shopTick >= 10) {
			shopTick = 0;
		}

		// Column 1 of the current step selects the effectRects entry drawn from gameImages[13].
		int rect = this.effectFrames[this.effectOrder[this.effectFrame]][1];

		if (upgradeEffect) {
			GraphicsUtil.drawRegion(g, this.effectRects[rect][0], this.effectRects[rect][1],
					this.effectRects[rect][2], this.effectRects[rect][3],
					(screenWidth - this.sprites[38].getWidth()) / 2
							+ this.shopSlots[menuIndex][0]
							+ this.effectFrames[this.effectOrder[this.effectFrame]][2],
					(screenHeight - this.sprites[38].getHeight()) / 2
							+ this.shopSlots[menuIndex][1]
							+ this.effectFrames[this.effectOrder[this.effectFrame]][3] + 20, Sprite.TRANS_NONE,
					this.gameImages[13]);
		}

		this.effectFrame += 1;

		// The effect ends on reaching step 4 of 5, and the step stays at 4 until the next build or
		// upgrade resets it.
		if (this.effectFrame >= this.effectOrder.length - 1) {
			upgradeEffect = false;

			this.effectFrame = this.effectOrder.length - 1;
		}

		int[] current = new int[4];
		int[] next = new int[4];
		int type = types[menuIndex];

		// For an owned type the table shows the tower's own values and the stats of its next
		// level; level 5 has no next, and next[0] = 100 marks that.
		if (game.hasActor(type)) {
			for (int i = 0; i < game.actors.size(); i++) {
				Tower tower1 = (Tower) game.actors.elementAt(i);

				if (tower1.type == type) {
					current[0] = tower1.level;
					current[1] = tower1.bulletImage;
					current[2] = tower1.cooldown;
					current[3] = tower1.value;

					if (tower1.level != 5) {
						// The stats columns used here are 0 for level, 2 for attack, 3 for
						// speed and 11 for price.
						next[0] = LevelData.stats[type][tower1.level + 1][0];
						next[1] = LevelData.stats[type][tower1.level + 1][2];
						next[2] = LevelData.stats[type][tower1.level + 1][3];
						next[3] = LevelData.stats[type][tower1.level + 1][11];
					} else {
						// maximum level reached
						next[0] = 100;
					}
				}
			}
		} else {
			// For an unowned type both columns come from the table: level 0 now and level 1 next.
			current[0] = LevelData.stats[type][0][0];
			current[1] = LevelData.stats[type][0][2];
			current[2] = LevelData.stats[type][0][3];
			current[3] = LevelData.stats[type][0][11];

			next[0] = LevelData.stats[type][1][0];
			next[1] = LevelData.stats[type][1][2];
			next[2] = LevelData.stats[type][1][3];
			next[3] = LevelData.stats[type][1][11];
		}

		// Levels are stored from 0 and shown from 1, so a tower at level 2 shows 3 and its next 4.
		GraphicsUtil.drawNumber(g, "" + (current[0] + 1), 6, 15, 140, 135, this.gameImages[12], false);
		GraphicsUtil.drawNumber(g, "" + (current[1]), 6, 15, 127, 153, this.gameImages[12], false);
		GraphicsUtil.drawNumber(g, "" + (current[2]), 6, 15, 140, 172, this.gameImages[12], false);
		GraphicsUtil.drawNumber(g, "" + (current[3]), 6, 15, 115, 191, this.gameImages[12], false);
		if (next[0] != 100) {
			GraphicsUtil.drawNumber(g, "" + (next[0] + 1), 6, 15, 225,
					135, this.gameImages[12], false);
			GraphicsUtil.drawNumber(g, "" + (next[1]), 6, 15, 210, 154,
					this.gameImages[12], false);
			GraphicsUtil.drawNumber(g, "" + (next[2]), 6, 15, 225, 172,
					this.gameImages[12], false);
			GraphicsUtil.drawNumber(g, "" + (next[3]), 6, 15, 200, 191,
					this.gameImages[12], false);
		} else {
			// At the top level the next column shows dashes.
			GraphicsUtil.drawBorderedString("--", 153, 121, 16777215, 16776960, g);
			GraphicsUtil.drawBorderedString("--", 140, 141, 16777215, 16776960, g);
			GraphicsUtil.drawBorderedString("--", 153, 158, 16777215, 16776960, g);
			GraphicsUtil.drawBorderedString("--", 128, 178, 16777215, 16776960, g);
		}

		drawSoftKeys(g, 0, null, this.sprites[24]);
	}

	/**
	 * Draws the left image at the bottom left and the right one at the bottom right, 10 pixels
	 * above the bottom; a null image skips its side.
	 */
	private static void drawSoftKeys(Graphics g, int fontIndex, Image left,
			Image right) {
		g.setClip(0, 0, screenWidth, screenHeight);

		if (left != null)
			g.drawImage(left, 0, screenHeight - 10,
					36);
		if (right != null)
			g.drawImage(right, screenWidth,
					screenHeight - 10, 40);
	}

	/**
	 * This alternates cameraY by +4 and -4 over four active frames, ending at +0. Afterwards cameraY
	 * is restored to the value saved here.
	 */
	public static void startShake(int dx, int dy) {
		shakeStep = 4;
		shakeFrames = 4;
		shaking = true;
		shakeBaseY = cameraY;
	}

	/**
	 * Sets the direction with its start alpha (255 for FADE_OUT, 0 for FADE_IN) and the target;
	 * only a target of 0 or more switches state to MODE_FADING.
	 */
	private static void setFade(int direction, int next) {
		fadeDirection = direction;
		switch (direction) {
		case FADE_OUT:
			fadeAlpha = FADE_MAX;
			break;
		case FADE_IN:
			fadeAlpha = FADE_MIN;
			break;
		default:
			break;
		}
		nextState = next;
		if (next >= 0) {
			state = MODE_FADING;
		}
	}

	/**
	 * Puts alpha in the top byte with black colour bits; alpha 120 gives 0x78000000 for every
	 * pixel.
	 */
	private static int[] createBuffer(int alpha) {
		int[] buf = new int[screenWidth * screenHeight];
		for (int i = 0; i < screenWidth * screenHeight; i++)
			buf[i] = alpha << 24;
		return buf;
	}

	/**
	 * Moves scroll by one: up or left lowers it to no less than 0, down or right raises it to no
	 * more than max; scroll 4 with max 4 stays 4.
	 */
	private static int clampScroll(int scroll, int min, int max, int key) {
		switch (key) {
		case KEY_UP:
		case KEY_LEFT:
			scroll = (scroll > 0 ? --scroll : 0);
			break;
		case KEY_DOWN:
		case KEY_RIGHT:
			scroll = (scroll < max ? ++scroll : max);
			break;
		default:
			break;
		}
		return scroll;
	}

	/**
	 * Game loop on its own thread: input, mode update, fade step, repaint and wait, until running
	 * is false, after which the MIDlet quits.
	 */
	public final void run() {
		while (running) {
			try {
				long frameStart = System.currentTimeMillis();
				updateInput();
				switch (state) {
				case MODE_SPLASH:
					MainMenu.update();
					break;
				case MODE_PLAY:
					switch (playState) {
					case PLAY_ACTIVE:

						// The shake runs only in active play: four frames of +4, -4, +4, -4, then
						// cameraY is set back to the saved value.
						game.updateSprites();
						if (shaking) {
							if (shakeFrames > 0) {
								shakeFrames--;
								cameraY += shakeStep;
								shakeStep = -shakeStep;
							} else {
								shaking = false;
								cameraY = shakeBaseY;
							}
						}
						// A finished wave ends the level: with the last level already open it is
						// the end of the game, otherwise a level clear.
						if (game.isWaveComplete()) {

							if (levelUnlocked[6] == 1) {
								setPlayState(PLAY_COMPLETE);
							} else {
								setPlayState(PLAY_LEVEL_CLEAR);
							}
							// Saved after level clear has unlocked the next level, so the record
							// holds it.
							Dialog.saveAll();
						}
						// Checked after the wave test, so a game over on the same tick replaces
						// the clear.
						if (game.isGameOver()) {
							setPlayState(PLAY_FAIL);
						}
						break;
					default:
						break;
					}

					break;
				case MODE_LOADING:
					try {
						System.gc();

						// The bar grows by loadStep per tick, 20 ticks to full at the start step
						// of 10; once the task is done the step grows by 2 each tick.
						loadProgress += loadStep;
						if (!LoadingTask.loading)
							loadStep += 2;
						// At 200 with the task done, the full bar is painted and held half a
						// second, the target mode is entered and faded in from black, and the
						// counters are reset for the next load; while still loading, progress
						// steps back so the bar hovers just under full.
						if (loadProgress >= 200) {
							loadProgress = 200;
							if (!LoadingTask.loading) {
								repaint();
								serviceRepaints();
								try {
									Thread.sleep(500L);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								try {
									enterState(LoadingTask.targetState);
									setFade(FADE_OUT, FADE_NONE);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								loadProgress = 0;
								loadStep = 10;
							} else {
								loadProgress -= loadStep;
							}
						}
						System.gc();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				default:
					break;
				}
				// When alpha reaches its end with a target pending, changeState makes its second
				// call, which starts the reverse fade; alpha is then clamped to 0 or 255.
				switch (fadeDirection) {
				case FADE_OUT:
					fadeAlpha -= FADE_DELTA;
					if (fadeAlpha <= FADE_MIN) {
						if (nextState >= 0) {
							changeState(nextState);
							nextState = FADE_NONE;
						}
						fadeAlpha = FADE_MIN;
					}
					break;
				case FADE_IN:
					fadeAlpha += FADE_DELTA;
					if (fadeAlpha >= FADE_MAX) {
						if (nextState >= 0) {
							changeState(nextState);
							nextState = FADE_NONE;
						}
						fadeAlpha = FADE_MAX;
					}
					break;
				default:
					break;
				}
				repaint();
				serviceRepaints();
				// tickCounter wraps to 0 after 10000.
				if (++tickCounter > 10000)
					tickCounter = 0;
				long elapsed = System.currentTimeMillis() - frameStart;
				Thread.yield();
				// Sleeps the rest of the 80 ms frame; a frame that took longer gets a 1 ms pause.
				if (elapsed < FRAME_DELAY_MS) {
					Thread.sleep(FRAME_DELAY_MS - elapsed);
					continue;
				}
				Thread.sleep(1L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		((MyMIDlet) MyMIDlet.midlet).quit();
	}
}
