/*
 * Marker for a serializable request whose handler produces a result R.
 */
package bralabex.cqrs;

import java.io.Serializable;

public interface Request<R> extends Serializable {}
