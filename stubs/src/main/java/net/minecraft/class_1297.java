/*
 * Stand-in for Minecraft's entity: an id of its own, a uuid that follows from the name, a position
 * and rotations.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1297 {
    private static int nextId;

    private final int id = ++nextId;
    private final String name;
    private final UUID uuid;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public class_1297(String name) {
        this.name = name;
        this.uuid = uuidOf(name);
    }

    /** A player's uuid follows from the name, so a name keeps its uuid between runs. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public int method_5628() {
        return this.id;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    public String method_5845() {
        return this.uuid.toString();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(this.name);
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public float method_36454() {
        return this.yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public float method_5791() {
        return this.yaw;
    }

    public float method_5739(class_1297 other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.id() + " volume " + volume + " pitch " + pitch);
    }
}
