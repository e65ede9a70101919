/*
 * A second empty abstract class with no fields or methods, open only to subclassing.
 */
package jp.valdefen.baseball;

public abstract class AbstractMarkerTwo {
}
