/*
 * Plays short expanding, fading ring effects at given world points, using pooled Shockwave
 * records. spawn takes a record from the pool or allocates one. update ages every live record and
 * returns expired ones to the pool. render draws each live record with the game's shockwave_soft
 * texture. waves and pool share the same records, and each record is in exactly one of the two
 * lists at a time.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.seldador.necr.chainphysics.Necr;

public class ShockwaveSystem {

    private final Array<Shockwave> waves = new Array<>();
    private final Array<Shockwave> pool = new Array<>();

    private final Necr game;

    public ShockwaveSystem(Necr game) {
        this.game = game;
    }

    // --------------------------------------------------
    // SPAWN
    // --------------------------------------------------

    public void spawn(float x, float y) {

        // pop takes the last pooled record, and spawn overwrites every field, so nothing from its
        // previous use carries into the new wave.
        Shockwave w = pool.size > 0
            ? pool.pop()
            : new Shockwave();

        w.pos.set(x, y);

        w.maxLife = 0.22f;
        w.life = w.maxLife;

        w.startSize = 0.25f;
        w.endSize = 1.4f;

        waves.add(w);
    }

    // --------------------------------------------------
    // UPDATE
    // --------------------------------------------------

    public void update(float delta) {

        // Iterates backwards so that removeIndex shifting later elements down cannot skip the next
        // record.
        for (int i = waves.size - 1; i >= 0; i--) {

            Shockwave w = waves.get(i);

            w.life -= delta;

            if (w.life <= 0f) {
                waves.removeIndex(i);
                pool.add(w);
            }
        }
    }

    // --------------------------------------------------
    // RENDER
    // --------------------------------------------------

    public void render(SpriteBatch batch) {

        for (Shockwave w : waves) {

            // t runs from 0 at spawn to 1 at expiry; halfway, with life 0.11 of 0.22, t is 0.5,
            // giving size 0.825 and alpha 0.175.
            float t = 1f - (w.life / w.maxLife);

            float size = MathUtils.lerp(w.startSize, w.endSize, t);

            float alpha = (1f - t) * 0.35f;

            // цвет + затухание
            batch.setColor(0.35f, 0.35f, 0.45f, alpha);

            batch.draw(
                game.shockwave_soft,
                w.pos.x - size / 2f,
                w.pos.y - size / 2f,
                size,
                size
            );
        }

        // Resets the batch tint to opaque white so later draws are not tinted.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    // --------------------------------------------------
    // DATA
    // --------------------------------------------------

    private static class Shockwave {

        final Vector2 pos = new Vector2();

        float life;
        float maxLife;

        float startSize;
        float endSize;
    }
}
