/*
 * Shows one line of text for a fixed time: show stores it and restarts the countdown, update
 * subtracts each frame's delta until it runs out, and render draws it only while active. A new
 * show call replaces the current text and resets the timer.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class InfoToast {

    private static final float DURATION = 1.7f;

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();

    private String text;
    private float timer;
    private boolean active;

    public InfoToast(BitmapFont font) {
        this.font = font;
    }

    public void show(String text) {
        this.text = text;
        this.timer = DURATION;
        this.active = true;
    }

    public void update(float delta) {
        if (!active) return;

        timer -= delta;
        if (timer <= 0) {
            active = false;
        }
    }

    public void render(SpriteBatch batch) {
        if (!active) return;

        font.setColor(0.9f, 0.9f, 0.9f, 0.85f);
        layout.setText(font, text);

        float x = (Gdx.graphics.getWidth() - layout.width) / 2f;
        float y = Gdx.graphics.getHeight() * 0.75f;

        font.draw(batch, layout, x, y);
        // Resets the shared font to opaque white so that later draws with the same font are not
        // tinted.
        font.setColor(1f, 1f, 1f, 1f);
    }

    public boolean isActive() {
        return active;
    }
}
