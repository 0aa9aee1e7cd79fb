package bralabex.cqrs.impl;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import bralabex.cqrs.Request;
import bralabex.cqrs.RequestHandler;
import bralabex.cqrs.RequestHandlerProvider;
import bralabex.cqrs.RequestHandlerProviderFactory;
import bralabex.cqrs.RequestRegistry;

public class DefaultRequestRegistry implements RequestRegistry {

    protected final RequestHandlerProviderFactory requestHandlerProviderFactory;
    protected final Map<Class<? extends Request<?>>, RequestHandlerProvider> handlerProviders = new HashMap<>();

    @SafeVarargs
    public DefaultRequestRegistry(RequestHandlerProviderFactory requestHandlerProviderFactory, Class<? extends RequestHandler>... handlerClasses) {
        this.requestHandlerProviderFactory = requestHandlerProviderFactory;
        for (Class<? extends RequestHandler> handlerClass : handlerClasses) {
            // Abstract classes and interfaces among the given classes are skipped without notice.
            if (!(Modifier.isAbstract(handlerClass.getModifiers()))) {
                register(handlerClass);
            }
        }

    }

    @Override
    public void register(Class<? extends RequestHandler> handlerClass) {
        // The handled request type is the second generic argument of the handler's interface or superclass
        final var temp = handlerClass.getSuperclass() == Object.class ?
                (ParameterizedType) handlerClass.getGenericInterfaces()[0] :
                (ParameterizedType) handlerClass.getGenericSuperclass();
        final Type[] arguments = temp.getActualTypeArguments();
        // Throws ClassCastException if the argument is a type variable or parameterized type, as
        // with a generic base class left open.
        final var commandType = (Class<? extends Request<?>>) arguments[1];
        // A second handler for the same request class replaces the first.
        this.handlerProviders.put(commandType, requestHandlerProviderFactory.createProvider(handlerClass));
    }

    @Override
    public RequestHandler get(Class<? extends Request> cmdClass) {
        if (!handlerProviders.containsKey(cmdClass)) {
            throw new RuntimeException("Cannot find requestHandler for command " + cmdClass.getName());
        }
        // Each call asks the provider again, so instance reuse is up to the provider.
        return handlerProviders.get(cmdClass).get();
    }
}
