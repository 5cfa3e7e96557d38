package com.branezo.standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A real MQTT broker for tests: Debian's mosquitto (installed by .ci/run), started on free ports
 * of the loopback address with a generated config and password file in a temp folder. It listens on
 * plain TCP and, with the broker certificate signed by the test CA that the raw truststores hold,
 * on TLS.
 */
public final class MqttBroker implements AutoCloseable {

    public final String user;
    public final String password;
    public final int port;
    public final int tlsPort;
    private final File config;
    private final File log;
    private Process process;

    private MqttBroker(String user, String password) throws IOException, InterruptedException {
        this.user = user;
        this.password = password;
        // Both ports are chosen once, so restart() binds the same ones and clients can reconnect
        // to the same URLs.
        this.port = freePort();
        this.tlsPort = freePort();
        File dir = Files.createTempDirectory("mosquitto").toFile();
        File passwords = new File(dir, "passwords");
        // -c creates the password file and -b takes the password from the command line. run()
        // throws on a nonzero exit.
        run(new ProcessBuilder(tool("mosquitto_passwd"), "-b", "-c", passwords.getPath(), user, password));
        for (String name : new String[] {"ca.crt", "broker.crt", "broker.key"}) {
            Path target = new File(dir, name).toPath();
            // The target folder is new, so Files.copy never meets an existing file.
            Files.copy(Paths.get("src/test/resources/com/branezo/hpush", name), target);
        }
        config = new File(dir, "mosquitto.conf");
        log = new File(dir, "mosquitto.log");
        try (Writer w = new FileWriter(config)) {
            // The certificate lines follow the second listener, so only tlsPort speaks TLS. Naming
            // the running user keeps mosquitto, if started as root, able to read the temp folder.
            w.write("user " + System.getProperty("user.name") + "\n"
                    // sessions and subscriptions outlive a restart, as on a production broker
                    + "persistence true\n"
                    + "persistence_location " + dir.getAbsolutePath() + "/\n"
                    + "allow_anonymous false\n"
                    + "password_file " + passwords.getAbsolutePath() + "\n"
                    + "listener " + port + " 127.0.0.1\n"
                    + "listener " + tlsPort + " 127.0.0.1\n"
                    + "cafile " + new File(dir, "ca.crt").getAbsolutePath() + "\n"
                    + "certfile " + new File(dir, "broker.crt").getAbsolutePath() + "\n"
                    + "keyfile " + new File(dir, "broker.key").getAbsolutePath() + "\n");
        }
    }

    /** Starts a broker that admits the one user given. */
    public static MqttBroker start(String user, String password) throws IOException, InterruptedException {
        MqttBroker broker = new MqttBroker(user, password);
        // restart() also performs the first start and waits until the TLS port accepts
        // connections.
        broker.restart();
        // a test that fails before close() still leaves no broker behind
        Runtime.getRuntime().addShutdownHook(new Thread(() -> broker.process.destroy()));
        return broker;
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    public String tlsUrl() {
        return "ssl://127.0.0.1:" + tlsPort;
    }

    /** Starts the broker again, on the same ports, after stop(). */
    public void restart() throws IOException, InterruptedException {
        process = new ProcessBuilder(tool("mosquitto"), "-c", config.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket socket = new Socket()) {
                // Connect timeout is 500 ms. Readiness is judged by the TLS port accepting a TCP
                // connection.
                socket.connect(new InetSocketAddress("127.0.0.1", tlsPort), 500);
                return;
            } catch (IOException notYet) {
                // Gives up at once if mosquitto has exited, for example on a config error, and
                // otherwise after 10 s. The message carries the log.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IOException("mosquitto did not start: " + new String(Files.readAllBytes(log.toPath())));
                }
                Thread.sleep(50);
            }
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waiting for exit frees the ports before a restart() binds them again.
        process.waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }

    /** Debian installs mosquitto in /usr/sbin, which a non-root PATH lacks. */
    static String tool(String name) {
        for (String dir : new String[] {"/usr/sbin/", "/usr/bin/", "/usr/local/sbin/"}) {
            if (new File(dir + name).canExecute()) {
                return dir + name;
            }
        }
        // Falls back to the bare name, which ProcessBuilder then looks up on PATH.
        return name;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void run(ProcessBuilder command) throws IOException, InterruptedException {
        Process p = command.redirectErrorStream(true).start();
        // Output is read before waitFor, so a full pipe cannot block the child process.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException(command.command() + ": " + out);
        }
    }
}
