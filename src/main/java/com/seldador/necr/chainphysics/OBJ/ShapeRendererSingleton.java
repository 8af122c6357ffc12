/*
 * Holds one shared ShapeRenderer for filled rectangles such as health bars. Callers must wrap
 * drawRect calls between begin and end. begin sets the projection and Filled mode, and the colour
 * stays in effect until it is set again.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public class ShapeRendererSingleton {

    /**
     * Created when the class is first used, which must happen after the GL context exists.
     */
    public static ShapeRenderer sr = new ShapeRenderer();

    public static void begin(Matrix4 projMatrix) {
        sr.setProjectionMatrix(projMatrix);
        sr.begin(ShapeRenderer.ShapeType.Filled);
    }

    public static void end() {
        sr.end();
    }

    public static void drawRect(float x, float y, float w, float h) {
        sr.rect(x, y, w, h);
    }

    public static void setColor(float r, float g, float b, float a) {
        sr.setColor(r, g, b, a);
    }
}
