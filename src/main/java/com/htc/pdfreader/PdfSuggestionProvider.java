package com.htc.pdfreader;

import android.content.SearchRecentSuggestionsProvider;

/**
 * 
 * Provides support for recent search queries made by the user in the PDF Reader application. Search
 * queries are saved through a system-provided provider mechanism.
 * 
 */
public class PdfSuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * Must equal the authority this provider is registered under, or saved queries go nowhere.
     */
    final static String AUTHORITY = "com.htc.pdfreader.PdfSuggestionProvider";

    /**
     * Query-only mode stores the query text without a second display line.
     */
    final static int MODE = DATABASE_MODE_QUERIES;

    public PdfSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
