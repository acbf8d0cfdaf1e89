/*
 * Static creation points for players: createMediaPlayer logs and returns null, so callers get no
 * PlayerControl from it, while createIjkPlayerView builds a new WqIjkPlayerView on the given
 * context on each call.
 */
package unnamed;

import android.content.Context;

import com.belvilor.android.general_child.player.playview.PlayView;
import com.belvilor.android.general_child.player.playview.WqIjkPlayerView;
import com.belvilor.android.general_child.ui.PlayActivity;

public class PlayerFactory {
	public static PlayerControl createMediaPlayer(PlayActivity activity, PlayView playView) {
		LogUtils.debug("----- play video with mediaplay");
		return null;
	}

	public static WqIjkPlayerView createIjkPlayerView(Context conetxt, boolean isPreloadData) {
		PrefUtils.getString("local_play_first", "ijkplay");
		return new WqIjkPlayerView(conetxt);
	}
}
