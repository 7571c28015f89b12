/*
 * Loads the server's settings from one configuration file and exposes them as public fields, plus
 * the HTTPS key files as KeyFileEntry values. read builds the path, reads the file as UTF-8,
 * parses it with a KeyValueParser and then fills each field through get, list and number. Those
 * helpers throw an IllegalArgumentException made by bad; read catches it, shows its message
 * through the sink and returns null, so callers get either a fully checked config or null. The SSL
 * keys are read only when SSLPort is present. getKeyFileEntries pairs each key file with its
 * password.
 */
package app.codec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.codec.api.ConnectionInfo;
import app.codec.api.HeaderWriter;
import app.codec.api.KeyFileEntry;
import qhs.sys.KeyValue;
import qhs.sys.KeyValueParser;

/**
 * The server's configuration: the file qhs.conf in the --Config folder, in KeyValueParser syntax
 * (key = "value"; list = ["a", "b"]). Every failure is reported through the message sink and
 * makes read return null. It is also the list of key files for HTTPS.
 */
public class ServerConfig implements ConnectionInfo {

    /**
     * Appended to configRoot with no separator added, so configRoot must already end with one.
     */
    public static final String FILE_NAME = "qhs.conf";

    /**
     * Holds the parsed keys between parse in read and the get and list lookups that follow it.
     */
    private final KeyValueParser parser = new KeyValueParser();
    /**
     * Receives every error message; read returns null after each one.
     */
    private final HeaderWriter sink;
    private final String path;

    /**
     * Filled only by read; each field holds its key's checked value once read returns non-null.
     */
    public String address;
    public int port;
    public String pluginFolder;
    public String fileRetriever;
    public String fileRetrieverCommand;
    public String errorResponseCreater;
    public String debugOutputer;
    public String[] httpServiceModules;
    public String urlRewriter;
    public String wsServiceModule;
    public int requestMaxTimes;
    public long sleepMaxTime;
    public int shutdownPort;
    public String shutdownPasswordHash;
    /** The HTTPS port; 0 when HTTPS does not run. */
    public int sslPort;
    /**
     * Empty by default, so getKeyFileEntries returns zero entries when SSLPort is absent.
     */
    public String[] keyFiles = new String[0];
    public String[] keyFilePasswords = new String[0];

    /** A key store file and its password (empty when none is configured). */
    public record KeyFile(String getFilePath, String getPassword) implements KeyFileEntry {
        /**
         * The component names make the record's accessors getFilePath() and getPassword().
         */
        @Override
        public boolean isEnabled() {
            // Every entry built here counts as enabled.
            return true;
        }
    }

    private ServerConfig(final String path, final HeaderWriter sink) {
        this.path = path;
        this.sink = sink;
    }

    /**
     * Returns null on any read, syntax or value error, after the sink has shown the message;
     * returns a config only if every key checks out.
     */
    public static ServerConfig read(final String serverRoot, final String configRoot, final HeaderWriter sink) {
        final ServerConfig config = new ServerConfig(configRoot + FILE_NAME, sink);
        final String text;
        try {
            text = new String(Files.readAllBytes(new File(config.path).toPath()), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            sink.showError("配置文件“" + config.path + "”无法读取：" + e);
            return null;
        }
        // A syntax error is reported with the parser's result string and error detail.
        if (!config.parser.parse(text)) {
            sink.showError("配置文件“" + config.path + "”格式错误：" + config.parser.getParsingResultString()
                    + "（" + config.parser.getErrorDetail() + "）");
            return null;
        }
        try {
            config.address = config.get("Address", false);
            config.port = config.number("Port", 1, 65535);
            // Joined by plain concatenation, so the folder value is taken relative to serverRoot.
            config.pluginFolder = serverRoot + config.get("PluginFolder", false);
            config.fileRetriever = config.get("FileRetriever", false);
            config.fileRetrieverCommand = config.get("FileRetrieverCommand", true);
            config.errorResponseCreater = config.get("ErrorResponseCreater", true);
            config.debugOutputer = config.get("DebugOutputer", true);
            config.httpServiceModules = config.list("HTTPServiceModules", true);
            // An absent key gives an empty list and is accepted, but an empty string inside the
            // list is rejected.
            if (Arrays.asList(config.httpServiceModules).contains("")) {
                throw config.bad("HTTPServiceModules", "应为类名的列表，如 [\"a.B\", \"c.D\"]");
            }
            config.urlRewriter = config.get("URLRewriter", true);
            // URLRewriter may be absent (null) but must not be set to an empty string.
            if ("".equals(config.urlRewriter)) {
                throw config.bad("URLRewriter", "为空");
            }
            config.wsServiceModule = config.get("WSServiceModule", true);
            config.requestMaxTimes = config.number("RequestMaxTimes", 1, Integer.MAX_VALUE);
            // Parsed as an int and widened to long, so the limit is Integer.MAX_VALUE.
            config.sleepMaxTime = config.number("SleepMaxTime", 1, Integer.MAX_VALUE);
            config.shutdownPort = config.number("ShutdownPort", 1, 65535);
            config.shutdownPasswordHash = config.get("ShutdownPassword", false);
            // Only exactly 64 lowercase hex characters pass; an uppercase digest fails.
            if (!config.shutdownPasswordHash.matches("[0-9a-f]{64}")) {
                throw config.bad("ShutdownPassword", "不是64位小写十六进制的SHA-256值");
            }
            // Without SSLPort, sslPort stays 0 and both key arrays stay empty.
            if (config.parser.get("SSLPort") != null) {
                config.sslPort = config.number("SSLPort", 1, 65535);
                config.keyFiles = config.list("KeyFiles", false);
                if (config.keyFiles.length == 0 || Arrays.asList(config.keyFiles).contains("")) {
                    throw config.bad("KeyFiles", "应为非空路径的列表");
                }
                config.keyFilePasswords = config.list("KeyFilePasswords", true);
                // Fewer passwords than files is allowed: getKeyFileEntries gives the missing ones
                // "".
                if (config.keyFilePasswords.length > config.keyFiles.length) {
                    throw config.bad("KeyFilePasswords", "比KeyFiles的项多");
                }
            }
        } catch (final IllegalArgumentException e) {
            sink.showError(e.getMessage());
            return null;
        }
        return config;
    }

    /** The value of a single-value key; null for an absent optional key. */
    private String get(final String key, final boolean optional) {
        // The optional check comes first, so an absent optional key never reaches bad.
        final KeyValue kv = parser.get(key);
        if (kv == null && optional) {
            return null;
        }
        // A key present as a list has a null value and is rejected here as not a single value.
        if (kv == null || kv.getValue() == null) {
            throw bad(key, kv == null ? "未设置" : "应为单个值");
        }
        return kv.getValue();
    }

    /** The entries of a list key; empty for an absent optional key. */
    private String[] list(final String key, final boolean optional) {
        final KeyValue kv = parser.get(key);
        if (kv == null && optional) {
            // An empty array rather than null, so callers can run Arrays.asList on the result
            // without a null check.
            return new String[0];
        }
        if (kv == null || kv.getArray() == null) {
            throw bad(key, kv == null ? "未设置" : "应为列表");
        }
        return kv.getArray();
    }

    @Override
    public KeyFileEntry[] getKeyFileEntries() {
        final KeyFileEntry[] entries = new KeyFileEntry[keyFiles.length];
        for (int i = 0; i < entries.length; i++) {
            // With three key files and one password, entry 0 gets that password and entries 1 and
            // 2 get "".
            entries[i] = new KeyFile(keyFiles[i], i < keyFilePasswords.length ? keyFilePasswords[i] : "");
        }
        return entries;
    }

    private int number(final String key, final int min, final int max) {
        // A missing key throws from get before parsing is tried.
        final String value = get(key, false);
        try {
            // For Port, "8080" returns 8080, while "0" and "abc" both fall through to the throw
            // below; a NumberFormatException is swallowed so both cases share one message.
            final int n = Integer.parseInt(value);
            if (min <= n && n <= max) {
                return n;
            }
        } catch (final NumberFormatException e) {
        }
        throw bad(key, "“" + value + "”不是" + min + "到" + max + "之间的整数");
    }

    private IllegalArgumentException bad(final String key, final String why) {
        // Returned rather than thrown, so call sites write "throw bad(...)" and the compiler sees
        // that the branch ends.
        return new IllegalArgumentException("配置文件“" + path + "”中的" + key + "：" + why + "。");
    }
}
