// Stand-in for tcking.github.com.giraffeplayer.PlayPause (the video player library is not
// served): told when the player pauses or plays.
package tcking.github.com.giraffeplayer;

public interface PlayPause {
    void onPause();

    void onPlay();
}
