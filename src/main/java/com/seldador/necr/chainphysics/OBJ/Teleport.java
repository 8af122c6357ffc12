/*
 * Provides a static circular sensor that relocates Monster and Yadro bodies to a free spot
 * elsewhere on the field, drawn as three sprite layers rotating at different speeds.
 * requestTeleport checks a target, starts a brief green ring effect and queues its body.
 * processTeleports later moves every queued body to a point from the PositionProvider and empties
 * the queue. update ticks the cooldown, ring timer and layer rotations, and render draws the
 * layers with the ring between the middle and top ones. createBody must run before render draws
 * anything.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.seldador.necr.chainphysics.Necr;

public class Teleport extends GameObject {

    // =========================
    // VISUAL (3 separate layers)
    // =========================
    private Sprite base;
    private Sprite mid;
    private Sprite top;

    private float rotBase = 0f;
    private float rotMid = 0f;
    private float rotTop = 0f;

    /**
     * Degrees per second; the middle layer turns the opposite way.
     */
    private static final float ROT_BASE_SPEED = 18f;
    private static final float ROT_MID_SPEED = -32f;
    private static final float ROT_TOP_SPEED = 55f;

    private static final float FX_DURATION = 0.22f;
    /**
     * The sensor radius matches the 2.0 sprite size, so the trigger area covers the drawn disk.
     */
    private static final float RADIUS = 1.0f;

    // =========================
    // LOGIC
    // =========================

    // ⏱ КУЛДАУН (сек)
    private static final float TELEPORT_CD = 0.2f;

    private float fxTime = 0f;
    private final Vector2 fxPos = new Vector2();

    /**
     * Holds bodies queued by requestTeleport and moved by processTeleports; they are compared by
     * identity, so a body appears at most once.
     */
    private final Array<Body> pending = new Array<>();

    private final PositionProvider positionProvider;

    // ⏱ таймер кулдауна
    private float teleportCooldown = 0f;

    private final Necr game;

    public Teleport(
        World world,
        TextureRegion teleport1,
        TextureRegion teleport2,
        TextureRegion teleport3,
        PositionProvider positionProvider,
        Necr game
    ) {
        this.game = game;

        this.world = world;
        this.positionProvider = positionProvider;

        base = new Sprite(teleport1);
        mid  = new Sprite(teleport2);
        top  = new Sprite(teleport3);

        float size = 2.0f;

        base.setSize(size, size);
        mid.setSize(size, size);
        top.setSize(size, size);

        base.setOriginCenter();
        mid.setOriginCenter();
        top.setOriginCenter();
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

        Fixture f = body.createFixture(shape, 0f);
        f.setSensor(true);
        f.setUserData(this);

        shape.dispose();
    }

    /**
     * Телепорт устойчив к двойным/тройным контактам:
     * - делаем эффект ТОЛЬКО 1 раз
     * - складываем тела в pending (без дублей)
     */
    public void requestTeleport(GameObject target) {
        // Rejects missing, dead or body-less targets before the cooldown is touched.
        if (target == null) return;
        if (target.isDead()) return;
        if (target.getBody() == null) return;

        // ⏱ КУЛДАУН (никаких +=)
        if (teleportCooldown > 0f) return;
        // The cooldown is armed before the type and body-type checks, so a rejected target still
        // blocks other requests for TELEPORT_CD seconds.
        teleportCooldown = TELEPORT_CD;

        if (!(target instanceof Monster) && !(target instanceof Yadro)) return;

        Body b = target.getBody();
        // Only dynamic bodies are queued; static or kinematic bodies of an accepted type stay in
        // place.
        if (b.getType() != BodyDef.BodyType.DynamicBody) return;

        // эффект/событие телепорта - ОДИН РАЗ
        triggerFX(b.getPosition());
        target.onTeleportEnter();

        // чтобы не плодить дубли в pending
        if (!pending.contains(b, true)) {
            pending.add(b);
        }
    }

    public void processTeleports() {
        boolean soundPlayed = false;

        // Bodies whose user data is not a live GameObject, or for which no free position is found,
        // are skipped. The clear below still drops them, so they are never retried.
        for (Body b : pending) {
            Object ud = b.getUserData();
            if (!(ud instanceof GameObject)) continue;

            GameObject go = (GameObject) ud;
            if (go.isDead()) continue;

            Vector2 newPos = positionProvider.findFreePosition(go.getSpawnRadius());
            if (newPos == null) continue;

            // Velocities are zeroed before the move so the body does not carry its old momentum
            // into the new spot; the angle is kept.
            b.setLinearVelocity(0f, 0f);
            b.setAngularVelocity(0f);
            b.setTransform(newPos, b.getAngle());

            // звук - максимум 1 раз
            if (!soundPlayed) {
                game.playTeleportSound();
                soundPlayed = true;
            }

            // Waking the body makes a sleeping body simulate again at its new position.
            b.setAwake(true);
        }

        pending.clear();
    }

    @Override
    public void update(float delta) {
        // ⏱ тикаем кулдаун
        if (teleportCooldown > 0f) {
            // The timer may go slightly negative, and the checks only test for greater than zero.
            teleportCooldown -= delta;
        }

        rotBase += ROT_BASE_SPEED * delta;
        rotMid  += ROT_MID_SPEED  * delta;
        rotTop  += ROT_TOP_SPEED  * delta;

        if (fxTime > 0f) {
            fxTime -= delta;
            if (fxTime < 0f) fxTime = 0f;
        }

        base.setRotation(rotBase);
        mid.setRotation(rotMid);
        top.setRotation(rotTop);
    }

    @Override
    public void render(SpriteBatch batch) {
        if (body == null) return;

        // Bottom-left corner taken from the body center and shared by all three equally sized
        // layers.
        float x = body.getPosition().x - base.getWidth() / 2f;
        float y = body.getPosition().y - base.getHeight() / 2f;

        base.setPosition(x, y);
        mid.setPosition(x, y);
        top.setPosition(x, y);

        base.draw(batch);
        mid.draw(batch);

        if (fxTime > 0f) {
            // Eased progress: halfway through, t is 0.5 and pow2Out gives 0.75, so the ring is 0.5
            // + 2.2 * 0.75 = 2.15 wide.
            float t = 1f - (fxTime / FX_DURATION);
            t = Interpolation.pow2Out.apply(t);

            float size = 0.5f + 2.2f * t;
            float alpha = 0.7f;

            batch.setColor(0.25f, 0.95f, 0.45f, alpha);
            // The ring is centered on fxPos, where the entering body was, not on the teleporter.
            batch.draw(
                game.shockwave_soft,
                fxPos.x - size / 2f,
                fxPos.y - size / 2f,
                size,
                size
            );
            batch.setColor(1f, 1f, 1f, 1f);
        }

        top.draw(batch);
    }

    public void triggerFX(Vector2 pos) {
        // Copies the coordinates, so later changes to the passed vector do not move the effect.
        fxTime = FX_DURATION;
        fxPos.set(pos);
    }
}
