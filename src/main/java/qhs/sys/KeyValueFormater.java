/*
 * Keeps an ordered list of keys, each holding one string or a string list, and renders them as
 * key="value" pairs joined by ';', with lists shown in brackets. Three parallel arrays hold the
 * entries. Every change builds fresh arrays one slot longer or shorter, so lookups scan linearly.
 * Adding an existing key removes the old entry and appends the new one at the end. The public
 * methods other than the constructor are synchronized on the instance, and that lock also guards
 * the StringBuilder that toString reuses.
 */
package qhs.sys;

public class KeyValueFormater {
	
	//keys与values 及 multiValues 两两配对，保持长度一致
	private String[] keys;
	/**
	 * Null here marks an entry that uses multiValues instead; toString picks the bracket form from
	 * that null.
	 */
	private String[] values;
	private String[][] multiValues;
	
	
	/**
	 * Reused by every toString call and emptied in its finally block, so it is only touched while
	 * holding the instance lock.
	 */
	private final StringBuilder builder;
	
	public KeyValueFormater(){
		
		// Starts with zero-length arrays rather than null, so every loop can run without null
		// checks.
		this.keys = new String[0];
		this.values = new String[keys.length];
		this.multiValues = new String[keys.length][];
		
		this.builder = new StringBuilder();
	}

	/**
	 * 移除所有键值对
	 */
	public synchronized void clear() {

		for (int i = 0; i < keys.length; ++i) {

			keys[i] = null;
			values[i] = null;

			if (multiValues[i] != null) {

				for (int j = 0; j < multiValues[i].length; ++j) {

					multiValues[i][j] = null;
				}

				multiValues[i] = null;
			}
		}

		this.keys = new String[0];
		this.values = new String[keys.length];
		this.multiValues = new String[keys.length][];
	}

	@Override
	public synchronized String toString() {

		try {

			// For example, entries a with "1" and b with the list x, null, y render as
			// a="1";b=["x", "y"].
			for (int i = 0; i < keys.length; ++i) {

				if (0 < i) {

					builder.append(';');
				}

				builder.append(keys[i]);
				builder.append('=');

				// add(key, value) rejects a null value, so a null here always means a list entry.
				if (values[i] != null) {

					appendQuoted(builder, values[i]);

				} else {

					builder.append('[');

					int count = 0;

					for (int j = 0; j < multiValues[i].length; ++j) {

						if (multiValues[i][j] != null) {

							// Counts only the items written, so no stray ", " appears when leading
							// elements are null.
							if (0 < count) {

								builder.append(", ");
							}

							appendQuoted(builder, multiValues[i][j]);

							++count;
						}
					}

					builder.append(']');
				}
			}

			return builder.toString();

		} finally {

			// The reset runs in finally, so text from a failed build cannot carry into the next
			// call.
			builder.setLength(0);
		}
	}

	/**
	 * 使用索引位置移除一个键值对，索引从零开始，重复调用可移除多个
	 * 
	 * @param index
	 *            待移除的键值对的索引
	 */
	private void removeEntry(int index) {

		// An out-of-range index is ignored. Otherwise every other slot is copied into arrays one
		// shorter, keeping order: keys a, b, c with index 1 become a, c.
		if (0 <= index && index < keys.length) {

			String[] keys = new String[this.keys.length - 1];
			String[] values = new String[keys.length];
			String[][] multiValues = new String[keys.length][];

			int newIndex = 0;

			for (int i = 0; i < this.keys.length; ++i) {

				if (i == index) {
					continue;
				}

				keys[newIndex] = this.keys[i];
				values[newIndex] = this.values[i];
				multiValues[newIndex] = this.multiValues[i];

				++newIndex;

				this.keys[i] = null;
				this.values[i] = null;
				this.multiValues[i] = null;
			}

			this.keys = keys;
			this.values = values;
			this.multiValues = multiValues;
		}
	}

	/**
	 * 校验键(key)是否有效，不能含空白字符、=、"、;、[
	 */
	private void checkKey(String key) {

		if (key == null) {

			throw new NullPointerException("无效键");
		}

		// An empty key also throws NullPointerException, not IllegalArgumentException.
		if (key.length() == 0) {

			throw new NullPointerException("无效键");
		}

		for (int i = 0; i < key.length(); ++i) {

			char c = key.charAt(i);

			// Rejects space, control characters and every separator toString writes, so a key
			// cannot break the key=value;... layout.
			if (c <= ' ' || c == ';' || c == '=' || c == '"' || c == '[') {

				throw new IllegalArgumentException("无效键");
			}
		}
	}

	/**
	 * Wraps the text in double quotes and puts a backslash before each backslash or quote, so the
	 * text a"b is written as "a\"b".
	 */
	private void appendQuoted(StringBuilder builder, String text) {

		int len = text.length();
		char c;

		builder.append('"');

		for (int i = 0; i < len; ++i) {

			c = text.charAt(i);

			if (c == '\\' || c == '"') {

				builder.append('\\');
			}

			builder.append(c);
		}

		builder.append('"');
	}

	/**
	 * 追加键值对
	 * 
	 * @param key
	 *            键
	 * @param array
	 *            值列表
	 */
	public synchronized void add(String key, String[] array) {

		checkKey(key);

		if (array == null) {

			throw new NullPointerException("无效值");
		}

		// Stores a clone, so later changes to the caller's array don't alter the stored list.
		addEntry(key, null, array.clone());
	}

	/**
	 * 移除一个键值对
	 * <p>
	 * 注意：这里会区分大小写
	 * 
	 * @param key
	 *            指定键
	 * @return true表示成功移除了一个键值对
	 */
	public synchronized boolean remove(String key) {

		if (key == null) {

			throw new NullPointerException("无效键");
		}

		for (int i = 0; i < this.keys.length; ++i) {

			// Matching is case-sensitive and exact, and keys are unique because addEntry replaces
			// duplicates, so the first hit is the only one.
			if (this.keys[i].length() == key.length() && this.keys[i].equals(key)) {

				removeEntry(i);

				return true;
			}
		}

		return false;
	}

	/**
	 * 内部方法，执行追加键值对到容器中
	 * <p>
	 * 假设此刻键值对都是合法的
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            字符串值
	 * @param array
	 *            值列表
	 */
	private void addEntry(String key, String value, String[] array) {

		// 如果存在相同的键
		for (int i = 0; i < this.keys.length; ++i) {

			// The loop breaks right after the removal, because removeEntry swaps this.keys for a
			// shorter array and shifts the indexes.
			if (this.keys[i].equals(key)) {

				// 移除和替换
				removeEntry(i);
				break;
			}
		}

		// Copies the existing entries in order into arrays one slot longer and puts the new entry
		// last, so a replaced key moves to the end.
		String[] keys = new String[this.keys.length + 1];
		String[] values = new String[keys.length];
		String[][] multiValues = new String[keys.length][];

		for (int i = 0; i < this.keys.length; ++i) {

			keys[i] = this.keys[i];
			values[i] = this.values[i];
			multiValues[i] = this.multiValues[i];
		}

		keys[keys.length - 1] = key;
		values[keys.length - 1] = value;
		multiValues[keys.length - 1] = array;

		this.keys = keys;
		this.values = values;
		this.multiValues = multiValues;
	}

	/**
	 * 追加键值对
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public synchronized void add(String key, String value) {

		checkKey(key);

		if (value == null) {

			throw new NullPointerException("无效值");
		}

		// The null array together with a non-null value marks a single-value entry for toString.
		addEntry(key, value, null);
	}
}
