/*
 * Stand-in for Minecraft's client world: the players in it, found by uuid or entity id.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_638 {
    private final List<class_742> players = new ArrayList<>();

    public List<class_742> method_18456() {
        return this.players;
    }

    public class_742 method_18470(UUID uuid) {
        return this.players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_1297 method_8469(int id) {
        return this.players.stream().filter(player -> player.method_5628() == id).findFirst().orElse(null);
    }
}
