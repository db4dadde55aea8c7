// Stand-in for the cocos2d-x engine's activity: a plain Activity, so that the game's launcher
// activity can start without the engine and its renderer.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
