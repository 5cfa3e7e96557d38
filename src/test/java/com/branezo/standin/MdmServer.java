package com.branezo.standin;

import com.branezo.routerservice.utils.CacheUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the management-server stand-in (stubs/server/mdm_server.py) as a subprocess on a free port
 * for a test, and talks to its admin endpoints: queue tasks, import devices, read back what the app
 * posted. Its push credentials point at the broker given, if any.
 */
public final class MdmServer implements AutoCloseable {

    public final int port;
    public final File uploads;
    private final Process process;
    private boolean appStart;

    private MdmServer(Process process, int port, File uploads) {
        this.process = process;
        this.port = port;
        this.uploads = uploads;
    }

    /**
     * For a test class whose application is App itself (TestApp): call it before Robolectric
     * creates App (@BeforeClass); it sets the settings App's start reads, close() clears them.
     */
    public static MdmServer startForApp(MqttBroker broker) throws IOException {
        // The served folder is a fresh empty temp folder, so tests that start this way serve no
        // files.
        MdmServer server = start(Files.createTempDirectory("served").toFile(), broker);
        // App's start reads these two properties. They must be set before App is created, or it
        // starts with its built-in settings.
        System.setProperty("mdm.base_url", server.baseUrl());
        System.setProperty("mdm.app_start", "true");
        // Remembered so close() clears only properties that this instance set.
        server.appStart = true;
        return server;
    }

    /**
     * @param files  the folder served under /files/ (download task URLs: fileUrl(name))
     * @param broker the broker whose URL and user the enroll reply hands out, or null
     */
    public static MdmServer start(File files, MqttBroker broker) throws IOException {
        File dir = Files.createTempDirectory("mdm-server").toFile();
        File uploads = new File(dir, "uploads");
        ProcessBuilder command = new ProcessBuilder("python3", "stubs/server/mdm_server.py", "--port", "0",
                "--files", files.getPath(), "--uploads", uploads.getPath());
        if (broker != null) {
            command.command().addAll(java.util.Arrays.asList("--mqtt-url", broker.url(),
                    "--mqtt-user", broker.user, "--mqtt-password", broker.password));
        }
        // stderr goes to server.log so that a failed start can quote it in the exception.
        Process process = command.redirectError(new File(dir, "server.log")).start();
        // Blocks until the first line arrives. It is null if the process exits without writing
        // one.
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("ready ")) {
            process.destroy();
            throw new IOException("stand-in did not start: " + new String(Files.readAllBytes(new File(dir, "server.log").toPath())));
        }
        // a test that fails before close() still leaves no server behind
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // "ready " is 6 characters, so "ready 43817" gives port 43817.
        return new MdmServer(process, Integer.parseInt(ready.substring(6).trim()), uploads);
    }

    /** What BuildConfig.BASE_URL's role takes in a test. */
    public String baseUrl() {
        // The trailing slash lets the app append relative API paths to this base.
        return "http://127.0.0.1:" + port + "/mdm-api/";
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + port + "/files/" + name;
    }

    /** POSTs JSON to a path such as "admin/tasks" and returns the reply. */
    public String post(String path, String json) throws IOException {
        HttpURLConnection c = open(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** GETs a path such as "admin/reports?path=client/exeReport". */
    public String get(String path) throws IOException {
        return read(open(path));
    }

    /** Enrolls the device and keeps what enrollment keeps: enroll code, device id, token. */
    public JSONObject enroll(String sn) throws Exception {
        // sn is spliced into the JSON without escaping, so it must contain no quote or backslash.
        JSONObject enrolled = new JSONObject(post("mdm-api/client/enroll", "{\"sn\":\"" + sn + "\"}"));
        // getString throws if the reply lacks a key, so a partial enroll reply fails here before
        // anything is cached.
        CacheUtils.setEnrollCode(enrolled.getString("projectCode"));
        CacheUtils.setDeviceID(enrolled.getString("deviceId"));
        CacheUtils.setDeviceToken(enrolled.getString("deviceToken"));
        return enrolled;
    }

    /**
     * Waits up to 10 s until what the app posted to path (admin/reports) holds the text; returns
     * it as it stands then.
     */
    public String await(String path, String text) throws IOException, InterruptedException {
        String posted = get("admin/reports?path=" + path);
        // 200 tries of 50 ms each is about 10 s plus request time. The last reply is returned even
        // without the text, so the caller has to assert on it.
        for (int i = 0; i < 200 && !posted.contains(text); i++) {
            Thread.sleep(50);
            posted = get("admin/reports?path=" + path);
        }
        return posted;
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws IOException {
        // Replies of 400 and above are read from the error stream, so their body is returned
        // instead of an IOException being thrown.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() throws InterruptedException {
        if (appStart) {
            System.clearProperty("mdm.base_url");
            System.clearProperty("mdm.app_start");
        }
        process.destroy();
        // Waits for the process to exit, so the server is gone before the next test class starts.
        process.waitFor();
    }
}
