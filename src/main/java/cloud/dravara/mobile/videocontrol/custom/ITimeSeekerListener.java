package cloud.dravara.mobile.videocontrol.custom;

/**
 * Model que abstrae las acciones que se ejecutarán al momento de que la línea interactúe con la
 * escala de tiempo.
 */
public interface ITimeSeekerListener {
    /**
     * Método que ocurre cuando se cambia el tiempo seleccionado de la línea.
     *
     * @param time       tiempo seleccionado
     * @param timestamp  segundos desde la medianoche hasta el tiempo seleccionado
     */
    void onTimeTick(String time, int timestamp);

    /**
     * Método que ocurre cuando la línea selecciona algún segmento de la escala de tiempo.
     *
     * @param start     timestamp seleccionado a inicio del segmento
     * @param stop      timestamp seleccionado a final del segmento
     * @param duration  duración del segmento en segundos
     */
    void onRangeSelected(int start, int stop, int duration);

    /**
     * Método que ocurre con una pulsación larga.
     *
     * @param scaleResolution  escala de tiempo actual en segundos
     */
    void onLongPress(int scaleResolution);

    /**
     * Método que ocurre al seleccionar una alerta.
     *
     * @param position  posición seleccionada
     */
    void onAlertSelect(int position);

    /**
     * Method that occurs when a playback speed is clicked. The speed arrives as the float the
     * caller passes; this interface sets no range or unit on it.
     */
    void onPlaybackSpeedClick(float speed);
}
