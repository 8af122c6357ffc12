/*
 * Represents a bouncing physics projectile that explodes on a timer or after repeated monster
 * hits. The constructor builds a two-layer sprite, and createBody must run before anything else,
 * since explode and render return at once while body is null. Each update spins the sprite, feeds
 * trail puffs while the ball moves, and explodes once 1.8 seconds have passed or once a
 * hit-triggered explosion is pending. explode pushes and damages nearby bodies, asks the
 * ExplosionContext for a flash and a shockwave, and marks the object dead.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.game.ExplosionContext;

public class Yadro extends GameObject {

    /**
     * Body radius in world units; the sprites are 0.8 units across to match.
     */
    private static final float RADIUS = 0.40f;
    /**
     * Seconds of life before an automatic explosion.
     */
    private static final float MAX_LIFETIME = 1.8f;
    /**
     * Monster hits that trigger an explosion on the next update.
     */
    private static final int   MAX_HITS = 2;

    /**
     * Blast reach and peak impulse; explode scales the impulse down with distance.
     */
    private static final float EXPLOSION_RADIUS = 3.2f;
    private static final float EXPLOSION_FORCE  = 45f;

    private float lifeTime = 0f;
    private int hitCount = 0;
    /**
     * Set by onHitMonster and consumed in update, so the blast runs in the update rather than
     * inside the hit call.
     */
    private boolean explodeRequested = false;
    /**
     * Guards explode, so a second call or the timer after a hit-triggered blast has no effect.
     */
    private boolean exploded = false;
    /**
     * Spin angle in degrees, used only for drawing and not taken from the body's physical angle.
     */
    private float visualRotation = 0f;

    private final ExplosionContext explosionContext;
    private YadroTrailSystem yadroTrailSystem;
    private ShockwaveSystem shockwaveSystem;

    public Yadro(World world,
                 TextureRegion ballRegion,
                 TextureRegion coreRegion,
                 ExplosionContext explosionContext,
                 YadroTrailSystem yadroTrailSystem, ShockwaveSystem shockwaveSystem) {

        this.world = world;

        Sprite s1 = new Sprite(ballRegion);
        Sprite s2 = new Sprite(coreRegion);

        float size = RADIUS * 2f;
        s1.setSize(size, size);
        s2.setSize(size, size);

        s1.setOriginCenter();
        s2.setOriginCenter();

        // Both layers get the same size and a centred origin, so they line up as one image.
        this.sprite = new CompositeSprite(s1, s2);

        this.explosionContext = explosionContext;
        this.yadroTrailSystem = yadroTrailSystem;
        this.shockwaveSystem = shockwaveSystem;
    }

    @Override
    public void createBody(Vector2 pos) {

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(pos);
        // Continuous collision, so a fast ball does not pass through thin bodies between steps.
        bd.bullet = true;

        body = world.createBody(bd);
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(RADIUS);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        // With radius 0.4 the mass is about 2 * pi * 0.16, roughly 1.0; the high restitution keeps
        // it bouncing.
        fd.density = 2f;
        fd.restitution = 0.9f;
        fd.friction = 0.9f;

        // explode looks for monsters through fixture user data, so a fixture must carry its object
        // for the blast to damage it.
        body.createFixture(fd).setUserData(this);

        body.setLinearDamping(0.12f);
        body.setAngularDamping(0.25f);

        // Box2D copies the shape into the fixture, so the native shape can be freed here.
        shape.dispose();
    }

    @Override
    public void update(float delta) {

        updateBase(delta);

        // One full turn per second of game time.
        visualRotation += 360f * delta;
        // A squared speed above 0.6, a speed above about 0.77 units per second, leaves a trail; a
        // nearly resting ball leaves none.
        if (body != null && !exploded && body.getLinearVelocity().len2() > 0.6f) {
            yadroTrailSystem.spawnIfNeeded(delta, body.getPosition().x, body.getPosition().y);
        }
        lifeTime += delta;

        // The timeout wins over a pending hit request, and the return skips the request check
        // because explode has already run.
        if (!exploded && lifeTime >= MAX_LIFETIME) {
            explode();
            return;
        }
        if (!exploded && explodeRequested) {
            explodeRequested = false;
            explode();
        }
    }

    public void explode() {
        if (exploded || body == null) return;
        exploded = true;

        Vector2 center = body.getPosition();
        explosionContext.begin();
        explosionContext.requestFlash(center.x, center.y);
        explosionContext.requestShockwave(center.x, center.y);
        // The query returns fixtures whose bounding boxes touch the square around the blast; the
        // distance test below trims that to a circle.
        world.QueryAABB(fixture -> {

            Body b = fixture.getBody();
            Object user = fixture.getUserData();

            // Skips the exploding ball's own fixtures.
            if (b == body) return true;

            // cpy keeps sub from changing the vector returned by getWorldCenter.
            Vector2 d = b.getWorldCenter().cpy().sub(center);
            float dist = d.len();

            // A body exactly at the centre has no direction to push in, and the corners of the
            // square lie outside the radius.
            if (dist <= 0f || dist > EXPLOSION_RADIUS) return true;

            d.nor();

            // impulse falls off linearly towards the edge of the blast radius
            float power = (1f - dist / EXPLOSION_RADIUS) * EXPLOSION_FORCE;
            // Example: at distance 1.6 the power is (1 - 0.5) * 45 = 22.5; applying it at the
            // centre of mass adds no spin.
            b.applyLinearImpulse(d.scl(power), b.getWorldCenter(), true);

            // Every monster fixture in range takes one point of damage, whatever its distance.
            if (user instanceof Monster m) {
                m.applyDamage(1f);
            }

            // Returning true keeps the query going through all remaining fixtures.
            return true;

        }, center.x - EXPLOSION_RADIUS, center.y - EXPLOSION_RADIUS,
            center.x + EXPLOSION_RADIUS, center.y + EXPLOSION_RADIUS);

        // dead is set even when the query found nothing.
        dead = true;
    }

    public void onHitMonster() {
        // Example: the second hit reaches MAX_HITS and requests the blast; later hits only raise
        // the count.
        hitCount++;
        if (hitCount >= MAX_HITS) explodeRequested = true;
    }

    @Override
    public void render(SpriteBatch batch) {
        if (sprite == null || body == null) return;

        // Centres the sprite on the body by moving its corner back by half its size.
        sprite.setPosition(
            body.getPosition().x - sprite.getWidth() / 2f,
            body.getPosition().y - sprite.getHeight() / 2f
        );

        sprite.setScale(visualScale);
        sprite.setRotation(visualRotation);
        sprite.draw(batch);
    }

}
