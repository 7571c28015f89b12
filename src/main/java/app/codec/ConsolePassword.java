package app.codec;

import java.io.Console;

import app.codec.api.ResolveOptions;

/**
 * Asks for a key store password on the console; null where there is no console.
 */
public class ConsolePassword implements ResolveOptions {

    @Override
    public String getPassword(final String path) {
        final Console console = System.console();
        if (console == null) {
            return null;
        }
        final char[] password = console.readPassword("密钥库文件“%s”的密码：", path);
        return password == null ? null : new String(password);
    }
}
