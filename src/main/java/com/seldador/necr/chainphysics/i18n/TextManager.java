package com.seldador.necr.chainphysics.i18n;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Game texts from assets/i18n/texts*.properties; a locale without its own file gets the base
 * English one.
 */
public final class TextManager {

    /**
     * Null until load runs; get must not be called before load.
     */
    private static I18NBundle bundle;

    private TextManager() {}

    public static void load(Locale locale) {
        // Needs Gdx.files, so this can only run once the libGDX application has started.
        bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/texts"), locale);
    }

    /**
     * Returns null for a key the texts do not have.
     */
    public static String get(String key) {
        try {
            // I18NBundle throws MissingResourceException for a key that no file has.
            return bundle.get(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
