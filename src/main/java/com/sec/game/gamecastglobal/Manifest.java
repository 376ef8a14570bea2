package com.sec.game.gamecastglobal;

/** Permission name constants. */
final public class Manifest {
	/**
	 * The nested lowercase class lets callers write Manifest.permission.READ_CONTENT, matching the
	 * platform's own permission constants.
	 */
	final public static class permission {
		/** Permission to read GameCast content. */
		public static final String READ_CONTENT = "com.sec.game.gamecast.global.permission.READ_CONTENT";
		
		/** Permission to write GameCast content. */
		public static final String WRITE_CONTENT = "com.sec.game.gamecast.global.permission.WRITE_CONTENT";

		/** Permission to invoke the GameCast floating UI. */
		public static final String INVOKE = "com.sec.game.gamecast.floatingui.permission.INVOKE";
	}
}
