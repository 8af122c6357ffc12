/*
 * Spawns bursts of dust particles at impact points, steps them each frame and draws them as tinted
 * squares from game.pixel. Burst size and speed grow with impact power up to fixed caps. A
 * particle leaves the list in the same update in which it reports dead.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.seldador.necr.chainphysics.Necr;

import java.util.ArrayList;

public class DustSystem {

    private static final float MAX_SPEED = 4.5f;
    private final ArrayList<DustParticle> particles = new ArrayList<>(64);
    private final Necr game;

    public DustSystem(Necr game) {
        this.game = game;
    }

    public void spawn(float x, float y, float power) {

        // мягче реагируем на силу
        float impulse = Math.min(power, 6.0f);

        // гарантируем видимость даже на слабых ударах
        int count = MathUtils.clamp(
            (int)(impulse * 1.2f) + 2,
            3,
            8
        );

        // Power 1 gives (int)1.2 + 2 = 3 particles; power 6 gives 9, which the clamp cuts to 8.
        for (int i = 0; i < count; i++) {
            DustParticle p = new DustParticle();

            float angle = MathUtils.random(0f, MathUtils.PI2);

            // скорость завязана на удар, но ограничена
            float speed =
                Math.min(impulse * 0.6f + 1.2f, MAX_SPEED);

            // Power 6 gives a base speed of 4.8, cut to 4.5, which this random factor then scales
            // to between 2.7 and 4.5.
            speed *= MathUtils.random(0.6f, 1.0f);

            float vx = MathUtils.cos(angle) * speed;
            float vy = MathUtils.sin(angle) * speed;

            // Life falls between 0.25 and 0.40 seconds.
            float life = 0.25f + MathUtils.random(0.15f);

            // размер в МИРОВЫХ ЕДИНИЦАХ
            float size = MathUtils.random(0.05f, 0.1f);

            p.init(x, y, vx, vy, life, size);
            particles.add(p);
        }
    }

    public void update(float delta) {
        // Walking the list backwards lets remove(i) run without skipping the element that would
        // shift into slot i.
        for (int i = particles.size() - 1; i >= 0; i--) {
            DustParticle p = particles.get(i);
            p.update(delta);
            if (p.isDead()) {
                particles.remove(i);
            }
        }
    }

    public void render(SpriteBatch batch) {

        for (DustParticle p : particles) {

            float a = p.alpha();

            // неяркий тёплый тон
            batch.setColor(
                0.75f,  // R
                0.72f,  // G
                0.68f,  // B
                a
            );

            batch.draw(
                game.pixel,
                p.x - p.size / 2f,
                p.y - p.size / 2f,
                p.size,
                p.size
            );
        }

        // Restores white so later draws on the same batch are not tinted with the dust colour.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
