/*
 * Declares one no-argument dispose method for implementing classes.
 */
package unnamed;

public interface Disposable {
    void dispose();
}
