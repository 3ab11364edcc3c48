/*
 * Builds a layout animation for a ViewGroup so that its children fade in and slide into place from
 * one chosen side, one after another. The direction constants select the starting offset, and the
 * result is attached to the panel rather than returned.
 */
package com.vallavik.notebook.android2.Frame;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class UIHelper  {
	public final static int top=1;	 
    public final static int bottom=2;	 
    public final static int left=3;	 
    public final static int right=4;	
	
    /** Set slide animation to childs of ViewGroup.
     * 
     * @param panel menu object
     * @param fromDirection show from. It'll be at the top, bottom, right or left. Use top, bottom, right, left constants
     */
	 public static void setSlideDirection(ViewGroup panel, int fromDirection){
         
		 	// The true argument makes the fade and the slide share one interpolator, so both
		 	// follow the same speed curve.
		 	AnimationSet set = new AnimationSet(true);

	        // The fade runs 100 ms, half the 200 ms slide, so each child is fully opaque before it
	        // stops moving.
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(100);
	        set.addAnimation(animation);

	        float fromXTraslate = 0.0f;
	        float toXTraslate = 0;
	        float fromYTraslate = 0.0f;
	        float toYTraslate = 0;
	        
	        // Offsets are fractions of each child's own size. With bottom, a child starts one full
	        // height below its place and moves up to zero. The right constant and any unknown
	        // value fall to default and start one width to the right.
	        switch (fromDirection) {
			case bottom:
					fromYTraslate=1.0f;
					break;
			case top:
					fromYTraslate=-1.0f;
					break;
			case left:
					fromXTraslate=-1.0f;
					break;
			default:
					fromXTraslate=1;
					break;
			}
	        
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, fromXTraslate,
	                Animation.RELATIVE_TO_SELF, toXTraslate,
	                Animation.RELATIVE_TO_SELF, fromYTraslate,
	                Animation.RELATIVE_TO_SELF, toYTraslate
	                );
	        
	        animation.setDuration(200);
	        set.addAnimation(animation);

	        // Each child starts 0.25 of the animation's duration after the previous one, so with
	        // the 200 ms slide the children appear about 50 ms apart.
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
	        panel.setLayoutAnimation(controller);
		}
	 
}
