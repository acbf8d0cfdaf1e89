/*
 * Serializable carrier for the chosen next video and its display flags; video may be null, with
 * the ints left at 0.
 */
package com.belvilor.android.general_child.player.playnext;

import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

/**
 * 下一个视频
 */
public class VideoContext implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	public Video video;
	public boolean showConfirm;
	public int showTab;
	public int videoSource;
}
