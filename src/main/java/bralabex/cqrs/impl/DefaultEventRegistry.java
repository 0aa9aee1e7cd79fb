/*
 * Keeps one handler provider per event class, filled from the constructor's handler classes or
 * later through register. Registration reads the handled event class from the handler's generic
 * type arguments and stores a provider made by the factory. get looks up an event class and asks
 * its provider for a handler.
 */
package bralabex.cqrs.impl;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import bralabex.cqrs.Event;
import bralabex.cqrs.EventHandler;
import bralabex.cqrs.EventHandlerProvider;
import bralabex.cqrs.EventHandlerProviderFactory;
import bralabex.cqrs.EventRegistry;

public class DefaultEventRegistry implements EventRegistry {

    protected final EventHandlerProviderFactory eventHandlerProviderFactory;
    /**
     * Keyed by the exact event class, so a later registration for the same class replaces the
     * earlier provider.
     */
    protected final Map<Class<? extends Event<?>>, EventHandlerProvider> handlerProviders = new HashMap<>();

    @SafeVarargs
    public DefaultEventRegistry(EventHandlerProviderFactory eventHandlerProviderFactory, Class<? extends EventHandler>... handlerClasses) {
        this.eventHandlerProviderFactory = eventHandlerProviderFactory;
        for (Class<? extends EventHandler> handlerClass : handlerClasses) {
            // Abstract classes are skipped only here; a direct call to register does not filter
            // them.
            if (!(Modifier.isAbstract(handlerClass.getModifiers()))) {
                register(handlerClass);
            }
        }
    }

    @Override
    public void register(Class<? extends EventHandler> handlerClass) {
        // The handled type is the second generic argument of the EventHandler interface, else of the
        // generic superclass, that the handler class declares, or else its nearest superclass that declares one
        Class<?> declaring = handlerClass;
        Optional<Type> handlerInterface;
        // Climbs from handlerClass until a class declares a parameterized EventHandler interface
        // or a parameterized superclass, so handlerClass must have one somewhere in its chain.
        while ((handlerInterface = Arrays.stream(declaring.getGenericInterfaces())
                .filter(type -> type instanceof ParameterizedType parameterized && parameterized.getRawType() == EventHandler.class)
                .findFirst()).isEmpty() && !(declaring.getGenericSuperclass() instanceof ParameterizedType)) {
            declaring = declaring.getSuperclass();
        }
        final Type[] arguments = ((ParameterizedType) handlerInterface.orElse(declaring.getGenericSuperclass())).getActualTypeArguments();
        // For class H implements EventHandler<String, Created>, arguments is [String, Created],
        // and Created becomes the key; the chosen type needs at least two arguments, the second
        // being a plain class.
        final var eventType = (Class<? extends Event<?>>) arguments[1];
        this.handlerProviders.put(eventType, eventHandlerProviderFactory.createProvider(handlerClass));
    }

    @Override
    public EventHandler get(Class<? extends Event> eventClass) {
        if (!handlerProviders.containsKey(eventClass)) {
            throw new RuntimeException("Cannot find requestHandler for command " + eventClass.getName());
        }
        // The provider is asked on every call, so it decides whether handlers are shared or fresh.
        return handlerProviders.get(eventClass).get();
    }
}
