/*
 * Returns a ReporterImpl for type 0 and null for any other type.
 */
package com.renvanex.tenddata;

import android.content.Context;

public abstract class ReporterFactory {
	public static Object create(Context context, int type) {
		Object reporter = null;
		switch (type) {
		case 0:
			reporter = new ReporterImpl(context);
			break;
		}
		return reporter;
	}
}
