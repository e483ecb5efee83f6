package com.cyveren.recipe.repository;

import android.content.Context;

import com.cyveren.recipe.bean.RecipeList;

import java.util.ArrayList;

/**
 * The shopping list: recipes with the ticks of their ingredients, in the order they were added.
 */
public class IngredientsListRespository extends JsonRespository<RecipeList.Recipe> {

	private IngredientsListRespository(Context context) {
		super(context, RecipeDBConfig.INGREDIENTS, RecipeList.Recipe.class);
	}

	public static IngredientsListRespository getInstance(Context context) {
		return new IngredientsListRespository(context);
	}

	public RecipeList.Recipe getRecipe(int cookId) {
		return get(cookId);
	}

	/**
	 * Adds the recipe, or updates it (its ticks) when it is on the list already.
	 */
	public void saveRecipe(RecipeList.Recipe recipe) {
		put(recipe.cook_id, recipe);
	}

	public void deleteRecipe(RecipeList.Recipe recipe) {
		delete(recipe.cook_id);
	}

	public ArrayList<RecipeList.Recipe> getRecipes() {
		return list("_id", null);
	}

	public void deleteRecipes() {
		deleteAll();
	}
}
