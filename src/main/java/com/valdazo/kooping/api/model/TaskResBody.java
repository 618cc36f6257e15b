/*
 * Read-only holder of a task's id and its PlayData list; either is null when missing.
 */
package com.valdazo.kooping.api.model;

import com.valdazo.kooping.model.PlayData;

import java.util.List;

/**
 * The screen's current task: its playlist.
 */
public class TaskResBody {
    private String id;
    private List<PlayData> materials;

    public String getId() {
        return id;
    }

    public List<PlayData> getMaterials() {
        return materials;
    }
}
