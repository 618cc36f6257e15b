/*
 * Keeps in memory, for the app's process lifetime, the last file list stored for each folder id.
 * put replaces any earlier list for the same pid.
 */
package util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.FileEntry;

/**
 * The files of each folder (by pid) last fetched while online, for showing it offline. Kept in
 * memory for the app's run.
 */
public class OfflineFolderCache {
    private static final OfflineFolderCache instance = new OfflineFolderCache();
    private final Map<String, List<FileEntry>> files = new HashMap<>();

    public static OfflineFolderCache getInstance() {
        return instance;
    }

    /**
     * null when the folder was not fetched in this run.
     */
    public List<FileEntry> getFiles(String pid) {
        // Returns the same list object that was put, so changes made to it show in later reads.
        return files.get(pid);
    }

    public void put(String pid, List<FileEntry> list) {
        files.put(pid, list);
    }
}
