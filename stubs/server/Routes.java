// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routing table: method, path (with {name} variables, without the query) and handler. The
 * paths are the clients' URLs after their host; a new endpoint is one more line here.
 */
final class Routes {

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    static final List<Route> ALL = Arrays.asList(
            // AuthenticationApi, AuthClient
            new Route("POST", "/rest/authentication/login/{loginType}", AuthEndpoints::login),
            new Route("GET", "/rest/authentication/version", AuthEndpoints::version),
            new Route("POST", "/rest/authentication/password/change/{hash}", AuthEndpoints::changePassword),
            new Route("GET", "/rest/authentication/account/{hash}/{email}", AuthEndpoints::confirmAccount),
            new Route("GET", "/rest/authentication/password/forgot/{userId}", AuthEndpoints::forgotPassword),
            new Route("POST", "/oauth/token", AuthEndpoints::token),
            // MarketApiClient, NetworkErrorHandler
            new Route("GET", "/rest/open/instruments", OpenEndpoints::instruments),
            new Route("GET", "/rest/open/countryForGeolocation", OpenEndpoints::country),
            new Route("GET", "/rest/open/currencyForGeolocation", OpenEndpoints::currency),
            new Route("GET", "/rest/open/locationFromIP", OpenEndpoints::locationFromIp),
            new Route("GET", "/maintenance_messages.txt", OpenEndpoints::maintenanceMessages),
            new Route("GET", "/files/{name}", OpenEndpoints::file),
            // ClientAreaRepository, PushDeviceRepository, ProfileService
            new Route("GET", "/rest/j/client/areas", MemberEndpoints::areas),
            new Route("POST", "/rest/j/client/subscribe/{targetProviderProfileId}", MemberEndpoints::subscribe),
            new Route("GET", "/rest/j/push/v1/registerDevice", MemberEndpoints::registerDevice),
            new Route("GET", "/rest/j/push/inactivateDevice", MemberEndpoints::inactivateDevice),
            new Route("POST", "/rest/j/profiles/relatedProfiles", MemberEndpoints::relatedProfiles),
            new Route("GET", "/rest/j/profiles/v1/changeLocale", MemberEndpoints::changeLocale),
            new Route("GET", "/rest/j/profiles/v2/contactInfo/{profileId}", MemberEndpoints::contactInfo),
            new Route("GET", "/rest/j/profiles/v1/toggleFollow", MemberEndpoints::toggleFollow),
            // LoyaltyApiClient
            new Route("POST", "/rest/j/loyalty/checkout/{paymentType}/{paymentSupplier}", LoyaltyEndpoints::checkout),
            new Route("POST", "/rest/j/loyalty/becomePremium/{paymentSupplier}/{paymentID}", LoyaltyEndpoints::becomePremium),
            new Route("GET", "/rest/j/loyalty/getPremium", LoyaltyEndpoints::getPremium),
            // PublicationApi, NoteApi, NotesApiStore
            new Route("POST", "/rest/j/publications/post", PublicationEndpoints::post),
            new Route("POST", "/rest/j/publications/postMedia", PublicationEndpoints::postMedia),
            new Route("GET", "/rest/j/publications/feed", FeedEndpoints::feed),
            new Route("GET", "/rest/j/publications/suggestions", FeedEndpoints::suggestions),
            new Route("GET", "/rest/j/publications/group/{publicationId}", PublicationEndpoints::group),
            new Route("POST", "/rest/j/publications/delete/{publicationId}", PublicationEndpoints::delete),
            new Route("POST", "/rest/j/publications/report/{publicationId}", PublicationEndpoints::report),
            new Route("POST", "/rest/j/notes/publications/{publicationId}/toggle", NoteEndpoints::toggle),
            new Route("POST", "/rest/j/notes/publications/{publicationId}", NoteEndpoints::setPublication),
            new Route("POST", "/rest/j/notes/profiles/{profileId}", NoteEndpoints::setProfile),
            new Route("GET", "/rest/j/notes/publications", NoteEndpoints::publications),
            new Route("GET", "/rest/j/notes/profiles", NoteEndpoints::profiles),
            // ChatApiDataSource, NotificationsRestClient
            new Route("GET", "/rest/j/chats/list", ChatEndpoints::list),
            new Route("GET", "/rest/j/chats/{chatId}/messages", ChatEndpoints::messages),
            new Route("POST", "/rest/j/chats/invalid", ChatEndpoints::invalid),
            new Route("POST", "/rest/j/chats/post", ChatEndpoints::post),
            new Route("POST", "/rest/j/chats/private/{receiverId}", ChatEndpoints::sendPrivate),
            new Route("POST", "/rest/j/notifications/{notificationId}/read", ChatEndpoints::markAsRead),
            // ProductApi, AdSource
            new Route("POST", "/rest/j/products/save", MarketEndpoints::save),
            new Route("GET", "/rest/j/products/categories", MarketEndpoints::categories),
            new Route("POST", "/rest/j/products/{productId}/media", MarketEndpoints::media),
            new Route("GET", "/rest/j/products/{productId}/ready", MarketEndpoints::ready),
            new Route("GET", "/rest/j/ads/map", MarketEndpoints::mapAds),
            // PositionRepository
            new Route("GET", "/rest/j/positions/band/{bandId}", BandEndpoints::openPositions),
            new Route("POST", "/rest/j/positions/{positionId}/remove", BandEndpoints::removePosition),
            new Route("GET", "/rest/j/positions/{positionId}/applications", BandEndpoints::applications),
            new Route("POST", "/rest/j/positions/applications/{applicationId}/accept", BandEndpoints::acceptApplication),
            new Route("POST", "/rest/j/positions/applications/{applicationId}/decline", BandEndpoints::declineApplication),
            new Route("POST", "/rest/j/positions/invites/{inviteId}", BandEndpoints::answerInvite),
            // ProfileRepositoryImpl, MusicianProfileService, ProfileSearchRepository, BlockService;
            // band/ and musician/ come before {profileId}/media, which has as many segments
            new Route("GET", "/rest/j/profiles/band/{profile}", ProfileEndpoints::band),
            new Route("GET", "/rest/j/profiles/musician/{profile}", ProfileEndpoints::musician),
            new Route("GET", "/rest/j/profiles/provider/{profile}", ProfileEndpoints::provider),
            new Route("GET", "/rest/j/profiles/{profileId}/media", ProfileEndpoints::media),
            new Route("GET", "/rest/j/profiles/search", ProfileEndpoints::search),
            new Route("GET", "/rest/j/profiles/search/map", SearchEndpoints::results),
            new Route("GET", "/rest/j/profiles/search/suggestions", SearchEndpoints::suggestions),
            new Route("POST", "/rest/j/profiles/toggleBlock", ProfileEndpoints::toggleBlock)
    );

    private Routes() {
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.substring(1).split("/");
            this.handler = handler;
        }

        /**
         * The path variables when the raw path matches, else null.
         */
        Map<String, String> match(String rawPath) {
            String[] parts = rawPath.substring(1).split("/", -1);
            if (parts.length != segments.length) {
                return null;
            }
            Map<String, String> variables = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    if (parts[i].isEmpty()) {
                        return null;
                    }
                    variables.put(segments[i].substring(1, segments[i].length() - 1), Call.decode(parts[i]));
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return variables;
        }
    }
}
