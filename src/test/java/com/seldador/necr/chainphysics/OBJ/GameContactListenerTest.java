/*
 * Runs physics scenarios for monsters on the render thread of one started game. Each scenario uses
 * a fresh zero-gravity world with the game's contact listener and the bounds WorldBounds builds
 * from 10 and 6. Tests set exact speeds, step the world, and check the velocity or health that the
 * contact rules leave.
 */
package com.seldador.necr.chainphysics.OBJ;

import static com.seldador.necr.chainphysics.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.GameHarness;
import com.seldador.necr.chainphysics.game.ExplosionContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Monsters in a world set up as GameScreen sets it up: its contact listener and its bounds. */
public class GameContactListenerTest {

    /**
     * Each step advances one sixtieth of a second with 6 velocity and 2 position iterations.
     */
    private static final float STEP = 1 / 60f;
    private static GameHarness h;

    @BeforeClass
    public static void start() throws Exception {
        // One harness serves every test in the class; each world and monster is built inside
        // h.call, on the render thread.
        h = GameHarness.start(null, null);
    }

    @AfterClass
    public static void stop() throws Exception {
        h.stop();
    }

    private static World world() {
        World world = new World(Vector2.Zero, true);
        world.setContactListener(new GameContactListener(new ExplosionContext()));
        WorldBounds.create(world, 10f, 6f);
        return world;
    }

    private static Monster monster(World world, float x, float y) {
        MonsterTextures textures = new MonsterTextures(h.game);
        Monster m = new Monster(world, textures.normal, textures.normal2, h.game);
        m.createBody(new Vector2(x, y));
        // With damping off, the velocity measured after a step comes only from the contact.
        m.getBody().setLinearDamping(0f);
        return m;
    }

    private static void steps(World world, int count) {
        for (int i = 0; i < count; i++) world.step(STEP, 6, 2);
    }

    @Test
    public void aSlowMonsterAtTheWallIsSentStraightBackAtTheSmallSpeed() throws Exception {
        Vector2 v = h.call(() -> {
            World world = world();
            Monster m = monster(world, 0.49f, 3f);
            // The wall's push of 1.8 just stops it.
            m.getBody().setLinearVelocity(-1.8f / m.getBody().getMass(), 0f);
            steps(world, 1);
            return m.getBody().getLinearVelocity().cpy();
        });
        // The expected rebound is 1.2 along +x with no y part, independent of mass.
        assertEquals(1.2f, v.x, 0.01f);
        assertEquals(0f, v.y, 0.01f);
    }

    @Test
    public void aSlowMonsterInACornerIsSentOutAtTheSmallSpeed() throws Exception {
        Vector2 v = h.call(() -> {
            World world = world();
            Monster m = monster(world, 1.2f, 1.2f);
            // The corner's push of 4.5 just stops it.
            float speed = 4.5f / m.getBody().getMass();
            // Heads down and left at 45 degrees into the corner, with momentum 4.5.
            m.getBody().setLinearVelocity(new Vector2(-1f, -1f).nor().scl(speed));
            steps(world, 1);
            return m.getBody().getLinearVelocity().cpy();
        });
        assertEquals(2.8f, v.len(), 0.01f);
        // An angle of 45 degrees means it leaves up and to the right, away from both walls, at
        // speed 2.8.
        assertEquals(45f, v.angleDeg(), 0.1f);
    }

    @Test
    public void monstersHurtEachOtherOnlyWhenTheyHit() throws Exception {
        float[] hp = h.call(() -> {
            World world = world();
            Monster a = monster(world, 3f, 3f);
            // a and b start 0.99 apart and at rest for 30 steps; they may touch without speed, and
            // both must keep hp 10.
            Monster b = monster(world, 3.99f, 3f);
            steps(world, 30);
            Monster c = monster(world, 6f, 3f);
            Monster d = monster(world, 8f, 3f);
            // c moves at speed 5 toward d, 2 units away; the hit must take hp from c and leave d
            // with the same hp as c.
            c.getBody().setLinearVelocity(5f, 0f);
            steps(world, 30);
            return new float[] {field(a, "hp"), field(b, "hp"), field(c, "hp"), field(d, "hp")};
        });
        assertEquals(10f, hp[0], 0f);
        assertEquals(10f, hp[1], 0f);
        assertTrue(hp[2] < 10f);
        assertEquals(hp[2], hp[3], 0f);
    }
}
