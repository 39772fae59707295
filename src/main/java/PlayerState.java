/*
 * Loads six sounds at construction time: menu and game MIDI music, then four WAV effects, indexed
 * 0 to 5. Each one is realized and prefetched and set to the starting volume of 18. Callers then
 * start, stop and change volume by index. Index 6 of players and the higher volume-control slots
 * stay null, and every method checks for null before use.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PlayerState {
	private Player[] players;
	boolean[] playing;
	private VolumeControl[] volumeControls;
	int volume;

	public PlayerState() {
		players = new Player[7];
		playing = new boolean[7];
		volumeControls = new VolumeControl[10];
		volume = 18;
		// n records which sound was being loaded, for the error log
		int n = 0;
		try {
			if (players[0] == null) {
				n = 1;
				players[0] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/menu.mid"),
						"audio/midi");
				players[0].realize();
				// The control is fetched after realize, because an unrealized MMAPI player refuses
				// getControl.
				volumeControls[0] = (VolumeControl) players[0]
						.getControl("VolumeControl");
				players[0].prefetch();
				setChannelVolume(0, volume);
			}
			if (players[1] == null) {
				n = 2;
				players[1] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/game.mid"),
						"audio/midi");
				players[1].realize();
				volumeControls[1] = (VolumeControl) players[1]
						.getControl("VolumeControl");
				players[1].prefetch();
				setChannelVolume(1, volume);
			}
			if (players[2] == null) {
				n = 3;
				players[2] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/dead.wav"),
						"audio/x-wav");
				players[2].realize();
				volumeControls[2] = (VolumeControl) players[2]
						.getControl("VolumeControl");
				players[2].prefetch();
				setChannelVolume(2, volume);
			}
			if (players[3] == null) {
				n = 4;
				players[3] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/fire.wav"),
						"audio/x-wav");
				players[3].realize();
				volumeControls[3] = (VolumeControl) players[3]
						.getControl("VolumeControl");
				players[3].prefetch();
				setChannelVolume(3, volume);
			}
			if (players[4] == null) {
				n = 5;
				players[4] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/shoe.wav"),
						"audio/x-wav");
				players[4].realize();
				volumeControls[4] = (VolumeControl) players[4]
						.getControl("VolumeControl");
				players[4].prefetch();
				setChannelVolume(4, volume);
			}
			if (players[5] == null) {
				n = 6;
				players[5] = Manager.createPlayer(
						getClass().getResourceAsStream("/res/s/bullet.wav"),
						"audio/x-wav");
				players[5].realize();
				volumeControls[5] = (VolumeControl) players[5]
						.getControl("VolumeControl");
				players[5].prefetch();
				setChannelVolume(5, volume);
			}
		} catch (Exception e) {
			System.out.println("load music = " + e + ",debug=" + n);
		}
	}
	
	/**
	 * Only starts a player that is not already started, so repeated calls don't restart it. Every
	 * sound, effects included, is set to loop 100 times. On a MediaException the playing flag is
	 * left unset.
	 */
	public final void play(int n, int n2) {
		if (this.players[n] != null
				&& this.players[n].getState() != Player.STARTED) {
			this.players[n].setLoopCount(100);
			try {
				this.players[n].prefetch();
				this.players[n].start();
				this.playing[n] = true;
			} catch (MediaException me) {
				System.err.println("music err: " + me + " " + n);
			}
		}
	}

	/**
	 * A MediaException is swallowed, and playing then stays true.
	 */
	public final void stop(final int n) {
		if (this.players[n] != null
				&& this.players[n].getState() == Player.STARTED) {
			try {
				this.players[n].stop();
				this.playing[n] = false;
			} catch (MediaException ex) {
			}
		}
	}

	/**
	 * Levels outside 0 to 90 are ignored without a message. A valid level also becomes the shared
	 * volume.
	 */
	private void setChannelVolume(final int n, final int n2) {
		if(n2<=90&&n2>=0
		)try {
			if (this.volumeControls[n] != null) {
				this.volumeControls[n].setLevel(n2);
			}
			this.volume = n2;
		}catch(Exception e){
			System.out.println("setVolume "+e);
		}
	}

	/**
	 * Applies one level to every loaded sound. If a control throws partway through, the earlier
	 * sounds keep the new level and volume keeps its old value.
	 */
	public final void setVolume(final int n) {
		if(n<=90&&n>=0
			)try {
				for (int i = 0; i < this.volumeControls.length; ++i) {
					if (this.volumeControls[i] != null) {
						this.volumeControls[i].setLevel(n);
					}
				}
				this.volume = n;
			}catch(Exception e){
				System.out.println("setVolume "+e);
		}
	}

	/**
	 * A volume of 0 counts as sound off.
	 */
	public final boolean isSoundOn() {
		return this.volume > 0;
	}
}
