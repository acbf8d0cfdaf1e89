// Stand-in for Vitamio's VideoView (io.vov.vitamio, not served by a registry), used only by the
// older player code: the ijkplayer stand-in's IjkVideoView under Vitamio's name.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class VideoView extends IjkVideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
