/*
 * Static drawing helpers: random numbers, clipped region drawing with a remapped flip code,
 * digit-strip and outlined text drawing, image loading under a /res prefix, blinking arrows and
 * wrapping text to a pixel width. drawRegion sets the clip itself, so text helpers either reset it
 * to the full screen or leave it to the caller. The random source and blinkTick are shared static
 * state.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil {

	private static Random random = new Random();

	/**
	 * Masking the sign bit makes the value non-negative before the modulo, so the result is in
	 * 0..number-1; number 0 throws ArithmeticException.
	 */
	public static int randomBelow(int number) {
		return (random.nextInt() & 0x7FFFFFFF) % number;
	}

	/**
	 * The sign is kept, so results lie in -19..19; i is not read.
	 */
	public static int randomOffset(int i) {
		return random.nextInt() % 20;
	}

	static void drawSprite(Graphics g, short[] region, int x, int y, int flip, Image image) {
		drawRegion(g, region[0], region[1], region[2], region[3], x, y, flip, image);
	}

	/**
	 * Maps the effect flip code through FLIP, so code 0 becomes TRANS_MIRROR_ROT180 and code 1
	 * becomes TRANS_NONE; codes outside 0..3 throw.
	 */
	static void drawSpriteFlipped(Graphics g, short[] region, int x, int y, int flip, Image image) {
		byte[] FLIP = new byte[]{Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_NONE, Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR};
		drawRegion(g, region[0], region[1], region[2], region[3], x, y, FLIP[flip], image);
	}

	// the flip code selects the transform actually passed to drawRegion, which differs from the code
	public static void drawRegion(Graphics g, int x_src, int y_src, int width, int height, int x_dst, int y_dst, int transform, Image image) {
		try {
			// The clip limits drawing to the destination box, so the unflipped case draws the
			// whole sheet shifted by the source offset and only the region shows. A region at (29,
			// 0) drawn to (100, 50) puts the sheet at (71, 50).
			g.setClip(x_dst, y_dst, width, height);
			switch (transform) {
				case Sprite.TRANS_NONE:
					g.drawImage(image, x_dst - x_src, y_dst - y_src, Graphics.TOP | Graphics.LEFT);
					break;
				case Sprite.TRANS_MIRROR:
					// clipRect intersects with the clip just set, so the box stays the same.
					g.clipRect(x_dst, y_dst, width, height);
					g.drawRegion(image, x_src, y_src, width, height, Sprite.TRANS_MIRROR_ROT180, x_dst, y_dst, Graphics.TOP | Graphics.LEFT);
					break;
				case Sprite.TRANS_MIRROR_ROT180:
					g.clipRect(x_dst, y_dst, width, height);
					g.drawRegion(image, x_src, y_src, width, height, Sprite.TRANS_MIRROR, x_dst, y_dst, Graphics.TOP | Graphics.LEFT);
					break;
				case Sprite.TRANS_ROT180:
					g.clipRect(x_dst, y_dst, width, height);
					g.drawRegion(image, x_src, y_src, width, height, Sprite.TRANS_MIRROR_ROT270, x_dst, y_dst, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			System.out.println("drawclip error  = " + e);
		}
	}

	/**
	 * Draws a decimal string from a strip of 6x15 digit cells, with digit d at source x 6d. "42"
	 * draws cells 24 and 12, placed 6 pixels apart. A non-digit throws NumberFormatException.
	 */
	static final void drawNumber(Graphics g, String digits, int unused0, int unused1, int x, int y, Image image, boolean isRed) {
		int length;
		byte[] b = new byte[length = digits.length()];
		for (int j = 0; j < length; j++) {
			b[j] = (byte) Integer.parseInt(digits.substring(j, j + 1));
		}

		int w = 6;
		int h = 15;

		for (int k = 0; k <= length - 1; k++) {
			drawRegion(g, b[k] * w, 0, w, h, x + k * w, y, Sprite.TRANS_NONE, image);
		}
	}

	/**
	 * Four yellow copies offset by one pixel form a glow under a white copy; the anchor is ignored
	 * and TOP|LEFT is used.
	 */
	static void drawBorderedString(String s, int x, int y, int anchor, int unused0, Graphics g) {
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.setColor(0xffff00);
		g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Eight black copies around the point form a one-pixel outline under the coloured text; the
	 * clip is left as it is.
	 */
	public static void drawShadowText(Graphics g, String str, int unused0, int color, int x, int y, int anchor) {
		g.setColor(0x000000);
		g.drawString(str, x - 1, y - 1, anchor);
		g.drawString(str, x - 1, y + 1, anchor);
		g.drawString(str, x + 1, y - 1, anchor);
		g.drawString(str, x + 1, y + 1, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * The filename is added after /res, so "/e/3.png" loads /res/e/3.png; on failure it returns
	 * null instead of throwing.
	 */
	public static Image loadImage(String filename) {
		Image image;
		try {
			image = Image.createImage("/res" + filename);
		} catch (Exception e) {
			image = null;
			System.out.println("createImage error = " + e + ",path=" + filename);
		}
		return image;
	}

	static int blinkTick;

	/**
	 * True for blinkTick 0 to 2 and false for 3 to 5, wrapping at 6; x is not read.
	 */
	static boolean blink(int x) {
		if (blinkTick >= 6) {
			blinkTick = 0;
		}
		return (blinkTick / 3) % 2 == 0;
	}

	/**
	 * Breaks at a newline or at the longest prefix that fits. The previous line's length is the
	 * first guess, and i then moves one character at a time until the prefix fits and one more
	 * character would not.
	 */
	public static String[] wrapText(String splitStr, Font font, int rowMaxWidth) {
		int i;
		Vector v = new Vector();
		String newSplitStr = splitStr;
		// length of the previous line, used as the first guess for the next one
		int lineLen = 1;
		try {
			while (!newSplitStr.equals("")) {
				i = newSplitStr.indexOf("\n");
				// A leading newline (i is 0) gives an empty line. If the text before a newline is
				// too wide, width breaking is used instead.
				if (i > 0) {
					if (font.stringWidth(newSplitStr.substring(0, i)) >= rowMaxWidth) {
						i = -1;
					}
				}
				if (i == -1) {
					if (lineLen > newSplitStr.length() && font.stringWidth(newSplitStr) <= rowMaxWidth) {
						i = newSplitStr.length();
					} else {
						i = Math.min(lineLen, newSplitStr.length());
						int inc;
						// The step is -1 if the guess is too wide, else +1. With guess 10 and 12
						// characters fitting, it tries 11 and 12 and stops because 13 would not
						// fit.
						inc = font.stringWidth(newSplitStr.substring(0, i)) > rowMaxWidth ? -1 : 1;
						if (i < newSplitStr.length() || inc < 0) {
							while ((font.stringWidth(newSplitStr.substring(0, i)) > rowMaxWidth)
									|| (font.stringWidth(newSplitStr.substring(0, i + 1)) <= rowMaxWidth)) {
								i += inc;
								// Reaching the end stops the search, so the last line takes the
								// rest.
								if (i == newSplitStr.length()) {
									break;
								}
							}
						}
					}
				}
				lineLen = i;

				v.addElement(newSplitStr.substring(0, i));
				if (i == newSplitStr.length()) {
					newSplitStr = "";
				} else {
					newSplitStr = newSplitStr.substring(i);
					String preStr = newSplitStr.substring(0, 1);
					// Consumes the newline that ended the line so the next line does not start
					// with it.
					if (preStr.equals("\n")) {
						newSplitStr = newSplitStr.substring(1);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String[] splitStrs = new String[v.size()];
		v.copyInto(splitStrs);
		return splitStrs;
	}

	/**
	 * Draws a blinking three-line triangle with its tip at (x, y), growing down for 0, up for 1,
	 * right for 2 and left for 3. Other directions draw nothing, and options is not read.
	 */
	static void drawArrow(Graphics g, int x, int y, int direction, int options) {
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.setColor(0xd4c46c);
		if (blink(3)) {
			switch (direction) {
				case 0:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, y + i, x + i, y + i);
					}
					break;
				case 1:
					for (int j = 0; j < 3; j++) {
						g.drawLine(x - j, y - j, x + j, y - j);
					}
					break;
				case 2:
					for (int k = 0; k < 3; k++) {
						g.drawLine(x + k, y - k, x + k, y + k);
					}
					break;
				case 3:
					for (int l = 0; l < 3; l++) {
						g.drawLine(x - l, y - l, x - l, y + l);
					}
					break;
			}
		}
	}

}
