package unnamed;

import java.util.List;

/**
 * One downloadable model file: where it goes, its expected size and SHA-256, its mirrors by
 * region, and extra accepted (size, hash) variants as Entry pairs.
 */
public final class ModelFile {
    public final String name;
    public final long size;
    public final String sha256;
    public final List cnUrls;
    public final List globalUrls;
    /** Pinned variants: Entry(Long size, String sha256). */
    public final List extra;

    public ModelFile(String name, long size, String sha256, List cnUrls, List globalUrls, List extra) {
        this.name = name;
        this.size = size;
        this.sha256 = sha256;
        this.cnUrls = cnUrls;
        this.globalUrls = globalUrls;
        this.extra = extra;
    }

    /** True when length is the expected size or the size of a pinned variant. */
    public boolean matchesLength(long length) {
        if (length == size) return true;
        for (Object pinned : extra) {
            if (((Number) ((Entry) pinned).first).longValue() == length) return true;
        }
        return false;
    }
}
