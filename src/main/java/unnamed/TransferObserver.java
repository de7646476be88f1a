package unnamed;

/**
 * Observes data transfers of a source; ItemRegistry hands its host to each source it prepares.
 */
public interface TransferObserver {
}
