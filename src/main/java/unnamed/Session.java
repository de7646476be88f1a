package unnamed;

/**
 * What a Playable exposes.
 */
public interface Session {
}
