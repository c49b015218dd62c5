package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.fleeber.api.domain.login.AuthorizationUserData;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

import server.LocalServer;
import server.ServerData;

/** The REST clients, wired as the app wires them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestClientsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<>();
    private final List<HttpStatusCodeException> errors = new ArrayList<>();
    private final NetworkErrorHandler.MessageErrorListener listener = (error, message) -> {
        errors.add(error);
        messages.add(message);
    };
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void headerInterceptorsHeadersArriveAtTheServer() {
        signIn();
        PushDeviceRepository push = new PushDeviceRepository();
        wire(push, push.getClient());

        assertTrue(push.registerDevice("device-token-1"));

        // the server takes the caller from UserID and ApiToken and keeps the other headers
        ServerData.Device device = server.data().devices.get("device-token-1");
        assertEquals(demo.userId, device.userId);
        assertEquals(String.valueOf(demo.profileId), device.profileId);
        assertEquals("lumo_android", device.platform);
        assertTrue(device.userAgent, device.userAgent.matches("lumo v0 Android \\d+ id" + demo.userId));
    }

    @Test
    public void aTimeoutShowsTheMaintenanceTextOfTheCurrentLocale() throws Exception {
        Locale before = Locale.getDefault();
        // accepts connections into its backlog and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ServerUrls.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            MarketApiClient market = new MarketApiClient();
            System.setProperty(ServerUrls.PROPERTY, server.url());
            NetworkErrorHandler.applyTimeouts(market.getClient(), NotificationConfigHelper.getInstance(context, null), 500);
            NetworkErrorHandler.handleNetworkError(market, context, listener, false);
            Locale.setDefault(new Locale("pt", "BR"));

            assertNull(market.getInstruments());
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(Arrays.asList(server.data().maintenance.get("pt_BR")), messages);
    }

    /** An e-mail login as UserHelper.loginWithCredentials sends it, without a picture. */
    private LoginReturnData login(String password) {
        AuthenticationApi auth = new AuthenticationApi();
        wire(auth, auth.getClient());
        AuthorizationUserData userData = new AuthorizationUserData();
        userData.setLat(38.72);
        userData.setLng(-9.14);
        userData.setApiToken(password);
        userData.setEmail(ServerData.DEMO_EMAIL);
        userData.setPassword(password);
        MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
        data.add("authorizationData", new Gson().toJson(userData));
        data.add("file", new byte[0]);
        data.add("fileExtension", "");
        return auth.login(LoginType.EMAIL, data);
    }

    /** Logs in and stores the ids and token as UserHelper.saveLoginData does. */
    private void signIn() {
        LoginReturnData login = login(ServerData.DEMO_PASSWORD);
        new ActivityPresenter(context).edit()
                .userId().put(login.getUserId())
                .profileId().put(login.getProfileId())
                .apiToken().put(login.getApiToken())
                .apply();
    }

    /** Default timeouts, the header bean and the error handler, as the app's beans set them up. */
    private void wire(RestClientErrorHandling client, RestTemplate rest) {
        NetworkErrorHandler.applyDefaultTimeouts(rest, NotificationConfigHelper.getInstance(context, null));
        NetworkErrorHandler.handleNetworkError(client, context, listener, false);
    }
}
