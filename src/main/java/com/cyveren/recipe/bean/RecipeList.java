package com.cyveren.recipe.bean;

import com.cyveren.webapi.bean.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeList extends Bean {

	public ArrayList<Recipe> recipes = new ArrayList<Recipe>();

	/**
	 * A recipe from a list may come without steps; its detail has them.
	 */
	public static class Recipe extends Bean {
		public int cook_id;
		public String title;
		public String author;
		public String tips;
		public String photo_path;
		public String thumb_path;
		public String cookstory;
		public int favo_counts;
		public ArrayList<RecipeStep> steps = new ArrayList<RecipeStep>();
		public ArrayList<Major> major = new ArrayList<Major>();
		public ArrayList<Major> minor = new ArrayList<Major>();
	}

	public static class RecipeStep implements Serializable {
		public String content;
		public String image;
	}

	/**
	 * An ingredient and its amount; checked is 0 until it is ticked on the shopping list.
	 */
	public static class Major implements Serializable {
		public String title;
		public String note;
		public int checked;

		@Override
		public String toString() {
			return title;
		}
	}
}
