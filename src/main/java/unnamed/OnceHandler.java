package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * An error handler that can only be invoked one time.
 */
public final class OnceHandler extends CancelHandler {
  /** Invoked atomic updater */
  public static final AtomicIntegerFieldUpdater<OnceHandler> invokedUpdater =
      AtomicIntegerFieldUpdater.newUpdater(OnceHandler.class, "invoked");

  /** The backing invoked flag */
  private volatile int invoked;

  /** This once handler's handler */
  public final ErrorHandler handler;

  /**
   * Creates a new once handler that can only be invoked one time.
   *
   * @param handler The backing passed in error handler
   */
  public OnceHandler(ErrorHandler handler) {
    this.handler = handler;
  }

  @Override public final boolean isInvokeImmediate() {
    return true;
  }

  @Override public final void onCancelled(Throwable cause) {
    // Only the first caller moves the flag from 0 to 1, so repeated or concurrent cancellations
    // reach the handler once.
    if (invokedUpdater.compareAndSet(this, 0, 1)) {
      handler.handle(cause);
    }
  }
}
