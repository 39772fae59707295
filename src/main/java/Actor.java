/**
 * Base state shared by game objects: position, size, animation step, velocity, timers and the
 * owning canvas.
 */
public class Actor {
    
    int seq, frame;
    boolean changed;
    
    int type;
    int x, y, width, height;
    int delay;
    int velocityY;
    int drawMode;
    
    int attackState;
    int cooldown;
	GameCanvas owner;
    
    public Actor(GameCanvas c) {
		owner = c;
    }
}
