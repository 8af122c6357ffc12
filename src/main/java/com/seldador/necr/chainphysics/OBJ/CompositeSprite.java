/*
 * Sprite wrapper that drives two child sprites as one. Position, scale and rotation are forwarded
 * to both, and draw renders only the children.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class CompositeSprite extends Sprite {

    private final Sprite s1, s2;

    /**
     * Size comes from s1 only; s2 keeps its own size, and both pivot on their own centres.
     */
    public CompositeSprite(Sprite s1, Sprite s2) {
        super(s1.getTexture()); // базовая текстура
        this.s1 = s1;
        this.s2 = s2;

        // размеры из первого спрайта
        setSize(s1.getWidth(), s1.getHeight());
        setOriginCenter();

        s1.setOriginCenter();
        s2.setOriginCenter();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        s1.setPosition(x, y);
        s2.setPosition(x, y);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        s1.setScale(scale);
        s2.setScale(scale);
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        s1.setRotation(degrees);
        // At 100 degrees, s2 sits at -85.
        s2.setRotation(-degrees * 0.85f); // второй спрайт вращается в обратную сторону и медленнее
    }

    /**
     * The composite's own texture is never drawn.
     */
    @Override
    public void draw(Batch batch) {
        // s1 рисуем первым, s2 — поверх
        s1.draw(batch);
        s2.draw(batch);
    }
}
