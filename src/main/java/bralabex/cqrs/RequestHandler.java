/*
 * Handles one request type C and returns its result of type R.
 */
package bralabex.cqrs;

public interface RequestHandler<R, C extends Request<R>> {

    R handle(C request);
}
