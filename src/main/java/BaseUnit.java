/*
 * Models the player's base: it starts with 100 health, loses one per decreaseBlood call, shows a
 * damaged image for a single draw, and once emptied sinks out of view while an effect plays. The
 * owner calls init first, then update and drawBase/drawMarkers each frame. The state field links
 * these calls, and drawBase itself returns the one-draw damaged state to idle. Reaching zero
 * health calls owner.onBaseDestroyed, and update later sets seq to -1 so isActive reports false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BaseUnit extends Actor
{
    
    /**
     * Shift from the base position to the top-left of its image, so the image sits 120 pixels left
     * of and 180 pixels above x,y.
     */
    private static int[] baseOffset = {
        -120, -180
    };
    

    /**
     * Three x,y pairs, relative to the image's top-left, where drawMarkers places its markers; the
     * first lands at x-58, y-114 before the camera shift.
     */
    private static int[] spawnPoints = {
        62, 66, 40, 101, 53, 155
    };
    

    /**
     * Index 0 is drawn while idle and 4 while damaged; 1-3 and 5-7 are the idle and damaged
     * markers.
     */
    private static Image[] baseImages = new Image[8];
    
    private int state;

    int blood;

    /**
     * Counts update ticks after death; its parity makes the sinking base alternate between images
     * 4 and 0.
     */
    private int frameCounter = 0;
    
    private Effect effect;


    public BaseUnit(GameCanvas gameCanvas)
    {
        super(gameCanvas);
        seq = -1;
    }


    public final void init()
    {
        x = GameCanvas.basePosition[0];
        y = GameCanvas.basePosition[1];
        state = STATE_IDLE;
        seq = 0;
        blood = 100;
        effect = new Effect(owner);
    }
    
   
   
    public final void decreaseBlood()
    {
        blood -= 1;
        System.out.println("base blood=" + blood);
        // Health that reaches zero is clamped and ends the base; any other hit enters the damaged
        // state.
        if (blood <= 0)
        {
            blood = 0;
            setState(STATE_DEAD);
        }
        else {
            setState(STATE_DAMAGED);
        } 
    }

    private void setState(final int s)
    {
        // The early return on an unchanged state keeps the death effect and onBaseDestroyed from
        // running again when more hits arrive at zero health.
        if (s == state)
            return;
        
        switch (s)
        {
            case STATE_DEAD:
                effect.start(0, 5, 0, 0,x - 75, y + 10);
                owner.onBaseDestroyed();
            break;
        }
        
        state = s;
    }

    public final void update()
    {
        switch (state)
        {
            case STATE_IDLE:
                break;
            case STATE_DAMAGED:
                break;
            case STATE_DEAD:
                // The sink speed grows by 3 each tick; once the shifted image top passes the
                // base's row, seq -1 retires the base and the effect stops.
                velocityY += 3;
                frameCounter++;
                if (y + baseOffset[1] - TowerDefenseCanvas.cameraY + velocityY > GameCanvas.basePosition[1])
                {
                    seq = -1;
                    effect.stop();
                }
                break;
        }
    }

    public final void drawBase(Graphics g)
    {
        switch (state)
        {
            case STATE_IDLE:
                g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
                g.drawImage(baseImages[0], x + baseOffset[0] - TowerDefenseCanvas.cameraX, y + baseOffset[1] - TowerDefenseCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_DAMAGED:
                g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
                g.drawImage(baseImages[4], x + baseOffset[0] - TowerDefenseCanvas.cameraX, y + baseOffset[1] - TowerDefenseCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                // The damaged image is shown for this one draw only; drawMarkers shows the damaged
                // markers only if it runs before this reset.
                setState(STATE_IDLE);
                break;
            case STATE_DEAD:
                // The clip's bottom edge is (y - 180 - cameraY) + (180 + cameraY) = y on screen,
                // so the image, pushed down by velocityY, is cut off there as it sinks.
                g.setClip(x + baseOffset[0] - TowerDefenseCanvas.cameraX, y + baseOffset[1] - TowerDefenseCanvas.cameraY, baseImages[0].getWidth(), -baseOffset[1] + TowerDefenseCanvas.cameraY);
                if (frameCounter % 2 == 0)
                {
                    g.drawImage(baseImages[4], x + baseOffset[0] - TowerDefenseCanvas.cameraX, y + baseOffset[1] - TowerDefenseCanvas.cameraY + velocityY, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.drawImage(baseImages[0], x + baseOffset[0] - TowerDefenseCanvas.cameraX, y + baseOffset[1] - TowerDefenseCanvas.cameraY + velocityY, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
        if(effect.isActive()){
        	effect.paint(g);
        }
    }

    public final void drawMarkers(Graphics g)
    {
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        switch (state)
        {
            case STATE_IDLE:
                for (int i = 0; i < spawnPoints.length / 2; i++)
                {
                    int spawnx = spawnPoints[i << 1];
                    int spawny = spawnPoints[(i << 1) + 1];
                    g.drawImage(baseImages[i + 1], x + spawnx + baseOffset[0] - TowerDefenseCanvas.cameraX, y + spawny + baseOffset[1] - TowerDefenseCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case STATE_DAMAGED:
                for (int i = 0; i < spawnPoints.length / 2; i++)
                {
                    int spawnx = spawnPoints[i << 1];
                    int spawny = spawnPoints[(i << 1) + 1];
                    g.drawImage(baseImages[(i + 4) + 1], x + spawnx + baseOffset[0] - TowerDefenseCanvas.cameraX, y + spawny + baseOffset[1] - TowerDefenseCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }

    final boolean isActive()
    {
        // seq -1 is the inactive marker used by the constructor and by update() after sinking.
        if (seq != -1)
            return true;
        return false;
    }

    public static void loadImages()
    {
        for (int i = 0; i < baseImages.length; i++)
        {
            baseImages[i] = GraphicsUtil.loadImage("/base/" + i + ".png");
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DAMAGED = 1;
    private static final int STATE_DEAD = 2;
}
