/*
 * Turns the fields of HTTP/2 frames, and a snapshot of a header table, into pretty-printed JSON
 * strings. Each format method builds a fresh JsonObject holding the frame type, the flag names
 * decoded from the flags bit mask, the stream identifier and the frame's own fields. It then
 * serializes that object through one shared Gson instance built in the instance initializer. No
 * other state is kept between calls, so the methods can be called in any order. Some methods treat
 * a negative numeric argument as absent and leave its key out of the output.
 */
package app.codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.codec.api.CodecFactory;
import app.codec.api.MessageFormatter;

public class JsonMessageFormatter implements MessageFormatter {
	/**
	 * One Gson instance is shared by every format method. Pretty printing makes each result span
	 * several indented lines.
	 */
	private final Gson gson;

	{
		gson = new GsonBuilder().setPrettyPrinting().create();
	}

	@Override
	public String formatContinuation(int flags, int id, int fragmentLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "CONTINUATION");
		// Bit 0x4 is named END_HEADERS and bit 0x1 END_STREAM, joined with ", ". For example,
		// flags 5 gives "END_HEADERS, END_STREAM". Flags 0 gives an empty string, and the key is
		// still written.
		String frameFlags = new String();
		if ((flags & 4) > 0) {
			frameFlags += "END_HEADERS";
		}
		if ((flags & 1) > 0) {
			// The separator is added only when a name already precedes it, so the string never
			// starts with a comma.
			if (frameFlags.isEmpty() == false) {
				frameFlags += ", ";
			}
			frameFlags += "END_STREAM";
		}
		object.addProperty("frameFlags", frameFlags);
		object.addProperty("streamIdentifier", id);
		object.addProperty("headerBlockFragmentLength", fragmentLength);
		return gson.toJson(object);
	}

	@Override
	public String formatDynamicTable(CodecFactory table) {
		JsonObject object = new JsonObject();
		int capacity = table.getCapacity();
		int unused = table.getUnusedSpace();
		// The used space is the capacity minus the unused space. For example, 4096 and 1000 give
		// 3096.
		int used = capacity - unused;
		// Entries are read by position, from 0 to count minus 1, through entryAt.
		int cnt = table.getCount();
		object.addProperty("availableSpace", capacity);
		object.addProperty("usedSpace", used);
		object.addProperty("unusedSpace", unused);
		object.addProperty("headerCount", cnt);
		// The headers object is added only when the count is positive, so an empty table produces
		// no "headers" key at all.
		if (0 < cnt) {
			JsonObject headers = new JsonObject();
			for (int i = 0; i < cnt; ++i) {
				CodecFactory.StreamCodec entry = table.entryAt(i);
				// Keys are the decimal index ("0", "1", ...), so entries keep their position.
				// Name and value are joined with a colon.
				String combined = new String(entry.getName()) + ":" + new String(entry.getValue());
				headers.addProperty(Integer.toString(i), combined);
			}
			object.add("headers", headers);
		}
		return gson.toJson(object);
	}

	@Override
	public String formatGoAway(int flags, int id, int lastStreamId, int errorCode, int debugDataLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "GOAWAY");
		// For GOAWAY, frameFlags is always an empty string, whatever the flags argument holds.
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("lastStreamID", lastStreamId);
		object.addProperty("errorCode", errorCode);
		// A negative debugDataLength means no debug data length is reported.
		if (0 <= debugDataLength) {
			object.addProperty("additionalDebugDataLength", debugDataLength);
		}
		return gson.toJson(object);
	}

	@Override
	public String formatSettings(int flags, int id, int[] ids, int[] values) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "SETTINGS");
		// Only bit 0x1 is read, as ACK. Every other bit is left out of the output.
		object.addProperty("frameFlags", (flags & 1) > 0 ? "ACK" : "");
		object.addProperty("streamIdentifier", id);
		int cnt = 0;
		JsonObject settings = new JsonObject();
		// Null arrays skip the loop. Otherwise identifiers and values are paired only up to the
		// shorter array's length.
		if (ids != null && values != null) {
			for (int idx = 0; idx < ids.length && idx < values.length; ++idx) {
				// Negative values are skipped and not counted, so such pairs never appear in the
				// output.
				long value = values[idx];
				if (value < 0) {
					continue;
				}
				int setting = ids[idx];
				String param = null;
				// Identifiers 1 to 6 and 8 map to setting names. Any other identifier, such as 7,
				// leaves param null, and its pair is dropped.
				if (setting == 1) {
					param = "SETTINGS_HEADER_TABLE_SIZE";
				}
				else if (setting == 8) {
					param = "SETTINGS_ENABLE_CONNECT_PROTOCOL";
				}
				else if (setting == 2) {
					param = "SETTINGS_ENABLE_PUSH";
				}
				else if (setting == 3) {
					param = "SETTINGS_MAX_CONCURRENT_STREAMS";
				}
				else if (setting == 4) {
					param = "SETTINGS_INITIAL_WINDOW_SIZE";
				}
				else if (setting == 5) {
					param = "SETTINGS_MAX_FRAME_SIZE";
				}
				else if (setting == 6) {
					param = "SETTINGS_MAX_HEADER_LIST_SIZE";
				}
				if (param != null) {
					// A repeated identifier overwrites the earlier value under the same key. cnt
					// still grows, but it is only tested for being above zero.
					settings.addProperty(param, value);
					cnt++;
				}
			}
		}
		// The parameters key appears only when at least one pair was recognized and non-negative.
		if (0 < cnt) {
			object.add("parameters", settings);
		}
		return gson.toJson(object);
	}

	@Override
	public String formatRstStream(int id, int errorCode) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "RST_STREAM");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("errorCode", errorCode);
		return gson.toJson(object);
	}

	@Override
	public String formatPushPromise(int flags, int id, int promisedStreamId, int fragmentLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PUSH_PROMISE");
		String frameFlags = new String();
		// For PUSH_PROMISE only bit 0x4, END_HEADERS, is read.
		if ((flags & 4) > 0) {
			frameFlags += "END_HEADERS";
		}
		object.addProperty("frameFlags", frameFlags);
		object.addProperty("streamIdentifier", id);
		object.addProperty("promisedStreamID", promisedStreamId);
		object.addProperty("headerBlockFragmentLength", fragmentLength);
		return gson.toJson(object);
	}

	@Override
	public String formatData(int flags, int id, int dataLength, int padLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "DATA");
		String frameFlags = new String();
		// For DATA, bit 0x1 is END_STREAM and bit 0x8 is PADDED. For example, flags 9 gives
		// "END_STREAM, PADDED".
		if ((flags & 1) > 0) {
			frameFlags += "END_STREAM";
		}
		if ((flags & 8) > 0) {
			if (frameFlags.isEmpty() == false) {
				frameFlags += ", ";
			}
			frameFlags += "PADDED";
		}
		object.addProperty("frameFlags", frameFlags);
		object.addProperty("streamIdentifier", id);
		object.addProperty("dataLength", dataLength);
		// A negative padLength leaves out padLength.
		if (0 <= padLength) {
			object.addProperty("padLength", padLength);
		}
		return gson.toJson(object);
	}

	@Override
	public String formatPriority(int flags, int id, boolean exclusive, int streamDependency, int weight) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PRIORITY");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		// Here exclusive is written as a JSON boolean, unlike formatHeaders, which writes it as a
		// string.
		object.addProperty("e", exclusive);
		object.addProperty("streamDependency", streamDependency);
		object.addProperty("weight", weight);
		return gson.toJson(object);
	}

	@Override
	public String formatPing(int flags, int id, int opaqueDataLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PING");
		// Only bit 0x1 is read, as ACK.
		object.addProperty("frameFlags", (flags & 1) > 0 ? "ACK" : "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("opaqueDataLength", opaqueDataLength);
		return gson.toJson(object);
	}

	@Override
	public String formatWindowUpdate(int flags, int id, int windowSizeIncrement) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "WINDOW_UPDATE");
		// For WINDOW_UPDATE, frameFlags is always an empty string.
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("windowSizeIncrement", windowSizeIncrement);
		return gson.toJson(object);
	}

	@Override
	public String formatHeaders(int flags, int id, int padLength, int exclusive, int streamDependency, int weight, int fragmentLength) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "HEADERS");
		String frameFlags = new String();
		// Names are appended in a fixed order: END_HEADERS (0x4), END_STREAM (0x1), PADDED (0x8),
		// PRIORITY (0x20). For example, flags 0x2D gives "END_HEADERS, END_STREAM, PADDED,
		// PRIORITY".
		if ((flags & 4) > 0) {
			frameFlags += "END_HEADERS";
		}
		if ((flags & 1) > 0) {
			if (frameFlags.isEmpty() == false) {
				frameFlags += ", ";
			}
			frameFlags += "END_STREAM";
		}
		if ((flags & 8) > 0) {
			if (frameFlags.isEmpty() == false) {
				frameFlags += ", ";
			}
			frameFlags += "PADDED";
		}
		if ((flags & 0x20) > 0) {
			if (frameFlags.isEmpty() == false) {
				frameFlags += ", ";
			}
			frameFlags += "PRIORITY";
		}
		object.addProperty("frameFlags", frameFlags);
		object.addProperty("streamIdentifier", id);
		if (0 <= padLength) {
			object.addProperty("padLength", padLength);
		}
		// A negative exclusive, streamDependency, weight or padLength leaves out its field. Here
		// exclusive is written as the string "true" or "false", not a JSON boolean.
		if (0 <= exclusive) {
			object.addProperty("e", exclusive == 0 ? "false" : "true");
		}
		if (0 <= streamDependency) {
			object.addProperty("streamDependency", streamDependency);
		}
		if (0 <= weight) {
			object.addProperty("weight", weight);
		}
		// The fragment length is always written, even when it is negative.
		object.addProperty("headerBlockFragmentLength", fragmentLength);
		return gson.toJson(object);
	}
}
