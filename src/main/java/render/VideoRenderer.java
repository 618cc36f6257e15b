/*
 * Pairs one ExoPlayer with the StyledPlayerView that shows it. The player is built from the view's
 * context and attached to the view at construction. params starts null and is not set here.
 */
package render;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valdazo.kooping.program.component.ProgramParams;

/**
 * The video component's player, shown in videoView; params is the entry it plays.
 */
public class VideoRenderer {
    public ProgramParams.VideoParams params;
    public final StyledPlayerView videoView;
    public final ExoPlayer player;

    public VideoRenderer(StyledPlayerView videoView) {
        this.videoView = videoView;
        player = new ExoPlayer.Builder(videoView.getContext()).build();
        videoView.setPlayer(player);
    }
}
