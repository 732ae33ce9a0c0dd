/*
 * Stand-in for Fabric API's key binding registry: the stand-in game presses registered bindings only.
 */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static final List<class_304> KEY_BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KEY_BINDINGS.add(keyBinding);
        System.out.println("[keybinding] registered " + keyBinding);
        return keyBinding;
    }
}
