/*
 * Stand-in for Minecraft's screen: its child widgets get the clicks and typed characters, and are
 * drawn after the screen itself.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 title;
    private final List<class_339> children = new ArrayList<>();
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Sets the client and size, then lays the screen out again. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        this.children.add(child);
        return child;
    }

    protected void method_37067() {
        this.children.clear();
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 child : this.children) {
            child.render(graphics, this.field_22793, mouseX, mouseY);
        }
    }

    public void method_25420(class_332 graphics) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean handled = false;
        for (class_339 child : List.copyOf(this.children)) {
            child.focused = !handled && child.method_25402(mouseX, mouseY, button);
            handled |= child.focused;
        }
        return handled;
    }

    /**
     * Every child gets the character and checks its own focus; Minecraft's screen passes it only
     * to the focused element.
     */
    public void charTyped(char character) {
        this.children.forEach(child -> child.charTyped(character));
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }
}
