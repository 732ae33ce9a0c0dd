/*
 * Stand-in for Minecraft's slider: a click sets its value from the x position.
 */
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void onClick(double mouseX) {
        // Both abstract hooks run on every click, even if the value stays the same; Minecraft's
        // slider applies the value only when it changed.
        this.field_22753 = Math.max(0.0D, Math.min(1.0D, (mouseX - (this.x + 4)) / (this.width - 8)));
        method_25344();
        method_25346();
    }

    @Override
    public void render(class_332 graphics, class_327 textRenderer, int mouseX, int mouseY) {
        super.render(graphics, textRenderer, mouseX, mouseY);
        int handleX = this.x + (int) (this.field_22753 * (this.width - 8));
        graphics.method_25294(handleX, this.y, handleX + 8, this.y + this.height, 0xFFC0C0C0);
    }
}
