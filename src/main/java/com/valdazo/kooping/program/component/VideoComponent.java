/*
 * Pairs a VideoRenderer with the ProgramViewLayout it plays in; both final, fixed at construction.
 */
package com.valdazo.kooping.program.component;

import com.valdazo.kooping.program.widget.ProgramViewLayout;

import render.VideoRenderer;

/**
 * The video part of a program: its player and the views it shows in.
 */
public class VideoComponent {
    public final VideoRenderer renderer;
    public final ProgramViewLayout view;

    public VideoComponent(VideoRenderer renderer, ProgramViewLayout view) {
        this.renderer = renderer;
        this.view = view;
    }
}
