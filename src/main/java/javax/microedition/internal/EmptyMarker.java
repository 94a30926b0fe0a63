/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package javax.microedition.internal;

public class EmptyMarker {
}
