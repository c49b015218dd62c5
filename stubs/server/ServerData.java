// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.enumx.TalentGroup;
import com.fleeber.api.domain.store.StoreProductData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Everything the server knows, in memory: accounts, profiles, follows, devices, client areas,
 * payments, the instruments table, the maintenance texts, and what members do: publications,
 * notes, chats, products, band positions, notifications, blocks, media, ads and uploaded files.
 * The server locks it for each call.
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

    /**
     * A picture, video, audio or link that a profile published or a product shows.
     */
    public static final class Media {
        public long id;
        public long profileId;
        public MediaType type;
        public MediaOrigin origin = MediaOrigin.FLEEBER;
        // a path on this server ("/files/...") or an outside address
        public String picUrl;
        public String mediaUrl;
        public String title;
        public String content;
    }

    /**
     * A publication on a profile's wall, or a reply to one (groupId is the wall publication).
     */
    public static final class Publication {
        public long id;
        public long senderId;
        public long wallProfileId;
        public Long groupId;
        public String content;
        public Date created = new Date();
        public double lat;
        public double lng;
        public Media media;
        public final Set<Long> reporters = new LinkedHashSet<>();
    }

    /**
     * A private chat; its participants name it.
     */
    public static final class Chat {
        public long id;
        public String title;
        public String image;
        public final Set<Long> participants = new LinkedHashSet<>();
        public final List<Message> messages = new ArrayList<>();
    }

    public static final class Message {
        public long id;
        public long chatId;
        public long senderId;
        public String text;
        public String imageUrl;
        public Date created = new Date();
        public final Set<Long> readBy = new HashSet<>();
    }

    /**
     * A product a profile sells, with its media.
     */
    public static final class Product {
        public long id;
        public long sellerId;
        public StoreProductData data;
        public final List<Media> media = new ArrayList<>();
    }

    /**
     * An open position of a band, an application to it, and an invite to join a band. A null
     * accepted is a pending answer.
     */
    public static final class Position {
        public long id;
        public long bandId;
        public String talentName;
    }

    public static final class Application {
        public long id;
        public long positionId;
        public long profileId;
        public Boolean accepted;
    }

    public static final class Invite {
        public long id;
        public long bandId;
        public long profileId;
        public Boolean accepted;
    }

    /**
     * Something that happened to a profile; itemId is the publication, chat, band or invite.
     */
    public static final class Notification {
        public long id;
        public long profileId;
        public NotificationType type;
        public long itemId;
        public long fromProfileId;
        public Date created = new Date();
        public boolean read;
    }

    /**
     * An ad shown within radiusKm of its place to the given profile types (all when empty).
     */
    public static final class Ad {
        public long id;
        public long advertiserId;
        public String image;
        public String link;
        public double lat;
        public double lng;
        public double radiusKm;
        public final Set<Integer> profileTypeIds = new HashSet<>();
    }

    /**
     * An event a profile organises, at a place and time.
     */
    public static final class Event {
        public long id;
        public long organizerId;
        public String name;
        public Date start;
        public double lat;
        public double lng;
        // the EventType's id, and who said they go
        public int typeId;
        public final Set<Long> going = new LinkedHashSet<>();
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
    // version codes of the app: the newest, and the oldest that may still be used
    public int latestAppVersion = 1;
    public int minimumAppVersion = 1;
    public final Map<Long, Publication> publications = new LinkedHashMap<>();
    public final Map<Long, Media> media = new LinkedHashMap<>();
    // profile id -> (noted publication or profile id -> when the note was given)
    public final Map<Long, Map<Long, Date>> publicationNotes = new HashMap<>();
    public final Map<Long, Map<Long, Date>> profileNotes = new HashMap<>();
    public final Map<Long, Chat> chats = new LinkedHashMap<>();
    public final Map<Long, Product> products = new LinkedHashMap<>();
    // the names of the categories a product can be sold under
    public final List<String> productCategories = new ArrayList<>();
    public final Map<Long, Position> positions = new LinkedHashMap<>();
    public final Map<Long, Application> applications = new LinkedHashMap<>();
    public final Map<Long, Invite> invites = new LinkedHashMap<>();
    // band id -> member profile ids
    public final Map<Long, Set<Long>> members = new HashMap<>();
    public final Map<Long, Notification> notifications = new LinkedHashMap<>();
    // profile id -> ids of the profiles it blocks
    public final Map<Long, Set<Long>> blocks = new HashMap<>();
    // musicians who aren't available for work now; their page says so
    public final Set<Long> unavailable = new LinkedHashSet<>();
    public final Map<Long, Ad> ads = new LinkedHashMap<>();
    public final Map<Long, Event> events = new LinkedHashMap<>();
    // lower-case place name -> {latitude, longitude}, for searches by place
    public final Map<String, double[]> places = new LinkedHashMap<>();
    // "/files/{name}" -> the uploaded bytes
    public final Map<String, byte[]> files = new HashMap<>();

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

    public Set<Long> blocked(long profileId) {
        return blocks.computeIfAbsent(profileId, id -> new LinkedHashSet<>());
    }

    public Set<Long> members(long bandId) {
        return members.computeIfAbsent(bandId, id -> new LinkedHashSet<>());
    }

    /**
     * The notes one profile gave, by noted id.
     */
    public static Map<Long, Date> notesOf(Map<Long, Map<Long, Date>> notes, long profileId) {
        return notes.computeIfAbsent(profileId, id -> new LinkedHashMap<>());
    }

    /**
     * Keeps an upload and gives its path on this server, "/files/{id}.{extension}".
     */
    public String storeFile(byte[] bytes, String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        String path = "/files/" + newId() + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "bin");
        files.put(path, bytes);
        return path;
    }

    public Media addMedia(long profileId, MediaType type) {
        Media item = new Media();
        item.id = newId();
        item.profileId = profileId;
        item.type = type;
        return item;
    }

    public Publication addPublication(long senderId, long wallProfileId, Long groupId, String content) {
        Publication publication = new Publication();
        publication.id = newId();
        publication.senderId = senderId;
        publication.wallProfileId = wallProfileId;
        publication.groupId = groupId;
        publication.content = content;
        publications.put(publication.id, publication);
        return publication;
    }

    /**
     * Tells a profile what another did, unless it was the profile itself.
     */
    public void notify(long profileId, NotificationType type, long itemId, long fromProfileId) {
        if (profileId == fromProfileId) {
            return;
        }
        Notification notification = new Notification();
        notification.id = newId();
        notification.profileId = profileId;
        notification.type = type;
        notification.itemId = itemId;
        notification.fromProfileId = fromProfileId;
        notifications.put(notification.id, notification);
    }

    public Event addEvent(long hostId, int typeId, String name, double lat, double lng) {
        Event event = new Event();
        event.id = newId();
        event.organizerId = hostId;
        event.typeId = typeId;
        event.name = name;
        event.lat = lat;
        event.lng = lng;
        events.put(event.id, event);
        return event;
    }

    public Position addPosition(Profile band, String talentName) {
        Position position = new Position();
        position.id = newId();
        position.bandId = band.getId();
        position.talentName = talentName;
        positions.put(position.id, position);
        return position;
    }

    /**
     * The profile applies to the open position.
     */
    public Application addApplication(Position position, long profileId) {
        Application application = new Application();
        application.id = newId();
        application.positionId = position.id;
        application.profileId = profileId;
        applications.put(application.id, application);
        return application;
    }

    /**
     * Invites the profile to the band; the notification's item is the invite.
     */
    public Invite addInvite(Profile band, long profileId) {
        Invite invite = new Invite();
        invite.id = newId();
        invite.bandId = band.getId();
        invite.profileId = profileId;
        invites.put(invite.id, invite);
        notify(profileId, NotificationType.BAND_INVITE, invite.id, band.getId());
        return invite;
    }

    public Ad addAd(Profile advertiser, String image, String link, double lat, double lng, double radiusKm,
            ProfileTypeBase... audience) {
        Ad ad = new Ad();
        ad.id = newId();
        ad.advertiserId = advertiser.getId();
        ad.image = image;
        ad.link = link;
        ad.lat = lat;
        ad.lng = lng;
        ad.radiusKm = radiusKm;
        for (ProfileTypeBase type : audience) {
            ad.profileTypeIds.add(type.getId());
        }
        ads.put(ad.id, ad);
        return ad;
    }

    /**
     * A small PNG of one colour, for seeded pictures.
     */
    static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
     * follows or can subscribe to, a publication, a band that looks for a drummer and invites the
     * demo profile, an ad, the instruments table and the maintenance texts.
     */
    public static ServerData demo() {
        ServerData data = new ServerData();
        Account demo = data.addAccount(DEMO_EMAIL, DEMO_PASSWORD, "Dana Demo", ProfileTypeBase.USER_MUSICIAN);
        Account ana = data.addAccount("ana@fleeber.example", newToken(), "Ana Lima", ProfileTypeBase.USER_MUSICIAN);
        Profile band = data.addProfile(ana, "The Night Owls", ProfileTypeBase.BAND_ARTIST);
        Account echo = data.addAccount("studio@fleeber.example", newToken(), "Echo Studio", ProfileTypeBase.STUDIO);
        Profile studio = data.profiles.get(echo.profileId);
        data.addArea(studio, "Echo Studio clients");
        data.addAccount("shop@fleeber.example", newToken(), "Fret Shop", ProfileTypeBase.MUSIC_STORE);
        data.followed(demo.profileId).add(ana.profileId);
        data.followed(demo.profileId).add(band.getId());
        data.followed(ana.profileId).add(demo.profileId);
        data.addPublication(ana.profileId, ana.profileId, null, "Rehearsal on Friday at eight. Who's in?");
        data.members(band.getId()).add(ana.profileId);
        data.addPosition(band, "Drums");
        data.addInvite(band, demo.profileId);
        // type 2 is a gig, in three days
        data.addEvent(band.getId(), 2, "Night Owls live", data.home[0], data.home[1]).start =
                new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000);
        data.addAd(studio, data.storeFile(solidPng(0x2E7D32), "png"), "https://studio.example/booking",
                data.home[0], data.home[1], 50, ProfileTypeBase.USER_MUSICIAN, ProfileTypeBase.BAND_ARTIST);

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

        // where the demo profiles are, the places a search can name, a product and an event
        data.places.put("lisbon", data.home);
        data.places.put("berlin", new double[]{52.5200, 13.4050});
        demo.lat = data.home[0];
        demo.lng = data.home[1];
        ana.lat = 38.7139;
        ana.lng = -9.1334;
        echo.lat = 38.7369;
        echo.lng = -9.1427;
        data.accountByEmail("shop@fleeber.example").lat = 52.5163;
        data.accountByEmail("shop@fleeber.example").lng = 13.3777;
        Product guitar = new Product();
        guitar.id = data.newId();
        guitar.sellerId = ana.profileId;
        guitar.data = new StoreProductData();
        guitar.data.setName("Used Jazz Guitar");
        data.products.put(guitar.id, guitar);
        data.productCategories.addAll(Arrays.asList("Instruments", "Amps and effects", "Studio gear", "Accessories"));
        Event jam = new Event();
        jam.id = data.newId();
        jam.organizerId = studio.getId();
        jam.name = "Jazz Jam Night";
        jam.start = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        jam.lat = echo.lat;
        jam.lng = echo.lng;
        data.events.put(jam.id, jam);

        // documentation address blocks stand for callers elsewhere
        data.ipLocations.put("198.51.100.", new double[]{52.5200, 13.4050});
        data.ipLocations.put("203.0.113.", new double[]{-23.5505, -46.6333});
        return data;
    }
}
