package qhs.testsupport;

import java.lang.reflect.Field;

import org.objenesis.ObjenesisStd;

/**
 * Creates a class whose constructor checks a message table (which this code does not hold)
 * without running that constructor, then sets the fields the constructor would set, so the
 * code behind the check can be run.
 */
public final class BehindChecks {

	private BehindChecks() {
	}

	/**
	 * @param fields field name, value, field name, value, ...
	 */
	public static <T> T create(Class<T> type, Object... fields) throws ReflectiveOperationException {
		T object = new ObjenesisStd().newInstance(type);
		for (int i = 0; i < fields.length; i += 2) {
			Field field = type.getDeclaredField((String) fields[i]);
			field.setAccessible(true);
			field.set(object, fields[i + 1]);
		}
		return object;
	}
}
