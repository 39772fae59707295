/**
 * Runnable that, for targetState 4, initializes the world for canvas.selectedIndex and loads UI
 * images, then clears loading; an exception leaves loading true.
 */
public final class LoadingTask implements Runnable {
	public static boolean loading;
	public static int targetState;
	private TowerDefenseCanvas canvas;

	public LoadingTask(TowerDefenseCanvas theHost) {
		canvas = theHost;
	}

	public final void run() {
		try {
			switch (targetState) {
				case TowerDefenseCanvas.MODE_PLAY:
					TowerDefenseCanvas.game.init(canvas.selectedIndex);
					canvas.prepare();
					System.gc();
					break;
				default:
					break;
			}
			loading = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
