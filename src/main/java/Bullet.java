/*
 * Simulates one projectile: launch sets its kind, damage, target and per-tick velocities, and each
 * paint call both moves and draws it, so painting drives the flight. Kinds 1 to 5 count down a
 * tick budget; at zero they snap to the aim point, damage the target enemy or pass the damage to
 * an area effect from owner.effects, and set seq to -1. Kind 0 is a line that damages after three
 * paints. Sprites are assembled each frame from the static rectangle, offset and sequence tables,
 * indexed by type.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Actor
{
  

    /**
     * Per type, source rectangles {x, y, width, height} inside that type's image; offset groups
     * pick them by a 1-based part number.
     */
    private static short[][][] bodyRects = {
        {
        },
        { {
                0, 0, 11, 13
            },
            {
                11, 0, 11, 12
            },
            {
                13, 12, 9, 9
            },
            {
                0, 13, 13, 11
            }
        },
        { {
                0, 0, 53, 62
            },
            {
                53, 0, 56, 58
            },
            {
                53, 58, 54, 57
            },
            {
                0, 62, 53, 64
            }
        },
        { {
                0, 0, 36, 36
            }
        },
        { {
                0, 0, 21, 22
            },
            {
                21, 0, 14, 18
            },
            {
                35, 0, 14, 18
            },
            {
                49, 0, 10, 21
            },
            {
                21, 18, 28, 19
            },
            {
                50, 21, 8, 20
            },
            {
                0, 22, 21, 21
            },
            {
                21, 37, 21, 18
            },
            {
                42, 37, 8, 19
            },
            {
                0, 43, 21, 14
            }
        },
        { {
                0, 0, 4, 4
            },
            {
                4, 0, 4, 4
            },
            {
                8, 0, 4, 4
            },
            {
                12, 0, 4, 4
            }
        },
        {
        },
        {
        }
    };
    

    /**
     * Per type and frame, groups of four shorts: image number, part number, x offset, y offset; a
     * negative image or part number asks for a flipped draw. Type 4's first frame, for example,
     * stacks three parts of image 3.
     */
    private static short[][][] bodyOffsets = {
        {
        },
        { { 0, 4, -4, -11, },
            { 0, 2, -3, -12, },
            { 0, 1, -3, -10, },
            { 0, 3, -5, -7, }
        },
        { { 1, 4, -27, -64, },
            { 1, 1, -27, -63, },
            { 1, 2, -28, -58, },
            { 1, 3, -28, -57, }
        },
        { { 2, 1, -18, -36, }
        },
        { { 3, 4, 3, -21, 3, 6, 13, -20, 3, 10, -18, -14, },
            { 3, 2, -20, -23, 3, 9, -6, -20, 3, 1, 2, -19, },
            { 3, 8, -16, -29, 3, 5, -10, -11, },
            { 3, 3, -8, -31, 3, 7, -8, -13, }
        },
        { { 4, 1, -2, -4, },
            { 4, 2, -2, -4, },
            { 4, 3, -2, -4, },
            { 4, 4, -2, -4, }
        },
        {
        },
        {
        },
    };
    /**
     * Per type, frame orders; launch only ever picks sequence 0, and the types with empty lists
     * have no paint case that calls drawFrame.
     */
    private static short[][][] animSequences = {
        {
        },
        {
            {
                0, 1, 2, 3
            },
        },
        {
            {
                0, 1, 2, 3
            }
        },
        {
            {
                0
            },
        },
        {
            {
                0, 1, 2, 3
            },
        },
        {
            {
                0, 1, 2, 3
            },
        },
        {
        },
        {
        },
    };
    

    /**
     * Per type, the width and height of the impact effect's area, for types 2-4.
     */
    private static int[][] impactArea = {
        {
            0, 0
        },
        {
            0, 0
        },
        {
            60, 60
        },
        {
            60, 60
        },
        {
            60, 60
        },
        {
            0, 0
        }
    };

    /**
     * Ticks left before impact for kinds 1 to 5; kind 0 counts up instead.
     */
    private int timer = 0;
    private int attackPower;
    private int targetIndex;
    private int targetX;
    private int targetY;
    private int distanceX;
    private int distanceY;
    private int velocityX;
    /**
     * Added to velocityY after each move; non-zero only for kinds 1 to 4 fired from at or above
     * the target over more than four ticks.
     */
    private int gravity;
    private static Image[] bulletImages = new Image[10];

    private short[] frameSequence;


    public Bullet(GameCanvas gameCanvas)
    {
        super(gameCanvas);
        seq = -1;
    }


    /**
     * The aim point is shifted by dir for every flight tick, so the lead is timer * dir.
     * Velocities come from integer division, which drops remainders, and the impact snaps x,y onto
     * the aim point.
     */
    public final void launch(final int bulletType, final int damage, final int startX, final int startY, final int target, final int targetX, final int targetY, final int dir)
    {
        this.type = bulletType;
        this.attackPower = damage;
        this.x = startX;
        this.y = startY;
        this.targetIndex = target;
        drawMode = 1;
        velocityX = 0;
        velocityY = 0;
        gravity = 0;
        switch (bulletType)
        {
            case 1:
            case 2:
            case 3:
            case 4:
                // Starting below the target gives a straight five-tick climb; for example, a rise
                // of 47 gives velocityY -9.
                if (y > targetY)
                {
                    this.targetX = targetX;
                    this.targetY = targetY;
                    timer = 5;
                    distanceY = Math.abs(startY - this.targetY);
                    this.targetX = this.targetX + timer * dir;
                    distanceX = Math.abs(startX - this.targetX);
                    velocityY = -distanceY / timer;
                    velocityX = distanceX / timer;
                }
                else {
                    this.targetX = targetX;
                    this.targetY = targetY;
                    // Starting at or above the target, the shot falls under gravity 3, and the
                    // loop below sets how many ticks it takes.
                    gravity = 3;
                    distanceY = Math.abs(startY - this.targetY);
                    // count the frames an accelerating fall needs to cover the vertical distance
                    int vt = 0, t = 0, steps = 0;

                    while (vt < distanceY)
                    {
                        t += gravity;
                        vt += t;


                        steps++;
                    }
                    // After n steps vt is 3n(n+1)/2, so a drop of 60 takes 6 steps (3, 9, 18, 30,
                    // 45, 63).
                    timer = steps;
                    // Drops of up to 30 pixels, zero included, get four ticks with no gravity;
                    // velocityY stays 0, so the shot travels level and is snapped down at impact.
                    // The floor also keeps timer from being zero in the division below.
                    if (timer <= 4)
                    {
                        timer = 4;
                        gravity = 0;
                    }

                    this.targetX = this.targetX + timer * dir;
                    distanceX = Math.abs(startX - this.targetX);
                    velocityX = distanceX / timer;
                }
                break;
            default:
                this.targetX = targetX;
                this.targetY = targetY;
                // Kind 5 and any other kind fly a straight five-tick line, with velocityY negated
                // when starting below the target.
                timer = 5;
                distanceY = Math.abs(startY - this.targetY);
                this.targetX = this.targetX + timer * dir;
                distanceX = Math.abs(startX - this.targetX);
                velocityY = distanceY / timer;
                velocityX = distanceX / timer;
                if (y > this.targetY)
                {
                    velocityY = -Math.abs(velocityY);
                }
                // Type 0 counts its drawn frames up from zero in paint().
                if (bulletType == 0)
                {
                    timer = 0;
                }
                break;
        }
        frame = 0;
        seq = 0;
        // Always true right after seq = 0; types with no sequences keep whatever frameSequence was
        // set before.
        if (this.seq != -1)
        {
            if (animSequences[type].length > 0)
            {
                frameSequence = animSequences[type][this.seq];
            }
        }
        System.out.println("Bullet:" + bulletType);
    }

    
    private void move()
    {
        x += velocityX;
        y += velocityY;
    }

    
    /**
     * Advances one tick and draws; any exception is caught and printed with the type.
     */
    public final void paint(Graphics g)
    {
        try {
            switch (type)
            {
                case 0:
                    g.setClip(0, 0, owner.viewWidth, owner.viewHeight);
                    g.setColor(0xFFFFFF);
                    g.drawLine(x - owner.scrollX, y - owner.scrollY, targetX - owner.scrollX, targetY - owner.scrollY-20);
                    // Counting paints 1, 2, 3, the damage lands on the third call.
                    timer++;
                    if (timer >= 3)
                    {
                        System.out.println("targetIndex=" + targetIndex + ",attack=" + attackPower);
                        if (owner.enemies[targetIndex].isTargetable())
                        {
                            owner.enemies[targetIndex].takeDamage(attackPower);
                        }
                        seq = -1;
                    }
                    break;
                case 1:
                {
                    move();
                    velocityY += gravity;
                    // Post-decrement means a timer of 5 passes this test on the sixth call, after
                    // six moves. The isTargetable check skips an enemy that can no longer be hit.
                    if ((timer--) <= 0)
                    {
                        if (owner.enemies[targetIndex].isTargetable())
                        {
                            owner.enemies[targetIndex].takeDamage(attackPower);
                        }
                        x = targetX;
                        y = targetY;
                        // A negative slot means no effect is free; the direct damage is already
                        // dealt, so only the visual is lost.
                        int fx_index = GameCanvas.findFreeSlot(owner.effects);
                        if (fx_index >= 0)
                        {
                            owner.effects[fx_index].start(0, 1, 0, 0, x, y);
                        }
                        
                        seq = -1;
                    }                    
                    // On its impact tick the bullet is still drawn, at the snapped point, even
                    // though seq is now -1.
                    drawFrame(g);                    
                    frame++;
                    // Kinds 1, 2 and 5 loop their animation, while kinds 3 and 4 hold the last
                    // frame.
                    if(frame>=frameSequence.length){
                    	 frame=0;
                    }
                }
                break;
                case 2: {
                    move();
                    velocityY += gravity;
                    if ((timer--) <= 0)
                    {
                        x = targetX;
                        y = targetY;
                        // With no free slot this kind deals no damage, since the damage travels
                        // with the effect.
                        int fx_index = GameCanvas.findFreeSlot(owner.effects);
                        if (fx_index >= 0)
                        {
                            // Types 2 and 4 never damage an enemy directly; attackPower is given to
                            // the spawned effect.
                            owner.effects[fx_index].start(0, 2, 0, x, y, impactArea[type][0], impactArea[type][1], attackPower);
                        }
                        seq = -1;
                    }
                    drawFrame(g);
                    frame++;
                    if(frame>=frameSequence.length){
                    	frame=0;
                    }
                }
                break;
                case 3: {
                    move();
                    velocityY += gravity;
                    if ((timer--) <= 0)
                    {
                        if (owner.enemies[targetIndex].isTargetable())
                        {
                            owner.enemies[targetIndex].takeDamage(attackPower);
                        }
                        x = targetX;
                        y = targetY;
                        int fx_index = GameCanvas.findFreeSlot(owner.effects);
                        if (fx_index >= 0)
                        {
                            // Kind 3 both hits the target directly and spawns an area effect with
                            // the same attackPower, then shakes the screen.
                            owner.effects[fx_index].start(0, 6, 0, x, y, impactArea[type][0], impactArea[type][1], attackPower);
                        }
                        TowerDefenseCanvas.startShake(4, 4);
                        seq = -1;
                    }
                    drawFrame(g);
                    frame++;
                    if(frame>=frameSequence.length){
                    	 frame=frameSequence.length-1;
                    }
                }
                break;
                case 4: {
                    move();
                    velocityY += gravity;
                    if ((timer--) <= 0)
                    {
                        x = targetX;
                        y = targetY;
                        int fx_index = GameCanvas.findFreeSlot(owner.effects);
                        if (fx_index >= 0)
                        {
                            owner.effects[fx_index].start(0, 3, 0, x, y, impactArea[type][0], impactArea[type][1], attackPower);
                        }
                        seq = -1;
                    }
                    drawFrame(g);
                    frame++;
                    if(frame>=frameSequence.length){
                    	 frame=frameSequence.length-1;
                    }
                }
                break;
                case 5: {
                    move();
                    // Kind 5 skips gravity and zeroes its velocity at impact.
                    if((timer--)<=0){
                    		
                    		x = targetX;
                            y = targetY;
                            
                            velocityX=0;
                            velocityY=0;
                            if (owner.enemies[targetIndex].isTargetable())
                            {
                                owner.enemies[targetIndex].takeDamage(attackPower);
                            }
                            int fx_index = GameCanvas.findFreeSlot(owner.effects);
                            if (fx_index >= 0)
                            {
                                owner.effects[fx_index].start(0, 4, 0, 0, x, y);
                            }
                            seq = -1;
                    }
                             
                    drawFrame(g);
                    frame++;
                    if(frame>=frameSequence.length){
                    	 frame=0;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("bullet paint err:" + ex + ",type=" + type);
        }
    }

    /**
     * Draws each part listed for the current frame, cut from a bullet image and placed relative to
     * x,y minus the camera. For kind 1 frame 0, group {0, 4, -4, -11} takes rect {0, 13, 13, 11}
     * of image 0 and draws it at x-cameraX-4, y-cameraY-11 in mode 1.
     */
    private void drawFrame(Graphics g)
    {
        try {
            if (frame >= 0)
            {
                short seqIndex = frameSequence[frame];
                short[] offsets = bodyOffsets[type][seqIndex];
                // One pass per four-short group; a shorter leftover at the end is ignored.
                for (int i = 0; i < offsets.length >> 2; i++)
                {
                	 short partIndex=offsets[(i << 2) + 1];
                	 // Part numbers are 1-based and may be negative, hence the absolute value
                	 // minus one.
                	 short[] rect = bodyRects[type][Math.abs(partIndex) - 1];
                     
                     short imageIndex=offsets[i << 2];
                     short partCode=offsets[(i << 2) + 1];
                     // flip code taken from the signs of the image and part entries
                     int flip = 0;
                     // Both negative gives 3, a negative image only gives 2, and a negative part
                     // only gives 1. Image 0 cannot be negative, so with it the part's sign is
                     // ignored and flip stays 0.
                     if (imageIndex < 0 && partCode < 0)
                     {
                         flip = 3;
                     }
                     else if (imageIndex < 0 && partCode > 0)
                     {
                         flip = 2;
                     }
                     else if (imageIndex > 0 && partCode < 0)
                     {
                         flip = 1;
                     }
                     
                	int imageNum=Math.abs(offsets[i << 2]);
                	Image image =bulletImages[imageNum];
                	if(image!=null){
                 		 switch (drawMode)
                 	     {
                 	         case 0:
                 	        	// Mode 0 mirrors the x offset about x, so the group above would
                 	        	// land at x-cameraX+4-13 = x-cameraX-9; launch always sets mode 1.
                 	        	GraphicsUtil.drawSpriteFlipped(g, rect, x - TowerDefenseCanvas.cameraX -offsets[(i << 2) + 2]-rect[2], y - TowerDefenseCanvas.cameraY + offsets[(i << 2) + 3], flip, image);
                 	        	
                 	             break;
                 	         case 1:
                 	        	GraphicsUtil.drawSprite(g, rect, x - TowerDefenseCanvas.cameraX +offsets[(i << 2) + 2], y - TowerDefenseCanvas.cameraY + offsets[(i << 2) + 3], flip, image);
                 	        	
                 	             break;
                 	     }
                 		
                 	}else{
                 		// A missing image is logged and only its part is skipped.
                 		System.out.println("PIC NOT EXIST ERROR = "+offsets[i << 2]);
                 	}
                     
                }
                
            }
            
        }catch (Exception ex) {
        	ex.printStackTrace();
        }

    }

    /**
     * Inactive once seq is -1, which the constructor and every impact set.
     */
    final boolean isActive()
    {
        if (seq != -1)
            return true;
        return false;
    }

    /**
     * Fills all ten slots from /b/0.png to /b/9.png; until it runs, drawFrame logs every part as
     * missing.
     */
    public static void loadImages()
    {
        for (int i = 0; i < bulletImages.length; i++)
        {
            bulletImages[i] = GraphicsUtil.loadImage("/b/" + i + ".png");
        }
    }
}
