package app.codec;

import java.nio.charset.StandardCharsets;

import app.codec.api.ResourceLoader;

/**
 * Hands ResponseHeaderCreater the loader that checks response header names and values.
 */
public class HeaderEncoderProvider {

	private static final String TOKEN = "[!#$%&'*+.^_`|~0-9A-Za-z-]+";
	private static final String MEDIA_TYPE = TOKEN + "/" + TOKEN + "(?:[ \\t]*;[ \\t]*" + TOKEN + "=(?:" + TOKEN
			+ "|\"(?:[^\"\\\\\\x00-\\x08\\x0a-\\x1f\\x7f]|\\\\[\\t\\x20-\\x7e])*\"))*";
	private static final ResourceLoader loader = new HeaderChecker();

	public static boolean isAvailable() {
		return true;
	}

	public static ResourceLoader obtainLoader() {
		return loader;
	}

	public static void releaseLoader() {
	}

	private static class HeaderChecker implements ResourceLoader {

		// -1 checks a plain field value, 0 a content-type, 1 an expires date.
		private int check = -1;

		/**
		 * A name is a token in lower case, as HTTP/2 wants it.
		 */
		@Override
		public void checkName(String name) {
			if (!name.matches(TOKEN) || !name.equals(name.toLowerCase())) {
				throw new IllegalArgumentException("bad header name: " + name);
			}
			check = -1;
		}

		@Override
		public void setValueCheck(int valueCheck) {
			check = valueCheck;
		}

		/**
		 * Returns the value's UTF-8 bytes. A field value holds no control character but HTAB and no
		 * white space at either end; a content-type is a media type; an expires value is an
		 * IMF-fixdate.
		 */
		@Override
		public byte[] checkValue(String value) {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			boolean ok = value.trim().length() == value.length() && !value.matches("(?s).*[\\x00-\\x08\\x0a-\\x1f\\x7f].*");
			if (check == 0) {
				ok = value.matches(MEDIA_TYPE);
			} else if (check == 1) {
				ok = bytes.length == 29 && new HttpDateParser().parse(new HttpDateParser.HttpCalendar(), bytes) == 0;
			}
			if (!ok) {
				throw new IllegalArgumentException("bad header value: " + value);
			}
			return bytes;
		}
	}
}
