/*
 * Robolectric tests that run the app's HTTP stack against a local test backend. Before each test
 * the backend starts, its URL goes into a system property and its public key into RsaCipher.
 * EasyConfig is then set up with the app's RequestServer, RequestHandler and an interceptor that
 * adds the bearer token held in a static field. Callbacks are delivered through the main looper,
 * so every request is followed by await, which idles the looper until an AtomicReference is
 * filled. The tests cover sign-in, syncing a house into the local store, and how RequestHandler
 * turns error bodies into exceptions.
 */
package com.veltaren.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import app.crypto.rsa.RsaCipher;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.HouseDBManager;
import app.db.manager.HouseDataLoader;
import app.db.manager.RoomDBManager;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.exception.TokenException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.api.http.model.RequestServer;

import device.storage.CipherUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.backend.Backend;

/**
 * The HTTP layer against the backend stand-in: sign-in, the house sync, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLayerTest {
    /**
     * Static, so the anonymous interceptor reads the current value on each request. Null or empty
     * means no Authorization header is added.
     */
    private static String token;
    private Backend backend;
    private Application app;

    @AfterClass
    public static void stopBackend() {
        // Backend.get returns the running backend so it can be shut down once, after every test in
        // the class.
        Backend.get().shutdown();
    }

    @Before
    public void startBackend() {
        backend = Backend.start();
        // The API URL property and the RSA key are pointed at this backend before any request is
        // built, so requests and password encryption both target it.
        System.setProperty("veltaren.api.url", backend.apiUrl());
        RsaCipher.PUBLIC_KEY_BYTES = Base64.decode(backend.publicKeyBase64(), Base64.DEFAULT);
        app = RuntimeEnvironment.getApplication();
        // the set-up AppApplication makes: server, handler, and the bearer token of the signed-in user
        EasyConfig.with(new OkHttpClient())
                .setServer(new RequestServer())
                .setHandler(new RequestHandler(app))
                .setInterceptor(new IRequestInterceptor() {
                    @Override
                    public void interceptArguments(HttpRequest<?> request, HttpParams params, HttpHeaders headers) {
                        if (!TextUtils.isEmpty(token)) headers.put("Authorization", "Bearer " + token);
                    }
                })
                .into();
        // Reset last in set-up, so a token from an earlier test never reaches this test's
        // requests.
        token = null;
    }

    @Test
    public void signInReturnsTheUserAndToken() {
        backend.registerUser("13800000001", "secret1");
        // signIn waits for the callback and returns the HttpData, whose data holds the token and
        // user info.
        LoginBean login = signIn("13800000001", "secret1").getData();
        assertFalse(TextUtils.isEmpty(login.getToken()));
        assertEquals("13800000001", login.getUserInfo().getPhone());
    }

    @Test
    public void houseDataLoaderSyncsTheHouseIntoTheLocalStore() {
        backend.registerUser("13800000002", "secret2");
        String house = backend.addHouse("13800000002", "Lake house");
        String floor = backend.addFloor(house, "2F");
        String room = backend.addRoom(house, floor, "Study");
        backend.addDevice(house, room, "Desk lamp", "0x0001");
        // The token is set only after the backend holds the house, floor, room and device, so the
        // sync's requests are sent signed in.
        token = signIn("13800000002", "secret2").getData().getToken();

        AtomicReference<HouseBean> defaultHouse = new AtomicReference<>();
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // The listener records the default house and flags the finish; errors are ignored, so a
        // failed sync surfaces only through the assertions.
        new HouseDataLoader(app).syncHouse(null, false, new HouseDataLoader.LoadListener() {
            public void onStart() { }
            public void onError(List<String> errorMessages) { }
            public void onDefaultHouse(HouseBean house) { defaultHouse.set(house); }
            public void onFinish() { finished.set(true); }
        });
        // Waits for onFinish. The assertions then read what the sync wrote into the four managers.
        await(finished);

        assertEquals("Lake house", defaultHouse.get().getName());
        assertEquals(house, HouseDBManager.getInstance(app).getHouses().get(0).getHouseSerialNo());
        assertEquals("2F", FloorDBManager.getInstance(app).findFloor(floor).getFloorName());
        assertEquals("Study", RoomDBManager.getInstance(app).listRoomsOfFloor(floor).get(0).getRoomName());
        assertEquals("Desk lamp", DeviceDbManager.getInstance(app).queryRoomDevices(room).get(0).getName());
    }

    @Test
    public void errorsReachTheListenerAsTheHandlerMapsThem() throws Exception {
        backend.registerUser("13800000003", "secret3");
        // A wrong password reaches onFail as a ResultException. The test expects the backend's
        // code 11018 in its HttpData and a non-empty message.
        Exception wrongPassword = signInFailure("13800000003", "not-it");
        assertEquals(11018, ((ResultException) wrongPassword).getHttpData().getCode());
        assertFalse(TextUtils.isEmpty(wrongPassword.getMessage()));

        RequestHandler handler = new RequestHandler(app);
        try {
            // HTTP 200 with a body code of 401 must be turned into a TokenException. Reaching the
            // next line fails the test.
            handler.requestSucceed(null, response(200, "{\"code\":401,\"message\":\"expired\"}"), HttpData.class);
            throw new AssertionError("no TokenException");
        } catch (TokenException expected) {
        }
        try {
            // The handler is expected to make the message from the body message and the code:
            // "fail" and 500 give "fail:500".
            handler.requestSucceed(null, response(500, "{\"code\":500,\"message\":\"fail\"}"), HttpData.class);
            throw new AssertionError("no ResponseException");
        } catch (ResponseException expected) {
            assertEquals("fail:500", expected.getMessage());
        }
    }

    private HttpData<LoginBean> signIn(String phone, String password) {
        AtomicReference<HttpData<LoginBean>> result = new AtomicReference<>();
        // The password is sent as its md5 hex digest, with a fixed device id and null for the
        // fifth argument.
        LLHttpManager.loginWithPwd(new ApplicationLifecycle(), phone, CipherUtils.md5(password), "device-1", null,
                new HttpCallback<HttpData<LoginBean>>(null) {
                    @Override
                    public void onSucceed(HttpData<LoginBean> data) {
                        result.set(data);
                    }
                });
        // onFail is not overridden, so a failed sign-in leaves result null and await fails after
        // 10 s.
        return await(result);
    }

    private Exception signInFailure(String phone, String password) {
        AtomicReference<Exception> failure = new AtomicReference<>();
        LLHttpManager.loginWithPwd(new ApplicationLifecycle(), phone, CipherUtils.md5(password), "device-1", null,
                new HttpCallback<HttpData<LoginBean>>(null) {
                    @Override
                    public void onFail(Exception e) {
                        failure.set(e);
                    }
                });
        // Only onFail fills the reference, so a sign-in that unexpectedly succeeds also ends in
        // await's timeout.
        return await(failure);
    }

    private static Response response(int code, String json) {
        // Builds a bare OkHttp response around a JSON body so RequestHandler can be called
        // directly, with no network. The request URL exists only because the builder requires one.
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /** Runs the main looper until the callback has delivered, as the app's main thread would. */
    private static <T> T await(AtomicReference<T> value) {
        // 10000 ms deadline. Each pass idles the main looper to run posted callbacks and then
        // sleeps 20 ms, so there are at most about 500 passes.
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback within 10 s", value.get());
        return value.get();
    }
}
