// Stand-in for the WeChat SDK's MMApplicationContext (com.tencent.mm.sdk.platformtools): the
// process's Application, taken from the framework's current ActivityThread.
package com.tencent.mm.sdk.platformtools;

import android.content.Context;

public class MMApplicationContext {

	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no current application", e);
		}
	}
}
