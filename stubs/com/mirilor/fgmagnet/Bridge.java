/*
 * Part of the stand-in for the native fgmag engines (media, presence manager, push-to-talk): calls a
 * bridge's private callback by name, as the native side does through JNI, on the main thread as a
 * later event.
 */
package com.mirilor.fgmagnet;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

class Bridge {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	static void callback(final Object bridge, final String name, final Object... args) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					for (Method m : bridge.getClass().getDeclaredMethods()) {
						if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
							m.setAccessible(true);
							m.invoke(bridge, args);
							return;
						}
					}
					throw new NoSuchMethodException(name);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
