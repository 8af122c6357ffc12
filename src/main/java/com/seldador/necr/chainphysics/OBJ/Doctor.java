/*
 * A monster with 25 HP on a circular, non-rotating dynamic body that heals other monsters it
 * touches. GameContactListener.postSolve calls tryHeal on contact; tryHeal starts a 1.5 second
 * cooldown and adds 2 HP, and update counts that cooldown down after the base update has run. Its
 * hit reaction is 10% stronger than the base monster's. killByYadro sets hp to zero and runs
 * onDeath, which plays the death sound, starts a shortened dying animation and turns its physics
 * off.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

public class Doctor extends Monster {

    private static final float DOCTOR_HP = 25f;

    private static final float DOCTOR_DENSITY = 1.6f;
    private static final float DOCTOR_RESTITUTION = 0.1f;
    private static final float DOCTOR_FRICTION = 0.05f;
    private static final float DOCTOR_LINEAR_DAMPING = 0.35f;

    /**
     * Seconds between heals. One cooldown covers every target, so the doctor heals at most once
     * per interval in total, not once per monster.
     */
    private static final float HEAL_INTERVAL = 1.5f;
    private static final float HEAL_AMOUNT   = 2f;

    private final Necr game;

    private float healCooldown = 0f;

    public Doctor(
        World world,
        TextureRegion frame1,
        TextureRegion frame2,
        Necr game
    ) {
        super(world, frame1, frame2, game);
        this.game = game;

        sprite.setSize(2f, 2f);
        sprite.setOriginCenter();

        // один источник правды для HP
        maxHp     = DOCTOR_HP;
        hp        = maxHp;
        hpVisual  = maxHp;
    }

    @Override
    public void createBody(Vector2 pos) {
        scoreValue = 30;

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(pos);
        // Fixed rotation keeps the sprite upright however the body is struck. The radius of 1
        // matches the 2 by 2 sprite set in the constructor.
        bd.fixedRotation = true;

        body = world.createBody(bd);
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(1f);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = DOCTOR_DENSITY;
        fd.restitution = DOCTOR_RESTITUTION;
        fd.friction = DOCTOR_FRICTION;

        body.createFixture(fd).setUserData(this);
        body.setLinearDamping(DOCTOR_LINEAR_DAMPING);

        // The shape only serves as a template copied into the fixture, so it can be freed once the
        // fixture exists.
        shape.dispose();
    }

    @Override
    public void update(float delta) {

        super.update(delta);

        // The cooldown may drop below zero; tryHeal only checks for a value above zero.
        if (healCooldown > 0f) {
            healCooldown -= delta;
        }
    }

    /* ==========================
       ЛЕЧЕНИЕ (ПУБЛИЧНОЕ)
       ========================== */
    public void tryHeal(Monster target) {

        if (healCooldown > 0f) return;
        if (target == null) return;

        // ❗ никакого лечения после смерти
        if (target.isDead()) return;

        // ❗ босс НЕ ЛЕЧИТСЯ
        if (target instanceof Boss) return;

        // The cooldown is set only after every guard has passed, so a rejected target does not use
        // up the interval.
        healCooldown = HEAL_INTERVAL;

        // The heal stops at maxHp: a target at 24 of 25 HP goes to 25, not 26.
        target.hp = Math.min(
            target.maxHp,
            target.hp + HEAL_AMOUNT
        );

        // визуальный hp не откатываем назад
        target.hpVisual = Math.max(
            target.hpVisual,
            target.hp
        );
    }

    /* ==========================
       УДАРЫ / ТОЛЧКИ
       ========================== */

    @Override
    public void onHit(float power) {
        // реакция на удар немного усилена
        super.onHit(power * 1.1f);
    }

    /* ==========================
       СПАВН
       ========================== */

    @Override
    public float getSpawnRadius() {
        return 1f;
    }

    /* ==========================
   СМЕРТЬ
   ========================== */
    @Override
    protected void onDeath() {

        // Only a living doctor goes on, so a repeated call does not replay the sound or restart
        // the animation.
        if (deathState != DeathState.ALIVE) return;

        if (game.soundOn) {
            game.playMonsterDeathSound(Necr.DOCTOR_VOLUME, Necr.DOCTOR_PITCH);
        }

        // параметры анимации смерти
        deathDuration = DEFAULT_DEATH_DURATION * 0.75f;
        diedThisFrame = true;
        deathState = DeathState.DYING;

        deathTime  = 0f;
        deathScale = 1f;
        deathRotation = 0f;

        // Without a body, the death position and angle fields keep whatever values they held
        // before.
        if (body != null) {

            deathPos.set(body.getPosition());
            deathAngle = body.getAngle();

            deathStartPos.set(deathPos);
            // A random sideways drift between -0.35 and 0.35 for the death animation.
            deathDriftX = MathUtils.random(-0.35f, 0.35f);
        }

        disablePhysics();
    }
    public void killByYadro() {

        // уже умер
        if (deathState != DeathState.ALIVE) return;

        // hp is forced to zero so the doctor dies whatever health it has left, even at the full
        // 25.
        hp = 0f;
        onDeath();
    }

}
