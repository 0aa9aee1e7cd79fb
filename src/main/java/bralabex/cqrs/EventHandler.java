/*
 * Handles one event type E, whose payload is T, and returns nothing.
 */
package bralabex.cqrs;

public interface EventHandler<T, E extends Event<T>> {

    void handle(E event);
}
