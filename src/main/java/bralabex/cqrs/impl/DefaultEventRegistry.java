package bralabex.cqrs.impl;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import bralabex.cqrs.Event;
import bralabex.cqrs.EventHandler;
import bralabex.cqrs.EventHandlerProvider;
import bralabex.cqrs.EventHandlerProviderFactory;
import bralabex.cqrs.EventRegistry;
import bralabex.cqrs.Request;

public class DefaultEventRegistry implements EventRegistry {

    protected final EventHandlerProviderFactory eventHandlerProviderFactory;
    protected final Map<Class<? extends Request<?>>, EventHandlerProvider> handlerProviders = new HashMap<>();

    @SafeVarargs
    public DefaultEventRegistry(EventHandlerProviderFactory eventHandlerProviderFactory, Class<? extends EventHandler>... handlerClasses) {
        this.eventHandlerProviderFactory = eventHandlerProviderFactory;
        for (Class<? extends EventHandler> handlerClass : handlerClasses) {
            // Abstract classes and interfaces among the given classes are skipped without notice.
            if (!(Modifier.isAbstract(handlerClass.getModifiers()))) {
                register(handlerClass);
            }
        }
    }

    @Override
    public void register(Class<? extends EventHandler> handlerClass) {
        // The handled type is the second generic argument of the handler's interface or superclass
        final var temp = handlerClass.getSuperclass() == Object.class ?
                (ParameterizedType) handlerClass.getGenericInterfaces()[0] :
                (ParameterizedType) handlerClass.getGenericSuperclass();
        final Type[] arguments = temp.getActualTypeArguments();
        // Throws ClassCastException if the argument is a type variable or parameterized type, as
        // with a generic base class left open.
        final var commandType = (Class<? extends Request<?>>) arguments[1];
        // A second handler for the same event class replaces the first.
        this.handlerProviders.put(commandType, eventHandlerProviderFactory.createProvider(handlerClass));
    }

    @Override
    public EventHandler get(Class<? extends Event> cmdClass) {
        if (!handlerProviders.containsKey(cmdClass)) {
            throw new RuntimeException("Cannot find requestHandler for command " + cmdClass.getName());
        }
        // Each call asks the provider again, so instance reuse is up to the provider.
        return handlerProviders.get(cmdClass).get();
    }
}
