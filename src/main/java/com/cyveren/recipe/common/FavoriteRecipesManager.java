/*
 * Keeps one shared list of observers and tells each of them when a favourite recipe is saved or
 * removed.
 */
package com.cyveren.recipe.common;

import com.cyveren.recipe.bean.RecipeList;

import java.util.ArrayList;

/**
 * Tells the registered observers of every favourite saved or removed.
 */
public class FavoriteRecipesManager {

	private static final ArrayList<ModifyObserver> observers = new ArrayList<ModifyObserver>();

	public static void addObserver(ModifyObserver observer) {
		observers.add(observer);
	}

	public static void deleteObserver(ModifyObserver observer) {
		observers.remove(observer);
	}

	public static void notifySaved(RecipeList.Recipe recipe) {
		// The loop runs over a copy, so an observer can add or remove itself during its callback.
		for (ModifyObserver observer : new ArrayList<ModifyObserver>(observers)) {
			observer.onSaved(recipe);
		}
	}

	public static void notifyDeleted(RecipeList.Recipe recipe) {
		for (ModifyObserver observer : new ArrayList<ModifyObserver>(observers)) {
			observer.onDeleted(recipe);
		}
	}
}
