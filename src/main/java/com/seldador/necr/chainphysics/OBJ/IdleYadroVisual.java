/*
 * Draws an idle decoration of three sprites sharing one centre: a large base sprite whose alpha
 * pulses and which tilts slightly, and two smaller sprites spinning in opposite directions, with
 * all three breathing in scale. update advances a running clock and writes every transform. render
 * then places the sprites at the stored centre and draws them in a fixed order. While the
 * decoration is hidden, both update and render return at once, so the animation freezes.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class IdleYadroVisual {

    private final Sprite necro;
    private final Sprite yadro1;
    private final Sprite yadro2;

    private static final float NECRO_SIZE = 4.0f;
    private static final float YADRO_SIZE = 1.1f;

    private static final float PULSE_SPEED     = 0.6f;
    private static final float PULSE_AMPLITUDE = 0.04f;
    /**
     * Alpha swings between 0.88 and 0.96.
     */
    private static final float PULSE_BASE_ALPHA = 0.92f;

    private static final float ROT_SPEED_1     = 55f;
    /**
     * These are degrees per second, and the opposite signs make the two orbit sprites
     * counter-rotate.
     */
    private static final float ROT_SPEED_2     = -80f;
    // --- TINY "LIFE" FOR IDLE ENERGY ORB ---
    private static final float BREATH_AMPLITUDE = 0.012f; // 1.2% scale
    private static final float BREATH_SPEED     = 0.9f;

    private static final float TILT_AMPLITUDE   = 0.6f;   // градусы
    private static final float TILT_SPEED       = 0.5f;

    private final Vector2 center = new Vector2();
    private float time = 0f;
    private boolean visible = true;

    public IdleYadroVisual(TextureRegion necroRegion, TextureRegion y1, TextureRegion y2) {
        necro  = new Sprite(necroRegion);
        yadro1 = new Sprite(y1);
        yadro2 = new Sprite(y2);

        necro .setSize(NECRO_SIZE, NECRO_SIZE);
        yadro1.setSize(YADRO_SIZE, YADRO_SIZE);
        yadro2.setSize(YADRO_SIZE, YADRO_SIZE);

        // Centred origins make scale and rotation pivot around each sprite's middle.
        necro .setOriginCenter();
        yadro1.setOriginCenter();
        yadro2.setOriginCenter();
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    public void setVisible(boolean v) {
        this.visible = v;
    }

    public void update(float delta) {
        // Because time stops while hidden, the motion resumes where it left off.
        if (!visible) return;
        time += delta;

        // пульсация alpha
        float pulse = MathUtils.sin(time * PULSE_SPEED) * PULSE_AMPLITUDE + PULSE_BASE_ALPHA;
        necro.setAlpha(pulse);
        // --- BREATHING ---
        float breathe = 1f + MathUtils.sin(time * BREATH_SPEED) * BREATH_AMPLITUDE;

        // --- AIR RESISTANCE TILT ---
        float tilt = MathUtils.sin(time * TILT_SPEED) * TILT_AMPLITUDE;

        // --- YADRO ROTATION ---
        float rot1 = time * ROT_SPEED_1;
        // Rotation is absolute, derived from time: after 2 s rot1 is 110° and rot2 is -160°.
        float rot2 = time * ROT_SPEED_2;

        // ===== APPLY EVERYTHING =====
        necro.setScale(breathe);
        yadro1.setScale(breathe);
        yadro2.setScale(breathe);

        necro.setRotation(tilt);

        yadro1.setRotation(rot1);
        yadro2.setRotation(rot2);

    }

    public void render(SpriteBatch batch) {
        if (!visible) return;

        // The centre is applied at render time, so a setCenter call made after update still takes
        // effect this frame.
        necro .setCenter(center.x, center.y);
        yadro1.setCenter(center.x, center.y);
        yadro2.setCenter(center.x, center.y);

        // Draw order puts both orb sprites on top of the base sprite.
        necro .draw(batch);
        yadro1.draw(batch);
        yadro2.draw(batch);
    }
}
