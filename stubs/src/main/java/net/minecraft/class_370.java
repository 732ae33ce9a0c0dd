/*
 * Stand-in for Minecraft's system toast.
 */
package net.minecraft;

public class class_370 {
    final class_2561 title;
    final class_2561 description;

    /**
     * The type is ignored here, unlike Minecraft's toast.
     */
    public class_370(class_371 type, class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    public enum class_371 {
        field_2218
    }
}
