package unnamed;

/**
 * A period of a source; ItemRegistry matches it by identity.
 */
public interface PeriodHandle {
}
