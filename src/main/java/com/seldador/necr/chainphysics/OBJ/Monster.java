/*
 * Implements the basic enemy: a fixed-rotation circle of radius 0.5 with 10 hp, a two-frame mouth
 * animation, a slight breathing scale and a short shake on hits. Death goes through a small state
 * machine. onDeath moves ALIVE to DYING, turns the fixtures into sensors and sleeps the body.
 * update then moves the body along a falling, drifting path while the sprite spins and shrinks.
 * When deathDuration has passed, it sets DEAD and the inherited dead flag, and only then does
 * needsDestroy report true. diedThisFrame is a one-shot signal that callers read through
 * consumeDiedThisFrame.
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
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

public class Monster extends GameObject {

    private final Necr game;

    private static final float RADIUS = 0.5f;

    // ===== АНИМАЦИЯ =====
    protected TextureRegion frame1;
    protected TextureRegion frame2;

    private static final float ANIM_SPEED = 3.2f;

    // ===== hit shake =====
    private static final float HIT_SHAKE_DURATION = 0.08f;
    private float hitShakeTime = 0f;
    private float hitShakePower = 0f;

    // ===== СОСТОЯНИЕ СМЕРТИ =====
    protected enum DeathState { ALIVE, DYING, DEAD }
    /**
     * The state only moves forward: ALIVE, then DYING, then DEAD.
     */
    protected DeathState deathState = DeathState.ALIVE;

    protected float deathTime = 0f;
    protected float deathRotation = 0f;
    protected float deathScale = 1f;

    // один кадр смерти: сказать контроллеру/руководителю
    protected boolean diedThisFrame = false;

    // позиция смерти
    protected final Vector2 deathPos = new Vector2();
    protected float deathAngle = 0f;

    protected float animTime = 0f;
    /**
     * Each instance gets a random phase so monsters do not open their mouths or breathe in step.
     */
    private final float animPhase = MathUtils.random(0f, MathUtils.PI2);

    private final float breathePhase = MathUtils.random(0f, MathUtils.PI2);
    private float breatheScale = 1f;

    // =========================
    // ===== DEATH FALL (Jelly uses)
    // =========================
    protected float deathDuration = DEFAULT_DEATH_DURATION;
    protected final Vector2 deathStartPos = new Vector2();
    /**
     * The body drops 1 world unit over the death animation.
     */
    protected float deathFallDistance = 1f; // мира, можно переопределить
    /**
     * The initial 5 is replaced in onDeath with a random drift between -0.35 and 0.35.
     */
    protected float deathDriftX = 5f;
    protected static final float DEFAULT_DEATH_DURATION = 0.55f;

    public Monster(World world,
                   TextureRegion frame1,
                   TextureRegion frame2,
                   Necr game) {
        this.game = game;
        this.world = world;
        this.frame1 = frame1;
        this.frame2 = frame2;

        sprite = new Sprite(this.frame1);
        sprite.setSize(1f, 1f);
        sprite.setOriginCenter();

        // --- HP DEFAULT ---
        maxHp = 10f;
        hp = maxHp;
        hpVisual = hp;
    }

    @Override
    public void createBody(Vector2 pos) {

        // The score is set here, not in the constructor. A subclass that calls super.createBody
        // must set its own score afterwards, as MonsterArmor does.
        scoreValue = 10;

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(pos);
        bd.fixedRotation = true;

        Body b = world.createBody(bd);
        this.body = b;
        b.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(RADIUS);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = 1f;
        fd.restitution = 0.3f;
        fd.friction = 0.1f;

        Fixture fx = b.createFixture(fd);
        fx.setUserData(this);

        // The low damping lets struck monsters slide a long way.
        b.setLinearDamping(0.08f);

        shape.dispose();
    }

    @Override
    public void update(float delta) {
        // базовое обновление (сжатие при телепорте)
        updateBase(delta);

        // HP бар
        updateHpVisual(delta);

        animTime += delta;

        // анимация смыкания
        boolean mouthOpen = MathUtils.sin(animTime * ANIM_SPEED + animPhase) > 0f;
        sprite.setRegion(mouthOpen ? frame2 : frame1);

        // таймер приминки (если надо показывать "прилип")
        if (primedByYadro) {
            // The primed flag clears itself PRIMED_DURATION seconds after primeByYadro.
            primedTimer -= delta;
            if (primedTimer <= 0f) primedByYadro = false;
        }

        // уменьшаем shake таймер
        if (hitShakeTime > 0f) {
            hitShakeTime -= delta;
            if (hitShakeTime < 0f) hitShakeTime = 0f;
        }

        if (deathState == DeathState.DYING) {
            deathTime += delta;
            // raw is linear progress from 0 to 1. With duration 0.55 and deathTime 0.275, raw is
            // 0.5. pow2Out gives 0.75, so rotation is 180° and scale 0.4375. pow2In gives 0.25, so
            // the body has dropped 0.25 units.
            float raw = Math.min(deathTime / deathDuration, 1f);

            // вращение + уменьшение
            float t = Interpolation.pow2Out.apply(raw);
            deathRotation = MathUtils.lerp(0f, 240f, t);
            deathScale = MathUtils.lerp(1f, 0.25f, t);

            // --- падение + сдвиг ---
            float fallT = Interpolation.pow2In.apply(raw);

            deathPos.x = deathStartPos.x + deathDriftX * fallT;
            deathPos.y = deathStartPos.y - deathFallDistance * fallT;

            if (body != null) {
                // The sleeping sensor body is moved by hand because render reads its position.
                body.setTransform(deathPos, deathAngle);
            }

            if (raw >= 1f) {
                deathState = DeathState.DEAD;
                dead = true; // интеграция с GameObject
            }
            // Returning early keeps breatheScale at its last value for the rest of the death
            // animation.
            return;
        }
        // Breathing varies the scale by ±2.5%.
        breatheScale = 1f + MathUtils.sin(animTime * 1.3f + breathePhase) * 0.025f;
    }

    @Override
    public void render(SpriteBatch batch) {
        if (sprite == null || body == null) return;

        // hit shake
        float shakeX = 0f, shakeY = 0f;
        float rotShake = 0f;

        if (hitShakeTime > 0f) {
            // The shake decays linearly with the remaining time. The rotation jitter is re-rolled
            // each frame within ±2°, scaled by t.
            float t = hitShakeTime / HIT_SHAKE_DURATION;
            float p = hitShakePower * t;

            shakeX = shakeDirX * p;
            shakeY = shakeDirY * p;

            rotShake = MathUtils.random(-2f, 2f) * t;
        }
        // This override does not apply GameObject's teleport squash or visualScale.
        float finalScale = deathScale * breatheScale;

        sprite.setScale(finalScale);
        sprite.setRotation(
            (float) Math.toDegrees(body.getAngle()) + deathRotation + rotShake
        );

        sprite.setPosition(
            body.getPosition().x - sprite.getWidth() / 2f + shakeX,
            body.getPosition().y - sprite.getHeight() / 2f + shakeY
        );

        sprite.draw(batch);
    }

    @Override
    protected void onDeath() {

        // Guards against a second death call while dying or already dead.
        if (deathState != DeathState.ALIVE) return;

        // 🔊 ЗВУК СМЕРТИ
        if (game.soundOn) {
            game.playMonsterDeathSound(Necr.BASE_VOLUME, Necr.BASE_PITCH);
        }

        // длительность анимации смерти по умолчанию
        deathDuration = DEFAULT_DEATH_DURATION;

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

        // Called last so the position and angle are captured before velocities are cleared.
        disablePhysics();
    }

    private float shakeDirX = 0f;
    private float shakeDirY = 0f;
    /**
     * Реакция на удар: запускает короткую тряску, сила зависит от power.
     */
    public void onHit(float power) {
        // Impacts below 0.10 are ignored. Strength is capped at 6, so the shake amplitude ranges
        // from 0.0165 to 0.105; for example, power 2 gives 0.045.
        if (power < 0.10f) return;

        float strength = MathUtils.clamp(power, 0f, 6f);
        float p = 0.015f + strength * 0.015f;

        // запуск shake
        hitShakeTime = HIT_SHAKE_DURATION;
        hitShakePower = p;
    }
    /**
     * This hook does nothing in the base class; subclasses may pass it scaled values.
     */
    public void onPhysicsShake(float impulse) {
        // по умолчанию ничего
    }

    public boolean consumeDiedThisFrame() {
        // Returns true at most once per death.
        if (!diedThisFrame) return false;
        diedThisFrame = false;
        return true;
    }
    @Override
    public float getSpawnRadius() {
        return RADIUS;
    }
    // =====================================================
// === GAME OWNERSHIP: Monster спит
// =====================================================
    protected void disablePhysics() {
        if (body == null) return;

        body.setLinearVelocity(0, 0);
        body.setAngularVelocity(0);

        // Sensor fixtures still report contacts but no longer push other bodies.
        for (Fixture fx : body.getFixtureList()) {
            fx.setSensor(true);
        }

        body.setAwake(false);
    }
    // === PRIMING BY YADRO (visual hint) ===
    private boolean primedByYadro = false;
    private float primedTimer = 0f;
    private static final float PRIMED_DURATION = 1.2f;

    /**
     * Each call restarts the full 1.2 s window; update counts it down.
     */
    public void primeByYadro() {
        primedByYadro = true;
        primedTimer = PRIMED_DURATION;
    }

    public boolean isPrimed() {
        return primedByYadro;
    }

}
