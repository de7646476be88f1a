/*
 * Gives access to a Session and whether it is open.
 */
package unnamed;

public interface Playable {
    Session getSession();

    boolean isOpen();
}
