import javax.microedition.lcdui.Graphics;

public final class Enemy extends LevelData {
	public int burstCount;
	int delay;

	public Enemy(final GameCanvas gameCanvas) {
		super(gameCanvas);
		this.delay = 0;
		this.seq = -1;
	}

	/**
	 * changed is cleared even when the call returns early. A negative actionIndex entry means this
	 * type has no such action, and the request is ignored.
	 */
	public final void setAction(final int action) {
		this.changed = false;
		if (action == this.action) {
			return;
		}
		if (actionIndex[this.type][action] < 0) {
			return;
		}
		boolean acted = true;
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4: {
			break;
		}
		default: {
			acted = false;
			System.out.println("No such Action!!   :" + action);
			break;
		}
		}
		// frame is reset before the table entry is applied, so the new action starts on its first
		// frame.
		if (acted) {
			this.frame = 0;
			this.action = action;
			this.setAction(actionTable[this.type][actionIndex[this.type][action]]);
		}
	}

	void setSpeed(final int n, final int speedY) {
		// enemies always walk to the left
		this.speedX = -Math.abs(n);
		this.speedY = speedY;
	}

	/**
	 * The enemy is drawn, then its health bar, only when x falls in (scroll, scroll + screen width].
	 */
	public final void paint(final Graphics graphics) {
		graphics.setClip(0, 0, owner.viewWidth, owner.viewHeight );
		final int x = this.x;
		if (TowerDefenseCanvas.cameraX < x
				&& x <= TowerDefenseCanvas.cameraX + TowerDefenseCanvas.screenWidth) {
			draw(graphics);
			drawHealthBar(graphics);
		}
	}

	/**
	 * The sign of n is ignored. Damage still applies when no effect slot is free, and health is
	 * clamped at 0 before the dying action starts.
	 */
	public final void takeDamage(final int n) {
		final int freeSlot;
		if ((freeSlot = GameCanvas.findFreeSlot(this.owner.effects)) >= 0) {
			this.owner.effects[freeSlot].setup(8, this.x,this.y -this.heightOffset, Math.abs(n));
		}
		this.health -= Math.abs(n);
		if (this.health <= 0) {
			this.health = 0;
			this.setAction(4);
		}
	}
}
