package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.TalentGroup;
import com.fleeber.api.domain.login.AuthorizationUserData;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import network.amy.rest.profiles.data.ProfileHash;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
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
    public void emailLoginWithTheRightPasswordGivesTheUsersIdsAndToken() {
        LoginReturnData login = login(ServerData.DEMO_PASSWORD);

        assertEquals(Long.valueOf(demo.userId), login.getUserId());
        assertEquals(Long.valueOf(demo.profileId), login.getProfileId());
        assertNotNull(login.getApiToken());
        assertEquals(demo.apiToken, login.getApiToken());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void emailLoginWithAWrongPasswordReachesTheErrorListener() {
        assertNull(login("not-the-password"));

        assertEquals(Arrays.asList(context.getString(com.fleeber.R.string.errorMaybeNoAvailableInternet)), messages);
        assertEquals(HttpStatus.FORBIDDEN, errors.get(0).getStatusCode());
        assertNull(demo.apiToken);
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

    @Test
    public void twoPlacesGiveTwoCountriesAndCurrencies() {
        MarketApiClient market = new MarketApiClient();
        wire(market, market.getClient());

        assertEquals("DE", market.getCountryForGeolocation(52.52, 13.40));
        assertEquals("EUR", market.getCurrencyForGeolocation(52.52, 13.40).getCurrencyCode());
        assertEquals("BR", market.getCountryForGeolocation(-23.55, -46.63));
        assertEquals("BRL", market.getCurrencyForGeolocation(-23.55, -46.63).getCurrencyCode());
    }

    @Test
    public void relatedProfilesGivesAddUpdateAndDeleteAgainstTheKeptHashes() {
        signIn();
        ProfileService profiles = new ProfileService();
        wire(profiles, profiles.getClient());
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        long studio = server.data().accountByEmail("studio@fleeber.example").profileId;
        // the demo profile follows Ana and her band; the studio is kept but not related
        Long band = server.data().followed(demo.profileId).stream().filter(id -> id != ana).findFirst().get();

        Map<Long, Profile.Action> actions = new HashMap<>();
        for (Profile profile : profiles.getRelatedProfiles(Arrays.asList(
                new ProfileHash(band, "stale"), new ProfileHash(studio, "stale")))) {
            actions.put(profile.getId(), profile.getAction());
        }

        Map<Long, Profile.Action> expected = new HashMap<>();
        expected.put(ana, Profile.Action.ADD);
        expected.put(band, Profile.Action.UPDATE);
        expected.put(studio, Profile.Action.DELETE);
        assertEquals(expected, actions);
    }

    @Test
    public void followTogglesAndPersists() {
        signIn();
        ProfileService profiles = new ProfileService();
        wire(profiles, profiles.getClient());
        long studio = server.data().accountByEmail("studio@fleeber.example").profileId;

        assertTrue(profiles.toggleFollow(studio, demo.profileId).getResponse());
        assertTrue(server.data().followed(demo.profileId).contains(studio));
        assertFalse(profiles.toggleFollow(studio, demo.profileId).getResponse());
        assertFalse(server.data().followed(demo.profileId).contains(studio));
    }

    @Test
    public void registerDeviceThenInactivateIt() {
        signIn();
        PushDeviceRepository push = new PushDeviceRepository();
        wire(push, push.getClient());

        assertTrue(push.registerDevice("device-token-2"));
        assertTrue(server.data().devices.get("device-token-2").active);
        assertTrue(push.inactivateDevice("device-token-2"));
        assertFalse(server.data().devices.get("device-token-2").active);
        assertFalse(push.inactivateDevice("device-token-2"));
    }

    @Test
    public void instrumentsComeFromTheServer() {
        MarketApiClient market = new MarketApiClient();
        wire(market, market.getClient());
        List<InstrumentJson> instruments = market.getInstruments();

        assertEquals(server.data().instruments.size(), instruments.size());
        assertEquals("Guitar", instruments.get(1).getInstrumentName());
        assertEquals(TalentGroup.STRINGS, instruments.get(1).getInstrumentType());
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
