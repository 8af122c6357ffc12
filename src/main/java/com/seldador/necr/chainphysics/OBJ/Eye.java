/*
 * A static circular target with five sprite frames that loses one eye each time something touches
 * it. hit decrements eyesLeft and advances the frame, and the fifth hit calls onDeath instead.
 * onDeath deactivates the body and starts a 0.28 second dark shockwave, which update counts down.
 * render draws the sprite only while the eye is alive, and draws the shockwave while it runs.
 * needsDestroy turns true once the eye is dead and the effect is over. update also gives the
 * sprite a gentle breathing scale.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

public class Eye extends GameObject {

    private static final int MAX_EYES = 5;
    private static final float RADIUS = 0.5f;

    private int eyesLeft = MAX_EYES;

    private float animTime = 0f;
    /**
     * A random phase per eye keeps several eyes from breathing in step.
     */
    private final float animPhase = MathUtils.random(0f, MathUtils.PI2);

    private final TextureRegion[] regions;
    private float deathFxTime = 0f;
    private static final float DEATH_FX_DURATION = 0.28f;
    private final Vector2 deathFxPos = new Vector2();
    private final Necr game;

    public Eye(World world, TextureRegion[] regions, Necr game) {
        // Exactly five regions are required because updateRegion indexes up to regions[4].
        if (regions.length != MAX_EYES)
            throw new IllegalArgumentException("Eye requires exactly 5 TextureRegions");
        this.game = game;
        this.world = world;
        this.regions = regions;

        sprite = new Sprite(regions[0]);
        sprite.setSize(1f, 1f);
        sprite.setOriginCenter();
    }

    @Override
    public void createBody(Vector2 pos) {

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        bd.position.set(pos);

        body = world.createBody(bd);
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(RADIUS);

        // Density 0 is enough for a static body, which contacts never move.
        Fixture f = body.createFixture(shape, 0f);
        f.setUserData(this);

        shape.dispose();
    }

    @Override
    public void update(float delta) {

        animTime += delta;

        if (deathFxTime > 0f) {
            deathFxTime -= delta;
            if (deathFxTime < 0f) deathFxTime = 0f;
        }

        // ===== ЖИВОЕ “ДЫХАНИЕ” ГЛАЗА =====
        float breathe =
            1f + MathUtils.sin(animTime * 1.9f + animPhase) * 0.045f;

        // The scale swings by plus or minus 4.5% around baseScale, at 1.9 radians per second of
        // animTime.
        visualScale = baseScale * breathe;
    }

    public void hit() {

        // A dead eye ignores further hits, so eyesLeft never counts below zero.
        if (dead) return;

        eyesLeft--;

        // The fifth hit ends here, so the frame never goes past regions[4].
        if (eyesLeft <= 0) {
            onDeath();
            return;
        }

        updateRegion();
    }

    private void updateRegion() {

        int index = MAX_EYES - eyesLeft; // 1,2,3,4

        sprite.setRegion(regions[index]);
    }

    @Override
    protected void onDeath() {

        if (dead) return;

        if (body != null) {
            deathFxPos.set(body.getPosition());
            // The position is saved for the shockwave first; deactivating then takes the body out
            // of collisions while it still exists.
            body.setActive(false);
        }

        deathFxTime = DEATH_FX_DURATION;
        dead = true;
    }

    @Override
    public void render(SpriteBatch batch) {

        if (!dead && sprite != null && body != null) {
            super.render(batch);
        }

        if (deathFxTime > 0f) {

            // t runs from 0 at death to 1 as the timer ends, and pow2Out makes the ring grow fast
            // at first. Halfway through, t becomes 0.75 and the size 0.6 + 2.6 × 0.75 = 2.55,
            // growing toward 3.2.
            float t = 1f - (deathFxTime / DEATH_FX_DURATION);
            t = Interpolation.pow2Out.apply(t);

            float size = 0.6f + 2.6f * t;
            float alpha = 0.30f;

            batch.setColor(
                0.06f,
                0.05f,
                0.07f,
                alpha
            );

            batch.draw(
                game.shockwave_soft,
                deathFxPos.x - size / 2f,
                deathFxPos.y - size / 2f,
                size,
                size
            );

            // Resets the colour so later draws are not darkened.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    @Override
    public boolean needsDestroy() {
        return dead && deathFxTime <= 0f;
    }
}
