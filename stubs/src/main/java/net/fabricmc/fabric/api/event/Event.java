/*
 * Stand-in for Fabric API's event: keeps its listeners and calls them in order.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public void invoke(Consumer<T> call) {
        this.listeners.forEach(call);
    }
}
