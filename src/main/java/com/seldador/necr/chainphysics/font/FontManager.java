/*
 * Holds six Edo fonts at three sizes, with each size generated twice so that text and its shadow
 * are separate BitmapFont objects. init must run before the fields are read, and dispose releases
 * whatever was created.
 */
package com.seldador.necr.chainphysics.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

// класс для управления шрифтами
public class FontManager {
    public BitmapFont small;
    public BitmapFont normal;
    public BitmapFont big;
    public BitmapFont smallShadow;
    public BitmapFont normalShadow;
    public BitmapFont bigShadow;

    public void init(float mashtab) {
        // инициализация 3 разных размеров шрифтов
        // + 3 в виде их теней
        small = FontFactory.createEdo(Math.round(64 * mashtab));
        // Base sizes 64, 96 and 160 px are multiplied by mashtab and rounded; with mashtab 0.5
        // they become 32, 48 and 80.
        normal = FontFactory.createEdo(Math.round(96 * mashtab));
        big = FontFactory.createEdo(Math.round(160 * mashtab));
        smallShadow = FontFactory.createEdo(Math.round(64 * mashtab));
        normalShadow = FontFactory.createEdo(Math.round(96 * mashtab));
        bigShadow = FontFactory.createEdo(Math.round(160 * mashtab));
    }

    // освобождение шрифтов
    public void dispose() {
        // The null checks let dispose be called before init, or after an init that threw partway,
        // without a NullPointerException.
        if (small != null) small.dispose();
        if (normal != null) normal.dispose();
        if (big != null) big.dispose();

        if (smallShadow != null) smallShadow.dispose();
        if (normalShadow != null) normalShadow.dispose();
        if (bigShadow != null) bigShadow.dispose();
    }
}
