/*
 * Keeps one lazily created manager with four small shaking rotations, each swinging between two
 * random angles near zero and back every 90 ms without end. start picks one at random, resets it
 * and records the view group, but does not attach it, so the caller must start it on the view.
 * stop takes the animation off every recorded group, cancels it and forgets the groups.
 */
package com.quavilio.i6launcher.common;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.Random;

public class AnimationManager {
	private ArrayList<SpinAnimation> animations;
	/**
	 * Also bounds the loop in stopAll, so it must match the number of animations built in init.
	 */
	private int count = 4;
	private Random rng = new Random();
	private Random random;
	private static AnimationManager instance = null;
	
	private AnimationManager() {
		
	}
	
	public static AnimationManager getInstance() {
		if (instance == null) {
			instance = new AnimationManager();
			instance.init();
		}
		
		return instance;
	}
	
	public void init() {
		animations = new ArrayList<SpinAnimation>();
		random = new Random();
		
		for (int i = 0; i < count; i++) {
			float degreeF1 = rng.nextFloat();
			float degreeF2 = rng.nextFloat();
			int pos = 0;
			if (rng.nextFloat() > 0.5f)
				pos = -1;
			else
				pos = 1;
			
			// Both ends straddle zero: with pos 1 the range is [1,2) down to [-1,0), and with pos
			// -1 it is the reverse. For example, 0.3 and 0.7 with pos -1 give -0.7 to 1.7 degrees.
			// The pivot is the view's own top-left corner.
			SpinAnimation a = new SpinAnimation(degreeF1 + pos, degreeF2 - pos, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			a.setDuration(90);
			a.setRepeatCount(RotateAnimation.INFINITE);
			a.setRepeatMode(RotateAnimation.REVERSE);
			a.setFillAfter(false);
			
			animations.add(a);
		}
	}
	
	public SpinAnimation start(ViewGroup v) {
		// The list is shared, so one animation can end up tracking several groups at once.
		int i = random.nextInt(animations.size());
		SpinAnimation a = animations.get(i);
		
		a.reset();		
		a.trackViewGroup(v);
		
		return a;
	}
	
	public void stopAll() {
		for (int i = 0; i < count; i++) {
			stop(animations.get(i));
		}
	}
	
	public void stop(SpinAnimation a) {
		ArrayList<ViewGroup> v = a.getViewGroups();
		
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				v.get(i).clearAnimation();
			}
			
			a.cancel();
			a.trackViewGroup(null);
		}
	}
}
