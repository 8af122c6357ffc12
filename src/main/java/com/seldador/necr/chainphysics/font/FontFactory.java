package com.seldador.necr.chainphysics.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
класс для создания шрифтов
 */
public final class FontFactory {

    private FontFactory() {}

    /**
     * Создаёт BitmapFont Edo
     * @param sizePx размер шрифта в пикселях
     */
    public static BitmapFont createEdo(int sizePx) {
        FreeTypeFontGenerator gen =
                new FreeTypeFontGenerator(Gdx.files.internal("font/edo.ttf")); //путь к шрифту от assets

        FreeTypeFontGenerator.FreeTypeFontParameter p =
                new FreeTypeFontGenerator.FreeTypeFontParameter();

        p.size = sizePx; //создаём шрифт нужного размера
        //цвет шрифта серый
        p.color = new Color(0.85f, 0.85f, 0.85f, 1f);
        //параметры для красивого рендера
        p.kerning = true;
        p.hinting = FreeTypeFontGenerator.Hinting.Medium;

        BitmapFont font = gen.generateFont(p);
        // The generator is freed right away. The returned font stays usable, and the caller owns
        // it and must dispose it.
        gen.dispose();
        return font;
    }
}
