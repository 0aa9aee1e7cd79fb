/*
 * Builds a bus with one request handler and one event handler, runs two additions through it and
 * publishes one greeting event. Handlers are registered by class, not by instance. Each registry
 * also receives a factory that turns a handler class into a provider, and that provider builds the
 * handler reflectively through create.
 */
import bralabex.cqrs.Bus;
import bralabex.cqrs.Event;
import bralabex.cqrs.EventHandler;
import bralabex.cqrs.EventHandlerProvider;
import bralabex.cqrs.Request;
import bralabex.cqrs.RequestHandler;
import bralabex.cqrs.RequestHandlerProvider;
import bralabex.cqrs.impl.DefaultBus;
import bralabex.cqrs.impl.DefaultEventRegistry;
import bralabex.cqrs.impl.DefaultRequestRegistry;

public class Example {

    /**
     * The Integer type argument ties this request to AddHandler, so execute(new Add(2, 3)) comes
     * back as 2 + 3 = 5.
     */
    record Add(int left, int right) implements Request<Integer> {}

    static class AddHandler implements RequestHandler<Integer, Add> {
        public Integer handle(Add request) {
            return request.left() + request.right();
        }
    }

    /**
     * Implements the event accessors by hand; the record's name serves as the event data.
     */
    record Greeted(String name, long timestamp) implements Event<String> {
        public long getTimestamp() {
            return timestamp;
        }

        public String getData() {
            return name;
        }
    }

    static class GreetedHandler implements EventHandler<String, Greeted> {
        public void handle(Greeted event) {
            System.out.println("event: greeted " + event.getData());
        }
    }

    // The two provider factories: each get() builds the handler with its no-argument constructor.
    static <H extends RequestHandler<?, ?>> RequestHandlerProvider<H> requestHandlers(Class<H> handlerClass) {
        return () -> create(handlerClass);
    }

    static <H extends EventHandler<?, ?>> EventHandlerProvider<H> eventHandlers(Class<H> handlerClass) {
        return () -> create(handlerClass);
    }

    /**
     * Any reflective failure, such as a missing no-argument constructor or an abstract class, is
     * rethrown as an unchecked IllegalStateException, so the provider lambdas need no throws
     * clause.
     */
    static <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        // The method references fit where each registry expects a function from handler class to
        // provider.
        Bus bus = new DefaultBus(
                new DefaultRequestRegistry(Example::requestHandlers, AddHandler.class),
                new DefaultEventRegistry(Example::eventHandlers, GreetedHandler.class));
        System.out.println("2 + 3 = " + bus.execute(new Add(2, 3)));
        System.out.println("40 + 2 = " + bus.execute(new Add(40, 2)));
        // send returns nothing; here GreetedHandler prints "event: greeted Ada".
        bus.send(new Greeted("Ada", System.currentTimeMillis()));
    }
}
