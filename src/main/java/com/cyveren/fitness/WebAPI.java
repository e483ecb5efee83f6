package com.cyveren.fitness;

import android.content.Context;
import android.net.Uri;

import com.cyveren.lib.net.Protocol;

/**
 * The recipe site's web API, at the address set as web_api_host.
 */
public class WebAPI {

	private static String api(Context context, String path) {
		return context.getString(R.string.web_api_host) + path;
	}

	/**
	 * A RecipeList of up to pageSize recipes with the tag, from the start-th on; fresh asks past any
	 * cache. None there is a WebAPIException.
	 */
	public static Protocol getTagSearchRecipes(Context context, String tag, boolean fresh, int pageSize, int start) {
		return new Protocol(api(context, "/recipes?tag=" + Uri.encode(tag) + "&fresh=" + fresh + "&count=" + pageSize
				+ "&start=" + start));
	}

	/** A RecipeList.Recipe with its steps. */
	public static Protocol getRecipeDetail(Context context, int recipeId) {
		return new Protocol(api(context, "/recipe?id=" + recipeId));
	}

	/** A CommentList. */
	public static Protocol getRecipeComments(Context context, int recipeId) {
		return new Protocol(api(context, "/comments?id=" + recipeId));
	}

	/** The user's feedback, kept by the site; the answer has no content. */
	public static Protocol sendFeedback(Context context, String content) {
		return new Protocol(api(context, "/feedback"), "content", content);
	}

	/** The UserInfo of the user signed in; a refused sign-in is a WebAPIException. */
	public static Protocol login(Context context, String name, String password) {
		return new Protocol(api(context, "/login"), "name", name, "password", password);
	}
}
