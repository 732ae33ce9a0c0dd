/*
 * Stand-in for Minecraft's key binding: counts presses until the mod reads them.
 */
package net.minecraft;

public class class_304 {
    private final String translationKey;
    public final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /**
     * Adds one press, as Minecraft's static key handler does for a bound key; method_1436 takes
     * one back per call, as in Minecraft.
     */
    public void press() {
        this.timesPressed++;
    }

    public boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    @Override
    public String toString() {
        return this.translationKey + " (key " + (char) this.code + ", category " + this.category + ")";
    }
}
