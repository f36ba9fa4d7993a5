/*
 * Names a transition style as two MMTransitionAnimation values, enter and exit, each of which
 * carries its own in and out resource ids. In most entries exit mirrors the direction of enter.
 * For example, GROW_RIGHT enters with GROW_FORWARD (grow in from the right) and exits with
 * SHRINK_BACK (shrink out to the left).
 */
package com.norlerel.androidui.anim;

public enum MMTransitionType
{

	FADE(MMTransitionAnimation.FADE_IN, MMTransitionAnimation.FADE_OUT),
	SCALE(MMTransitionAnimation.SCALE_IN, MMTransitionAnimation.SCALE_OUT),
	GROW_LEFT(MMTransitionAnimation.GROW_BACK,
			MMTransitionAnimation.SHRINK_FORWARD),
	GROW_RIGHT(MMTransitionAnimation.GROW_FORWARD,
			MMTransitionAnimation.SHRINK_BACK),
	EXPAND_UP(MMTransitionAnimation.EXPAND_UP,
			MMTransitionAnimation.COLLAPSE_DOWN),
	EXPAND_DOWN(MMTransitionAnimation.EXPAND_DOWN,
			MMTransitionAnimation.COLLAPSE_UP),
	SLIDE(MMTransitionAnimation.SLIDE_FORWARD, MMTransitionAnimation.SLIDE_BACK),
	PUSH(MMTransitionAnimation.PUSH_UP, MMTransitionAnimation.PUSH_DOWN),
	/**
	 * PULL uses the same two transitions as PUSH, in the opposite order.
	 */
	PULL(MMTransitionAnimation.PUSH_DOWN, MMTransitionAnimation.PUSH_UP),
	SLIDE_TOP(MMTransitionAnimation.SLIDE_TOP_FORWARD,MMTransitionAnimation.SLIDE_TOP_BACK),
	PUSH_TOP(MMTransitionAnimation.PUSH_TOP_UP,MMTransitionAnimation.PUSH_TOP_DOWN),
	PULL_TOP(MMTransitionAnimation.PULL_TOP_DOWN,MMTransitionAnimation.PULL_TOP_UP);

	/**
	 * enter.in, enter.out, exit.in and exit.out together give the four resource ids for a type.
	 */
	public MMTransitionAnimation enter;
	public MMTransitionAnimation exit;

	private MMTransitionType(MMTransitionAnimation enter,
			MMTransitionAnimation exit)
	{
		this.enter = enter;
		this.exit = exit;
	}
}
