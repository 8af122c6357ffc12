/*
 * Monster variant with 50 HP, a heavier fixed-rotation body of radius 1, and amplified damage and
 * shake. On death it plays the deep monster sound and pins its body in place. Over 0.9 to 1.2
 * seconds it spins 180 degrees and shrinks to 30% before being marked dead, and it skips Monster's
 * update while dying.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

public class Boss extends Monster {

    private static final float BOSS_HP = 50f;

    private static final float BOSS_DENSITY = 3.2f;
    private static final float BOSS_RESTITUTION = 0.1f;
    private static final float BOSS_FRICTION = 0.05f;
    private static final float BOSS_LINEAR_DAMPING = 0.6f;

    private final Necr game;

    public Boss(World world,
                TextureRegion frame1,
                TextureRegion frame2,
                Necr game) {

        super(world, frame1, frame2, game);
        this.game = game;

        sprite.setSize(2.0f, 2.0f);
        sprite.setOriginCenter();

        // hpVisual is set along with hp, so both start at 50.
        maxHp = BOSS_HP;
        hp = maxHp;
        hpVisual = maxHp;
    }

    @Override
    public void createBody(Vector2 pos) {
        // Worth 100 points, assigned when the body is created.
        scoreValue = 100;

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(pos);
        bd.fixedRotation = true;

        body = world.createBody(bd);
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(1.0f);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = BOSS_DENSITY;
        fd.restitution = BOSS_RESTITUTION;
        fd.friction = BOSS_FRICTION;

        body.createFixture(fd).setUserData(this);

        body.setLinearDamping(BOSS_LINEAR_DAMPING);

        shape.dispose();
    }

    @Override
    public void onHit(float power) {
        // Hits count 25% more: a power of 8 reaches Monster.onHit as 10.
        super.onHit(power * 1.25f);
    }

    @Override
    public void onPhysicsShake(float impulse) {
        super.onPhysicsShake(impulse * 1.20f);
    }

    @Override
    public float getSpawnRadius() {
        return 1.00f;
    }

    @Override
    protected void onDeath() {
        // Only the first call while alive starts the death animation.
        if (deathState != DeathState.ALIVE) return;

        if (game.soundOn) {
            game.playMonsterDeathSound(Necr.BOSS_VOLUME, Necr.BOSS_PITCH);
        }

        deathDuration = MathUtils.random(0.9f, 1.2f);

        diedThisFrame = true;
        deathState = DeathState.DYING;
        deathTime = 0f;
        deathScale = 1f;
        deathRotation = 0f;

        if (body != null) {
            deathPos.set(body.getPosition());
            deathAngle = body.getAngle();
            deathStartPos.set(deathPos);
            deathDriftX = MathUtils.random(-0.25f, 0.25f);
        }

        disablePhysics();
    }

    @Override
    public void update(float delta) {

        if (deathState == DeathState.DYING) {


            // While the body stays active it is held at its death position and angle, so physics
            // cannot move it.
            if (body != null && body.isActive()) {
                body.setTransform(deathPos, deathAngle);
            }

            deathTime += delta;
            // With a duration of 1.0 and 0.5 seconds elapsed, raw is 0.5 and t is 0.75, giving a
            // rotation of 135 degrees and a scale of 1 - 0.7 * 0.75 = 0.475.
            float raw = Math.min(deathTime / deathDuration, 1f);
            float t = Interpolation.pow2Out.apply(raw);

            deathRotation = MathUtils.lerp(0f, 180f, t);
            deathScale = MathUtils.lerp(1f, 0.3f, t);

            if (raw >= 1f) {
                deathState = DeathState.DEAD;
                dead = true;
            }
            // Returning here keeps Monster's update from running during the animation.
            return;
        }

        super.update(delta);
    }

}
