package studio.galrenia.timertodo.common;

/**
 * A screen that gives the toolbar its title.
 */
public interface TextProvider {
    String getValue();
}
