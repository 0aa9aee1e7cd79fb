/*
 * Builds a provider that supplies instances of a given request handler class.
 */
package bralabex.cqrs;

public interface RequestHandlerProviderFactory {

    <H extends RequestHandler<?, ?>> RequestHandlerProvider<H> createProvider(Class<H> handlerClass);
}
