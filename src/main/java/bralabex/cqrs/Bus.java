/*
 * Routes a request to its handler's result or passes an event on.
 */
package bralabex.cqrs;

import java.io.Serializable;

public interface Bus extends Serializable {

    <R, C extends Request<R>> R execute(C request);

    <T, E extends Event<T>> void send(E event);
}
