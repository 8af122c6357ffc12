/*
 * Fetches the two animation frames for each monster type from the game's texture atlas once, at
 * construction. Each first-frame field pairs with the field of the same name ending in 2, and the
 * pair is handed to a Monster constructor as frame1 and frame2. TextureAtlas.findRegion returns
 * null for a name it does not contain, so a missing region shows up as a null field.
 */
package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.seldador.necr.chainphysics.Necr;

public class MonsterTextures {

    // ===== первые фреймы =====
    public final TextureRegion normal;
    public final TextureRegion armor;
    public final TextureRegion boss;
    public final TextureRegion jelly;
    public final TextureRegion doctor;
    // ===== вторые фреймы =====
    public final TextureRegion normal2;
    public final TextureRegion armor2;
    public final TextureRegion boss2;
    public final TextureRegion jelly2;
    public final TextureRegion doctor2;

    private final Necr game;

    public MonsterTextures(Necr game) {
        this.game = game;

        // --- первые фреймы ---
        normal = game.atlas.findRegion("Monster");
        armor  = game.atlas.findRegion("MonsterArm");
        boss   = game.atlas.findRegion("Boss");
        jelly  = game.atlas.findRegion("jelly");
        doctor = game.atlas.findRegion("Doctor");
        // --- вторые фреймы ---
        normal2 = game.atlas.findRegion("Monster2");
        armor2  = game.atlas.findRegion("MonsterArm2");
        boss2   = game.atlas.findRegion("Boss2");
        jelly2  = game.atlas.findRegion("jelly2");
        doctor2 = game.atlas.findRegion("Doctor2");

    }
}
