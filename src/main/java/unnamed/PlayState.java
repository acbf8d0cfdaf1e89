/*
 * Serializable record of the current video and play mode plus an extra int and a flag; the fixed
 * serialVersionUID keeps stored copies readable.
 */
package unnamed;

import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

public class PlayState implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;
	public Video video;
	public int playMode;
	public int extra;
	public boolean flag;
}
