/*
 * An event carries a timestamp and a payload of type T.
 */
package bralabex.cqrs;

import java.io.Serializable;

public interface Event<T> extends Serializable {

    long getTimestamp();

    T getData();
}
