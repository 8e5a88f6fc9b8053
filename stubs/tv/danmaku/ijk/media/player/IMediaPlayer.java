// Stand-in for the IJK media player library, which no registry here serves: only the members that
// PlayerExIJK and ADManagerIJK use. IjkMediaPlayer hands the work on to the host's player.
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);

    void setDataSource(String path) throws IOException;
    void setDisplay(SurfaceHolder holder);
    void setAudioStreamType(int streamType);
    void setScreenOnWhilePlaying(boolean screenOn);
    void prepareAsync();
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    boolean isPlaying();
    void seekTo(long msec);
    long getCurrentPosition();
    long getDuration();
    int getVideoWidth();
    int getVideoHeight();
}
