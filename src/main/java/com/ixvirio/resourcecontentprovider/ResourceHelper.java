package com.ixvirio.resourcecontentprovider;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks the app's resources up by name.
 */
public class ResourceHelper {
	private static final String[] ID_TYPES = { "layout", "id", "drawable" };

	/**
	 * The id of the layout, view id or drawable with this name, or 0.
	 */
	public static int getId(Context context, String name) {
		Resources res = context.getResources();
		for (String type : ID_TYPES) {
			int id = res.getIdentifier(name, type, context.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		return 0;
	}

	/**
	 * The string with this name, or null.
	 */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getResources().getString(id);
	}

	/**
	 * The bool with this name, or false.
	 */
	public static Boolean getBoolean(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
		return id != 0 && context.getResources().getBoolean(id);
	}
}
