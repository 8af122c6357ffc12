/*
 * Provides the base for drawable objects backed by a Box2D body, where the sprite is placed from
 * the body's position and angle on every render. Health is kept as hp plus a lagging hpVisual,
 * which renderHp draws as a bar through ShapeRendererSingleton. Subclasses build their body in
 * createBody, then call updateBase and updateHpVisual from update to advance the teleport squash
 * timer and drain the bar. Damage goes through applyDamage into onDeath, which sets the dead flag
 * that needsDestroy reports. renderHp only queues rectangles, so ShapeRendererSingleton.begin must
 * come first.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public abstract class GameObject {

    public enum DeathReason { NORMAL, EXPLOSION }

    protected Sprite sprite;          // графика
    protected Body body;              // физика
    protected World world;

    // --- ХП ---
    protected float maxHp = 0f;
    protected float hp    = 0f;
    protected float hpVisual = 0f;
    protected boolean dead = false;

    // --- сжатие спрайта при входе в телепорт ---
    private float teleportSquashTime = 0f;

    private static final float TELEPORT_SQUASH_DURATION = 0.12f;

    public void render(SpriteBatch batch) {

        // body is null until createBody runs and again after destroyBodySafe, so nothing is drawn
        // then.
        if (sprite == null || body == null) return;

        // позиция берётся из физики
        sprite.setPosition(
            body.getPosition().x - sprite.getWidth()  / 2f,
            body.getPosition().y - sprite.getHeight() / 2f
        );

        float squash = 1f;
        if (teleportSquashTime > 0f) {
            // t is 1 at teleport entry and falls to 0. pow2Out gives 1-(1-t)^2, so at 0.06 s left
            // t is 0.5, eased to 0.75, and squash is 1-0.1875=0.8125.
            float t = teleportSquashTime / TELEPORT_SQUASH_DURATION; // 1 → 0
            t = Interpolation.pow2Out.apply(t);
            squash = 1f - 0.25f * t;
        }

        // visualScale is declared further down and defaults to 1, so only the squash changes the
        // scale unless a subclass sets it.
        float finalScale = visualScale * squash;

        sprite.setScale(finalScale);
        sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        sprite.draw(batch);
    }

    // =========================
    // ===== БАР ХП (универс)
    // =========================

    /** есть ли у объекта ХП (и бар) */
    public boolean hasHp() {
        return maxHp > 0f;
    }

    /** рисует бар ХП над спрайтом */
    public void renderHp() {
        if (!hasHp() || sprite == null || body == null) return;
        // The bar disappears as soon as hp hits 0, even while hpVisual is still draining.
        if (hp <= 0f) return;

        // The fill width follows hpVisual rather than hp, so a hit shrinks the bar smoothly
        // instead of snapping.
        float p = (maxHp > 0f) ? (hpVisual / maxHp) : 0f;
        p = MathUtils.clamp(p, 0f, 1f);

        float barW = sprite.getWidth();
        float barH = 0.10f;

        float x = body.getPosition().x - barW / 2f;
        float y = body.getPosition().y + sprite.getHeight() / 2f + 0.06f;

        ShapeRendererSingleton.setColor(0.04f, 0.04f, 0.045f, 0.85f);
        ShapeRendererSingleton.drawRect(x, y, barW, barH);

        // The colour blends from reddish at p=0 to greenish at p=1.
        float r = MathUtils.lerp(0.62f, 0.22f, p);
        float g = MathUtils.lerp(0.18f, 0.46f, p);
        float b = MathUtils.lerp(0.14f, 0.24f, p);

        // A full bar is drawn at alpha 0.35 and any damaged bar at full alpha.
        float a = (p < 0.99f) ? 1f : 0.35f;

        ShapeRendererSingleton.setColor(r, g, b, a);
        ShapeRendererSingleton.drawRect(x, y, barW * p, barH);

        // The colour is reset to white so the next shape drawn by another caller is not tinted.
        ShapeRendererSingleton.setColor(1f, 1f, 1f, 1f);
    }

    /** вызывать в update */
    protected void updateHpVisual(float delta) {
        if (!hasHp()) return;
        // The drain rate scales with maxHp, so a full bar always empties in about 1/3.5 ≈ 0.29 s.
        // With maxHp 10 and delta 0.016 that is 0.56 hp per frame. hpVisual only ever moves down
        // toward hp and is clamped so it never falls below it.
        float speed = maxHp * 3.5f;
        if (hpVisual > hp) {
            hpVisual -= speed * delta;
            if (hpVisual < hp) hpVisual = hp;
        }
    }

    /** общий урон */
    public void applyDamage(float dmg) {
        // Objects without health (maxHp 0) and objects already flagged dead ignore damage.
        if (dead || maxHp <= 0f) return;
        hp -= dmg;
        // hp is clamped at 0 before onDeath. Monster subclasses leave dead false while their
        // animation runs and rely on their own deathState guard to ignore repeat calls.
        if (hp <= 0f) {
            hp = 0f;
            onDeath();
        }
    }

    /**
     * By default death is immediate, so needsDestroy turns true on the same call.
     */
    protected void onDeath() { dead = true; }

    public boolean isDead() { return dead; }

    // =========================
    // ===== LEVEL STATE USER API
    // =========================

    /** радиус объекта для проверки места спавна */
    public float getSpawnRadius() {
        // This is the default clearance used when looking for a spawn spot; subclasses return
        // their own collision radius.
        return 0.5f;
    }

    protected int scoreValue = 0;

    /** счёт за уничтожение */
    public int getScoreValue() {
        return scoreValue;
    }

    /** вызывается ПОСЛЕ создания body в конкретном объекте */
    protected void bindBody(Body body) {
        // The user data lets contact callbacks get back from a Body to its GameObject.
        this.body = body;
        body.setUserData(this);
    }

    /** объект создаёт body в заданной позиции */
    public abstract void createBody(Vector2 pos);

    public abstract void update(float delta);
    // вызывается при входе в телепорт — запускает сжатие
    public void onTeleportEnter() {
        // Restarts the squash at full length; updateBase counts it down and render reads it.
        teleportSquashTime = TELEPORT_SQUASH_DURATION;
    }


    // =========================
    // === TELEPORT
    // =========================

    protected void updateBase(float delta) {
        if (teleportSquashTime > 0f) {
            teleportSquashTime -= delta;
            // Clamping at 0 keeps render's ratio from going negative and stops the squash exactly.
            if (teleportSquashTime < 0f) teleportSquashTime = 0f;
        }
    }

    public Body getBody() {
        return body;
    }

    public void destroyBodySafe(World world) {
        if (body != null) {
            // This uses the world passed in, not the field. Clearing body afterwards makes render
            // and renderHp skip drawing and makes a second call do nothing.
            world.destroyBody(body);
            body = null;
        }
    }
    protected DeathReason deathReason = DeathReason.NORMAL;
    protected float visualScale = 1f;  // масштаб отрисовки
    protected float baseScale = 1f;
    public DeathReason getDeathReason() {
        return deathReason;
    }

    protected void setDeathReason(DeathReason r) {
        deathReason = r;
    }


    /** универсальный запрос на удаление */
    public boolean needsDestroy() {
        // true once dead is set; for Monster that happens only after the death animation ends.
        return this.dead;
    }
}
