/*
 * Supplies toolbar resources: item ids and icons found by resource name, asset drawables held in a
 * small cache, and four lazily built scale animations shared by every caller. The two out
 * animations close the given toolbar when they end; the two in animations get no listener here.
 */
package com.lenovo.game.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.lenovo.game.toolbar.util.AssetsUtil;
import com.lenovo.game.toolbar.util.ResourceUtil;

public class ToolBarRes {
		
	/**
	 * Holds at most five asset drawables, keyed by asset name, and evicts the least recently used
	 * one.
	 */
	private static LruCache<String, Drawable> cache = new LruCache<String, Drawable>(5);
	
	public static Drawable getDrawable(Context context, String assetsName){
		// A miss loads the drawable from assets and stores it, so a second request for the same
		// name returns the same Drawable object.
		Drawable b = cache.get(assetsName);
		
		if(null == b){
			b = AssetsUtil.getAssetsDrawable(context, assetsName);
			cache.put(assetsName, b);
		}
		return b;
	}
	
	public static Drawable getBBSIcon(Context context){
		return context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_icon_forum"));
	}
	
	public static int getBBSId(Context context){
		return ResourceUtil.getId(context, "com_lenovo_toolbar_id_forum");
	}
	
	public static Drawable getAccountIcon(Context context){
		return context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_icon_account"));
	}
	
	public static int getAccountId(Context context){
		return ResourceUtil.getId(context, "com_lenovo_toolbar_id_account");
	}
	
	public static Drawable getStrategyIcon(Context context){
		return context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "com_lenovo_toolbar_icon_strategy"));
	}
	
	public static int getStrategyId(Context context){
		return ResourceUtil.getId(context, "com_lenovo_toolbar_id_strategy");
	}
		
	private static Animation leftOutAnimation, rightOutAnimation;
	
	/**
	 * Stretches the width from 1 to 1.2 times, with height unchanged, pivoting on the left edge
	 * over 150 ms. The instance is shared, so each call replaces its listener and only the toolbar
	 * from the latest call is closed when it ends.
	 */
	public static Animation getToolBarLeftOutAnimation(PopupToolBar toolBar){
		if(null == leftOutAnimation){
			leftOutAnimation = new ScaleAnimation(1, 1.2f, 1, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			leftOutAnimation.setDuration(150);
			leftOutAnimation.setInterpolator(new MirrorInterpolator(new OvershootInterpolator()));
		}
		leftOutAnimation.setAnimationListener(new AnimationEndListener(toolBar));
		return leftOutAnimation;
	}
	
	public static Animation getToolBarRightOutAnimation(PopupToolBar toolBar){
		if(null == rightOutAnimation){
			// The same as the left version, but the x pivot is 1.0 of its own width, so it pivots
			// on the right edge and grows leftward.
			rightOutAnimation = new ScaleAnimation(1, 1.2f, 1, 1,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
			rightOutAnimation.setDuration(150);
			rightOutAnimation.setInterpolator(new MirrorInterpolator(new OvershootInterpolator()));
		}
		rightOutAnimation.setAnimationListener(new AnimationEndListener(toolBar));
		return rightOutAnimation;
	}

	private static Animation leftInAnimation, rightInAnimation;

	public static Animation getToolBarLeftInAnimation(){
		if(null == leftInAnimation){
			// The same settings as the left out animation, but a separate instance with no end
			// listener, so playing it does not close a toolbar.
			leftInAnimation = new ScaleAnimation(1, 1.2f, 1, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			leftInAnimation.setDuration(150);
			leftInAnimation.setInterpolator(new MirrorInterpolator(new OvershootInterpolator()));
		}
		return leftInAnimation;
	}
	
	public static Animation getToolBarRightInAnimation(){
		if(null == rightInAnimation){
			rightInAnimation = new ScaleAnimation(1, 1.2f, 1, 1,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
			rightInAnimation.setDuration(150);
			rightInAnimation.setInterpolator(new MirrorInterpolator(new OvershootInterpolator()));
		}
		return rightInAnimation;
	}

	private static class AnimationEndListener implements Animation.AnimationListener{
		PopupToolBar toolBar;
		
		public AnimationEndListener(PopupToolBar toolBar){
			this.toolBar = toolBar;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Closes the toolbar once the out animation finishes.
			toolBar.closeToolBar();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
}
