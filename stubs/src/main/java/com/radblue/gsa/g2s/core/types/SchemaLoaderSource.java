/*
 * Stand-in for the host simulator's schema loader type (com.radblue.*).
 */
package com.radblue.gsa.g2s.core.types;

/**
 * Marks a class that registers schema versions when it is loaded.
 */
public interface SchemaLoaderSource {
}
