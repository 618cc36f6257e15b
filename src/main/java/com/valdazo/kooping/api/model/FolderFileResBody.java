/*
 * Folders and files are kept apart; either list is null when the answer lacks it.
 */
package com.valdazo.kooping.api.model;

import java.util.List;

import model.FileEntry;

/**
 * The folders and files of one folder, or of a name search.
 */
public class FolderFileResBody {
    private List<FileEntry> folders;
    private List<FileEntry> files;

    public List<FileEntry> getFolders() {
        return folders;
    }

    public List<FileEntry> getFiles() {
        return files;
    }
}
