/*
 * Supplies a request handler instance of type H whenever asked.
 */
package bralabex.cqrs;

public interface RequestHandlerProvider<H extends RequestHandler<?, ?>> {

    H get();
}
