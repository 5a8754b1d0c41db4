// Stand-in for tcking.github.com.giraffeplayer.PtzListener (the video player library is not
// served): told which of the player's PTZ buttons was pressed.
package tcking.github.com.giraffeplayer;

public interface PtzListener {
    void actionUp();

    void actionDown();

    void actionRight();

    void actionLeft();

    void actionZoomIn();

    void actionZoomOut();

    void actionStop();
}
