package com.cyveren.recipe.repository;

import android.content.Context;

import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.FavoriteRecipesManager;

import java.util.ArrayList;

/**
 * The user's favourite recipes, newest first; every one saved or removed reaches the observers of
 * FavoriteRecipesManager.
 */
public class RecipeRespository extends JsonRespository<RecipeList.Recipe> {

	private RecipeRespository(Context context) {
		super(context, RecipeDBConfig.FAVORITES, RecipeList.Recipe.class);
	}

	public static RecipeRespository getInstance(Context context) {
		return new RecipeRespository(context);
	}

	/**
	 * null when the recipe is not a favourite.
	 */
	public RecipeList.Recipe getRecipe(int cookId) {
		return get(cookId);
	}

	public void saveFavoriteRecipe(RecipeList.Recipe recipe) {
		put(recipe.cook_id, recipe);
		FavoriteRecipesManager.notifySaved(recipe);
	}

	public void removeFavorite(RecipeList.Recipe recipe) {
		delete(recipe.cook_id);
		FavoriteRecipesManager.notifyDeleted(recipe);
	}

	public ArrayList<RecipeList.Recipe> getFavorRecipes(int start, int count) {
		return list("_id DESC", start + "," + count);
	}
}
