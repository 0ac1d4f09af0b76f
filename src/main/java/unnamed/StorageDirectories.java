/*
 * Maps keywords to sets of extra storage root paths; findStorageRoots returns the set for a
 * keyword found in the given string, ignoring that string's case, or null when none is found.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class StorageDirectories {

    private static final Map<String, Set<String>> STORAGE_ROOTS = new HashMap();

    static {
        String r = Environment.getExternalStorageDirectory().getAbsolutePath();
        Set<String> sources = new HashSet();
        // Both keys share this one set, which holds the primary external storage directory plus
        // "external_storage".
        sources.add(r + File.separator + "external_storage");
        STORAGE_ROOTS.put("mibox", sources);
        STORAGE_ROOTS.put("duokan", sources);
    }

    public static Set<String> findStorageRoots(String s) {
        Set<String> storageRoots = null;
        Iterator<String> iterator = STORAGE_ROOTS.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // The keys are lower case, so lowering s makes the match case-insensitive; which key
            // matches first makes no difference because both map to the same set.
            if (s.toLowerCase().contains(key)) {
                storageRoots = (Set) STORAGE_ROOTS.get(key);
                break;
            }
        }
        return storageRoots;
    }
}
