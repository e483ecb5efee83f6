/*
 * Shows one recipe's comments. onCreate puts up a loading hint and asks the web API, whose answer
 * arrives off the UI thread. Each comment becomes one list line, and the hint then says there are
 * none, hides, or says loading failed.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.lib.net.Protocol;
import com.cyveren.recipe.bean.CommentList;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

/**
 * The comments on the recipe "recipe_id" from the web API: who, what and when.
 */
public class CommentActivity extends BaseActivity {

	private TextView hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_comment);
		initTitleBar("评论");
		hint = (TextView) findViewById(R.id.comment_hint);
		hint.setText("正在加载评论...");
		// With no "recipe_id" in the intent, the id asked for is 0.
		request(getIntent().getIntExtra("recipe_id", 0));
	}

	private void request(int recipeId) {
		WebAPI.getRecipeComments(context, recipeId).startTrans(
				new Protocol.OnJsonProtocolResult(CommentList.class) {
					@Override
					public void onResult(Bean bean) {
						final ArrayList<String> lines = new ArrayList<String>();
						for (CommentList.Comment comment : ((CommentList) bean).comments) {
							// Each line is the user, a full-width colon and the content, with the
							// time below: user u, content c and time t give "u：c" over "t".
							lines.add(comment.user + "：" + comment.content + "\n" + comment.time);
						}
						// Protocol calls back on its own thread, so the views are touched only
						// inside runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (lines.isEmpty()) {
									hint.setText("还没有评论");
								} else {
									hint.setVisibility(View.GONE);
								}
								((ListView) findViewById(R.id.comment_list)).setAdapter(new ArrayAdapter<String>(
										context, android.R.layout.simple_list_item_1, lines));
							}
						});
					}

					@Override
					public void onException(Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hint.setText("评论加载失败");
							}
						});
					}
				});
	}

	@Override
	public void free() {
	}
}
