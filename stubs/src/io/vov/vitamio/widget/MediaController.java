// Stand-in for Vitamio's MediaController (io.vov.vitamio, not served by a registry), used only by
// the older player code: the ijkplayer stand-in's control bar, with the same listeners, under
// Vitamio's name.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MediaController extends tv.danmaku.ijk.media.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
