/*
 * Pairs an ImageRenderer with the ProgramViewLayout it draws into; both are final, so another
 * layout needs a new component.
 */
package com.valdazo.kooping.program.component;

import com.valdazo.kooping.program.widget.ProgramViewLayout;

import render.ImageRenderer;

/**
 * The image part of a program: the image and its blurred copy behind it.
 */
public class ImageComponent {
    public final ImageRenderer renderer;
    public final ProgramViewLayout view;

    public ImageComponent(ImageRenderer renderer, ProgramViewLayout view) {
        this.renderer = renderer;
        this.view = view;
    }
}
