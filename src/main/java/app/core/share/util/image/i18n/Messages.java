/*
 * Keeps message templates in a map filled once when the class loads. getMessage returns a
 * placeholder text for unknown keys and replaces every {1} with String.valueOf of the argument, so
 * null shows as "null".
 */
package app.core.share.util.image.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * Error messages by key; {1} is replaced by the argument.
 */
public final class Messages {
	private static final Map<String, String> MESSAGES = new HashMap<>();

	static {
		MESSAGES.put("1.is.not.a.valid.placeable.windows.metafile", "{1} is not a valid placeable windows metafile.");
	}

	private Messages() {
	}

	public static String getMessage(String key, Object arg) {
		String text = MESSAGES.get(key);
		if (text == null) return "No message found for " + key;
		return text.replace("{1}", String.valueOf(arg));
	}
}
