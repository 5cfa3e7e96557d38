/*
 * Tests RetrofitHelper's parsed client and its raw-string client against a JDK HttpServer bound to
 * loopback. Each test starts the server with canned JSON per path, then points ToolKitApp's base
 * URL at the server's port. It also installs a header supplier whose mdmHeader value the server
 * records per path. The RetrofitHelper singleton is cleared by reflection after setup and after
 * teardown, so every test builds clients for its own server port.
 */
package com.branezo.toolkit.network;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.bean.ImportDevice;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RetrofitHelper's two clients against an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitHelperTest {

    private HttpServer server;
    /**
     * Written by the server's handler threads and read by the test thread, hence the concurrent
     * map.
     */
    private final Map<String, String> headerByPath = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the base
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reply("/client/dataSync", "{\"result\":1000,\"md5\":\"abc\"}");
        reply("/import/isImportDevice", "{\"result\":1000,\"data\":{\"isImport\":true,\"projectCode\":\"P7\"}}");
        reply("/client/checkUploadFile", "{\"result\":1000,\"data\":\"none\"}");
        server.start();
        ToolKitApp.init(RuntimeEnvironment.getApplication(), new ToolConfigBuilder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .httpHeader(() -> Collections.singletonMap("mdmHeader", "{\"deviceId\":\"d1\"}"))
                .build());
        // Reset after init so the next instance() call builds its clients from this config, not
        // one cached from an earlier test.
        resetHelper();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // Clears the helper so no later test reuses clients aimed at this stopped server.
        resetHelper();
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> {
            // getFirst gives null when the header is absent; String.valueOf turns that into the
            // text "null", which ConcurrentHashMap accepts where a null value would throw.
            headerByPath.put(path, String.valueOf(exchange.getRequestHeaders().getFirst("mdmHeader")));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the content length, so the client reads the body to
            // its end.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static void resetHelper() throws Exception {
        Field field = RetrofitHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    @Test
    public void sendsTheConfigHeaderAndParsesTheReplies() throws Exception {
        ApiResult<ImportDevice> imported = RetrofitHelper.instance().getApiService(ApiService.class)
                .isImportDevice(json("{}")).blockingFirst();
        assertEquals(1000, imported.getResult());
        assertTrue(imported.getData().isImport());
        assertEquals("P7", imported.getData().getProjectCode());
        assertEquals("{\"deviceId\":\"d1\"}", headerByPath.get("/import/isImportDevice"));

        // The raw client returns the body unparsed, so it must match the server's JSON character
        // for character.
        String raw = RetrofitHelper.instance().getStrApiService(ApiService.class)
                .dataSyncStr(json("{}")).execute().body();
        assertEquals("{\"result\":1000,\"md5\":\"abc\"}", raw);
        assertEquals("{\"deviceId\":\"d1\"}", headerByPath.get("/client/dataSync"));
    }

    @Test
    public void aListFieldThatIsNoArrayBecomesEmpty() throws Exception {
        // The server answers with data "none", a string where a list is expected; the test expects
        // an empty list instead of a parse failure.
        ApiResult<List<String>> result = RetrofitHelper.instance().getApiService(ApiService.class)
                .checkUploadFile(json("{}")).execute().body();
        assertEquals(1000, result.getResult());
        assertTrue(result.getData().isEmpty());
    }
}
