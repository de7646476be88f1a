package unnamed;

import android.net.Uri;

/**
 * A request for a given Uri.
 */
public final class UriRequest {
  /** The requested URI*/
  public final Uri uri;

  public final DataSource source;

  public final String cacheKey;

  /**
   * @param uri The requested media request uri
   * @param source The source of the requested data
   * @param cacheKey The cache key
   */
  public UriRequest(Uri uri, DataSource source, String cacheKey) {
    // All three fields are set once here and none is checked for null.
    this.uri = uri;
    this.source = source;
    this.cacheKey = cacheKey;
  }
}
