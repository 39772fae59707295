/*
 * Tower whose animation follows its action. setAction accepts actions 0-4 when the action
 * differs from the current one and actionIndex maps it, then restarts at frame 0 with that frame
 * list. paint draws the tower and prints any error.
 */
import javax.microedition.lcdui.Graphics;

public final class Tower extends LevelData {

	int counter;
	int stateTimer = 0;

	public Tower(GameCanvas c) {
		super(c);
		seq = -1;
	}

	public final void setAction(int action) {
		changed = false;
		if (action == this.action || actionIndex[type][action] < 0) {
			return;
		}

		boolean acted = true;
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			break;
		default:
			acted = false;
			System.out.println("No such Action!!   :" + action);
			break;
		}

		if (acted) {
			frame = 0;
			this.action = action;
			setAction(actionTable[type][actionIndex[type][action]]);
		}
	}


	public final void paint(Graphics g) {
		try {
			draw(g);
		} catch (Exception e) {
			System.out.println("hero paint err===" + e);
		}
	}
}
