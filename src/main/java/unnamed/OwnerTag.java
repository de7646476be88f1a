package unnamed;

/**
 * Identifies the owner a source is prepared for; passed on unchanged to SourceBase.prepareSource.
 */
public interface OwnerTag {
}
