// Replacement for the org.fun bridge library (not served by any registry): a function that a script calls.
package org.fun;

public interface Function<I, O> {
	O apply(I o);
}
