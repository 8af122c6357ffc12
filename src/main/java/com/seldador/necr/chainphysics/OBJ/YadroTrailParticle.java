/*
 * Holds one trail puff's position, remaining and starting life, and drawn size.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.math.Vector2;

public class YadroTrailParticle {
    public final Vector2 pos = new Vector2();
    public float life;
    public float maxLife;
    public float size;
}
