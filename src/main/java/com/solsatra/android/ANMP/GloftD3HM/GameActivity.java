/*
 * Activity with no members of its own; all behavior comes from GLGame.
 */
package com.solsatra.android.ANMP.GloftD3HM;


public class GameActivity extends GLGame {
	

}
