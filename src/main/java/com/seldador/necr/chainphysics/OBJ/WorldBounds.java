/*
 * Surrounds a width-by-height world with four static, frictionless, slightly bouncy walls just
 * outside its edges, and adds four small sensor squares near its corners. All of these are
 * fixtures on one static body. Each wall fixture carries a Wall marker holding its inward normal,
 * and each corner sensor carries the string "corner" as user data.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Создаёт границы игрового мира:
 * - реальные стены (физика)
 * - сенсоры в углах
 */
public class WorldBounds {

    private static final float THICKNESS = 0.3f;
    private static final float CORNER_SIZE = 0.6f;

    public static void create(World world, float width, float height) {

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;

        // All eight fixtures share this single body at the origin, so the shape offsets are world
        // coordinates.
        Body body = world.createBody(bd);

        // ===== ФИЗИЧЕСКИЕ СТЕНЫ =====

        createWall(
            body,
            new Vector2(-0.15f, height / 2f),
            THICKNESS,
            height,
            new Vector2(1, 0)
        );

        // Each wall is THICKNESS thick and centered 0.15 beyond its edge, so its inner face lies
        // exactly on the edge; the normal passed points back into the world.
        createWall(
            body,
            new Vector2(width + 0.15f, height / 2f),
            THICKNESS,
            height,
            new Vector2(-1, 0)
        );

        createWall(
            body,
            new Vector2(width / 2f, -0.15f),
            width,
            THICKNESS,
            new Vector2(0, 1)
        );

        createWall(
            body,
            new Vector2(width / 2f, height + 0.15f),
            width,
            THICKNESS,
            new Vector2(0, -1)
        );

        // ===== СЕНСОРЫ В УГЛАХ =====

        createCornerSensor(body, new Vector2(CORNER_SIZE, height - CORNER_SIZE));
        // Sensors sit CORNER_SIZE in from both edges with half-size 0.3, so each covers 0.3 to 0.9
        // from its corner on both axes.
        createCornerSensor(body, new Vector2(width - CORNER_SIZE, height - CORNER_SIZE));
        createCornerSensor(body, new Vector2(CORNER_SIZE, CORNER_SIZE));
        createCornerSensor(body, new Vector2(width - CORNER_SIZE, CORNER_SIZE));
    }

    private static void createWall(
        Body body,
        Vector2 pos,
        float w,
        float h,
        Vector2 normal
    ) {
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents and a center offset, so w and h are full sizes.
        shape.setAsBox(w / 2f, h / 2f, pos, 0);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.friction = 0f;
        // Zero friction lets bodies slide along walls, and restitution 0.25 returns a quarter of
        // the normal speed on impact.
        fd.restitution = 0.25f;

        Fixture f = body.createFixture(fd);
        f.setUserData(new Wall(normal));

        shape.dispose();
    }

    private static void createCornerSensor(Body body, Vector2 pos) {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.3f, 0.3f, pos, 0);

        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        // Sensor fixtures report contacts without pushing bodies apart.
        fd.isSensor = true;

        body.createFixture(fd).setUserData("corner");

        shape.dispose();
    }

    /** Маркер стены */
    public static class Wall {
        private final Vector2 normal;

        public Wall(Vector2 normal) {
            // The normal vector is kept as given, and getNormal returns that same instance.
            this.normal = normal;
        }

        public Vector2 getNormal() {
            return normal;
        }
    }
}
