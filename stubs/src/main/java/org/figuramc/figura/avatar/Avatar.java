/*
 * Stand-in for a Figura avatar: counts its ticks, renders, render events and cleanups.
 */
package org.figuramc.figura.avatar;

import java.util.UUID;

import net.minecraft.class_1297;
import org.figuramc.figura.math.matrix.FiguraMat4;

/**
 * Unlike Figura's Avatar, which runs the avatar's script events and draws its model, these methods
 * ignore their arguments.
 */
public class Avatar {
    public final UUID owner;
    public final class_1297 entity;
    public int ticks;
    public int renders;
    public int renderEvents;
    public int cleans;

    public Avatar(UUID owner, class_1297 entity) {
        this.owner = owner;
        this.entity = entity;
    }

    public void tick() {
        this.ticks++;
    }

    public void render() {
        this.renders++;
    }

    public void render(float delta) {
        this.renders++;
    }

    public void renderEvent(float delta, FiguraMat4 matrices) {
        this.renderEvents++;
    }

    public void clean() {
        this.cleans++;
    }
}
