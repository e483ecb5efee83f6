/*
 * Names the database file, its version and its three JSON tables. The tables and the config are
 * shared static instances, and JsonRespository also locks on a table while writing to it.
 */
package com.cyveren.recipe.repository;

import com.cyveren.lib.db.DBConfig;
import com.cyveren.lib.db.Table;

import java.util.Arrays;
import java.util.List;

/**
 * The app's database: favourites, the shopping list and reminders.
 */
class RecipeDBConfig extends DBConfig {

	static final JsonTable FAVORITES = new JsonTable("favorite");
	static final JsonTable INGREDIENTS = new JsonTable("ingredient");
	static final JsonTable ALARMS = new JsonTable("alarm");
	static final RecipeDBConfig CONFIG = new RecipeDBConfig();

	@Override
	public String getName() {
		return "recipe.db";
	}

	@Override
	public int getVer() {
		return 1;
	}

	@Override
	public List<Table> getTables() {
		return Arrays.<Table>asList(FAVORITES, INGREDIENTS, ALARMS);
	}
}
