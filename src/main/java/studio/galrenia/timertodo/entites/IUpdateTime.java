/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package studio.galrenia.timertodo.entites;

public class IUpdateTime {
}
