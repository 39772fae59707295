/*
 * Modal confirm box plus the save routine. saveAll writes the current level and the unlocked
 * array into one record store record, adding it the first time and overwriting record 1 later.
 * show and hide toggle visibility. paintDialog draws a centred title box, with the confirm box
 * below on the left and the cancel box below on the right.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Dialog {

	/**
	 * Each row is {title, confirm, cancel}; show always selects row 1.
	 */
	private static String[][] texts = {{"Lưu game và thoát\uff1f", "Ok", "Không"}, {"Ra menu", "Ok", "Back"}};

	private boolean visible;
	private int selected;

	public static boolean saveAll() {
		int debug = 0;
		System.out.println("<saveAll>");
		RecordStore rs = null;
		boolean successful = true;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			// Record layout is the level, the count, then count ints; any reader must follow this
			// order.
			dos.writeInt(TowerDefenseCanvas.currentLevel);
			dos.writeInt(TowerDefenseCanvas.levelUnlocked.length);
			for (int i = 0; i < TowerDefenseCanvas.levelUnlocked.length; i++) {
				dos.writeInt(TowerDefenseCanvas.levelUnlocked[i]);
			}
			byte[] data = bao.toByteArray();
			bao.close();
			dos.close();

			rs = RecordStore.openRecordStore("DingZiHu_ZD", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				// Record ids start at 1, so the first record added is the one overwritten.
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			successful = false;
			System.out.println("saveAll err--------" + e + ",debug=" + debug);
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
		return successful;
	}

	public final void show(int m) {
		selected = 1;
		visible = true;
	}

	public final void hide() {
		visible = false;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void paintDialog(Graphics g) {
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.setFont(TowerDefenseCanvas.font);
		// Every character is sized like this sample, so a box is sample width times length plus 10
		// pixels of padding.
		int fw = TowerDefenseCanvas.font.stringWidth("M");
		int sw = fw * texts[selected][0].length() + 10;
		int sh = TowerDefenseCanvas.font.getHeight() + 10;

		int sx = (TowerDefenseCanvas.screenWidth - sw) >> 1;
		int sy = (TowerDefenseCanvas.screenHeight - sh) >> 1;
		g.setColor(0x000000);
		g.fillRect(sx, sy, sw, sh);
		g.setColor(0xff0000);
		g.fillRect(sx + 1, sy + 1, sw - 2, sh - 2);
		GraphicsUtil.drawShadowText(g, texts[selected][0], 0, 0xfff000, sx + 5, sy + 5, Graphics.TOP | Graphics.LEFT);

		int oklen = texts[selected][1].length();
		int okw = fw * oklen + 10;
		// The buttons sit directly below the title box.
		sy = ((TowerDefenseCanvas.screenHeight - sh) >> 1) + sh;
		g.setColor(0x000000);
		g.fillRect(sx, sy, okw, sh);
		g.setColor(0xff0000);
		g.fillRect(sx + 1, sy + 1, okw - 2, sh - 2);
		GraphicsUtil.drawShadowText(g, texts[selected][1], 0, 0xfff000, sx + 5, sy + 5, Graphics.TOP | Graphics.LEFT);

		int cancellen = texts[selected][2].length();
		int cancelw = fw * cancellen + 10;
		// right-aligned with the title box
		int rx = sx + sw - cancelw;
		g.setColor(0x000000);
		g.fillRect(rx, sy, cancelw, sh);
		g.setColor(0xff0000);
		g.fillRect(rx + 1, sy + 1, cancelw - 2, sh - 2);
		GraphicsUtil.drawShadowText(g, texts[selected][2], 0, 0xfff000, rx + 5, sy + 5, Graphics.TOP | Graphics.LEFT);
	}
}
