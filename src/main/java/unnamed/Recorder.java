package unnamed;

/**
 * Exposes the recorder object it holds.
 */
public interface Recorder {
    Object getRecorder();
}
