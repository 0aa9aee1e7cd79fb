/*
 * Maps an event class to its handler and accepts handler classes to register.
 */
package bralabex.cqrs;

public interface EventRegistry {

    EventHandler<?, ?> get(Class<? extends Event> eventClass);

    void register(Class<? extends EventHandler> handlerClass);
}
