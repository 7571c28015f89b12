/*
 * Turns the program's argument array into a Context by checking for a help request, then locating
 * and validating the server-root and config directories, then checking for the no-print flag.
 * createContext runs these steps in that order. Each parse method resets and then sets the shared
 * errorCode field, so the code a caller reads afterwards depends on which parse ran last. Problems
 * and help text are reported through the HeaderWriter passed into each call, and the returned
 * Context is an immutable snapshot of the results.
 */
package app.codec;

import java.io.File;

import app.codec.api.Context;
import app.codec.api.ContextFactory;
import app.codec.api.HeaderWriter;

/**
 * Builds the Context from the raw argument array. Error messages go to sink.showError and the
 * help text to sink.showMessage, and failures also leave a numeric code that getErrorCode returns.
 */
public class CommandLineArgs implements ContextFactory {

    /**
     * Zero after a successful parse; 1010 to 1040 mark server-root failures and 2010 to 2040 mark
     * config failures.
     */
    private int errorCode;
    /**
     * The two path options are matched as prefixes with a trailing '=', e.g. "--ServerRoot=/srv",
     * while the two flags must equal a whole argument.
     */
    public final static String SERVER_ROOT_OPTION = "--ServerRoot";
    public final static String CONFIG_OPTION = "--Config";
    public final static String NO_PRINT_OPTION = "--NoPrint";
    public final static String HELP_OPTION = "--Help";
    private final static String INDENT = "   ";

    public int getErrorCode(){
        return errorCode;
    }

    /**
     * Matching is exact and case-sensitive. The sink is not used here.
     */
    public boolean isNoPrint(final HeaderWriter sink, final String[] args) {
        for (String arg : args) {
            if (NO_PRINT_OPTION.equals(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty argument array counts as a help request, so running with no arguments shows the
     * usage text and returns true without further checks. Otherwise the first exact "--Help" shows
     * the same text, titled by the second showMessage argument.
     */
    public boolean printHelpIfRequested(final HeaderWriter sink, final String[] args) {
        if (args.length == 0) {
            sink.showMessage(
                    "程序运行参数："
                            + "\r\n"
                            + INDENT
                            + SERVER_ROOT_OPTION
                            + "=qhs的安装目录"
                            + "\r\n"
                            + INDENT
                            + CONFIG_OPTION
                            + "=配置文件所在的目录"
                            + "\r\n"
                            + INDENT
                            + NO_PRINT_OPTION
                            + "\r\n"
                            + INDENT
                            + HELP_OPTION
                    , "提示"
            );
            return true;
        }
        for (String arg : args) {
            if (HELP_OPTION.equals(arg)) {
                sink.showMessage(
                        "程序运行参数："
                                + "\r\n"
                                + INDENT
                                + SERVER_ROOT_OPTION
                                + "=qhs的安装目录"
                                + "\r\n"
                                + INDENT
                                + CONFIG_OPTION
                                + "=配置文件所在的目录"
                                + "\r\n"
                                + INDENT
                                + NO_PRINT_OPTION
                                + "\r\n"
                                + INDENT
                                + HELP_OPTION
                        , "提示"
                );
                return true;
            }
        }
        return false;
    }

    private void resetErrorCode() {
        errorCode = 0;
    }

    /**
     * Scans the arguments in order and uses the first "--ServerRoot=" whose value is non-empty;
     * e.g. {"--ServerRoot=", "--ServerRoot=/srv"} skips the first and validates "/srv". Each error
     * path shows one message and returns null.
     */
    public String parseServerRoot(final HeaderWriter sink, final String[] args) {
        resetErrorCode();
        for (String arg : args) {
            if (arg.startsWith(SERVER_ROOT_OPTION + "=")) {
                // A bare "--ServerRoot=" carries no path, so it is skipped rather than treated as
                // an error.
                if (arg.length() <= (SERVER_ROOT_OPTION + "=").length()) {
                    continue;
                }
                final String path = arg.substring((SERVER_ROOT_OPTION + "=").length());
                File f = new File(path);
                // The checks run exists, then directory, then readable, so a missing path reports
                // 1010 and never reaches the directory check.
                if (!f.exists()) {
                    errorCode = 1010;
                    sink.showError(
                            SERVER_ROOT_OPTION +
                                    "参数说明服务器所在的“"
                                    + path
                                    + "”目录不存在。"
                    );
                    return null;
                }
                if (!f.isDirectory()) {
                    errorCode = 1020;
                    sink.showError(
                            SERVER_ROOT_OPTION +
                                    "参数说明的“"
                                    + path
                                    + "”不是目录。"
                    );
                    return null;
                }
                if (!f.canRead()) {
                    errorCode = 1030;
                    sink.showError(
                            SERVER_ROOT_OPTION +
                                    "参数说明的“"
                                    + path
                                    + "”目录不可读。"
                    );
                    return null;
                }
                // Returns an absolute path ending with the platform separator, e.g. "/srv" becomes
                // "/srv/" on Unix, so file names can be appended directly. Later matching options
                // are ignored once one is accepted.
                return f.getAbsolutePath() + File.separatorChar;
            }
        }
        // Reached when no argument carries a non-empty value, including when the array is empty.
        errorCode = 1040;
        sink.showError(
                "未设置"
                        + SERVER_ROOT_OPTION
                        + "运行参数说明服务器所在的目录。"
        );
        return null;
    }

    /**
     * Same scan and checks as parseServerRoot, with codes 2010 to 2030.
     */
    public String parseConfig(final HeaderWriter sink, final String[] args) {
        resetErrorCode();
        for (String arg : args) {
            if (arg.startsWith(CONFIG_OPTION + "=")) {
                if (arg.length() <= (CONFIG_OPTION + "=").length()) {
                    continue;
                }
                final String path = arg.substring((CONFIG_OPTION + "=").length());
                final File f = new File(path);
                if (!f.exists()) {
                    errorCode = 2010;
                    sink.showError(
                            CONFIG_OPTION
                                    + "参数说明的“"
                                    + path
                                    + "”目录不存在。"
                    );
                    return null;
                }
                if (!f.isDirectory()) {
                    errorCode = 2020;
                    sink.showError(
                            CONFIG_OPTION
                                    + "参数说明的“"
                                    + path
                                    + "”不是目录。"
                    );
                    return null;
                }
                if (!f.canRead()) {
                    errorCode = 2030;
                    sink.showError(
                            CONFIG_OPTION
                                    + "参数说明的“"
                                    + path
                                    + "”目录不可读。"
                    );
                    return null;
                }
                return f.getAbsolutePath() + File.separatorChar;
            }
        }
        // Unlike the server-root case, a missing config option shows no message; it only leaves
        // code 2040 and a null path.
        errorCode = 2040;
        return null;
    }

    /**
     * Help short-circuits everything: the result has null roots and noPrint false, and errorCode
     * keeps whatever value an earlier call left.
     */
    @Override
    public Context createContext(final HeaderWriter sink, final String[] args) {
        final boolean helpRequested = printHelpIfRequested(sink, args);
        if (helpRequested) {
            return new ParseResult(helpRequested, null, null, false);
        }
        final String serverRoot = parseServerRoot(sink, args);
        final int serverRootError = errorCode;
        // parseConfig resets errorCode: when the config option parses, the server-root code is put
        // back; when both fail, the config code is the one left.
        final String configRoot = parseConfig(sink, args);
        // Example: with the server root missing (1040) and a valid config, parseConfig leaves 0,
        // so 1040 is restored. With a valid server root but no config option, the final code is
        // 2040 even though no message was shown.
        if (errorCode == 0) {
            errorCode = serverRootError;
        }
        // Either root may be null here; the Context is still built, and the caller checks
        // getErrorCode and the roots.
        final boolean noPrint = isNoPrint(sink, args);
        return new ParseResult(helpRequested, serverRoot, configRoot, noPrint);
    }

    /**
     * Immutable holder of the four results; its accessors return the constructor values as given.
     */
    private static class ParseResult implements Context {

        private final boolean helpRequested;
        private final String serverRoot;
        private final String configRoot;
        private final boolean noPrint;

        public ParseResult(
                final boolean helpRequested
                , final String serverRoot
                , final String configRoot
                , final boolean noPrint
        ) {
            this.helpRequested = helpRequested;
            this.serverRoot = serverRoot;
            this.configRoot = configRoot;
            this.noPrint = noPrint;
        }

        @Override
        public boolean helpRequested() {
            return helpRequested;
        }

        @Override
        public boolean noPrint() {
            return noPrint;
        }

        @Override
        public String serverRoot() {
            return serverRoot;
        }

        @Override
        public String configRoot() {
            return configRoot;
        }
    }
}
