/*
 * A larger, softer Monster with a radius-1 body, a 2×2 sprite, 30 hp and a score of 25. Bodies
 * that touch it stick: their linear damping is raised while contact lasts. onTouch and onLeave are
 * expected to be called by a contact handler. savedDamping holds each stuck body's original
 * damping until onLeave or death puts it back. Its onDeath plays the jelly sound and runs a
 * slightly longer death animation.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

import java.util.HashMap;
import java.util.Map;

public class Jelly extends Monster {

    private final Necr game;

    private static final float JELLY_HP = 30f;

    // Физика "желе"
    private static final float JELLY_DENSITY = 1.8f;
    private static final float JELLY_RESTITUTION = 0.05f;
    private static final float JELLY_FRICTION = 0.05f;

    // трение по предметам (затухание)
    private static final float JELLY_LINEAR_DAMPING = 0.45f;

    // "прилипание"
    private static final float STICKY_DAMPING = 5.0f; // линейное затухание прилипшего тела

    /**
     * There is one entry per stuck body, holding its damping from before the first touch.
     */
    private final Map<Body, Float> savedDamping = new HashMap<>();

    public Jelly(World world, TextureRegion frame1, TextureRegion frame2, Necr game) {
        super(world, frame1, frame2, game);
        this.game = game;

        // This value survives because createBody here does not call Monster.createBody, which
        // would reset the score to 10.
        scoreValue = 25;

        sprite.setSize(2.0f, 2.0f);
        sprite.setOriginCenter();

        maxHp = JELLY_HP;
        hp = maxHp;
        hpVisual = maxHp;
    }

    @Override
    public void createBody(Vector2 pos) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(pos);
        bd.fixedRotation = true;

        // The body is built directly instead of through super.createBody, which keeps the radius
        // at 1 and the score at 25.
        body = world.createBody(bd);
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(1f);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = JELLY_DENSITY;
        fd.restitution = JELLY_RESTITUTION;
        fd.friction = JELLY_FRICTION;

        Fixture fx = body.createFixture(fd);
        // Both the body and the fixture carry this object, so contact code can resolve it from
        // either.
        fx.setUserData(this);

        body.setLinearDamping(JELLY_LINEAR_DAMPING);

        shape.dispose();
    }

    /** Прилипание тела при касании: запоминаем его затухание и тормозим. */
    public void onTouch(Body other) {

        if (other == null) return;

        Object ud = other.getUserData();

        // ❌ Не липнем к Yadro
        if (ud instanceof Yadro) {
            return;
        }

        // A repeat touch is ignored so the stored value stays the original damping and not
        // STICKY_DAMPING.
        if (savedDamping.containsKey(other)) {
            return;
        }

        savedDamping.put(other, other.getLinearDamping());

        // Zeroing velocity makes the body stop at once; the high damping then keeps it slow.
        other.setLinearVelocity(0f, 0f);
        other.setLinearDamping(STICKY_DAMPING);
    }


    public void onLeave(Body other) {
        if (other == null) return;

        // remove returns null for bodies that were never stuck, such as Yadro, so their damping is
        // left alone.
        Float prev = savedDamping.remove(other);
        if (prev != null) {
            other.setLinearDamping(prev);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    @Override
    public void onHit(float power) {
        // Желе более “мягкая” цель, поэтому чуть слабее реакция
        super.onHit(power * 0.9f);
    }

    @Override
    public float getSpawnRadius() {
        return 1.0f;
    }

    @Override
    protected void onDeath() {

        // The state check makes later calls (from applyDamage or killByYadro) do nothing once
        // dying.
        if (deathState != DeathState.ALIVE) return;

        // 🔊 смерть желе — один раз
        if (game.soundOn) {
            game.playMonsterDeathSound(Necr.JELLY_VOLUME, Necr.JELLY_PITCH);
        }

        // у желе анимация смерти длиннее
        deathDuration = 0.605f;

        diedThisFrame = true;
        deathState = DeathState.DYING;
        deathTime = 0f;
        deathScale = 1f;
        deathRotation = 0f;

        if (body != null) {
            deathPos.set(body.getPosition());
            deathAngle = body.getAngle();
            deathStartPos.set(deathPos);
            deathDriftX = MathUtils.random(-0.35f, 0.35f);
        }

        // возвращаем затухание всем прилипшим телам
        for (Map.Entry<Body, Float> e : savedDamping.entrySet()) {
            Body other = e.getKey();
            Float prev = e.getValue();
            if (other != null) other.setLinearDamping(prev);
        }
        savedDamping.clear();

        disablePhysics();
    }


    /**
     * Skips applyDamage entirely. Setting hp to 0 hides the bar, and onDeath starts the dying
     * animation.
     */
    public void killByYadro() {
        if (deathState != DeathState.ALIVE) return;
        hp = 0f;
        onDeath();
    }
}
