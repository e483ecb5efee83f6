/*
 * Defines the lifecycle of a page on the main screen: onShow, onResume, free and getView, plus an
 * optional key hook. It keeps the hosting BaseActivity for subclasses.
 */
package com.cyveren.fitness.widget;

import android.content.Intent;
import android.view.View;

import com.cyveren.fitness.BaseActivity;

public abstract class MainItemWidget {
	protected BaseActivity context;
	
	public MainItemWidget(BaseActivity context){
		this.context=context;
	}
	
	/**
	 * 当请求资源的时候调用这个方法
	 */
	public abstract void onShow(Intent intent);
	
	/**
	 * 当从其他页面回到该页面的时候调用此方法
	 */
	public abstract void onResume(Intent intent);
	
	/**
	 * 当资源释放的时候调用这个方法
	 */
	public abstract void free();
	
	/**
	 * 得到该页面的View
	 */
	public abstract View getView();
	
	/**
	 * Returns false by default, which leaves the key unhandled. Subclasses override this to
	 * consume keys.
	 */
	public boolean onKeyDown(int keyCode){
		return false;
	}
}
