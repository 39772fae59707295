/*
 * Paints the backdrop behind the game: a dark fill, a sky band fixed on screen, five
 * camera-scrolled stars and three image layers from mapImages, which loadImages must fill first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapBackground
{

    static final int[] mapSize = {
        700, 220
    };

    private static Image[] mapImages = new Image[4];

    /**
     * Starts at the map height of 220, so the sky band drawn by drawMap is 110 pixels tall.
     */
    private int horizon = mapSize[1];

    public final void drawMap(Graphics g)
    {
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.setColor(0x142136);
        g.fillRect(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.setColor(0x094199);
        // The band ignores the camera and stays in place while everything else scrolls.
        g.fillRect(0, 0, TowerDefenseCanvas.screenWidth, horizon >> 1);
        int[] starlist = {
            148, 41, 251, 26, 464, 37, 558, 15, 609, 48
        };
        g.setColor(0xFFF000);
        for (int i = 0; i < starlist.length >> 1; i++)
        {
            // drawRect with a 1x1 size outlines a 2x2 pixel dot.
            g.drawRect(starlist[i << 1] - TowerDefenseCanvas.cameraX, starlist[(i << 1) + 1] - TowerDefenseCanvas.cameraY, 1, 1);
        }
        // Every layer is lifted by 20 pixels on top of its listed y and moves with cameraX and
        // cameraY.
        g.drawImage(mapImages[0], 0 - TowerDefenseCanvas.cameraX, 9 - TowerDefenseCanvas.cameraY - 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(mapImages[1], 0 - TowerDefenseCanvas.cameraX, 103 - TowerDefenseCanvas.cameraY - 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(mapImages[2], 367 - TowerDefenseCanvas.cameraX, 27 - TowerDefenseCanvas.cameraY - 20, Graphics.TOP | Graphics.LEFT);
    }

    public static void loadImages()
    {
        for (int i = 0; i < mapImages.length; i++)
        {
            mapImages[i] = GraphicsUtil.loadImage("/map/" + i + ".png");
        }
    }
}
