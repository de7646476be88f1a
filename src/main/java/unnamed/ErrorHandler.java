package unnamed;

/**
 * Handles the cause of a cancellation or failure.
 */
public interface ErrorHandler {
    void handle(Throwable cause);
}
