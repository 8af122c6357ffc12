package com.seldador.necr.chainphysics.OBJ;

import com.badlogic.gdx.math.Vector2;

/**
 * Supplies spawn points that do not overlap existing objects.
 */
public interface PositionProvider {

    /**
     * Найти свободную позицию для спавна объекта радиуса radius.
     */
    Vector2 findFreePosition(float radius);
}
