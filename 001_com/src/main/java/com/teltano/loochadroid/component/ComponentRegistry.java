package com.teltano.loochadroid.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of the running process, in the order they were registered.
 */
public class ComponentRegistry {

    private static final List<AppComponent> components = new ArrayList<AppComponent>();

    public static synchronized void register(AppComponent component) {
        components.add(component);
    }
}
