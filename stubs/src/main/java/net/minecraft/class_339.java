/*
 * Stand-in for Minecraft's clickable widget: a box with a message that takes clicks while active.
 */
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected class_2561 message;
    public boolean field_22763 = true;
    public boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    protected boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    /**
     * Minecraft also requires the widget to be visible and plays the click sound; here an active
     * widget hit by the left button only runs onClick.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.field_22763 || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        onClick(mouseX);
        return true;
    }

    protected void onClick(double mouseX) {
    }

    public void charTyped(char character) {
    }

    public void render(class_332 graphics, class_327 textRenderer, int mouseX, int mouseY) {
        boolean hovered = this.field_22763 && isMouseOver(mouseX, mouseY);
        graphics.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, !this.field_22763 ? 0xFF2A2A2A : hovered ? 0xFF7A7A7A : 0xFF555555);
        graphics.method_25300(textRenderer, this.message.getString(), this.x + this.width / 2, this.y + (this.height - 8) / 2, this.field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
