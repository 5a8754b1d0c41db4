// Stand-in for tcking.github.com.giraffeplayer.MicListener (the video player library is not
// served): told when the player's mic control is activated and deactivated.
package tcking.github.com.giraffeplayer;

public interface MicListener {
    void onMicActivated();

    void onMicDeactivated();
}
