// Stand-in for Flutter's plugin registry: a plugin registers itself on a Registrar's messenger.
package io.flutter.plugin.common;

public interface PluginRegistry {
    /**
     * Flutter's Registrar also offers activity() and context().
     */
    interface Registrar {
        BinaryMessenger messenger();
    }
}
