// Stand-in for the IJK media player library's player (see IMediaPlayer): it hands every call on to
// android.media.MediaPlayer, the host's player, so that its listeners fire as on a device. Options
// tune the native decoder, which the host's player has not: they are taken and change nothing.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer m_Player = new MediaPlayer();

    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        m_Player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        m_Player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The sample aspect ratio always reaches the listener as 1:1 in this stub, unlike IJK,
        // which reports the stream's own sarNum and sarDen.
        m_Player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        m_Player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setDataSource(String path) throws IOException {
        m_Player.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        m_Player.setDisplay(holder);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        m_Player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        m_Player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        m_Player.prepareAsync();
    }

    @Override
    public void start() {
        m_Player.start();
    }

    @Override
    public void pause() {
        m_Player.pause();
    }

    @Override
    public void stop() {
        m_Player.stop();
    }

    @Override
    public void reset() {
        m_Player.reset();
    }

    @Override
    public void release() {
        m_Player.release();
    }

    @Override
    public boolean isPlaying() {
        return m_Player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // The position is narrowed to int because the host's player seeks by int milliseconds,
        // unlike IJK, which takes the full long.
        m_Player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return m_Player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return m_Player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return m_Player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return m_Player.getVideoHeight();
    }
}
