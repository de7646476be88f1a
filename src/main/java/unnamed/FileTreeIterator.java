package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every file and folder of a FileTree, the root included, each folder after its children, so
 * deleting in this order empties a folder before it is deleted. The tree is listed when the
 * iterator is made.
 */
public final class FileTreeIterator implements Iterator {
    private final Iterator files;

    public FileTreeIterator(FileTree tree) {
        List out = new ArrayList();
        collect(tree.root, out);
        files = out.iterator();
    }

    private static void collect(File f, List out) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) collect(child, out);
        }
        out.add(f);
    }

    @Override
    public boolean hasNext() {
        return files.hasNext();
    }

    @Override
    public Object next() {
        return files.next();
    }
}
