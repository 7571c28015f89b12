package app.codec;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.codec.api.ClassProvider;
import app.codec.api.FrameStream;
import app.codec.api.HeaderWriter;
import app.codec.api.MessageFormatter;
import app.codec.api.RequestRouter;
import app.codec.api.ResourceHandler;
import app.codec.api.WorkerThread2;
import qhs.api.DebugOutputApi;
import qhs.api.StreamListener;
import qhs.interfaces.Connection;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.WebSocketStream;
import qhs.sys.ServerVersion;

/**
 * The running server: loads and wraps the configured plug-ins, listens for the shutdown password,
 * accepts connections until it is told to exit, then stops accepting, closes the connections and
 * finishes the plug-ins.
 */
public class Server {

    /** The message tables this program holds for its checked parts: none (see README). */
    static final String[][] TABLES = {};

    final ServerConfig config;
    final HeaderWriter sink;
    final boolean noPrint;
    final PluginInvoker invoker = new PluginInvoker();
    final ServerState status = new ServerState(invoker);
    final HandlerDelegate errorHandler = new HandlerDelegate();
    final ErrorResponseCreater defaultErrorPage = new ErrorPageResponse();
    final DelegatingRewriter rewriter = new DelegatingRewriter();
    final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    /**
     * The connections' Logger (its sink the configured DebugOutputer) and its formatter of frames and
     * tables, which is null without a DebugOutputer.
     */
    final DebugOutputLogger logger = new DebugOutputLogger();
    MessageFormatter formatter;
    /** The messages of the WebSocket streams, at the indexes qhs.codec.WebSocketSession reads. */
    final WebSocketOptions webSocketOptions = new WebSocketOptions(new String[] { null, null, null, null, null,
            null, null, null, null, null, "连接已关闭。", "WebSocket流已关闭。", "WebSocket帧未能完整写出。",
            "没有等待读取的完整消息。", null, "发送WebSocket文本消息，", "发送WebSocket二进制消息，", "字节。" });
    ResourceHandler retriever;
    DebugOutputApi debug;
    /** The WSServiceModule that takes every WebSocket stream; null when none is configured. */
    StreamListener wsModule;

    public Server(final ServerConfig config, final HeaderWriter sink, final boolean noPrint) {
        this.config = config;
        this.sink = sink;
        this.noPrint = noPrint;
    }

    protected ResourceHandler createRetriever(final ClassProvider provider) throws Throwable {
        return new RetrieverResourceHandler(TABLES, provider);
    }

    protected qhs.api.ErrorHandler createErrorHandler(final ClassProvider provider) throws Throwable {
        return new ReflectiveErrorHandler(TABLES, provider);
    }

    protected DebugOutputApi createDebugOutputer(final ClassProvider provider) throws Throwable {
        return new DebugOutputWrapper(TABLES, provider);
    }

    protected StreamListener createWSServiceModule(final ClassProvider provider) throws Throwable {
        return new ServiceModuleWrapper(TABLES, provider);
    }

    protected RequestRouter createThreadRunner() {
        return new ThreadRunner(new String[0]);
    }

    /** Runs until the server exits; every failure is reported through the sink. */
    public void run() {
        RequestRouter runner = null;
        WorkerThread2 acceptThread = null;
        ShutdownListener shutdown = null;
        ServerSocketChannel serverChannel = null;
        try {
            final ClassLoader loader = pluginLoader();
            retriever = createRetriever(new PluginClass(config.fileRetriever, loader));
            invoker.add(retriever.getContext());
            retriever.initialize();
            if (config.fileRetrieverCommand != null) {
                retriever.mapPath(config.fileRetrieverCommand);
            }
            if (config.errorResponseCreater != null) {
                final qhs.api.ErrorHandler handler = createErrorHandler(new PluginClass(config.errorResponseCreater, loader));
                invoker.add(handler);
                errorHandler.setResponder(handler);
            }
            if (config.debugOutputer != null) {
                debug = createDebugOutputer(new PluginClass(config.debugOutputer, loader));
                invoker.add(debug);
                debug.startDebug();
                formatter = new JsonMessageFormatter();
                logger.setLogSink(debug);
            }
            if (config.wsServiceModule != null) {
                wsModule = createWSServiceModule(new PluginClass(config.wsServiceModule, loader));
                invoker.add(wsModule);
            }
            shutdown = new ShutdownListener(config.shutdownPort, hexBytes(config.shutdownPasswordHash));
            shutdown.setStatus(status);
            shutdown.execute();
            serverChannel = ServerSocketChannel.open();
            serverChannel.bind(new InetSocketAddress(config.address, config.port));
            runner = createThreadRunner();
            runner.dispatch(status, new DigestFactory().getNodes(1)[0], new HttpAcceptor(this, serverChannel));
            acceptThread = runner.selectWorker(sink);
            if (acceptThread == null) {
                return;
            }
            if (!noPrint) {
                System.out.println(ServerVersion.name + " " + ServerVersion.version + " http://" + config.address + ":"
                        + config.port + "/");
            }
            while (!status.isServerExiting()) {
                shutdown.isRunning();
                Thread.sleep(100);
            }
        } catch (final Throwable e) {
            sink.writeName(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            status.setExiting();
            if (runner != null) {
                runner.addRoute(acceptThread);
            }
            try {
                if (serverChannel != null) {
                    serverChannel.close();
                }
            } catch (final Exception e) {
            }
            for (final Connection connection : connections) {
                connection.close();
            }
            if (shutdown != null) {
                shutdown.shutdown();
            }
            try {
                if (wsModule != null) {
                    wsModule.reset();
                }
            } catch (final Throwable e) {
                sink.writeName(e.toString());
            }
            try {
                if (retriever != null) {
                    retriever.open();
                }
            } catch (final Throwable e) {
                sink.writeName(e.toString());
            }
            try {
                if (debug != null) {
                    logger.setLogSink(null);
                    debug.finish();
                }
            } catch (final Throwable e) {
                sink.writeName(e.toString());
            }
        }
    }

    /**
     * DATA on a WebSocket stream of an HTTP/2 connection: the payload goes to the stream, each whole
     * message to the module's invoke (the context holds the CONNECT request); a Close is echoed and
     * ends the stream, as do false from invoke or a throw; END_STREAM from the client removes it.
     */
    void webSocketData(final RequestContext context, final ConnectionContext connection, final int streamId,
            final int flags, final byte[] data, final int length, final ThreadBufferPool buffers) throws Throwable {
        final StreamPool pool = connection.streamPool;
        pool.selectStream(streamId);
        final FrameStream stream = pool.getCurrentStream();
        final WebSocketStream adapter = pool.getCurrentAdapter();
        if (stream == null) {
            return;
        }
        stream.receiveFrame(flags, data, length, buffers, logger, formatter);
        while (stream.isFinal() && !stream.isClosed()) {
            boolean keep = stream.getFrameType() != 8;
            try {
                keep &= wsModule.dispatch(context, connection.getConnection(), adapter);
            } catch (final Throwable e) {
                keep = false;
            }
            stream.reset();
            if (!keep) {
                adapter.close();
            }
        }
        if ((flags & 0x1) != 0 && !stream.isClosed()) {
            stream.release();
        }
    }

    /** RST_STREAM from the client on a WebSocket stream: it is removed. */
    void webSocketReset(final ConnectionContext connection, final int streamId) {
        connection.streamPool.selectStream(streamId);
        final FrameStream stream = connection.streamPool.getCurrentStream();
        if (stream != null) {
            stream.release();
        }
    }

    /** The jars of the plug-in folder. */
    private ClassLoader pluginLoader() throws Exception {
        final List<URL> jars = new ArrayList<>();
        final File[] files = new File(config.pluginFolder).listFiles();
        if (files == null) {
            throw new Exception("插件目录“" + config.pluginFolder + "”不存在。");
        }
        for (final File file : files) {
            if (file.getName().endsWith(".jar")) {
                jars.add(file.toURI().toURL());
            }
        }
        return new URLClassLoader(jars.toArray(new URL[0]), Server.class.getClassLoader());
    }

    private static byte[] hexBytes(final String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
