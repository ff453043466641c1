/*
 * An empty generic marker interface that carries only its type parameter R.
 */
package games.internal;

public interface ResultTypeMarker<R> {
}
