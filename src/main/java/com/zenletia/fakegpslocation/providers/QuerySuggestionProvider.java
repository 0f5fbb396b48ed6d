/*
 * Registers a recent-query suggestions provider under a fixed authority, saving each search query
 * together with a second display line.
 */
package com.zenletia.fakegpslocation.providers;

import android.content.SearchRecentSuggestionsProvider;

public class QuerySuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.zenletia.fakegps.QuerySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public QuerySuggestionProvider(){
        setupSuggestions(AUTHORITY, MODE);
    }
}
