/*
 * Stand-in for Minecraft's text field: takes typed characters while focused, up to its max length,
 * and shows its placeholder while empty and unfocused.
 */
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1852(String text) {
        this.text = text;
    }

    @Override
    public void charTyped(char character) {
        // Appends at the end with no cursor, selection or valid-character check, unlike
        // Minecraft's text field, which inserts at the cursor and drops invalid characters.
        if (this.focused && this.text.length() < this.maxLength) {
            this.text += character;
        }
    }

    @Override
    public void render(class_332 graphics, class_327 textRenderer, int mouseX, int mouseY) {
        graphics.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, this.focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.method_25294(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1, 0xFF000000);
        boolean showPlaceholder = this.text.isEmpty() && !this.focused && this.placeholder != null;
        graphics.method_51433(textRenderer, showPlaceholder ? this.placeholder.getString() : this.text, this.x + 4, this.y + (this.height - 8) / 2, showPlaceholder ? 0x707070 : 0xE0E0E0, true);
    }
}
