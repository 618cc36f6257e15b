/*
 * Immutable pair set once by the constructor; no check limits orientation or degree.
 */
package com.valdazo.kooping.program.component;

/**
 * How the program is turned on the screen: orientation (0 landscape, 1 portrait) and the
 * rotation in degrees.
 */
public class DirectionParams {
    public final int orientation;
    public final int degree;

    public DirectionParams(int orientation, int degree) {
        this.orientation = orientation;
        this.degree = degree;
    }
}
