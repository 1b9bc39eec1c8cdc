package studio.galrenia.timertodo.entites;

/**
 * An ad entry of PackageInfo's list; no member of it is read.
 */
public class SAppAds {
}
