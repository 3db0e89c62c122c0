/*
 * Records the text of past search queries and serves them back as search suggestions, registered
 * under this class's fully qualified name as its authority.
 */
package com.cytaro.funnywhatsappvideos.utils;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchSuggestionProvider extends
		SearchRecentSuggestionsProvider {

	/**
	 * The authority passed to setupSuggestions has to match the provider's declared authority, or
	 * suggestions are not found.
	 */
	public final static String AUTHORITY = RecentSearchSuggestionProvider.class
			.getName();
	public final static int MODE = DATABASE_MODE_QUERIES;

	public RecentSearchSuggestionProvider() {
		super();
		setupSuggestions(AUTHORITY, MODE);
	}

}
