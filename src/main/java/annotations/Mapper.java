/*
 * Empty abstract base class with two type parameters and no members of its own.
 */
package annotations;

public abstract class Mapper<T,V> {
}
