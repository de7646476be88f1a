package unnamed;

/**
 * Where a UriRequest's data comes from.
 */
public interface DataSource {
}
