/*
 * Wires one program layout to a video component and an image component, each with its own
 * renderer, after turning the whole layout by the direction's degree. release frees the video
 * renderer's player only.
 */
package controller;

import com.valdazo.kooping.program.component.DirectionParams;
import com.valdazo.kooping.program.component.ImageComponent;
import com.valdazo.kooping.program.component.VideoComponent;
import com.valdazo.kooping.program.widget.ProgramViewLayout;

import render.ImageRenderer;
import render.VideoRenderer;

/**
 * Plays a program's videos and images in one ProgramViewLayout, turned as the direction says.
 */
public class ProgramController {
    public final VideoComponent videoComponent;
    public final ImageComponent imageComponent;

    public ProgramController(ProgramViewLayout view, DirectionParams params) {
        // Turning the parent layout turns every child it hosts, so videos and images are turned
        // alike.
        view.setRotation(params.degree);
        videoComponent = new VideoComponent(new VideoRenderer(view.getVideoView()), view);
        imageComponent = new ImageComponent(new ImageRenderer(), view);
    }

    public void release() {
        videoComponent.renderer.player.release();
    }
}
