/*
 * Draws fading smoke puffs behind a moving projectile and reuses particle objects through a pool.
 * spawnIfNeeded adds at most one puff per 0.035 seconds at the given spot, update ages the puffs
 * and returns expired ones to the pool, and render draws them with the game's soft texture.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.seldador.necr.chainphysics.Necr;

public class YadroTrailSystem {

    private static final float SPAWN_INTERVAL = 0.035f;

    private final Array<YadroTrailParticle> particles = new Array<>();
    private final Array<YadroTrailParticle> pool = new Array<>();

    private float spawnTimer = 0f;

    private final Necr game;

    public YadroTrailSystem(Necr game) {
        this.game = game;
    }

    public void update(float delta) {

        spawnTimer -= delta;

        // Walks backwards so removeIndex does not skip the element that moves into the freed slot.
        for (int i = particles.size - 1; i >= 0; i--) {
            YadroTrailParticle p = particles.get(i);

            p.life -= delta;
            if (p.life <= 0f) {
                particles.removeIndex(i);
                pool.add(p);
            }
        }
    }

    public void spawnIfNeeded(float delta, float x, float y) {

        // update also counts this shared timer down.
        spawnTimer -= delta;
        if (spawnTimer > 0f) return;

        spawnTimer = SPAWN_INTERVAL;

        YadroTrailParticle p;

        if (pool.size > 0)
            p = pool.pop();
        else
            p = new YadroTrailParticle();

        p.pos.set(x, y);
        // life and maxLife start equal, so a puff begins at full strength.
        p.life = p.maxLife = MathUtils.random(0.30f, 0.50f);
        p.size = MathUtils.random(0.35f, 0.55f);

        particles.add(p);
    }

    public void render(SpriteBatch batch) {

        for (YadroTrailParticle p : particles) {

            float t = p.life / p.maxLife;

            // Alpha falls from 0.5 to 0 over a puff's life; halfway through it is 0.25.
            float a = 0.5f * t;

            batch.setColor(0.35f, 0.35f, 0.40f, a);

            batch.draw(
                game.shockwave_soft,
                p.pos.x - p.size * 0.5f,
                p.pos.y - p.size * 0.5f,
                p.size,
                p.size
            );
        }

        // Resets the batch tint so later draws are not greyed or faded.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
