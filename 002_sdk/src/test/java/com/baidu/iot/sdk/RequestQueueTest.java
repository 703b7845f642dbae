/*
 * Tests the shared request queue and how failures reach a Result. Requests run by priority, then
 * in the order they were added; requests added while the queue is stopped wait until start, and
 * start(n) sets how many workers take them. An unauthorized reply fills the Result's status, code
 * and message, while an unreachable host or an unparsable body fills its error.
 */
package com.baidu.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.baidu.iot.sdk.Sdk.Result;
import com.baidu.iot.sdk.iam.AccessToken;
import com.baidu.iot.sdk.model.DeviceInfo;
import com.baidu.iot.sdk.net.Request;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.HttpJsonRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private final RequestQueue queue = RequestQueue.getInstance();
    /**
     * Workers append from their own threads while the test reads, so the list is copy-on-write.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Sdk.init();
    }

    /**
     * Each request records its name when run and "name failed" on error, so ran shows which
     * requests ran and in what order.
     */
    private Request<Void> request(String name, Request.Priority priority) {
        Request<Void> request = new Request<Void>() {
            @Override
            protected void doRequest() {
                ran.add(name);
            }

            @Override
            protected void error(Throwable t) {
                ran.add(name + " failed");
            }
        };
        request.setPriority(priority);
        return request;
    }

    @Test
    public void stopCancelsWhatIsQueuedThenStartRunsHighestPriorityFirstThenInOrder() throws Exception {
        queue.stop();
        // A worker woken by stop may still take one request that arrives at once; wait for them to end.
        Sdk.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("RequestThread")));
        try {
            queue.addRequest(request("stale", Request.Priority.IMMEDIATE));
            // stop cancels what is queued; a pool of none takes nothing meanwhile
            queue.start(0);
            queue.stop();
            // Added while stopped, these wait; dropped is canceled by identity before any worker
            // could take it.
            queue.addRequest(request("low", Request.Priority.LOW));
            queue.addRequest(request("normal-1", Request.Priority.NORMAL));
            Request<Void> dropped = request("dropped", Request.Priority.IMMEDIATE);
            queue.addRequest(dropped);
            queue.addRequest(request("high", Request.Priority.HIGH));
            queue.addRequest(request("normal-2", Request.Priority.NORMAL));
            queue.addRequest(request("immediate", Request.Priority.IMMEDIATE));
            queue.cancelRequest(r -> r == dropped);
            // Fifty milliseconds with nothing run shows a stopped queue holds its requests.
            Thread.sleep(50);
            assertTrue(ran.isEmpty());

            // One worker takes requests one at a time, so ran shows the queue's order: highest
            // priority first, equal priorities in the order added.
            queue.start(1);
            Sdk.idleUntil(() -> ran.size() >= 5);
            // The extra wait lets any late run of stale or dropped show up before the exact
            // comparison.
            Thread.sleep(50);
            assertEquals(Arrays.asList("immediate", "high", "normal-1", "normal-2", "low"), ran);
            // a canceled request is no longer tracked once a worker has dropped it
            queue.cancelRequest(r -> {
                assertNotSame(dropped, r);
                return false;
            });
        } finally {
            // start(1) then stop clears anything still queued, and start() sets the queue running
            // again for the tests that follow.
            queue.start(1);
            queue.stop();
            queue.start();
        }
    }

    @Test
    public void unauthorizedRepliesReachOnFailedWithTheirCodeAndMessage() {
        // A token the server never issued brings back a 401; end waits for the call, and the
        // failure fills status, code and message.
        AccessToken token = new AccessToken();
        token.setAccessToken("at-never-issued");
        IoTSDKManager.getInstance().setAccessToken(token);
        Result<DeviceInfo> info = new Result<>();
        IoTSDKManager.getInstance().createDeviceAPI().getDeviceInfo("speaker-001", info);
        info.end();
        assertEquals(HttpStatus.USER_VERIFY_FAILED, info.status);
        assertEquals(401, info.code);
        assertEquals("access token is missing or not valid", info.message);
    }

    @Test
    public void unreachableServersAndUnparsableBodiesReachOnError() throws Exception {
        // Port 0 lets the system pick a free port; the server answers every path with status 200
        // and a body that is not valid JSON.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{not json".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            String unparsable = "http://localhost:" + broken.getAddress().getPort() + "/";
            // Nothing is expected to listen on port 1, so that request fails to connect.
            String closed = "http://localhost:1/";
            for (String url : new String[] {unparsable, closed}) {
                Result<DeviceInfo> result = new Result<>();
                // The request goes straight onto the queue with no API object in between.
                queue.addRequest(new HttpJsonRequest<>(url, RequestMethod.GET, result, DeviceInfo.class));
                assertNotNull(url, result.end().error);
            }
        } finally {
            broken.stop(0);
        }
    }
}
