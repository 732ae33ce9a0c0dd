/*
 * Stand-in for Minecraft's client: the loaded world and local player, the open screen, toasts and
 * the render thread.
 */
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    private final Thread thread = Thread.currentThread();
    private final class_374 toasts = new class_374();
    public final class_327 textRenderer = new class_327();
    public class_638 field_1687;
    public class_742 field_1724;
    public class_437 screen;
    public int width = 427;
    public int height = 240;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * Unlike Minecraft, null leaves no screen open even without a world, where Minecraft opens the
     * title screen, and the old screen gets no removal call.
     */
    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            screen.method_25423(this, this.width, this.height);
        }
    }

    public class_374 method_1566() {
        return this.toasts;
    }

    public boolean method_18854() {
        return Thread.currentThread() == this.thread;
    }
}
