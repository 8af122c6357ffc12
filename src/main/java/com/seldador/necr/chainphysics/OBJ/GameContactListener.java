/*
 * Routes Box2D contact events by the user data of the two fixtures. beginContact handles one-shot
 * reactions, each checked in both fixture orders: Yadro hits, eye and bomb triggers, jelly
 * touches, teleports, and pushes away from walls and corners. endContact reports jelly leaving.
 * postSolve uses the largest normal impulse of each contact to request a wall shake from
 * ExplosionContext and to queue up to four dust points for consumeDustRequest, then handles
 * healing, shake and damage in a fixed order where earlier cases return. The single-monster flag
 * set from outside doubles Yadro damage.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.seldador.necr.chainphysics.game.ExplosionContext;

public class GameContactListener implements ContactListener {

    // ===== ТРЯСКА ОТ УДАРА О СТЕНУ =====
    private static final float WALL_SHAKE_MIN_IMPULSE = 10.0f;
    /**
     * Wall impulses from 10 to 22 map to a shake strength from 0 to 1.
     */
    private static final float WALL_SHAKE_MAX_IMPULSE = 22.0f;

    private static final float MIN_IMPULSE     = 0.5f;
    /**
     * General contact damage is 0.8 per unit of impulse, capped at 20.
     */
    private static final float IMPULSE_TO_DAMAGE = 0.8f;
    private static final float MAX_DAMAGE      = 20f;
    /**
     * Monster-on-monster damage uses relative speed, not impulse: 2.4 per unit of speed, with a
     * floor of 1.2.
     */
    private static final float MONSTER_DAMAGE_SCALE = 2.4f;
    private static final float MONSTER_MIN_DAMAGE = 1.2f;
    private static final float PRIMED_MULTIPLIER  = 1.6f;
    private final ExplosionContext explosionContext;
    /**
     * Power of the most recent dust request, clamped to 0–6, and shared by every pending request.
     */
    private float dustPower;



    public GameContactListener(ExplosionContext ctx) {
        this.explosionContext = ctx;
    }
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        Object ua = fa.getUserData();
        Object ub = fb.getUserData();

        float normalImpulse = 0f;
        // Largest normal impulse over the manifold points, never below 0.
        for (float ni : impulse.getNormalImpulses()) {
            normalImpulse = Math.max(normalImpulse, ni);
        }

        // Checked before any early return, so a Yadro or Doctor hitting a wall still reports a
        // wall hit.
        handleWallHit(ua, ub, normalImpulse);

        // Contacts softer than impulse 1 make no dust, and a point past the fourth pending one is
        // dropped until consumeDustRequest frees a slot.
        if (normalImpulse > 1f) {
            Vector2 p = contact.getWorldManifold().getPoints()[0];
            if (p != null && dustCount < dustPos.length) {
                // Each slot is allocated once and then reused, so steady contacts create no new
                // vectors.
                if (dustPos[dustCount] == null) {
                    dustPos[dustCount] = new Vector2();
                }
                dustPos[dustCount].set(p);
                dustPower = MathUtils.clamp(normalImpulse, 0f, 6f);
                dustCount++;
            }
        }


        /* ===== ЙАДРО ===== */

        if (ua instanceof Yadro && ub instanceof Jelly) {
            ((Jelly) ub).killByYadro();
            ((Yadro) ua).onHitMonster();
            // After killByYadro on a Jelly or Doctor, returning here skips healing, shake and
            // damage for this contact.
            return;
        }
        if (ub instanceof Yadro && ua instanceof Jelly) {
            ((Jelly) ua).killByYadro();
            ((Yadro) ub).onHitMonster();
            return;
        }
        if (ua instanceof Yadro && ub instanceof Doctor) {
            ((Doctor) ub).killByYadro();
            ((Yadro) ua).onHitMonster();
            return;
        }
        if (ub instanceof Yadro && ua instanceof Doctor) {
            ((Doctor) ua).killByYadro();
            ((Yadro) ub).onHitMonster();
            return;
        }

        /* ===== ДОКТОР ===== */

        if (ua instanceof Doctor && ub instanceof Monster) {
            ((Doctor) ua).tryHeal((Monster) ub);
        }
        // Each Doctor heals the other body when it is a Monster, so two Doctors heal each other,
        // each on its own cooldown.
        if (ub instanceof Doctor && ua instanceof Monster) {
            ((Doctor) ub).tryHeal((Monster) ua);
        }

        // Healing has already happened above, so a Doctor still heals even though it gets no shake
        // or damage here.
        if (ua instanceof Jelly || ub instanceof Jelly
            || ua instanceof Doctor || ub instanceof Doctor) {

            // Jelly и Doctor НЕ дёргаются физическими контактами
            return;
        }

        /* ===== ФИЗИЧЕСКОЕ ТРЯ (ОБЫЧНЫЕ МОНСТРЫ) ===== */

        if (ua instanceof Monster) {
            ((Monster) ua).onPhysicsShake(Math.min(normalImpulse, 8f));
        }
        // Both sides get the same shake, capped at impulse 8, before any damage is worked out.
        if (ub instanceof Monster) {
            ((Monster) ub).onPhysicsShake(Math.min(normalImpulse, 8f));
        }

        /* ===== МОНСТР ↔ МОНСТР ===== */

        if (ua instanceof Monster && ub instanceof Monster) {

            // A resting contact (impulse under 0.5) is no hit.
            if (normalImpulse < MIN_IMPULSE) return;

            Monster m1 = (Monster) ua;
            Monster m2 = (Monster) ub;

            Vector2 v1 = m1.getBody().getLinearVelocity();
            Vector2 v2 = m2.getBody().getLinearVelocity();

            // sub runs on a copy, so v1 is left as it was.
            float relativeSpeed = v1.cpy().sub(v2).len();

            // Relative speed 3 gives 7.2 damage, or 7.2 × 1.6 = 11.52 if either monster is primed.
            // Both monsters take the same amount.
            float damage = Math.max(
                MONSTER_MIN_DAMAGE,
                MONSTER_DAMAGE_SCALE * relativeSpeed
            );

            if (m1.isPrimed() || m2.isPrimed()) {
                damage *= PRIMED_MULTIPLIER;
            }

            m1.applyDamage(damage);
            m2.applyDamage(damage);
            return;
        }

        /* ===== ЙАДРО ↔ МОНСТР ===== */

        if (ua instanceof Yadro && ub instanceof Monster) {
            // Jelly and Doctor contacts returned earlier, so the monster here is neither.
            applyYadroDamage((Yadro) ua, (Monster) ub);
            return;
        }
        if (ub instanceof Yadro && ua instanceof Monster) {
            applyYadroDamage((Yadro) ub, (Monster) ua);
            return;
        }

        /* ===== ОСТАЛЬНОЙ УРОН ===== */

        if (ua instanceof GameObject && ub instanceof GameObject) {
            // Damage is tried in both directions, each side as target once, with the filters
            // inside applyDamage.
            applyDamage((GameObject) ua, (GameObject) ub, normalImpulse);
            applyDamage((GameObject) ub, (GameObject) ua, normalImpulse);
        }
    }
    private void applyDamage(
        GameObject target,
        GameObject source,
        float normalImpulse
    ) {
        // Bombs, Yadro and eyes never take damage here, and eyes and doctors never deal it.
        if (target instanceof Bomb) return;
        if (target instanceof Yadro) return;
        if (target instanceof Eye) return;
        if (source instanceof Eye) return;   // ❗ ГЛАЗ НИКОГО НЕ УДАРЯЕТ
        if (source instanceof Doctor) return;

        float damage;

        // Below impulse 0.5, only a Yadro source deals damage, a flat 6.
        if (normalImpulse < MIN_IMPULSE) {
            if (source instanceof Yadro) {
                damage = 6f; // ядро бьёт даже при слабом контакте
            } else {
                return;
            }
        } else {
            // Impulse 10 gives 8, which becomes 4.8 on MonsterArmor and 4 on Boss; impulse 30
            // gives 24, capped to 20.
            damage = normalImpulse * IMPULSE_TO_DAMAGE;
        }

        if (target instanceof MonsterArmor)
            damage *= 0.6f;

        if (target instanceof Boss)
            damage *= 0.5f;

        if (target instanceof Jelly && !(source instanceof Yadro))
            return;

        damage = Math.min(damage, MAX_DAMAGE);

        // A Monster target then gets onHit with 1.4 times the damage applied, so 8 damage gives
        // onHit(11.2).
        target.applyDamage(damage);

        // 🔥 ГЛАВНОЕ — ВЫЗВАТЬ ТРЯ
        if (target instanceof Monster) {
            ((Monster) target).onHit(1.4f * damage);
        }
    }

    @Override
    public void beginContact(Contact contact) {

        // Each handler tests only the type of its first argument, so every pair is called both
        // ways to cover either fixture order.
        Object a = contact.getFixtureA().getUserData();
        Object b = contact.getFixtureB().getUserData();

        // ===== ЙАДРО =====
        handleYadro(a, b);
        handleYadro(b, a);

        // ===== ГЛАЗ =====
        handleEye(a, b);
        handleEye(b, a);

        // ===== БОМБА =====
        handleBomb(a, b);
        handleBomb(b, a);

        // ===== ЖЕЛЕ =====
        handleJelly(a, b);
        handleJelly(b, a);

        // ===== ТЕЛЕПОРТ =====
        handleTeleport(a, b);
        handleTeleport(b, a);

        handleWallPush(a, b);
        handleWallPush(b, a);

        // ===== УГОЛ =====
        if ("corner".equals(a) && b instanceof GameObject) {
            pushFromCorner((GameObject) b);
        }
        if ("corner".equals(b) && a instanceof GameObject) {
            pushFromCorner((GameObject) a);
        }
    }

    private void handleYadro(Object a, Object b) {

        if (!(a instanceof Yadro)) return;

        Yadro y = (Yadro) a;

        // обычные монстры
        if (b instanceof Monster && !(b instanceof Jelly) && !(b instanceof Doctor)) {
            // An ordinary monster only tells the Yadro it hit something; its damage comes from
            // postSolve.
            y.onHitMonster();
            return;
        }

        // Jelly убиваем ТОЛЬКО ядром
        if (b instanceof Jelly) {
            ((Jelly) b).killByYadro();
            y.onHitMonster();
            return;
        }
        if (b instanceof Doctor) {
            ((Doctor) b).killByYadro();
            y.onHitMonster();
            return;
        }


    }


    private void handleBomb(Object bombObj, Object otherObj) {

        if (!(bombObj instanceof Bomb)) return;
        // Fixtures whose user data is not a GameObject, including the "corner" string, never set
        // off a bomb.
        if (!(otherObj instanceof GameObject)) return;

        // ❗ бомба НЕ взрывается от бомб
        if (otherObj instanceof Bomb) return;
        if (otherObj instanceof Eye) return;
        if (otherObj instanceof Teleport) return;

        // при любом другом касании — взрыв
        ((Bomb) bombObj).explode();
    }

    private void handleJelly(Object jellyObj, Object otherObj) {

        // onTouch here pairs with onLeave in handleJellyEnd on endContact, both given the other
        // object's body.
        if (jellyObj instanceof Jelly && otherObj instanceof GameObject) {
            ((Jelly) jellyObj).onTouch(((GameObject) otherObj).body);
        }
    }

    private void handleTeleport(Object teleObj, Object otherObj) {

        if (!(teleObj instanceof Teleport)) return;
        if (!(otherObj instanceof GameObject)) return;

        // Bombs, eyes and other teleports are never teleported.
        if (otherObj instanceof Bomb) return;
        if (otherObj instanceof Eye) return;
        if (otherObj instanceof Teleport) return;

        ((Teleport) teleObj).requestTeleport((GameObject) otherObj);
    }

    private void handleWallPush(Object obj, Object other) {

        if (!(obj instanceof GameObject)) return;
        if (!(other instanceof WorldBounds.Wall)) return;

        GameObject go = (GameObject) obj;
        if (go.getBody() == null) return;

        // ❗ Йадро не трогаем
        if (go instanceof Yadro) return;
        // Yadro and bombs get no push; every other GameObject is pushed along the wall's normal.
        if (go instanceof Bomb) return;

        // The wall's normal, which points into the play area, normalised; a zero normal falls back
        // to a fixed diagonal.
        Vector2 pushDir = ((WorldBounds.Wall) other).getNormal()
            .cpy()
            .nor();

        if (pushDir.isZero()) {
            pushDir.set(1, 1).nor();
        }

        // Pushes by type: Boss 8.5, MonsterArmor 3.5, Doctor 6.2, Jelly 6.8, other monsters and
        // non-monsters 1.8. Doctor is tested before the plain Monster case because it is also a
        // Monster.
        float force = 1.8f;

        if (go instanceof Boss) {
            force = 8.5f;
        }
        else if (go instanceof MonsterArmor) {
            force = 3.5f;
        }
        else if (go instanceof Doctor) {
            force = 6.2f;
        }
        else if (go instanceof Jelly) {
            // 🔥 желе отталкиваем сильнее
            force = 6.8f;
        }
        else if (go instanceof Monster) {
            force = 1.8f;
        }

        // The impulse takes a scaled copy, so pushDir stays a unit vector for the speed below.
        go.getBody().applyLinearImpulse(
            pushDir.cpy().scl(force),
            go.getBody().getWorldCenter(),
            true
        );

        Vector2 v =
            go.getBody().getLinearVelocity();

        // Speed under 0.2 after the impulse is replaced by 1.2 along pushDir.
        if (v.len2() < 0.04f) {
            // pushDir is unit length here, so the floor speed is exactly 1.2; scaling it in place
            // is harmless because it is not used again.
            go.getBody().setLinearVelocity(
                pushDir.scl(1.2f)
            );
        }
    }

    /**
     * Shared scratch vector. escapeDir below aliases it, so the impulse gets a copy.
     */
    private static final Vector2 TMP = new Vector2();

    private void pushFromCorner(GameObject obj) {

        if (obj == null) return;
        if (obj.getBody() == null) return;

        // ядро не трогаем
        if (obj instanceof Yadro) return;
        if (obj instanceof Bomb) return;

        Body body = obj.getBody();
        Vector2 center = body.getWorldCenter();

        // Направление от origin тела к его центру масс
        Vector2 escapeDir = TMP.set(center).sub(body.getPosition());

        // fallback — если центр уже почти совпадает с origin: back against the motion that
        // brought the body into the corner
        if (escapeDir.len2() < 0.0001f) {
            escapeDir.set(body.getLinearVelocity()).scl(-1f);
        }

        // If the body is also at rest, it escapes along the fixed diagonal (1, 1).
        if (escapeDir.len2() < 0.0001f) {
            escapeDir.set(1f, 1f);
        }

        escapeDir.nor();

        // сила выталкивания
        float force = 4.5f;

        // Escape forces: Boss 15, MonsterArmor 7, Jelly 12, Doctor 11, anything else 4.5.
        if (obj instanceof Boss) {
            force = 15f;
        } else if (obj instanceof MonsterArmor) {
            force = 7f;
        } else if (obj instanceof Jelly) {
            force = 12f;
        }
        else if (obj instanceof Doctor) {
            force = 11f;
        }

        // импульс в сторону выхода из угла
        body.applyLinearImpulse(
            escapeDir.cpy().scl(force),
            body.getWorldCenter(),
            true
        );

        // минимум скорости, чтобы вышел из угла
        Vector2 v = body.getLinearVelocity();
        // Speed under about 0.39 is replaced by 2.8 along the escape direction.
        if (v.len2() < 0.15f) {
            body.setLinearVelocity(
                escapeDir.x * 2.8f,
                escapeDir.y * 2.8f
            );
        }
    }

    @Override
    public void endContact(Contact contact) {

        Object a = contact.getFixtureA().getUserData();
        Object b = contact.getFixtureB().getUserData();

        // Only jelly needs an end event; every other reaction is one-shot in beginContact or per
        // step in postSolve.
        handleJellyEnd(a, b);
        handleJellyEnd(b, a);
    }

    private void handleJellyEnd(Object jellyObj, Object otherObj) {

        if (jellyObj instanceof Jelly && otherObj instanceof GameObject) {
            ((Jelly) jellyObj).onLeave(((GameObject) otherObj).body);
        }
    }

    private void handleWallHit(
        Object a,
        Object b,
        float impulse
    ) {
        // Below impulse 10 nothing is requested, and only contacts where one side is a wall count.
        if (impulse < WALL_SHAKE_MIN_IMPULSE) return;

        boolean hitWall =
            a instanceof WorldBounds.Wall ||
                b instanceof WorldBounds.Wall;

        if (!hitWall) return;

        // Impulse 16 gives t = 6 / 12 = 0.5; anything from 22 up gives 1.
        float t = (impulse - WALL_SHAKE_MIN_IMPULSE)
            / (WALL_SHAKE_MAX_IMPULSE - WALL_SHAKE_MIN_IMPULSE);

        t = Math.min(1f, Math.max(0f, t));

        // ❗ ТОЛЬКО СООБЩАЕМ МИРУ
        explosionContext.requestWallHit(t);
    }
    private final Vector2[] dustPos = new Vector2[4];
    private int dustCount = 0;

    public boolean consumeDustRequest(Vector2 outPos) {
        // Requests come out last in, first out. Each is copied into outPos so the stored slot can
        // be reused; false means none are pending.
        if (dustCount <= 0) return false;

        dustCount--;
        outPos.set(dustPos[dustCount]);
        return true;
    }
    public float getDustPower() {
        return dustPower;
    }
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) { }
    private void handleEye(Object eyeObj, Object otherObj) {

        if (!(eyeObj instanceof Eye)) return;
        // Every qualifying beginContact costs the eye one of its five lives.
        if (!(otherObj instanceof GameObject)) return;

        // ❗ глаз не реагирует на глаза, бомбы и телепорты
        if (otherObj instanceof Eye) return;
        if (otherObj instanceof Bomb) return;
        if (otherObj instanceof Teleport) return;

        ((Eye) eyeObj).hit();
    }
    private boolean singleMonsterLeft = false;

    private void applyYadroDamage(Yadro yadro, Monster monster) {

        float speed = yadro.getBody()
            .getLinearVelocity()
            .len();

        // Yadro speed 8 gives 0.35 × 8 + 1.8 = 4.6. With one monster left it doubles to 9.2, and
        // the cap then cuts it to 6.
        float damage = 0.35f * speed + 1.8f;

        if (singleMonsterLeft) {
            damage *= 2.0f;
        }

        damage = Math.min(damage, 6f); // защита от "летальности"

        monster.applyDamage(damage);
    }
    public void setSingleMonsterLeft(boolean value) {
        // Set from outside; only applyYadroDamage reads it.
        singleMonsterLeft = value;
    }
}
