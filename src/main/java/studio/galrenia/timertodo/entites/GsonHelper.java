/*
 * Lazily builds a single Gson on first request and returns that same instance to every caller.
 */
package studio.galrenia.timertodo.entites;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonHelper {
    private static Gson instance;

    public static synchronized Gson getInstance() {
        // The method is synchronized, so two first callers cannot each create their own instance.
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }
}
