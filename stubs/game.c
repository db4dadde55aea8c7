/* Stand-in for the cocos2d-x game's native library (libgame.so): empty, so that
   System.loadLibrary("game") succeeds without the engine. */
