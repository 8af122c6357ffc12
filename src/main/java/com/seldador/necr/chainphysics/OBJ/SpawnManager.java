/*
 * Builds each wave of enemies and obstacles on the physics world, placing them at random points
 * that keep clear of startYadroPos and of every living object with a body. spawnWave picks counts
 * from the current wave number. Each spawn helper then constructs an object and asks
 * findFreePosition for a spot, and creates the body and adds it to the shared objects list only
 * when one is found. The wave counter starts at 1 and rises by one per spawnWave call; wave 1
 * tries to place a cluster of nine normal monsters. findFreePosition is also exposed through
 * PositionProvider, so other objects reuse the same placement rules.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.seldador.necr.chainphysics.Necr;

import java.util.List;

/**
 * Волны: спавн врагов без давок; первая волна — обучающая группа обычных (1 в центре + 8 по кругу).
 * Плюс размещение препятствий (бомбы/глаза/телепорты) без пересечений.
 *
 * Важно: телепорт НЕ спавнится раньше 8-й волны.
 */
public class SpawnManager implements PositionProvider {

    public enum MonsterType {
        NORMAL,
        ARMOR,
        BOSS,
        JELLY,
        DOCTOR
    }

    // =========================
    // CONFIG
    // =========================
    private int wave = 1;

    /**
     * Extra gap added to the two spawn radii; two objects of radius 0.5 must be at least 1.15
     * apart.
     */
    private static final float EXTRA_MARGIN = 0.15f;

    // Поиск позиции
    private static final int MAX_ATTEMPTS = 30;

    // Границы спавна (не заспавнить вплотную к краю)
    private static final float SCREEN_PADDING = 0.60f;

    // ---- tutorial ----
    private static final float TUTORIAL_CENTER_SAFE_PAD = 1.2f;
    /**
     * Edge-to-edge gap between the center tutorial monster and each ring monster, since ringDist
     * is 2r plus this value.
     */
    private static final float TUTORIAL_MARGIN = 0.90f;
    private static final int TUTORIAL_MONSTERS = 9; // 1 + 8

    private final Necr game;
    private final World world;
    private final List<GameObject> objects;

    private final MonsterTextures textures;

    private final TextureRegion bombRegion;
    private final TextureRegion[] eyeRegions;
    private final TextureRegion teleportRegion;
    private final TextureRegion teleportRegion2;
    private final TextureRegion teleportRegion3;

    private final float worldWidth;
    private final float worldHeight;
    private final Vector2 startYadroPos;

    public SpawnManager(
        World world,
        List<GameObject> objects,
        MonsterTextures textures,
        TextureRegion bombRegion,
        TextureRegion[] eyeRegions,
        TextureRegion teleportRegion,
        TextureRegion teleportRegion2,
        TextureRegion teleportRegion3,
        float worldWidth,
        float worldHeight,
        Vector2 startYadroPos,
        Necr game
    ) {
        this.game = game;

        this.world = world;
        this.objects = objects;

        this.textures = textures;

        this.bombRegion = bombRegion;
        this.eyeRegions = eyeRegions;

        this.teleportRegion = teleportRegion;
        this.teleportRegion2 = teleportRegion2;
        this.teleportRegion3 = teleportRegion3;

        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;

        this.startYadroPos = startYadroPos;
    }

    // =========================
    // MONSTER FACTORY
    // =========================
    private Monster createMonster(MonsterType type) {
        // Each type gets its own class and two texture frames from MonsterTextures; the only enum
        // value not listed, NORMAL, falls to the plain Monster.
        switch (type) {
            case ARMOR:
                return new MonsterArmor(
                    world,
                    textures.armor,
                    textures.armor2,
                    game
                );

            case BOSS:
                return new Boss(
                    world,
                    textures.boss,
                    textures.boss2,
                    game
                );

            case JELLY:
                return new Jelly(
                    world,
                    textures.jelly,
                    textures.jelly2,
                    game
                );

            case DOCTOR:
                return new Doctor(
                    world,
                    textures.doctor,
                    textures.doctor2,
                    game
                );

            default:
                return new Monster(
                    world,
                    textures.normal,
                    textures.normal2,
                    game
                );
        }
    }

    // =========================
    // MAIN WAVE LOGIC
    // =========================
    public void spawnWave() {
        // Wave 1: обучающая - 1 обычный + 8 обычных по кругу
        if (wave == 1) {
            // The tutorial wave returns before spawnObstacles, so wave 1 never gets bombs, eyes or
            // teleports.
            spawnTutorialCluster();
            wave++;
            return;
        }

        // остальные волны (без давок)
        if (wave <= 2) {
            // MathUtils.random with ints includes both bounds, so this gives 6, 7 or 8.
            spawn(MonsterType.NORMAL, MathUtils.random(6, 8));
        } else if (wave <= 4) {
            spawn(MonsterType.NORMAL, MathUtils.random(8, 12));
            spawn(MonsterType.ARMOR, 1);
        } else if (wave == 5) {
            spawn(MonsterType.NORMAL, MathUtils.random(10, 14));
            spawn(MonsterType.JELLY, 1);
        } else if (wave == 6) {
            spawn(MonsterType.NORMAL, MathUtils.random(10, 14));
            spawn(MonsterType.DOCTOR, 1);
        } else {
            // From wave 7 on, a jelly is added when the wave is a multiple of 3 and a doctor when
            // it is a multiple of 4. A boss comes only at multiples of 6 from 10 up, so wave 12
            // gets all three extras.
            spawn(MonsterType.NORMAL, MathUtils.random(12, 16));

            spawn(MonsterType.ARMOR, MathUtils.random(2, 3));

            if (wave % 3 == 0) spawn(MonsterType.JELLY, 1);
            if (wave % 4 == 0) spawn(MonsterType.DOCTOR, 1);

            if (wave >= 10 && wave % 6 == 0) {
                spawn(MonsterType.BOSS, 1);
            }
        }

        // Obstacles are placed after the monsters, so they must find room among the bodies just
        // created.
        spawnObstacles();
        wave++;
    }

    // =========================
    // SPAWN MONSTERS (NO COLLISIONS)
    // =========================
    private void spawn(MonsterType type, int count) {
        // When the position search fails, that monster is dropped with no retry, so a crowded
        // field can yield fewer than count monsters.
        for (int i = 0; i < count; i++) {
            Monster m = createMonster(type);

            Vector2 pos = findFreePosition(m.getSpawnRadius());
            if (pos != null) {
                m.createBody(pos);
                objects.add(m);
            }
        }
    }

    /**
     * Returns a uniform point whose whole circle stays SCREEN_PADDING inside the world rectangle
     * on each side.
     */
    private Vector2 randomVisiblePosition(float radius) {
        float x = MathUtils.random(
            radius + SCREEN_PADDING,
            worldWidth - radius - SCREEN_PADDING
        );

        float y = MathUtils.random(
            radius + SCREEN_PADDING,
            worldHeight - radius - SCREEN_PADDING
        );

        return new Vector2(x, y);
    }

    @Override
    public Vector2 findFreePosition(float radius) {
        // Gives up after MAX_ATTEMPTS random samples and returns null; every caller shown treats
        // null as skipping that object.
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            Vector2 pos = randomVisiblePosition(radius);
            if (isPositionFree(pos, radius)) return pos;
        }
        return null;
    }

    private boolean isPositionFree(Vector2 pos, float radius) {
        // Keeps a clearance of 1.5 plus the new radius from startYadroPos; squared distances avoid
        // a square root.
        float minCoreDist = 1.5f + radius;
        if (pos.dst2(startYadroPos) < minCoreDist * minCoreDist) return false;

        for (GameObject obj : objects) {
            // Dead objects and objects not yet given a body are ignored, so they never block
            // placement.
            if (obj.isDead() || obj.getBody() == null) continue;

            float otherRadius = obj.getSpawnRadius();
            float minDist = radius + otherRadius + EXTRA_MARGIN;

            if (pos.dst2(obj.getBody().getPosition()) < minDist * minDist) {
                return false;
            }
        }
        return true;
    }

    // =========================
    // OBSTACLES
    // =========================
    private void spawnObstacles() {
        // ⚠️До 3-й волны включительно НЕ спавним НИЧЕГО (даже бомбы)
        if (wave <= 3) return;

        // Бомбы — НАЧИНАЯ С 4-Й ВОЛНЫ (от 1 до 3)
        if (wave >= 4) {
            // Bomb count grows with the wave: one for waves 4 to 7, one or two up to wave 12, then
            // two or three.
            int bombCount;
            if (wave <= 7) {
                bombCount = 1;
            } else if (wave <= 12) {
                bombCount = MathUtils.random(1, 2);
            } else {
                bombCount = MathUtils.random(2, 3);
            }
            spawnBombs(bombCount);
        }

        // Eyes start at wave 5. Like bombs they go to one or two at wave 8, but they reach two or
        // three at wave 12, one wave before bombs.
        if (wave >= 5) {
            int eyeCount;
            if (wave <= 7) {
                eyeCount = 1;
            } else if (wave <= 11) {
                eyeCount = MathUtils.random(1, 2);
            } else {
                eyeCount = MathUtils.random(2, 3);
            }
            spawnEyes(eyeCount);
        }

        // Телепорт только с 8-й волны
        if (wave >= 8 && wave % 3 == 0) {
            // The first wave meeting both conditions is 9; later ones are 12, 15, 18 and so on.
            spawnTeleports(1);
        }

        // Adds two more on multiples of 6 from 16 up, so wave 18 passes both checks and gets three
        // teleports.
        if (wave >= 16 && wave % 6 == 0) {
            spawnTeleports(2);
        }
    }

    private void spawnBombs(int count) {
        for (int i = 0; i < count; i++) {
            // Each obstacle is built first because its spawn radius is needed for the position
            // search.
            Bomb bomb = new Bomb(
                game,
                world,
                bombRegion
            );

            Vector2 pos = findFreePosition(bomb.getSpawnRadius());
            if (pos != null) {
                bomb.createBody(pos);
                objects.add(bomb);
            }
        }
    }

    private void spawnEyes(int count) {
        for (int i = 0; i < count; i++) {
            Eye eye = new Eye(world, eyeRegions, game);

            Vector2 pos = findFreePosition(eye.getSpawnRadius());
            if (pos != null) {
                eye.createBody(pos);
                objects.add(eye);
            }
        }
    }

    private void spawnTeleports(int count) {
        for (int i = 0; i < count; i++) {
            // Each teleport gets this manager as its PositionProvider, so teleported bodies land
            // by the same free-position rules as spawns.
            Teleport tp = new Teleport(world, teleportRegion, teleportRegion2, teleportRegion3, this, game);

            Vector2 pos = findFreePosition(tp.getSpawnRadius());
            if (pos != null) {
                tp.createBody(pos);
                objects.add(tp);
            }
        }
    }

    public int getCurrentWave() {
        return wave;
    }

    // =========================
    // WAVE 1 (TUTORIAL)
    // =========================
    private void spawnTutorialCluster() {
        // 1 обычный + 8 обычных в круг, в зоне лёгкой смерти
        Monster probe = createMonster(MonsterType.NORMAL);
        // Ring geometry is sized from a normal monster's spawn radius.
        float r = probe.getSpawnRadius();

        Vector2 center = findTutorialCenter(r);
        // Without a center, the nine normals are placed one by one with the ordinary random
        // search.
        if (center == null) {
            // если вообще не нашли - спавним обычным путём
            spawn(MonsterType.NORMAL, TUTORIAL_MONSTERS);
            return;
        }

        // With r = 0.5 the ring monsters sit 1.9 from the center, leaving a 0.9 gap to the center
        // monster.
        float ringDist = (2f * r) + TUTORIAL_MARGIN;

        // центр
        spawnMonsterAt(MonsterType.NORMAL, center);

        // кольцо
        int remaining = TUTORIAL_MONSTERS - 1;
        for (int i = 0; i < remaining; i++) {
            // Eight evenly spaced angles, one every 45 degrees, starting from the positive x axis.
            float a = (MathUtils.PI2 * i) / remaining;

            float x = center.x + MathUtils.cos(a) * ringDist;
            float y = center.y + MathUtils.sin(a) * ringDist;

            Vector2 pos = new Vector2(x, y);
            // Ring positions are only clamped into the padded screen area and go straight to
            // spawnMonsterAt without a free-position check.
            clampIntoSafeArea(pos, r);

            spawnMonsterAt(MonsterType.NORMAL, pos);
        }
    }

    /**
     * Places a monster at an exact point, with no overlap or null check on the position.
     */
    private void spawnMonsterAt(MonsterType type, Vector2 pos) {
        Monster m = createMonster(type);
        m.createBody(pos);
        objects.add(m);
    }

    private Vector2 findTutorialCenter(float radius) {
        // Makes up to 60 tries in a band on the right of the screen: 62 to 86 percent of the
        // width, and within 15 percent of the height above or below the middle.
        for (int attempt = 0; attempt < 60; attempt++) {
            // правая часть экрана, около середины по высоте
            float minX = worldWidth * 0.62f;
            float maxX = worldWidth * 0.86f;
            float midY = worldHeight * 0.50f;
            float spreadY = worldHeight * 0.15f;

            float x = MathUtils.random(minX, maxX);
            float y = MathUtils.random(midY - spreadY, midY + spreadY);

            // The clamp keeps the center SCREEN_PADDING plus 1.2 plus r from each edge. With r =
            // 0.5 that is 2.3, so a ring monster 1.9 away can come within 0.4 of an edge, and
            // clampIntoSafeArea then moves it to 1.2.
            float safePad = SCREEN_PADDING + TUTORIAL_CENTER_SAFE_PAD + radius;
            x = MathUtils.clamp(x, safePad, worldWidth - safePad);
            y = MathUtils.clamp(y, safePad, worldHeight - safePad);

            Vector2 c = new Vector2(x, y);

            // не спавним рядом с ядром
            float minCoreDist = 2.2f + radius;
            // This clearance from startYadroPos, 2.2 plus the radius, is larger than the 1.5 used
            // by isPositionFree, which still runs afterwards for the object checks.
            if (c.dst2(startYadroPos) < minCoreDist * minCoreDist) continue;

            if (isPositionFree(c, radius)) return c;
        }
        return null;
    }

    private void clampIntoSafeArea(Vector2 pos, float radius) {
        // Bounds are 0.1 tighter than randomVisiblePosition, so a clamped point lies strictly
        // inside the normal spawn range.
        float minX = radius + SCREEN_PADDING + 0.1f;
        float maxX = worldWidth - radius - SCREEN_PADDING - 0.1f;
        float minY = radius + SCREEN_PADDING + 0.1f;
        float maxY = worldHeight - radius - SCREEN_PADDING - 0.1f;

        pos.x = MathUtils.clamp(pos.x, minX, maxX);
        pos.y = MathUtils.clamp(pos.y, minY, maxY);
    }
}
