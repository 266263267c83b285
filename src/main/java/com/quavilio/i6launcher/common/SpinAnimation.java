/*
 * A rotation animation that also remembers the view groups it was handed, so AnimationManager can
 * clear it from each one when stopping.
 */
package com.quavilio.i6launcher.common;

import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;

public class SpinAnimation extends RotateAnimation {

	private ArrayList<ViewGroup> viewGroups;
	
	public SpinAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		viewGroups = new ArrayList<ViewGroup>();
	}
	
	public ArrayList<ViewGroup> getViewGroups() {
		return viewGroups;
	}
	
	public void trackViewGroup(ViewGroup v) {
		
		// Null empties the whole list; a group passed twice is listed twice.
		if (v == null) {
			viewGroups.clear();
		}
		else {
			viewGroups.add(v);
		}		
	}
}
