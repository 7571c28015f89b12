package app.codec;

import java.io.File;
import java.security.KeyStore;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.codec.api.ClassProvider;
import app.codec.api.HeaderWriter;
import app.codec.api.NamedElement;
import app.codec.api.RequestRouter;
import app.codec.api.ResourceHandler;
import app.codec.api.WorkerThread2;
import qhs.interfaces.Connection;
import qhs.interfaces.ErrorResponseCreater;
import qhs.keyfile.KeyFileResolver;
import qhs.sys.ServerVersion;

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
    ResourceHandler retriever;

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
            shutdown = new ShutdownListener(config.shutdownPort, hexBytes(config.shutdownPasswordHash));
            shutdown.setStatus(status);
            shutdown.execute();
            serverChannel = ServerSocketChannel.open();
            serverChannel.bind(new InetSocketAddress(config.address, config.port));
            runner = createThreadRunner();
            runner.dispatch(status, new DigestFactory().getNodes(1)[0], new HttpAcceptor(this, serverChannel, null));
            acceptThread = runner.selectWorker(sink);
            if (acceptThread == null) {
                return;
            }
            if (sessions != null) {
                sslChannel = ServerSocketChannel.open();
                sslChannel.bind(new InetSocketAddress(config.address, config.sslPort));
                runner.dispatch(status, new DigestFactory().getNodes(1)[0], new HttpAcceptor(this, sslChannel, sessions[0]));
                sslAcceptThread = runner.selectWorker(sink);
                if (sslAcceptThread == null) {
                    return;
                }
            }
            if (!noPrint) {
                System.out.println(ServerVersion.name + " " + ServerVersion.version + " http://" + config.address + ":"
                        + config.port + "/" + (sessions != null ? " https://" + config.address + ":" + config.sslPort + "/" : ""));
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
                runner.addRoute(sslAcceptThread);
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
                shutdown.shutdown();
            }
            try {
                if (retriever != null) {
                    retriever.open();
                }
            } catch (final Throwable e) {
                sink.writeName(e.toString());
            }
        }
    }

    /**
     * The key files, resolved (an empty password is asked on the console) and opened, each with its
     * SSLContext; null when one fails, which the sink has shown.
     */
    private SslSession[] openKeyFiles() {
        final NamedElement[] files = new KeyFileResolver().resolveHeaders(sink, config, new ConsolePassword());
        if (files == null) {
            return null;
        }
        final SslSession[] sessions = new SslSession[files.length];
        for (int i = 0; i < files.length; i++) {
            final String path = files[i].getDisplayName();
            final char[] password = files[i].getName().toCharArray();
            try {
                final KeyStore store = KeyStore.getInstance(new File(path), password);
                final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), null, null);
                sessions[i] = new SslSession(new ServerConfig.KeyFile(path, files[i].getName()), null);
                sessions[i].setSslContext(context);
            } catch (final Exception e) {
                sink.writeName("密钥库文件“" + path + "”无法打开：" + e.getMessage());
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
