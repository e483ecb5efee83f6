package com.cyveren.recipe.bean;

import java.util.ArrayList;

/**
 * Recipes in lines of perLine each, the last line holding fewer when they run out.
 */
public class ListLineRecipeBeans {

	private final int perLine;
	public ArrayList<ListLineRecipeBean> lineRecipeBeans = new ArrayList<ListLineRecipeBean>();

	public ListLineRecipeBeans(int perLine) {
		this.perLine = perLine;
	}

	public static class ListLineRecipeBean {
		public ArrayList<RecipeList.Recipe> recipes = new ArrayList<RecipeList.Recipe>();
	}

	/**
	 * Appends after the recipes held: the last line is filled first, and its bean stays the same.
	 */
	public void addRecipes(ArrayList<RecipeList.Recipe> recipes) {
		for (RecipeList.Recipe recipe : recipes) {
			if (lineRecipeBeans.isEmpty() || lineRecipeBeans.get(lineRecipeBeans.size() - 1).recipes.size() == perLine) {
				lineRecipeBeans.add(new ListLineRecipeBean());
			}
			lineRecipeBeans.get(lineRecipeBeans.size() - 1).recipes.add(recipe);
		}
	}

	public void addRecipes(RecipeList recipes) {
		addRecipes(recipes.recipes);
	}

	/**
	 * Puts the recipe first, as the newest, and lines the rest up again.
	 */
	public void add(RecipeList.Recipe recipe) {
		ArrayList<RecipeList.Recipe> all = all();
		all.add(0, recipe);
		lineRecipeBeans.clear();
		addRecipes(all);
	}

	/**
	 * Takes out the recipe with the same cook_id, and lines the rest up again.
	 */
	public void remove(RecipeList.Recipe recipe) {
		ArrayList<RecipeList.Recipe> all = all();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).cook_id == recipe.cook_id) {
				all.remove(i);
			}
		}
		lineRecipeBeans.clear();
		addRecipes(all);
	}

	private ArrayList<RecipeList.Recipe> all() {
		ArrayList<RecipeList.Recipe> all = new ArrayList<RecipeList.Recipe>();
		for (ListLineRecipeBean line : lineRecipeBeans) {
			all.addAll(line.recipes);
		}
		return all;
	}
}
