/*
 * Static circular Box2D bomb that pulses visually until explode() is called, then blows up on its
 * next update. doExplosion queries a square around the bomb and pushes each body inside the
 * circular radius with an impulse that falls off linearly with distance. It also calls explode()
 * on any other bomb it reaches, so a chain spreads one update at a time. After exploding, the bomb
 * only draws a growing shockwave for 0.22 seconds; needsDestroy then reports true.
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

public class Bomb extends GameObject {

    /**
     * Physics radius; the 1.2 sprite size matches its diameter.
     */
    private static final float RADIUS = 0.6f;
    private static final float EXPLOSION_RADIUS = 3.8f;
    /**
     * Impulse at the centre; at 1.9 units, half the radius, it is 60 * 0.5 = 30.
     */
    private static final float EXPLOSION_FORCE  = 60f;

    private static final float EXPLOSION_VOLUME = Necr.BOSS_VOLUME;
    private static final float EXPLOSION_PITCH  = Necr.BOSS_PITCH;

    private static final float SHAKE_POWER = 0.025f;

    /**
     * explode only sets explodeRequested, and exploded turns true when update runs the blast. A
     * bomb triggered inside another bomb's query therefore never starts a nested query.
     */
    private boolean explodeRequested = false;
    private boolean exploded = false;

    private float pulseFxTime = 0f;
    private static final float PULSE_FX_DURATION = 0.22f;
    private final Vector2 pulseFxPos = new Vector2();

    private final Necr game;


    private float breathTime = 0f;
    private float breathSpeed = 0.9f;
    /**
     * Breathing speed and amplitude; explode raises them to 1.6 and 0.085.
     */
    private float breathPower = 0.065f;

    private float shakeTime = 0f;

    private boolean nearExplosion = false;

    private float baseSize = 1.2f;

    public Bomb(Necr game, World world, TextureRegion region) {
        this.game = game;
        this.world = world;

        sprite = new Sprite(region);
        sprite.setSize(1.2f, 1.2f);
        sprite.setOriginCenter();
    }

    @Override
    public void createBody(Vector2 pos) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        bd.position.set(pos);

        body = world.createBody(bd);
        // The body and its fixture both carry this object, and the blast query reads it to find
        // other bombs.
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(RADIUS);

        Fixture f = body.createFixture(shape, 0f);
        f.setUserData(this);

        // Box2D copies the shape into the fixture, so the shape can be freed here.
        shape.dispose();
    }

    @Override
    public void update(float delta) {

        if (explodeRequested && !exploded) {
            doExplosion();
        }

        updateBreathing(delta);

        if (pulseFxTime > 0f) {
            pulseFxTime -= delta;
            if (pulseFxTime < 0f) pulseFxTime = 0f;
        }
    }

    private void updateBreathing(float delta) {
        if (exploded || body == null) return;

        // The speed itself wobbles by up to 15% on a slow sine: with breathSpeed 0.9 it ranges
        // from about 0.765 to 1.035.
        float localSpeed = breathSpeed * (1f + MathUtils.sin(breathTime * 0.6f) * 0.15f);
        breathTime += delta * localSpeed;

        float sin = MathUtils.sin(breathTime);

        float noise = MathUtils.random(-0.15f, 0.15f);

        // Size swings by up to 6.5%, plus noise of at most 0.15 * 0.065 * 0.35, about 0.34%. At a
        // sine peak with no noise the sprite is 1.2 * 1.065 = 1.278.
        float breath = sin * breathPower + noise * breathPower * 0.35f;

        if (nearExplosion) breath += Math.abs(sin) * 0.04f;

        float size = baseSize * (1f + breath);
        sprite.setSize(size, size);
        sprite.setOriginCenter();

        // Near a peak, each update has a 3% chance to start a 0.08-second jitter of up to 0.025
        // units.
        if (Math.abs(sin) > 0.85f && MathUtils.randomBoolean(0.03f)) {
            shakeTime = 0.08f;
        }

        Vector2 pos = body.getPosition();

        if (shakeTime > 0f) {
            shakeTime -= delta;
            float sx = MathUtils.random(-SHAKE_POWER, SHAKE_POWER);
            float sy = MathUtils.random(-SHAKE_POWER, SHAKE_POWER);
            sprite.setCenter(pos.x + sx, pos.y + sy);
        } else {
            sprite.setCenter(pos.x, pos.y);
        }

        // Green and blue drop by up to 8% and 12% as the pulse peaks, which warms the tint.
        float heat = Math.abs(sin);
        sprite.setColor(
                1f,
                1f - 0.08f * heat,
                1f - 0.12f * heat,
                1f
        );
    }

    public void explode() {
        // Repeat calls, such as several bombs reaching the same one, are ignored.
        if (explodeRequested || exploded) return;
        explodeRequested = true;
        nearExplosion = true;
        breathSpeed = 1.6f;
        breathPower = 0.085f;
    }

    private void doExplosion() {
        exploded = true;
        explodeRequested = false;

        // Without a body the bomb is marked exploded with no effect; pulseFxTime stays 0, so
        // needsDestroy is already true.
        if (body == null) return;

        pulseFxPos.set(body.getPosition());
        pulseFxTime = PULSE_FX_DURATION;

        if (game.soundOn) {
            game.playMonsterDeathSound(EXPLOSION_VOLUME, EXPLOSION_PITCH);
        }

        Vector2 center = pulseFxPos;

        world.QueryAABB(fixture -> {
            Body other = fixture.getBody();
            Object ud = fixture.getUserData();
            // Bodies centred exactly on the bomb or outside the radius are skipped, and the
            // distance test is needed because the AABB is a square whose corners lie outside the
            // circle. Returning true keeps the query going.
            if (other == body) return true;

            Vector2 dir = other.getPosition().cpy().sub(center);
            float dist = dir.len();
            if (dist <= 0f || dist > EXPLOSION_RADIUS) return true;

            dir.nor();
            float k = 1f - (dist / EXPLOSION_RADIUS);
            float force = EXPLOSION_FORCE * k;

            // The impulse is applied at the world centre, so it pushes the body without spinning
            // it.
            other.applyLinearImpulse(
                    dir.scl(force),
                    other.getWorldCenter(),
                    true
            );

            if (ud instanceof Bomb) ((Bomb) ud).explode();

            return true;
        }, center.x - EXPLOSION_RADIUS, center.y - EXPLOSION_RADIUS, center.x + EXPLOSION_RADIUS, center.y + EXPLOSION_RADIUS);
    }

    @Override
    public void render(SpriteBatch batch) {

        if (!exploded && body != null) {
            super.render(batch);
        }
        
        if (pulseFxTime > 0f) {
            // Progress eases out. At half the duration t is 0.75 and the wave is 0.9 + 0.75 * 3.8
            // = 3.75 units wide, reaching 4.7 at the end.
            float t = 1f - (pulseFxTime / PULSE_FX_DURATION);
            t = Interpolation.pow2Out.apply(t);
            float size = 0.9f + t * EXPLOSION_RADIUS;
            float alpha = 0.30f;
            batch.setColor(0.42f, 0.40f, 0.55f, alpha);
            batch.draw(
                    game.shockwave_soft,
                    pulseFxPos.x - size / 2f,
                    pulseFxPos.y - size / 2f,
                    size, size
            );
            // The batch colour is reset so later draws are not tinted.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    @Override
    public boolean needsDestroy() {
        return exploded && pulseFxTime <= 0f;
    }
}
