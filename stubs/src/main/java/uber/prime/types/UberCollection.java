/*
 * Stand-in for the host utility library's collection marker (uber.*).
 */
package uber.prime.types;

/**
 * Marks a type that holds a collection of records.
 */
public interface UberCollection {
}
