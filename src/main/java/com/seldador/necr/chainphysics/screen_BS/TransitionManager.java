/*
 * Drives a screen change as a small state machine: transitionTo arms it, update advances it once
 * per frame, and renderOverlay draws a full-screen tinted quad over the scene. Fading out raises a
 * black overlay (FLASH instead starts white and lowers it), one frame then shows the queued screen
 * through ScreenManager, and fading in lowers the overlay to zero. SHAKE also runs a decaying
 * shake value that callers read through getShakePower.
 */
package com.seldador.necr.chainphysics.screen_BS;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.seldador.necr.chainphysics.Necr;

public class TransitionManager {

    private final Necr game;
    private final SpriteBatch batch;

    public TransitionManager(SpriteBatch batch, Necr game){
        this.game = game;
        this.batch = batch;
    }

    public enum Effect {
        FADE,
        FLASH,
        SHAKE
    }

    private enum State {
        NONE,
        FADE_OUT,
        SWITCH,
        FADE_IN
    }

    private State state = State.NONE;
    private Effect effect = Effect.FADE;

    private ScreenId nextScreen;

    private float alpha = 0f;
    private float speed = 2f; // больше = быстрее переход

    private float shakePower = 0f;
    private float shakeTime = 0f;

    /* ===================== API ===================== */

    public void transitionTo(ScreenId screen){
        transitionTo(screen, Effect.FADE);
    }

    public void transitionTo(ScreenId screen, Effect effect){
        // Requests made while a transition is running are ignored, so the queued screen cannot be
        // replaced midway.
        if(state != State.NONE) return;

        nextScreen = screen;
        this.effect = effect;

        // FLASH starts fully white and counts down; the other effects start transparent and count
        // up.
        alpha = (effect == Effect.FLASH) ? 1f : 0f;
        state = State.FADE_OUT;

        if(effect == Effect.SHAKE){
            // Timer in seconds, which update turns into shakePower.
            shakeTime = 0.35f;
        }
    }

    public boolean isActive(){
        return state != State.NONE;
    }

    /* ===================== UPDATE ===================== */

    public void update(float delta){

        switch(state){

            case FADE_OUT:
                if(effect == Effect.FLASH){
                    alpha -= speed * delta * 2f;
                } else {
                    alpha += speed * delta;
                }

                // Either limit ends the phase, so one test covers both directions; with speed 2, a
                // fade from 0 reaches 1 in about half a second.
                if(alpha >= 1f || alpha <= 0f){
                    alpha = MathUtils.clamp(alpha, 0f, 1f);
                    state = State.SWITCH;
                }
                break;

            // Gets its own frame, so the screen switch happens exactly once, between the two
            // fades.
            case SWITCH:
                ScreenManager.getInstance().forceShow(nextScreen);
                state = State.FADE_IN;
                break;

            case FADE_IN:
                if(effect == Effect.FLASH){
                    alpha -= speed * delta;
                } else {
                    alpha -= speed * delta;
                }

                if(alpha <= 0f){
                    alpha = 0f;
                    state = State.NONE;
                    // Reset so that a later transitionTo without an effect runs as FADE.
                    effect = Effect.FADE;
                }
                break;
        }

        /* ===== SHAKE ===== */
        if(shakeTime > 0){
            shakeTime -= delta;
            // Decays linearly: starting from 0.35 s, a 0.05 s frame leaves 0.30 s and a power of
            // 7.5, falling to zero.
            shakePower = shakeTime * 25f;
        } else {
            shakePower = 0f;
        }
    }

    /* ===================== RENDER ===================== */

    public void renderOverlay(){

        // Shake can outlast the fade, so the overlay keeps drawing until both have ended.
        if(state == State.NONE && shakePower <= 0) return;

        Gdx.gl.glEnable(GL20.GL_BLEND);

        batch.begin();

        if(effect == Effect.FLASH){
            batch.setColor(1,1,1,alpha);
        } else {
            batch.setColor(0,0,0,alpha);
        }

        batch.draw(
            game.pixel,
            0,
            0,
            Gdx.graphics.getWidth(),
            Gdx.graphics.getHeight()
        );
        // The batch is shared, so its tint is reset to opaque white before ending, keeping later
        // draws untinted.
        batch.setColor(1, 1, 1, 1f);
        batch.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /* ===================== CAMERA SHAKE ===================== */

    public float getShakePower(){
        return shakePower;
    }

    public SpriteBatch getBatch(){
        return batch;
    }
}
