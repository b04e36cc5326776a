/*
 * Declares an empty class with no fields or methods.
 */
package co.selralix.world_newspapers.draft;

public class StringTracker {
}
