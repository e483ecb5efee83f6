/*
 * Runs the bottom toolbar of a recipe screen: tapping its parts toggles the recipe as a favorite
 * or on the shopping list, opens comments, shares the recipe, or schedules a reminder. The
 * constructor stores the activity and recipe, and init then finds the toolbar views in that
 * activity and attaches click listeners. Two flags mirror the repository state; they are read once
 * in init and flipped on each tap. Sharing goes to Weibo, Renren, QZone or SMS. Renren and QZone
 * authorize first when needed. The hosting activity must pass its results to onActivityResult so
 * the Renren dialog can finish.
 */
package com.cyveren.fitness;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyveren.helper.social.QZone;
import com.cyveren.helper.social.QZone.OAuthListener;
import com.cyveren.helper.social.RenrenHelper;
import com.cyveren.helper.social.SimpleRenrenAuthListener;
import com.cyveren.helper.social.WeiboHelper;
import com.cyveren.helper.user.UserInfo;
import com.cyveren.lib.cache.Cache;
import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipe.bean.AlarmBean;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.Common;
import com.cyveren.recipe.repository.AlarmRespository;
import com.cyveren.recipe.repository.IngredientsListRespository;
import com.cyveren.recipe.repository.RecipeRespository;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.renren.api.connect.android.view.RenrenWidgetListener;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AsyncWeiboRunner.RequestListener;
import com.weibo.net.WeiboException;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RecipeToolBar {

	/**
	 * Shared by both reminder dialogs: the date listener sets year, month and day, then the time
	 * listener sets hour and minute and schedules the alarm from the result. setRemind replaces it
	 * on each call.
	 */
	private Calendar calendar;
	/**
	 * Kept in a field so the date dialog's cancel button can also dismiss the time dialog.
	 */
	private TimePickerDialog timePickerDialog;
	
	/**
	 * Passed to the Renren widget dialog and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_DIALOG = 2;
	private Renren renren;
	/**
	 * True while the favorites repository holds this recipe; the icon and the next tap's action
	 * follow it.
	 */
	private boolean hasFavor = false;
	private boolean hasInList = false;

	private RecipeActivity context;
	private RecipeList.Recipe recipe;

	private QZone qzone;

	/**
	 * Because init runs here, the activity must already show a layout holding the toolbar ids.
	 * findViewById returns null for a missing id, and the first setOnClickListener on that null
	 * throws NullPointerException.
	 */
	public RecipeToolBar(RecipeActivity context, RecipeList.Recipe recipe) {
		super();
		this.context = context;
		this.recipe = recipe;
		init();
	}

	private void init() {

		qzone = QZone.getInstance(context);
		
		renren = new Renren(RenrenHelper.API_KEY, RenrenHelper.API_SECRET,
				RenrenHelper.API_ID, context);
		
		calendar = Calendar.getInstance();
		
		// A non-null lookup by cook_id means the recipe is already saved as a favorite.
		hasFavor = RecipeRespository.getInstance(context).getRecipe(recipe.cook_id) != null;
		LinearLayout favorLayout = (LinearLayout) context
				.findViewById(R.id.bottom_recipe_favor_cointer);
		final ImageView favorImage = (ImageView) context
				.findViewById(R.id.bottom_recipe_favor_img);
		
		if (hasFavor) {
			favorImage.setImageResource(R.drawable.btn_rcp_favor_focus);
		} else {
			favorImage.setImageResource(R.drawable.btn_rcp_favor_normal);
		}
		
		favorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked first, so a user who is not logged in is sent to LoginActivity
				// and the favorite state stays unchanged.
				if (!UserInfo.getInstance(context).hasLogin()) {
					context.startActivity(new Intent(context, LoginActivity.class));
				} else if (hasFavor) {
					hasFavor = false;
					RecipeRespository.getInstance(context).removeFavorite(recipe);
					favorImage.setImageResource(R.drawable.btn_rcp_favor_normal);
					MobclickAgent.onEvent(context, "favorate", "1");
				} else {
					hasFavor = true;
					favorImage.setImageResource(R.drawable.btn_rcp_favor_focus);
					RecipeRespository.getInstance(context).saveFavoriteRecipe(recipe);
					Toast.makeText(context, "收藏成功",
							Toast.LENGTH_SHORT).show();
					MobclickAgent.onEvent(context, "favorate", "0");
				}
			}
		});

		final ImageView ingredientImage = (ImageView) context
				.findViewById(R.id.bottom_recipe_ingredient_img);
		// Same toggle pattern as favorites, but it needs no login.
		hasInList = IngredientsListRespository.getInstance(context).getRecipe(recipe.cook_id) != null;
		if (hasInList) {
			ingredientImage.setImageResource(R.drawable.btn_rcp_ingredient_focus);
		} else {
			ingredientImage.setImageResource(R.drawable.btn_rcp_ingredient_normal);
		}
		context.findViewById(R.id.bottom_recipe_ingredient_cointer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hasInList) {
							hasInList = false;
							IngredientsListRespository.getInstance(context).deleteRecipe(recipe);
							ingredientImage.setImageResource(R.drawable.btn_rcp_ingredient_normal);
							Toast.makeText(context, "已将所需食材从购物清单删除", Toast.LENGTH_SHORT).show();
							MobclickAgent.onEvent(context, "ingredient_list", "1");
						} else {
							hasInList = true;
							IngredientsListRespository.getInstance(context).saveRecipe(recipe);
							ingredientImage.setImageResource(R.drawable.btn_rcp_ingredient_focus);
							Toast.makeText(context, "已将所需食材加入购物清单", Toast.LENGTH_SHORT).show();
							MobclickAgent.onEvent(context, "ingredient_list", "0");
						}

					}
				});

		LinearLayout commentLayout = (LinearLayout) context.findViewById(R.id.bottom_recipe_comment_cointer);
		commentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CommentActivity.class);
				intent.putExtra("recipe_id", recipe.cook_id);
				context.startActivity(intent);
			}
		});

		context.findViewById(R.id.bottom_recipe_share_cointer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The order of these labels sets the which index (0 to 3) tested below, so
						// both must change together.
						String[] menuItem = new String[] { "分享到新浪微博",
								"分享到人人网", "分享到QQ空间", "发送短信"};
						new AlertDialog.Builder(context).setTitle("收藏&分享")
								.setItems(menuItem, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										if (which == 0) {
											weibo();
										} else if (which == 1) {
											renren();
										} else if (which == 2) {
											shareToQZone();
										} else if (which == 3) {
											MobclickAgent.onEvent(context, "send_sms");
											sendMessage(recipe.title, ""+recipe.cook_id);
										}

									}
								}).show();
					}
				});
		
		context.findViewById(R.id.bottom_recipe_remind_cointer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRemind();				
				MobclickAgent.onEvent(context, "set_remind", recipe.cook_id + " " + recipe.title);
			}
		});

	}

	/**
	 * Builds a status with the recipe title and page link and posts it. A photo is attached only
	 * when a cached copy of it exists.
	 */
	private void weibo() {
		Cache.put("Recipe", recipe);
		StringBuilder sb = new StringBuilder();
		sb.append("分享给大家一道菜谱【"+recipe.title+"】，可以动手试试，详细做法看这里： ");
		sb.append("http://www.recipes.example/cookbook/");
		sb.append(recipe.cook_id);
		sb.append(".html（分享自 @菜谱小站）");

		// An empty path means no image. It stays empty when the recipe has no photo_path, and it
		// is reset to empty when the cached file is missing.
		String filePath = "";
		if (recipe != null && !Tools.isEmptyString(recipe.photo_path)) {
			filePath = ImageCacheProtocol.getCachePath(context, recipe.photo_path);
			File file = null ;
			try {
				file = new File(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (file == null || !file.exists()) {
				filePath = "";
			}
        }

		// Each callback shows its toast through runOnUiThread, so the toast runs on the main
		// thread whatever thread delivers the result.
		WeiboHelper.updateStatus(context, sb.toString(), filePath, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "分享失败了，再试一次吧。", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(WeiboException e) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "分享失败了，再试一次吧。", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(String response) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Fills the feed parameters, then opens the Renren feed dialog right away or after an
	 * authorize step.
	 */
	private void renren() {
		final Bundle params = new Bundle();
		params.putString("app_id", RenrenHelper.API_ID);
		params.putString("url", "http://www.recipes.example/cookbook/"+ recipe.cook_id + ".html");
		params.putString("action_name", "来菜谱小站发现更多美食");
		params.putString("name", recipe.title);
		params.putString("action_link", "http://www.recipes.example/cookbook/" + recipe.cook_id + ".html");
		//add description
		String desc ="分享给大家一道菜谱【"+recipe.title+"】，可以动手试试，详细做法看这里：http://www.recipes.example/cookbook/"+ recipe.cook_id + ".html（分享自 @菜谱小站）";
		params.putString("description", desc);
		
		// The image key is added only when the recipe has a photo path.
		if (!Tools.isEmptyString(recipe.photo_path)) {
			params.putString("image", recipe.photo_path);
		}

		final RenrenWidgetListener shareListener = new RenrenWidgetListener() {
			@Override
			public void onCancel(Bundle values) {
				MobclickAgent.onEvent(context, "share_renren", "1");
			}

			@Override
			public void onComplete(Bundle values) {
				Toast.makeText(context, "分享到人人网成功", Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(context, "share_renren", "0");
			}

			@Override
			public void onError(Bundle values) {
				Toast.makeText(context, "分享到人人网失败", Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(context, "share_renren", "1");
			}
		};

		// With a valid token the feed dialog opens at once. Otherwise authorize is asked for the
		// listed permissions, and the same final params and listener are reused in onComplete to
		// open the dialog after login.
		if (renren.isAccessTokenValid()) {
			renren.widgetDialog(context, params, shareListener, "feed",
					REQUEST_CODE_DIALOG);
		} else {
			RenrenAuthListener authListener = new SimpleRenrenAuthListener(context, "User Agent Flow"){
				@Override
				public void onComplete(Bundle values) {
					// Access Token正确获取
					super.onComplete(values);
					// 弹出Popup输出人人feed
					renren.widgetDialog(context, params, shareListener, "feed", REQUEST_CODE_DIALOG);
					MobclickAgent.onEvent(context, "renren_auth", "0");
				}

				@Override
				public void onCancelLogin() {
					super.onCancelLogin();
					MobclickAgent.onEvent(context, "renren_auth", "1");
				}

				@Override
				public void onCancelAuth(Bundle values) {
					super.onCancelAuth(values);
					MobclickAgent.onEvent(context, "renren_auth", 1);
				}
				
			};
			String[] permissions = new String[]{"send_invitation","publish_feed"};
			renren.authorize(context, permissions, authListener);
		}
	}
	
	
	/**
	 * QZone is fetched again if the field is null before the share.
	 */
	private void shareToQZone() {
		if (qzone == null) {
			qzone = QZone.getInstance(context);
		}
		
		// When QZone's conditions are not met, a prompt asks the user to authorize. The share runs
		// only in the auth onCompelete callback, and "返回" closes the prompt without sharing.
		if (!qzone.satisfyConditions()) {
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("请先授权")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									qzone.auth(new OAuthListener() {
										@Override
										public void onFailed() {
											MobclickAgent.onEvent(context, "qzone_auth", "1");
										}

										@Override
										public void onCompelete() {
											qzone.share(recipe.title, "http://www.recipes.example/cookbook/" + recipe.cook_id + ".html", 
															"分享给大家一道菜谱【"+recipe.title+"】，可以动手试试，详细做法看这里：http://www.recipes.example/cookbook/"+ recipe.cook_id + ".html",
															"主料：" + recipe.major + "（分享自 @菜谱小站）", 
															recipe.photo_path);
											MobclickAgent.onEvent(context, "qzone_auth", "0");
										}
									});
								}
							}).setNegativeButton("返回", null).show();
		} else {
			// The arguments are the title, the page link, a summary with the link, and a line
			// naming the main ingredients, followed by the photo path.
			qzone.share(recipe.title, "http://www.recipes.example/cookbook/" + recipe.cook_id + ".html", 
								"分享给大家一道菜谱【"+recipe.title+"】，可以动手试试，详细做法看这里：http://www.recipes.example/cookbook/"+ recipe.cook_id + ".html",
								"主料：" + recipe.major + "（分享自 @菜谱小站）", 
								recipe.photo_path);
		}
	}
	
	/**
	 * Builds an SMS text from the given name and the mobile page link for recipe.cook_id, then
	 * hands it to the shared SMS helper.
	 */
	private void sendMessage(String caipiName, String caipuId){
		String url = "http://m.recipes.example/cookbook/" + recipe.cook_id + ".html";
		String msgBody = String.format("咱今晚就吃%s吧～！%s", caipiName, url);
		Common.goSmsActivity(msgBody, context);
	}
	
	/**
	 * Opens a time picker, then a date picker on top of it, so the user picks the date first and
	 * then the time. Both start at the current moment and the time picker uses 24-hour format.
	 */
	private void setRemind(){
		calendar = Calendar.getInstance();
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		timePickerDialog = new TimePickerDialog(context, new OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				
				// Seconds and milliseconds are zeroed so the alarm fires at the start of the
				// chosen minute.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				// For example, at 18:30, choosing today and 18:00 gives a time before now, so no
				// alarm is set. "重设" clears the calendar and calls setRemind again with both
				// dialogs starting from the current time.
				if (calendar.getTimeInMillis() < System.currentTimeMillis()){
					new AlertDialog.Builder(context)
					 .setTitle("提示")
					 .setMessage(R.string.remindPoint)
					 .setPositiveButton("重设", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							calendar.clear();
							setRemind();
						}
					})
					 .setNegativeButton("取消", null)
					 .show();
				} else {
					
					// The bean's requestCode keys the PendingIntent. Two alarms with the same code
					// and an equal intent would share one PendingIntent, and setting the second
					// would replace the first.
					AlarmBean alarmBean = AlarmBean.crateNew(context,recipe,calendar);
					
					Intent intent = new Intent(context, AlarmReceiver.class);
					intent.putExtra("calendar", calendar);
					intent.putExtra("alarmBean", alarmBean);
					
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
							alarmBean.requestCode, intent, 0);
					
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP counts wall-clock milliseconds and wakes the device when the
					// alarm fires.
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),	
							pendingIntent);
					
					// The alarm is saved to the repository only after it is handed to
					// AlarmManager, and the success toast follows.
					AlarmRespository.getInstance(context).saveAlarm(alarmBean);
					Toast.makeText(context, "设置提醒成功", Toast.LENGTH_SHORT).show();
				}
			}
		}, mHour, mMinute, true);
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The calendar is reset to now before the chosen date is applied, so hour and
				// minute hold current values until the time listener overwrites them. If the date
				// dialog is dismissed without a date, the calendar keeps the value from setRemind.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
			}
			
		},mYear,mMonth,mDay);
		
		// Cancelling the date dialog also closes the time dialog under it, so no time picker is
		// left without a chosen date.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timePickerDialog.dismiss();
					}
				});
		
		
		// The date dialog is shown second so it appears above the time dialog.
		timePickerDialog.show();
		datePickerDialog.show();
	}
	
	/**
	 * Only the Renren dialog's request code is handled here; results for other request codes are
	 * ignored.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_DIALOG:
			//在调用dialog时，需要调用回调方法
			renren.widgetDialogCallback(requestCode, resultCode, data);
			break;
		}
	}

}
