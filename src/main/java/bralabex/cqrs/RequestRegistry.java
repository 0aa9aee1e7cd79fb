/*
 * Maps a request class to its handler and accepts handler classes to register.
 */
package bralabex.cqrs;

public interface RequestRegistry {

    RequestHandler<?, ?> get(Class<? extends Request> requestClass);

    void register(Class<? extends RequestHandler> handlerClass);
}
