/*
 * Holds the comments read from a web API answer, each with its user, text and time.
 */
package com.cyveren.recipe.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

public class CommentList extends Bean {

	public ArrayList<Comment> comments = new ArrayList<Comment>();

	public static class Comment {
		public String user;
		public String content;
		public String time;
	}
}
