package com.cyveren.recipe.common;

import com.cyveren.recipe.bean.RecipeList;

/**
 * Hears of favourites saved or removed.
 */
public interface ModifyObserver {
	void onSaved(RecipeList.Recipe recipe);

	void onDeleted(RecipeList.Recipe recipe);
}
