/**
 * Runnable that, in phase 4, initializes the world for canvas.selectedIndex and loads UI images,
 * then clears running; an exception leaves running true.
 */
public final class LoadingTask implements Runnable {
	public static boolean running;
	public static int phase;
	private TowerDefenseCanvas canvas;

	public LoadingTask(TowerDefenseCanvas theHost) {
		canvas = theHost;
	}

	public final void run() {
		try {
			switch (phase) {
				case 4:
					TowerDefenseCanvas.world.init(canvas.selectedIndex);
					canvas.loadUiImages();
					System.gc();
					break;
				default:
					break;
			}
			running = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
