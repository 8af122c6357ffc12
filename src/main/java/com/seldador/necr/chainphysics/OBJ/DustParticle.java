/*
 * One short-lived dust mote. init resets position, velocity and life so the object can be reused.
 * update moves it with strong drag and marks it dead when its life runs out or it strays more than
 * 2.2 units from where it started. alpha fades it by the square of the life left.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.math.Vector2;

public class DustParticle {

    public float x, y;
    private final Vector2 velocity = new Vector2();

    private float life;
    private float maxLife;

    public float size;
    private boolean dead = false;

    private static final float MAX_DIST = 2.2f;
    private final Vector2 startPos = new Vector2();

    private static final float DRAG = 6f; // << сильное торможение

    public void init(
        float x, float y,
        float vx, float vy,
        float life,
        float size
    ) {
        this.x = x;
        this.y = y;

        this.velocity.set(vx, vy);
        this.life = life;
        this.maxLife = life;
        this.size = size;
        startPos.set(x, y);
        this.dead = false;
    }

    public void update(float delta) {
        if (dead) return;

        life -= delta;
        if (life <= 0f) {
            dead = true;
            return;
        }

        // сильное торможение
        velocity.scl(1f - DRAG * delta);

        // Drag is applied before moving: at a delta of 1/60 the speed is multiplied by 0.9 each
        // frame.
        x += velocity.x * delta;
        y += velocity.y * delta;

        float dx = x - startPos.x;
        float dy = y - startPos.y;
        // Comparing squared distances avoids a square root; 2.2 squared is 4.84.
        if (dx * dx + dy * dy > MAX_DIST * MAX_DIST) {
            dead = true;
        }
    }

    public boolean isDead() {
        return dead;
    }

    public float alpha() {
        float t = life / maxLife;
        // With half the life left, alpha is 0.25.
        return t * t; // быстро исчезает
    }
}
