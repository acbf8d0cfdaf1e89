/*
 * Contract for a playback engine driven by the player UI: starting a video or a video with its
 * successor, state changes, seeking with a pending target, surface and video sizing, and position,
 * duration and playing queries; getPlayView links back to the view it renders into.
 */
package unnamed;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.player.playview.PlayView;

public interface PlayerControl {
	public void play(Video video);
	public void playNext(Video video, Video nextVideo);
	public void resume();// 控制播放
	public void pause();

	public void stop();
	public void reset();// 重置资源
	public void onDestroy();// 销毁资源

	public void setSurfaceSize(int width, int height);

	public void setSeekTarget(long time);

	public void seekTo(long time);// 视频跳到某个地方播放

	public long getCurrentPosition();// 获取视频播放位置

	public boolean isPlaying();// 判断当前是否在播放

	public PlayView getPlayView();

	public void restart();

	public long getPlayerDuration();

	public void setVideoSize(int width, int height);

	public void prepareNext();
}
