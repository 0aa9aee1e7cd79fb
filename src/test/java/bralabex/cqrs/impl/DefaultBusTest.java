/*
 * Tests DefaultBus together with DefaultRequestRegistry and DefaultEventRegistry. It covers
 * requests routed to the handler of their own class, events delivered to their handler, and
 * registration after the bus exists. It also covers errors naming unregistered classes, abstract
 * handler classes being skipped, and the handled class being found when a handler lists another
 * interface first or inherits its handler interface. Handlers are built reflectively through the
 * same provider factories. Event delivery is observed through the static field received.
 */
package bralabex.cqrs.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import bralabex.cqrs.Bus;
import bralabex.cqrs.Event;
import bralabex.cqrs.EventHandler;
import bralabex.cqrs.EventHandlerProvider;
import bralabex.cqrs.EventRegistry;
import bralabex.cqrs.Request;
import bralabex.cqrs.RequestHandler;
import bralabex.cqrs.RequestHandlerProvider;

class DefaultBusTest {

    record Add(int left, int right) implements Request<Integer> {}

    record Shout(String text) implements Request<String> {}

    /**
     * The component names match Event's accessor names, so the record's generated accessors
     * implement getData and getTimestamp without extra code.
     */
    record Noticed(String getData, long getTimestamp) implements Event<String> {}

    public static class AddHandler implements RequestHandler<Integer, Add> {
        public Integer handle(Add request) {
            return request.left() + request.right();
        }
    }

    public static class ShoutHandler implements RequestHandler<String, Shout> {
        public String handle(Shout request) {
            return request.text().toUpperCase();
        }
    }

    /**
     * Abstract, and it passes its type arguments up through a generic superclass; subclasses like
     * LaterShoutHandler exercise lookup through that superclass.
     */
    public abstract static class BaseHandler<R, C extends Request<R>> implements RequestHandler<R, C> {}

    public static class LaterShoutHandler extends BaseHandler<String, Shout> {
        public String handle(Shout request) {
            return request.text() + "!";
        }
    }

    /**
     * Cloneable is declared first, so the handler interface is not the first one in the implements
     * list.
     */
    public static class CloneableShoutHandler implements Cloneable, RequestHandler<String, Shout> {
        public String handle(Shout request) {
            return request.text();
        }
    }

    /**
     * Declares no interface of its own; its request class can only come from AddHandler.
     */
    public static class SubAddHandler extends AddHandler {}

    /**
     * Static so the handler instance, which the registry builds itself, can report back;
     * NoticedHandler.handle sets it.
     */
    static Event<?> received;

    public static class NoticedHandler implements EventHandler<String, Noticed> {
        public void handle(Noticed event) {
            received = event;
        }
    }

    public static class CloneableNoticedHandler extends NoticedHandler implements Cloneable {}

    static <H extends RequestHandler<?, ?>> RequestHandlerProvider<H> requestHandlers(Class<H> handlerClass) {
        return () -> create(handlerClass);
    }

    static <H extends EventHandler<?, ?>> EventHandlerProvider<H> eventHandlers(Class<H> handlerClass) {
        return () -> create(handlerClass);
    }

    static <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JUnit's default per-method lifecycle builds a fresh registry for each test. Because of that,
     * the register call in one test cannot make Shout resolvable in the test that expects it to be
     * missing.
     */
    final DefaultRequestRegistry requests = new DefaultRequestRegistry(DefaultBusTest::requestHandlers, AddHandler.class);
    final Bus bus = new DefaultBus(requests, new DefaultEventRegistry(DefaultBusTest::eventHandlers, NoticedHandler.class));

    @Test
    void executeReturnsTheResultOfEachRequestsOwnHandler() {
        // A separate bus whose request registry holds both handlers and whose event registry holds
        // none.
        Bus bus = new DefaultBus(new DefaultRequestRegistry(DefaultBusTest::requestHandlers, AddHandler.class, ShoutHandler.class),
                new DefaultEventRegistry(DefaultBusTest::eventHandlers));
        assertEquals(5, bus.execute(new Add(2, 3)));
        assertEquals("HI", bus.execute(new Shout("hi")));
    }

    @Test
    void sendReachesItsHandlerWithThatEvent() {
        Noticed event = new Noticed("seen", 7L);
        bus.send(event);
        // assertSame proves the very instance reached the handler, not an equal copy.
        assertSame(event, received);
    }

    @Test
    void handlerRegisteredLaterThroughItsGenericSuperclassIsFound() {
        // The bus sees this later registration because it holds the same registry object; "hi"
        // becomes "hi!".
        requests.register(LaterShoutHandler.class);
        assertEquals("hi!", bus.execute(new Shout("hi")));
    }

    @Nested
    class ErrorPathsAndBranches {

        @Test
        void unregisteredRequestAndEventClassesThrowNamingTheClass() {
            // The fixture registry has no Shout handler, and the error message must contain the
            // request class name.
            var requestError = assertThrows(RuntimeException.class, () -> bus.execute(new Shout("hi")));
            assertTrue(requestError.getMessage().contains(Shout.class.getName()));
            var eventError = assertThrows(RuntimeException.class,
                    () -> new DefaultEventRegistry(DefaultBusTest::eventHandlers).get(Noticed.class));
            assertTrue(eventError.getMessage().contains(Noticed.class.getName()));
        }

        @Test
        void abstractHandlerClassesGivenToTheConstructorsAreSkipped() {
            // The raw BaseHandler is abstract and must be skipped without disturbing AddHandler.
            // The EventHandler interface is likewise abstract, so passing it must not throw.
            var skipping = new DefaultRequestRegistry(DefaultBusTest::requestHandlers, BaseHandler.class, AddHandler.class);
            assertEquals(AddHandler.class, skipping.get(Add.class).getClass());
            assertDoesNotThrow(() -> new DefaultEventRegistry(DefaultBusTest::eventHandlers, EventHandler.class));
        }

        @Test
        void handlersDeclaringAnotherInterfaceFirstOrExtendingANonGenericBaseAreKeyedByTheirHandledClass() {
            var requestRegistry = new DefaultRequestRegistry(DefaultBusTest::requestHandlers, CloneableShoutHandler.class, SubAddHandler.class);
            assertEquals(CloneableShoutHandler.class, requestRegistry.get(Shout.class).getClass());
            assertEquals(SubAddHandler.class, requestRegistry.get(Add.class).getClass());
            var eventRegistry = new DefaultEventRegistry(DefaultBusTest::eventHandlers, CloneableNoticedHandler.class);
            assertEquals(CloneableNoticedHandler.class, eventRegistry.get(Noticed.class).getClass());
        }

        @Test
        void sendDropsTheEventWhenTheRegistryReturnsNoHandler() {
            // This registry returns null for every event class, forcing send down its no-handler
            // branch.
            EventRegistry empty = new EventRegistry() {
                public EventHandler<?, ?> get(Class<? extends Event> eventClass) {
                    return null;
                }

                public void register(Class<? extends EventHandler> handlerClass) {
                }
            };
            // The fixture request registry is reused; only the empty event registry matters here.
            assertDoesNotThrow(() -> new DefaultBus(requests, empty).send(new Noticed("lost", 1L)));
        }
    }
}
