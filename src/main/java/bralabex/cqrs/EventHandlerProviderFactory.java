/*
 * Builds a provider that supplies instances of a given event handler class.
 */
package bralabex.cqrs;

public interface EventHandlerProviderFactory {

    <H extends EventHandler<?, ?>> EventHandlerProvider<H> createProvider(Class<H> handlerClass);
}
