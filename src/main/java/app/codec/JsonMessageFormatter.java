package app.codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.codec.api.CodecFactory;
import app.codec.api.MessageFormatter;

/**
 * Renders each HTTP/2 frame summary as a pretty-printed JSON object. Optional fields are left out
 * when their argument is negative.
 */
public class JsonMessageFormatter implements MessageFormatter {
	private final Gson gson;

	{
		// Pretty printing makes every result span several indented lines.
		gson = new GsonBuilder().setPrettyPrinting().create();
	}

	@Override
	public String formatCodes(int fl, int id, int cap) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "CONTINUATION");
		String str = new String();
		// Flag names are listed END_HEADERS then END_STREAM, separated by a comma. With neither
		// bit 0x4 nor 0x1 set, the value is an empty string.
		if ((fl & 4) > 0) {
			str += "END_HEADERS";
		}
		if ((fl & 1) > 0) {
			if (str.isEmpty() == false) {
				str += ", ";
			}
			str += "END_STREAM";
		}
		object.addProperty("frameFlags", str);
		object.addProperty("streamIdentifier", id);
		object.addProperty("headerBlockFragmentLength", cap);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatRecord(CodecFactory factory) {
		JsonObject object = new JsonObject();
		int cap = factory.getCapacity();
		int fl = factory.getFlags();
		// The getFlags value is reported as unused space, and used space is capacity minus it. For
		// example, 4096 and 1000 give 3096.
		int used = cap - fl;
		int cnt = factory.getCount();
		object.addProperty("availableSpace", cap);
		object.addProperty("usedSpace", used);
		object.addProperty("unusedSpace", fl);
		object.addProperty("headerCount", cnt);
		// With a count of zero or less, the "headers" member is left out entirely rather than
		// written empty.
		if (0 < cnt) {
			JsonObject headers = new JsonObject();
			for (int i = 0; i < cnt; ++i) {
				CodecFactory.StreamCodec stream = factory.codecAt(i);
				// Keys are the decimal index ("0", "1", ...), so entries keep their position.
				// Input and output are joined with a colon.
				String combined = new String(stream.getInput()) + ":" + new String(stream.getOutput());
				headers.addProperty(Integer.toString(i), combined);
			}
			object.add("headers", headers);
		}
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatFive(int fl, int id, int last, int err, int winc) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "GOAWAY");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("lastStreamID", last);
		object.addProperty("errorCode", err);
		// A negative winc means no debug data length is reported.
		if (0 <= winc) {
			object.addProperty("additionalDebugDataLength", winc);
		}
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatArrays(int fl, int id, int[] i, int[] v) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "SETTINGS");
		object.addProperty("frameFlags", (fl & 1) > 0 ? "ACK" : "");
		object.addProperty("streamIdentifier", id);
		int cnt = 0;
		JsonObject settings = new JsonObject();
		if (i != null && v != null) {
			// Only pairs up to the shorter array are read. A null array yields no parameters.
			for (int idx = 0; idx < i.length && idx < v.length; ++idx) {
				// The value is widened to long before the sign test, and negative values are
				// dropped as absent.
				long num = v[idx];
				if (num < 0) {
					continue;
				}
				int flag = i[idx];
				String param = null;
				if (flag == 1) {
					param = "SETTINGS_HEADER_TABLE_SIZE";
				}
				else if (flag == 8) {
					param = "SETTINGS_ENABLE_CONNECT_PROTOCOL";
				}
				else if (flag == 2) {
					param = "SETTINGS_ENABLE_PUSH";
				}
				else if (flag == 3) {
					param = "SETTINGS_MAX_CONCURRENT_STREAMS";
				}
				else if (flag == 4) {
					param = "SETTINGS_INITIAL_WINDOW_SIZE";
				}
				else if (flag == 5) {
					param = "SETTINGS_MAX_FRAME_SIZE";
				}
				else if (flag == 6) {
					param = "SETTINGS_MAX_HEADER_LIST_SIZE";
				}
				// Identifiers other than 1 to 6 and 8 are skipped and not counted.
				if (param != null) {
					settings.addProperty(param, num);
					cnt++;
				}
			}
		}
		// "parameters" appears only if at least one known setting was written.
		if (0 < cnt) {
			object.add("parameters", settings);
		}
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatPair(int id, int err) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "RST_STREAM");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("errorCode", err);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatWindow(int fl, int id, int _id, int cap) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PUSH_PROMISE");
		String str = new String();
		if ((fl & 4) > 0) {
			str += "END_HEADERS";
		}
		object.addProperty("frameFlags", str);
		object.addProperty("streamIdentifier", id);
		object.addProperty("promisedStreamID", _id);
		object.addProperty("headerBlockFragmentLength", cap);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatFour(int fl, int id, int cap, int pad) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "DATA");
		String str = new String();
		if ((fl & 1) > 0) {
			str += "END_STREAM";
		}
		if ((fl & 8) > 0) {
			if (str.isEmpty() == false) {
				str += ", ";
			}
			str += "PADDED";
		}
		object.addProperty("frameFlags", str);
		object.addProperty("streamIdentifier", id);
		object.addProperty("dataLength", cap);
		// A negative pad leaves out padLength.
		if (0 <= pad) {
			object.addProperty("padLength", pad);
		}
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatPriority(int fl, int id, boolean ex, int depend, int w) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PRIORITY");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("e", ex);
		object.addProperty("streamDependency", depend);
		object.addProperty("weight", w);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatLine(int fl, int id, int cap) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "PING");
		object.addProperty("frameFlags", (fl & 1) > 0 ? "ACK" : "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("opaqueDataLength", cap);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatCodesWindow(int fl, int id, int winc) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "WINDOW_UPDATE");
		object.addProperty("frameFlags", "");
		object.addProperty("streamIdentifier", id);
		object.addProperty("windowSizeIncrement", winc);
		String json = gson.toJson(object);
		return json;
	}

	@Override
	public String formatHeaders(int fl, int id, int pad, int ex, int depend, int w, int cap) {
		JsonObject object = new JsonObject();
		object.addProperty("frameType", "HEADERS");
		// Flag names appear in the order END_HEADERS, END_STREAM, PADDED, PRIORITY. Bits not
		// tested here are not shown.
		String str = new String();
		if ((fl & 4) > 0) {
			str += "END_HEADERS";
		}
		if ((fl & 1) > 0) {
			if (str.isEmpty() == false) {
				str += ", ";
			}
			str += "END_STREAM";
		}
		if ((fl & 8) > 0) {
			if (str.isEmpty() == false) {
				str += ", ";
			}
			str += "PADDED";
		}
		if ((fl & 0x20) > 0) {
			if (str.isEmpty() == false) {
				str += ", ";
			}
			str += "PRIORITY";
		}
		object.addProperty("frameFlags", str);
		object.addProperty("streamIdentifier", id);
		if (0 <= pad) {
			object.addProperty("padLength", pad);
		}
		// A negative ex, depend, w or pad leaves out its field. Here ex is written as the string
		// "true" or "false", not a JSON boolean.
		if (0 <= ex) {
			object.addProperty("e", ex == 0 ? "false" : "true");
		}
		if (0 <= depend) {
			object.addProperty("streamDependency", depend);
		}
		if (0 <= w) {
			object.addProperty("weight", w);
		}
		object.addProperty("headerBlockFragmentLength", cap);
		String json = gson.toJson(object);
		return json;
	}
}
