/*
 * Stand-in for Minecraft's draw context: draws fills and text into an image, with the scissor as
 * clip, and records each text drawn inside the clip with its position.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = this.image.createGraphics();
        this.graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        this.graphics.setColor(new Color(color, true));
        this.graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        Rectangle clip = this.graphics.getClipBounds();
        if (clip == null || clip.contains(x, y)) {
            this.texts.add(x + " " + y + " " + text);
        }
        // A colour without alpha bits is drawn opaque.
        this.graphics.setColor(new Color((color & 0xFF000000) == 0 ? color | 0xFF000000 : color, true));
        this.graphics.drawString(text, x, y + class_327.LINE_HEIGHT - 2);
        return x + textRenderer.method_1727(text);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /**
     * Replaces the clip outright; Minecraft's draw context pushes each scissor onto a stack,
     * intersected with the one below, and method_44380 pops back to that one instead of clearing
     * all.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        this.graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        this.graphics.setClip(null);
    }
}
