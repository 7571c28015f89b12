package app.codec;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.codec.api.ClassProvider;
import app.codec.api.FrameStream;
import app.codec.api.ContextHandler;
import app.codec.api.HeaderWriter;
import app.codec.api.MessageFormatter;
import app.codec.api.RequestHandler3;
import app.codec.api.NamedElement;
import app.codec.api.RequestRouter;
import app.codec.api.ResourceHandler;
import app.codec.api.WorkerThread2;
import qhs.api.DebugOutputApi;
import qhs.api.StreamListener;
import qhs.interfaces.Connection;
import qhs.api.RegistryEntry;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.WebSocketStream;
import qhs.interfaces.ResponseHeader;
import qhs.sys.ResponseHeaderCreater;
import qhs.sys.RewriteResult;
import qhs.keyfile.KeyFileResolver;
import qhs.sys.ServerVersion;
import qhs.sys.StaticName;

/**
 * The running server: loads and wraps the configured plug-ins, listens for the shutdown password,
 * accepts connections (HTTPS too where SSLPort is set) until it is told to exit, then stops
 * accepting, closes the connections and finishes the plug-ins.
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
    /** The WebSocket streams' options; their message table is not in this program (see README), so it is empty. */
    final WebSocketOptions webSocketOptions = new WebSocketOptions(new String[18]);
    ResourceHandler retriever;
    DebugOutputApi debug;
    /** The WSServiceModule that takes every WebSocket stream; null when none is configured. */
    StreamListener wsModule;
    RequestHandler3 registry;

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

    protected RequestHandler3 createRegistry() {
        return new RequestRegistry(TABLES);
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
        WorkerThread2 sslAcceptThread = null;
        ShutdownListener shutdown = null;
        ServerSocketChannel serverChannel = null;
        ServerSocketChannel sslChannel = null;
        try {
            final SslSession[] sessions = config.sslPort != 0 ? openKeyFiles() : null;
            if (config.sslPort != 0 && sessions == null) {
                return;
            }
            final ClassLoader loader = pluginLoader();
            retriever = createRetriever(plugin("FileRetriever", config.fileRetriever, loader));
            invoker.add(retriever.getRetriever());
            retriever.initialize();
            if (config.fileRetrieverCommand != null) {
                retriever.update(config.fileRetrieverCommand);
            }
            if (config.errorResponseCreater != null) {
                final qhs.api.ErrorHandler handler = createErrorHandler(plugin("ErrorResponseCreater", config.errorResponseCreater, loader));
                invoker.add(handler);
                errorHandler.setResponder(handler);
            }
            registry = createRegistry();
            for (final String name : config.httpServiceModules) {
                final ServiceModuleHandler module;
                try {
                    module = new ServiceModuleHandler(plugin("HTTPServiceModules", name, loader));
                } catch (final ClassCastException | ReflectiveOperationException e) {
                    throw unusable("HTTPServiceModules", name, e);
                }
                invoker.add(module.module);
                registry.add(module);
            }
            if (config.urlRewriter != null) {
                final PluginRewriter pluginRewriter;
                try {
                    pluginRewriter = new PluginRewriter(plugin("URLRewriter", config.urlRewriter, loader));
                } catch (final ClassCastException | ReflectiveOperationException e) {
                    throw unusable("URLRewriter", config.urlRewriter, e);
                }
                invoker.add(pluginRewriter.rewriter);
                rewriter.setRewriter(pluginRewriter);
            }
            if (config.debugOutputer != null) {
                debug = createDebugOutputer(plugin("DebugOutputer", config.debugOutputer, loader));
                invoker.add(debug);
                debug.startDebug();
                formatter = new JsonMessageFormatter();
                logger.setLogSink(debug);
            }
            if (config.wsServiceModule != null) {
                wsModule = createWSServiceModule(plugin("WSServiceModule", config.wsServiceModule, loader));
                invoker.add(wsModule);
            }
            shutdown = new ShutdownListener(config.shutdownPort, hexBytes(config.shutdownPasswordHash));
            shutdown.setStatus(status);
            shutdown.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.bind(new InetSocketAddress(config.address, config.port));
            runner = createThreadRunner();
            runner.configure(status, new DigestFactory().getNodes(1)[0], new HttpAcceptor(this, serverChannel, null));
            acceptThread = runner.startThread(sink);
            if (acceptThread == null) {
                return;
            }
            if (sessions != null) {
                sslChannel = ServerSocketChannel.open();
                sslChannel.bind(new InetSocketAddress(config.address, config.sslPort));
                runner.configure(status, new DigestFactory().getNodes(1)[0], new HttpAcceptor(this, sslChannel, sessions[0]));
                sslAcceptThread = runner.startThread(sink);
                if (sslAcceptThread == null) {
                    return;
                }
            }
            if (!noPrint) {
                System.out.println(ServerVersion.name + " " + ServerVersion.version + " http://" + config.address + ":"
                        + config.port + "/" + (sessions != null ? " https://" + config.address + ":" + config.sslPort + "/" : ""));
            }
            while (!status.isServerExiting()) {
                shutdown.pollShutdown();
                Thread.sleep(100);
            }
        } catch (final Throwable e) {
            sink.showError(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            status.setExiting();
            if (runner != null) {
                runner.stopThread(acceptThread);
                runner.stopThread(sslAcceptThread);
            }
            for (final ServerSocketChannel channel : new ServerSocketChannel[] { serverChannel, sslChannel }) {
                try {
                    if (channel != null) {
                        channel.close();
                    }
                } catch (final Exception e) {
                }
            }
            for (final Connection connection : connections) {
                connection.close();
            }
            if (shutdown != null) {
                shutdown.close();
            }
            if (registry != null) {
                registry.removeAll();
            }
            try {
                if (wsModule != null) {
                    wsModule.reset();
                }
            } catch (final Throwable e) {
                sink.showError(e.toString());
            }
            try {
                if (retriever != null) {
                    retriever.finish();
                }
            } catch (final Throwable e) {
                sink.showError(e.toString());
            }
            try {
                if (debug != null) {
                    logger.setLogSink(null);
                    debug.finish();
                }
            } catch (final Throwable e) {
                sink.showError(e.toString());
            }
        }
    }

    /**
     * A CONNECT on an HTTP/2 stream (RFC 8441, RFC 9113 8.5). With :protocol websocket and a
     * WSServiceModule the stream opens in the connection's StreamPool, gets :status 200 without
     * END_STREAM and the module's detectedNewStream, the context holding the CONNECT request. Without
     * :protocol it gets 405 (this server tunnels nothing), with another protocol or no module 501.
     * Returns false when the pool is full: the caller resets the stream with REFUSED_STREAM.
     */
    boolean openWebSocket(final RequestContext context, final ConnectionContext connection, final int streamId,
            final String protocol, final Http1Response response) throws Throwable {
        final app.codec.api.WebSocketSession session = (app.codec.api.WebSocketSession) connection.getConnection();
        if (protocol == null) {
            error(context, session, response, 405, "Method Not Allowed");
        } else if (wsModule == null || !"websocket".equals(protocol)) {
            error(context, session, response, 501, "Not Implemented");
        } else {
            final WebSocketStream adapter;
            synchronized (connection.streamPool) {
                if (!connection.streamPool.selectOrCreateStream(session, new DelegatingConnection(session), streamId)) {
                    return false;
                }
                adapter = connection.streamPool.getCurrentAdapter();
            }
            response.setStatusCode(200);
            response.sendHead();
            wsModule.onNewStream(context, session, adapter);
        }
        return true;
    }

    /**
     * DATA on a WebSocket stream of an HTTP/2 connection: the payload goes to the stream, each whole
     * message to the module's invoke (the context holds the CONNECT request); a Close is echoed and
     * ends the stream, as do false from invoke, a throw, or END_STREAM from the client.
     */
    void webSocketData(final RequestContext context, final ConnectionContext connection, final int streamId,
            final int flags, final byte[] data, final int length, final ThreadBufferPool buffers) throws Throwable {
        final FrameStream stream;
        final WebSocketStream adapter;
        synchronized (connection.streamPool) {
            connection.streamPool.selectStream(streamId);
            stream = connection.streamPool.getCurrentStream();
            adapter = connection.streamPool.getCurrentAdapter();
        }
        if (stream == null) {
            return;
        }
        stream.receiveFrame(flags, data, length, buffers, logger, formatter);
        while (stream.isMessageComplete() && !stream.isClosed()) {
            boolean keep = stream.getFrameType() != 8;
            try {
                keep &= wsModule.dispatch(context, connection.getConnection(), adapter);
            } catch (final Throwable e) {
                // the module failed: its stream is closed, and the DebugOutputer is told why
                logger.logError(Thread.currentThread().getId(), e.toString());
                keep = false;
            }
            stream.reset();
            if (!keep) {
                adapter.close();
            }
        }
        if ((flags & 0x1) != 0) {
            adapter.close();
        }
    }

    /** RST_STREAM from the client on a WebSocket stream: it is removed, nothing is sent. */
    void webSocketReset(final ConnectionContext connection, final int streamId) {
        final FrameStream stream;
        synchronized (connection.streamPool) {
            connection.streamPool.selectStream(streamId);
            stream = connection.streamPool.getCurrentStream();
        }
        if (stream != null) {
            stream.release();
        }
    }

    /**
     * Answers one parsed request (its URI parsed): rewriting, then the file, or the error page.
     * It reaches the client only through response, so an HTTP/2 stream calls it with its own
     * Http1Response. Returns whether the connection stays open.
     */
    boolean serve(final RequestContext context, final Connection connection, final Http1Request request,
            final Http1Response response) throws Throwable {
        try {
            appendHeaders(response);
            if (rewriter.rewrite(context, connection, new DelegatingURIParser(request.uri)) == RewriteResult.RESOURCE_URL) {
                final ContextHandler module = module(context, request);
                if (module != null) {
                    module.onRequest(context, connection);
                } else {
                    serveFile(context, connection, request, response);
                }
            }
        } catch (final Throwable e) {
            // a failing plug-in, or a failed write that the error page cannot follow either
            return error(context, connection, response, 500, "Internal Server Error: " + e);
        }
        response.finishBody();
        return !response.isClose();
    }

    /**
     * Answers a pushed GET (HTTP/2): the module its path names through its push side, else the
     * file; any throw gives the 500 error page.
     */
    void push(final RequestContext context, final Connection connection, final Http1Request request,
            final Http1Response response) throws Throwable {
        try {
            appendHeaders(response);
            final ContextHandler module = module(context, request);
            if (module != null) {
                module.push(context, connection);
            } else {
                serveFile(context, connection, request, response);
            }
        } catch (final Throwable e) {
            error(context, connection, response, 500, "Internal Server Error: " + e);
            return;
        }
        response.finishBody();
    }

    /** The HTTP module that the first segment of the decoded path names, or null. */
    private ContextHandler module(final RequestContext context, final Http1Request request) {
        final String path = new String(request.uri.getPath(true), StandardCharsets.UTF_8);
        final int slash = path.indexOf('/', 1);
        final int end = slash < 0 ? path.length() : slash;
        final char[] chars = context.getTempCharBuffer();
        if (!path.startsWith("/") || end < 2 || end > chars.length) {
            return null;
        }
        path.getChars(1, end, chars, 0);
        final RegistryEntry entry = registry.find(chars, 0, end - 1);
        return entry == null ? null : entry.getModule();
    }

    /** The rewriter's appended headers, when it has any. */
    private void appendHeaders(final Http1Response response) throws Exception {
        final ResponseHeader[] headers = rewriter.getResponseHeaders();
        if (headers != null) {
            for (final ResponseHeader header : headers) {
                response.addHeader(header);
            }
        }
    }

    void serveFile(final RequestContext context, final Connection connection, final Http1Request request,
            final Http1Response response) throws Throwable {
        if (!request.isGET() && !"HEAD".equals(request.method)) {
            error(context, connection, response, 405, "Method Not Allowed");
            return;
        }
        final String path = new String(request.uri.getPath(true), StandardCharsets.UTF_8);
        final qhs.interfaces.File file = retriever.openFile(context, connection, path);
        if (file == null) {
            error(context, connection, response, 404, "Not Found: " + path);
            return;
        }
        try {
            final long lastModified = file.lastModified() / 1000 * 1000;
            final String since = request.getHeaderValue("if-modified-since");
            if (since != null) {
                final HttpDateParser.HttpCalendar calendar = new HttpDateParser.HttpCalendar();
                final byte[] bytes = since.getBytes(StandardCharsets.ISO_8859_1);
                if (new HttpDateParser().parse(calendar, bytes) == 0
                        && lastModified <= calendar.getTimeInMillis()) {
                    response.setStatusCode(304);
                    return;
                }
            }
            final LastModifiedHeader modified = new LastModifiedHeader();
            modified.setTimeInMillis(lastModified);
            response.addHeader(modified);
            final String type = URLConnection.guessContentTypeFromName(path);
            if (type != null) {
                final ContentTypeValue contentType = new ContentTypeValue(new TextCodecFactory());
                contentType.setValue(type.toCharArray(), 0, type.length());
                response.addHeader(contentType);
            }
            response.setContentLength(file.size());
            final ByteBuffer buffer = ByteBuffer.allocate(Http1Response.BUFFER_SIZE);
            long left = file.size();
            while (left > 0) {
                buffer.clear();
                final int n = file.read(buffer);
                if (n < 0) {
                    throw new IOException("the file ended early");
                }
                buffer.flip();
                left -= n;
                response.writeBody(buffer);
            }
        } finally {
            file.close();
        }
    }

    /** A plug-in class of key that cannot be made into its plug-in, reported with the key. */
    private static Exception unusable(final String key, final String name, final Throwable e) {
        return new Exception("配置文件中的" + key + "：类“" + name + "”不能用作插件：" + e);
    }

    /**
     * The error page for status: the configured ErrorResponseCreater, else ErrorPageResponse.
     * Returns whether the connection stays open.
     */
    boolean error(final RequestContext context, final Connection connection, final Http1Response response,
            final int status, final String message) throws Throwable {
        if (response.isHeadSent()) {
            response.setClose();
            return false;
        }
        final RequestContext ctx = context != null ? context : new RequestContext(this.status, null, response);
        response.clearHeaders();
        appendHeaders(response);
        if (status == 405) {
            // the methods a file is served for (RFC 9110 15.5.6)
            response.addHeader(ResponseHeaderCreater.create(StaticName.allow, "GET, HEAD"));
        }
        response.setContentLength(-1);
        response.setStatusCode(status);
        final ErrorMessage reason = new ErrorMessage();
        reason.setMessage(status + " " + message);
        if (!errorHandler.handleError(ctx, connection, reason)) {
            defaultErrorPage.invoke(ctx, connection, reason);
        }
        response.finishBody();
        return !response.isClose();
    }

    /** The plug-in class that key names; a class not found is reported with the key. */
    private PluginClass plugin(final String key, final String name, final ClassLoader loader) throws Exception {
        try {
            return new PluginClass(name, loader);
        } catch (final ClassNotFoundException e) {
            throw new Exception("配置文件中的" + key + "：找不到类“" + name + "”。");
        }
    }

    /**
     * The key files, resolved (an empty password is asked on the console) and opened, each with its
     * SSLContext; null when one fails, which the sink has shown.
     */
    private SslSession[] openKeyFiles() {
        final NamedElement[] files = new KeyFileResolver().resolveKeyFiles(sink, config, new ConsolePassword());
        if (files == null) {
            return null;
        }
        final SslSession[] sessions = new SslSession[files.length];
        for (int i = 0; i < files.length; i++) {
            final String path = files[i].getPath();
            final char[] password = files[i].getPassword().toCharArray();
            try {
                final KeyStore store = KeyStore.getInstance(new File(path), password);
                final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), null, null);
                sessions[i] = new SslSession(new ServerConfig.KeyFile(path, files[i].getPassword()), null);
                sessions[i].setSslContext(context);
            } catch (final Exception e) {
                sink.showError("密钥库文件“" + path + "”无法打开：" + e.getMessage());
                return null;
            }
        }
        return sessions;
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
