/*
 * Dispatches a request or event by asking the matching registry for a handler keyed by the
 * object's runtime class, then calling that handler. A request returns its handler's result; an
 * event returns nothing.
 */
package bralabex.cqrs.impl;

import bralabex.cqrs.Bus;
import bralabex.cqrs.Event;
import bralabex.cqrs.EventHandler;
import bralabex.cqrs.EventRegistry;
import bralabex.cqrs.Request;
import bralabex.cqrs.RequestHandler;
import bralabex.cqrs.RequestRegistry;

public class DefaultBus implements Bus {

    protected final RequestRegistry requestRegistry;
    protected final EventRegistry eventRegistry;

    public DefaultBus(RequestRegistry requestRegistry, EventRegistry eventRegistry) {
        this.requestRegistry = requestRegistry;
        this.eventRegistry = eventRegistry;
    }

    @Override
    public <R, C extends Request<R>> R execute(C request) {
        // The lookup uses the exact runtime class, and the unchecked cast holds because registries
        // key each handler by the request type it declares.
        RequestHandler<R, C> requestHandler = (RequestHandler<R, C>) requestRegistry.get(request.getClass());
        return requestHandler.handle(request);
    }

    @Override
    public <T, E extends Event<T>> void send(E event) {
        EventHandler<T, E> eventHandler = (EventHandler<T, E>) eventRegistry.get(event.getClass());
        // A null handler drops the event without any call.
        if (eventHandler != null) {
            eventHandler.handle(event);
        }
    }
}
