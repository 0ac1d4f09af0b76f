/*
 * Walks a directory tree on its own thread and records, per folder, the images, videos and APK
 * archives it finds in the maps of a ProvinceNode that the caller supplies and may reuse between
 * scans. run first drops cached folder and APK entries whose paths no longer exist, then recurses
 * depth-first from result.name. A folder whose lastModified time matches its cached CityNode keeps
 * its old file entries and is only descended into. The listener hears of each folder that holds at
 * least one entry and of the finished scan; interrupt sets a flag that scanDirectory polls, and a
 * cancelled scan sends no finish callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DirectoryScanner extends Thread {

    private static final String TAG = DirectoryScanner.class.getSimpleName();
    private Context context;
    private ProvinceNode result;
    private boolean includeImages = false;
    private boolean includeApks = false;
    private ScanListener listener;
    /**
     * Set by interrupt and polled before each folder, each file and each recursion; once true, the
     * cache stays as far as the scan got.
     */
    private boolean cancelled = false;
    private Set<String> excludedPaths = null;

    /**
     * Both include flags are switched on here, so every scan collects APKs as well as images and
     * videos.
     */
    public DirectoryScanner(Context context, ProvinceNode result, Set<String> excludedPaths, ScanListener listener) {
        this.context = context;
        this.result = result;
        this.listener = listener;
        this.excludedPaths = excludedPaths;
        includeImages = true;
        includeApks = true;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        cancelled = true;
    }

    @Override
    public void run() {
        Map<String, CityNode> folders = result.cityNodes;
        // Removes cached folders whose directory is gone before the walk, since scanDirectory only
        // visits paths that still exist and would never drop them itself.
        Iterator<String> folderkeys = folders.keySet().iterator();
        while (folderkeys.hasNext()) {
            String key  = folderkeys.next();
            File tfile = new File(key);
            if (!tfile.exists()) {
                folderkeys.remove();
                folders.remove(key);
            }
        }
        Map<String, ApkInfo> apkentries = result.entries;
        // Same pruning for APK entries, which are keyed by absolute file path.
        Iterator<String> entryKey = apkentries.keySet().iterator();
        while (entryKey.hasNext()) {
            String key  = entryKey.next();
            File tfile = new File(key);
            if (!tfile.exists()) {
                entryKey.remove();
                apkentries.remove(key);
            }
        }
        scanDirectory(result.name, result.cityNodes);
        if (listener != null && !cancelled) {
            listener.onScanFinished(result);
        }
    }

    private void scanDirectory(String path, Map<String, CityNode> folders) {
        if (cancelled) return;
        if (path == null || path.isEmpty()) {
            return;
        }
        // Caps depth: splitting on the separator counts segments, a leading separator adding an
        // empty first one, so "/a/b" gives 3; a path of 20 or more segments is ignored along with
        // its whole subtree.
        if (path.split(File.separator).length >= 20) {
            return;
        }
        if (excludedPaths != null && excludedPaths.contains(path)) {
            return;
        }
        if (!includeApks && !includeImages) {
            return;
        }

        // isdeal stays true when the folder's files must be read again: it is new to the cache or
        // its lastModified time differs from the cached one.
        boolean isdeal = true;
        File dirFile = new File(path);
        if (dirFile.isDirectory()) {
            CityNode folderEntry = folders.get(path);
            if (folderEntry != null) {
                if (folderEntry.updateTime == dirFile.lastModified()) {
                    isdeal = false;
                } else {
                    folderEntry.updateTime = dirFile.lastModified();
                }
            } else {
                // A new CityNode is stored in folders only later, and only if it ends up with at
                // least one entry.
                folderEntry = new CityNode(path);
                folderEntry.updateTime = dirFile.lastModified();
            }

            File[] dirContent = dirFile.listFiles();
            // listFiles returns null on an I/O or permission error; the folder's cache entry is
            // then left as it was.
            if (dirContent == null) {
                return;
            }
            // An empty folder loses its cache entry.
            if (dirContent.length == 0) {
                folders.remove(path);
                return;
            }
            List<String> subfolders = new ArrayList<String>();
            boolean skip = false;
            Map<String, AreaNode> photoEntries = folderEntry.areaNodes;
            Map<String, DistrictNode> avEntries = folderEntry.districtNodes;
            Map<String, ApkInfo> pkgEntries = folderEntry.entries;
            // A changed folder is rebuilt from scratch, so files deleted since the last scan drop
            // out; an unchanged one keeps its maps untouched.
            if (isdeal) {
                photoEntries.clear();
                avEntries.clear();
                pkgEntries.clear();
            }
            dirContents: for (File file : dirContent) {
                if (cancelled) {return;}
                boolean isdeal2 = true;
                String filename = file.getName();
                // Directories whose names start with a dot are skipped with their subtrees; dot
                // files are still examined.
                if (!file.exists()) {isdeal2 = false;} else if (filename.startsWith(".") && file.isDirectory()) {isdeal2 = false;}
                if (isdeal2) {
                    if (file.isFile()) {
                        // In an unchanged folder files are not read again, but subdirectories are
                        // still collected, so changes deeper in the tree are still found.
                        if (!isdeal) {
                            continue dirContents;
                        }
                        filename = file.getName();
                        String fullpath = file.getAbsolutePath();
                        if (includeApks && MediaFileUtils.isApkFile(filename)) {
                            // An APK goes into two maps: result.entries keyed by full path for the
                            // whole scan, and the folder's own map keyed by file name.
                            ApkInfo pkgEntry = cancelled ? null : MediaFileUtils.createApkInfo(context, fullpath, filename);
                            if (pkgEntry != null) {
                                result.entries.put(fullpath, pkgEntry);
                                pkgEntries.put(filename, pkgEntry);
                            }
                        }
                        if (includeImages) {
                            if (MediaFileUtils.isImageFile(filename)) {
                                AreaNode photoEntry = cancelled ? null : MediaFileUtils.createImageInfo(fullpath, filename, 340, 340);
                                if (photoEntry != null) {
                                    photoEntries.put(filename, photoEntry);
                                }
                            } else if (MediaFileUtils.isVideoFile(filename)) {
                                DistrictNode avEntry = cancelled ? null : MediaFileUtils.createVideoInfo(fullpath, filename);
                                if (avEntry != null) {
                                    avEntries.put(filename, avEntry);
                                }
                            } else if (".nomedia".equals(filename)) {
                                subfolders.clear();
                                skip = true;
                                break;
                            }
                        }
                    } else {
                        subfolders.add(file.getAbsolutePath());
                    }
                }
            }

            if (skip || cancelled) {
                if (skip) {
                    folders.remove(path);
                    // The folder and every cached folder beneath it are removed; matching on the
                    // path plus a separator keeps a sibling such as "/a/bc" when "/a/b" is hidden.
                    Iterator<String> cachedKeys = folders.keySet().iterator();
                    while (cachedKeys.hasNext()) {
                        if (cachedKeys.next().startsWith(path + File.separator)) {
                            cachedKeys.remove();
                        }
                    }
                }
                return;
            }
            // Only folders with at least one entry are stored and reported, and this happens
            // before their subfolders are scanned.
            if (photoEntries.size() > 0 || avEntries.size() > 0 || pkgEntries.size() > 0) {
                folders.put(path, folderEntry);
                if (listener != null && !cancelled) {
                    listener.onFolderScanned(folderEntry);
                }
            }
            if (subfolders.size() > 0) {
                for (String subpath : subfolders) {
                    if (!cancelled) {
                        scanDirectory(subpath, folders);
                    } else {
                        return;
                    }
                }
            }
        }
    }
}
