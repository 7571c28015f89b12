package qhs.y4b8mkmzcb8txl2rsdef;

import app.codec.CommandLineArgs;
import app.codec.DialogMessageSink;
import app.codec.Server;
import app.codec.ServerConfig;
import app.codec.api.Context;
import app.codec.api.HeaderWriter;

/**
 * The program entry that qhs.Start calls by name. Runs for the life of the server and reports
 * its own errors through the message sink.
 */
public class fxkwdoe3xsdad891zgpz {

    /** The code CommandLineArgs leaves when no --Config option was given (it shows no message). */
    private static final int NO_CONFIG_OPTION = 2040;

    public void cahp56nl521i4x20p8yc(final String[] args) {
        final HeaderWriter sink = new DialogMessageSink();
        final CommandLineArgs commandLine = new CommandLineArgs();
        final Context context = commandLine.createContext(sink, args);
        if (context.helpRequested()) {
            return;
        }
        if (commandLine.getErrorCode() == NO_CONFIG_OPTION) {
            sink.showError("未设置" + CommandLineArgs.CONFIG_OPTION + "运行参数说明配置文件所在的目录。");
        }
        if (context.serverRoot() == null || context.configRoot() == null) {
            return;
        }
        final ServerConfig config = ServerConfig.read(context.serverRoot(), context.configRoot(), sink);
        if (config != null) {
            new Server(config, sink, context.noPrint()).run();
        }
    }
}
