/*
 * Keeps one handler provider per request class, which the bus resolves requests against. Each
 * handler class passed to the constructor or to register is inspected by reflection for the
 * request type it handles. A provider from the factory is then stored under that type. get throws
 * a RuntimeException for any class that was not registered.
 */
package bralabex.cqrs.impl;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import bralabex.cqrs.Request;
import bralabex.cqrs.RequestHandler;
import bralabex.cqrs.RequestHandlerProvider;
import bralabex.cqrs.RequestHandlerProviderFactory;
import bralabex.cqrs.RequestRegistry;

public class DefaultRequestRegistry implements RequestRegistry {

    protected final RequestHandlerProviderFactory requestHandlerProviderFactory;
    /**
     * Maps the exact request class to its provider; registering a second handler for the same
     * request replaces the first.
     */
    protected final Map<Class<? extends Request<?>>, RequestHandlerProvider> handlerProviders = new HashMap<>();

    @SafeVarargs
    public DefaultRequestRegistry(RequestHandlerProviderFactory requestHandlerProviderFactory, Class<? extends RequestHandler>... handlerClasses) {
        this.requestHandlerProviderFactory = requestHandlerProviderFactory;
        for (Class<? extends RequestHandler> handlerClass : handlerClasses) {
            // Only the constructor skips abstract handler classes.
            if (!(Modifier.isAbstract(handlerClass.getModifiers()))) {
                register(handlerClass);
            }
        }

    }

    @Override
    public void register(Class<? extends RequestHandler> handlerClass) {
        // The handled request type is the second generic argument of the RequestHandler interface, else of the
        // generic superclass, that the handler class declares, or else its nearest superclass that declares one
        Class<?> declaring = handlerClass;
        Optional<Type> handlerInterface;
        // Stops at the first class, starting from handlerClass, that has a parameterized
        // RequestHandler interface or a parameterized superclass; handlerClass must have one in
        // its chain.
        while ((handlerInterface = Arrays.stream(declaring.getGenericInterfaces())
                .filter(type -> type instanceof ParameterizedType parameterized && parameterized.getRawType() == RequestHandler.class)
                .findFirst()).isEmpty() && !(declaring.getGenericSuperclass() instanceof ParameterizedType)) {
            declaring = declaring.getSuperclass();
        }
        final Type[] arguments = ((ParameterizedType) handlerInterface.orElse(declaring.getGenericSuperclass())).getActualTypeArguments();
        // For class H extends BaseHandler<Integer, Count>, the loop stops at H and arguments[1] is
        // Count, which becomes the key; a generic type with fewer than two arguments throws here.
        final var requestType = (Class<? extends Request<?>>) arguments[1];
        this.handlerProviders.put(requestType, requestHandlerProviderFactory.createProvider(handlerClass));
    }

    @Override
    public RequestHandler get(Class<? extends Request> requestClass) {
        if (!handlerProviders.containsKey(requestClass)) {
            throw new RuntimeException("Cannot find requestHandler for command " + requestClass.getName());
        }
        // Each lookup asks the provider anew for a handler instance.
        return handlerProviders.get(requestClass).get();
    }
}
