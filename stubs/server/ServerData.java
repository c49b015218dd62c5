// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.enumx.TalentGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows, in memory: accounts, profiles, follows, devices, client areas,
 * payments, the instruments table and the maintenance texts. The server locks it for each call.
 */
public final class ServerData {

    public static final String DEMO_EMAIL = "demo@fleeber.example";
    public static final String DEMO_PASSWORD = "demo-password";

    /**
     * A user: e-mail sign-in, tokens, locale, last location and premium state.
     */
    public static final class Account {
        public final long userId;
        public String email;
        public String password;
        public String nickname;
        public long profileId;
        public String apiToken;
        public String accessToken;
        public boolean confirmed;
        public String confirmationHash;
        public String locale = "en_US";
        public double lat;
        public double lng;
        public Date premiumUntil;
        public String premiumCode;

        Account(long userId) {
            this.userId = userId;
        }
    }

    /**
     * A push device, with the app headers it was registered with.
     */
    public static final class Device {
        public String token;
        public long userId;
        public String profileId;
        public String platform;
        public String userAgent;
        public String appVersion;
        public boolean active;
    }

    /**
     * A provider's client area and the profiles subscribed to it.
     */
    public static final class Area {
        public long id;
        public long providerProfileId;
        public String name;
        transient Set<Long> subscribers = new LinkedHashSet<>();
    }

    /**
     * A premium payment started at checkout. Only payer is set by the payment supplier; no
     * supplier is reachable here, so it stays null unless a test sets it with markPaid.
     */
    public static final class Payment {
        public long id;
        public long userId;
        public PaymentTypeRaw type;
        public PaymentSupplier supplier;
        public String currencyCode;
        public BigDecimal value;
        public String payload;
        public String paymentCode;
        public String base;
        public String nextUrl;
        public String payer;
        public boolean used;
    }

    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Profile> profiles = new LinkedHashMap<>();
    // profile id -> owning user id
    public final Map<Long, Long> owners = new HashMap<>();
    // profile id -> ids of the profiles it follows
    public final Map<Long, Set<Long>> follows = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<Long, Area> areas = new LinkedHashMap<>();
    public final Map<Long, Payment> payments = new LinkedHashMap<>();
    // password reset hash -> user id
    public final Map<String, Long> resets = new HashMap<>();
    public final List<InstrumentJson> instruments = new ArrayList<>();
    // locale key -> maintenance text, one "key=text" line each in maintenance_messages.txt
    public final Map<String, String> maintenance = new LinkedHashMap<>();
    // address prefix -> {latitude, longitude}; local addresses are placed at home
    public final Map<String, double[]> ipLocations = new LinkedHashMap<>();
    public double[] home = {38.7223, -9.1393};

    private long nextId = 1;

    public long newId() {
        return nextId++;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A confirmed e-mail account with its main profile.
     */
    public Account addAccount(String email, String password, String name, ProfileTypeBase type) {
        Account account = new Account(newId());
        account.email = email;
        account.password = password;
        account.nickname = name.toLowerCase().replace(' ', '.');
        account.confirmed = true;
        account.confirmationHash = newToken();
        accounts.put(account.userId, account);
        account.profileId = addProfile(account, name, type).getId();
        return account;
    }

    public Profile addProfile(Account owner, String name, ProfileTypeBase type) {
        Profile profile = new Profile(newId(), name, null, type.name(), type.getId());
        profile.setNickname(name.toLowerCase().replace(' ', '.'));
        profiles.put(profile.getId(), profile);
        owners.put(profile.getId(), owner.userId);
        return profile;
    }

    public Area addArea(Profile provider, String name) {
        Area area = new Area();
        area.id = newId();
        area.providerProfileId = provider.getId();
        area.name = name;
        areas.put(area.id, area);
        return area;
    }

    public Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public boolean ownsProfile(Account account, long profileId) {
        Long owner = owners.get(profileId);
        return owner != null && owner == account.userId;
    }

    public Set<Long> followed(long profileId) {
        Set<Long> set = follows.get(profileId);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(profileId, set);
        }
        return set;
    }

    /**
     * Records that the payment supplier confirmed the payment, as its callback would.
     */
    public void markPaid(long paymentId, String payer) {
        payments.get(paymentId).payer = payer;
    }

    public InstrumentJson addInstrument(String name, TalentGroup group) {
        InstrumentJson instrument = new InstrumentJson();
        instrument.setInstrumentName(name);
        instrument.setInstrumentType(group);
        instruments.add(instrument);
        return instrument;
    }

    /**
     * The data the start command and the tests begin with: the demo account, a few profiles it
     * follows or can subscribe to, the instruments table and the maintenance texts.
     */
    public static ServerData demo() {
        ServerData data = new ServerData();
        Account demo = data.addAccount(DEMO_EMAIL, DEMO_PASSWORD, "Dana Demo", ProfileTypeBase.USER_MUSICIAN);
        Account ana = data.addAccount("ana@fleeber.example", newToken(), "Ana Lima", ProfileTypeBase.USER_MUSICIAN);
        Profile band = data.addProfile(ana, "The Night Owls", ProfileTypeBase.BAND_ARTIST);
        Account echo = data.addAccount("studio@fleeber.example", newToken(), "Echo Studio", ProfileTypeBase.STUDIO);
        data.addArea(data.profiles.get(echo.profileId), "Echo Studio clients");
        data.addAccount("shop@fleeber.example", newToken(), "Fret Shop", ProfileTypeBase.MUSIC_STORE);
        data.followed(demo.profileId).add(ana.profileId);
        data.followed(demo.profileId).add(band.getId());
        data.followed(ana.profileId).add(demo.profileId);

        data.addInstrument("Vocals", TalentGroup.VOCALS);
        data.addInstrument("Guitar", TalentGroup.STRINGS);
        data.addInstrument("Bass", TalentGroup.STRINGS);
        data.addInstrument("Violin", TalentGroup.STRINGS);
        data.addInstrument("Piano", TalentGroup.KEYBOARDS);
        data.addInstrument("Drums", TalentGroup.PERCUSSION);
        data.addInstrument("Saxophone", TalentGroup.WIND);
        data.addInstrument("Synthesizer", TalentGroup.ELECTRONIC);
        data.addInstrument("Mixing", TalentGroup.PRODUCTION);

        data.maintenance.put("en_US", "Fleeber is being updated. Please try again in a few minutes.");
        data.maintenance.put("en_GB", "Fleeber is being updated. Please try again in a few minutes.");
        data.maintenance.put("pt_BR", "O Fleeber está em manutenção. Tente de novo em alguns minutos.");
        data.maintenance.put("de_DE", "Fleeber wird gerade aktualisiert. Bitte versuche es in ein paar Minuten erneut.");

        // documentation address blocks stand for callers elsewhere
        data.ipLocations.put("198.51.100.", new double[]{52.5200, 13.4050});
        data.ipLocations.put("203.0.113.", new double[]{-23.5505, -46.6333});
        return data;
    }
}
