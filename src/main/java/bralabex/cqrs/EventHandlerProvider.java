/*
 * Supplies an event handler instance of type H whenever asked.
 */
package bralabex.cqrs;

public interface EventHandlerProvider<H extends EventHandler<?, ?>> {

    H get();
}
