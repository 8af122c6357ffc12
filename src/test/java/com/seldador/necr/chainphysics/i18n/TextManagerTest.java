/*
 * Checks that the texts load through the desktop file backend and that a lookup gives the stored
 * string, or null for an unknown key.
 */
package com.seldador.necr.chainphysics.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import org.junit.Test;

import java.util.Locale;

public class TextManagerTest {

    @Test
    public void loadsTheTextsAndGivesNullForAMissingKey() {
        // TextManager.load reads through Gdx.files, so a file backend must be set before the call.
        Gdx.files = new Lwjgl3Files();
        TextManager.load(Locale.GERMANY);

        assertEquals("START", TextManager.get("menu.start"));
        assertEquals("BEST: ", TextManager.get("menu.best"));
        assertNull(TextManager.get("no.such.key"));
    }
}
