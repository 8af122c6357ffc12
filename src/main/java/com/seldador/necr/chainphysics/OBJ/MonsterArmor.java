/*
 * A sturdier Monster with 20 hp and a score of 20. It reuses Monster's body and then retunes the
 * fixture to be denser, bouncier and more damped. It reacts to hits more strongly, and the value
 * it passes to the physics-shake hook is scaled up.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

public class MonsterArmor extends Monster {

    private final Necr game;

    private static final float ARMOR_HP = 20f;

    // ===== ARMOR PHYSICS =====
    private static final float ARMOR_DENSITY = 1.4f;
    private static final float ARMOR_RESTITUTION = 0.22f;
    private static final float ARMOR_FRICTION = 0.20f;
    private static final float ARMOR_LINEAR_DAMPING = 0.40f;

    public MonsterArmor(World world,
                        TextureRegion frame1,
                        TextureRegion frame2,
                        Necr game) {

        super(world, frame1, frame2, game);
        this.game = game;

        maxHp = ARMOR_HP;
        hp = maxHp;
        hpVisual = hp;

    }


    @Override
    public void createBody(Vector2 pos) {
        super.createBody(pos);

        // This must come after super.createBody, which sets the score to 10.
        scoreValue = 20;

        // ===== ARMOR FIXTURE TUNING =====
        Fixture fx = body.getFixtureList().first();

        fx.setDensity(ARMOR_DENSITY);
        fx.setRestitution(ARMOR_RESTITUTION);
        fx.setFriction(ARMOR_FRICTION);

        // Box2D does not recompute mass after a fixture's density changes, so resetMassData is
        // needed for the new density to count.
        body.resetMassData();
        body.setLinearDamping(ARMOR_LINEAR_DAMPING);
    }

    @Override
    public void onHit(float power) {
        // With the 1.15 factor, power 2 becomes 2.3, giving a shake of 0.015+2.3×0.015=0.0495.
        super.onHit(power * 1.15f);
    }

    @Override
    public void onPhysicsShake(float impulse) {
        // The base hook is empty, so the scaled impulse currently has no effect.
        super.onPhysicsShake(impulse * 1.1f);
    }

    @Override
    public float getSpawnRadius() {
        return 0.5f;
    }

}
