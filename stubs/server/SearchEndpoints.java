// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The search of the map: profiles, products, events and band positions whose name holds the
 * text, near a named place or near the searcher, and the suggestions for a text.
 */
final class SearchEndpoints {

    // index type ids, as the app's IndexType numbers them
    static final int USER = 0, PROVIDER = 1, BAND = 2, PRODUCT = 3, EVENT = 4, OPPORTUNITY = 5;
    // a named place takes in what lies this near; fewer results than the minimum widen the search
    static final int PROXIMITY_KM = 50;
    static final int MIN_RESULTS = 3;
    static final int LIMIT = 50;
    static final int SUGGESTIONS = 5;

    private SearchEndpoints() {
    }

    /**
     * GET profiles/search/map?query&place&lat&lng: what matches the text (all for none), nearest
     * first. With a place, only what lies within PROXIMITY_KM of it; when that is fewer than
     * MIN_RESULTS, the search drops the place and says it was expanded.
     */
    static Reply results(Call call) {
        String text = call.query("query") == null ? "" : call.query("query").trim().toLowerCase();
        String place = call.query("place") == null ? "" : call.query("place").trim();
        double[] center = call.data.places.get(place.toLowerCase());
        if (center == null) {
            center = call.query("lat") == null ? call.data.home
                    : new double[]{call.number(call.query("lat"), "lat"), call.number(call.query("lng"), "lng")};
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject result : index(call)) {
            if (result.get("name").getAsString().toLowerCase().contains(text)
                    || (result.has("extras") && result.get("extras").getAsString().toLowerCase().contains(text))) {
                found.add(result);
            }
        }
        final double[] from = center;
        found.sort((a, b) -> Double.compare(distance(from, a), distance(from, b)));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject result : found) {
            if (place.isEmpty() || distance(from, result) <= PROXIMITY_KM) {
                near.add(result);
            }
        }
        boolean expanded = !place.isEmpty() && near.size() < MIN_RESULTS && found.size() > near.size();
        List<JsonObject> results = expanded ? found : near;
        JsonObject bundle = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject result : results.subList(0, Math.min(LIMIT, results.size()))) {
            array.add(result);
        }
        bundle.add("results", array);
        bundle.addProperty("originalSize", near.size());
        bundle.addProperty("queryPlace", place);
        bundle.addProperty("queryMusic", text);
        bundle.addProperty("proximity", PROXIMITY_KM);
        bundle.addProperty("expandedSearch", expanded);
        return Reply.json(bundle);
    }

    /**
     * GET profiles/search/suggestions?query: the names of results and the instruments that start
     * with the text or hold a word that does, ignoring case.
     */
    static Reply suggestions(Call call) {
        String text = call.required("query").trim().toLowerCase();
        Set<String> names = new LinkedHashSet<>();
        for (com.fleeber.api.domain.InstrumentJson instrument : call.data.instruments) {
            names.add(instrument.getInstrumentName());
        }
        for (JsonObject result : index(call)) {
            names.add(result.get("name").getAsString());
        }
        List<JsonObject> answer = new ArrayList<>();
        for (String name : names) {
            String lower = name.toLowerCase();
            if (answer.size() < SUGGESTIONS && (lower.startsWith(text) || lower.contains(" " + text))) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("text", name);
                answer.add(suggestion);
            }
        }
        return Reply.json(answer);
    }

    /**
     * Everything a search can find and place on the map, as ResultObject reads it.
     */
    private static List<JsonObject> index(Call call) {
        List<JsonObject> index = new ArrayList<>();
        for (Profile profile : call.data.profiles.values()) {
            ProfileTypeBase type = ProfileTypeBase.findById(profile.getProfileTypeId());
            int indexType = type.isBand() ? BAND : type.isUserMusician() ? USER : PROVIDER;
            JsonObject result = result(call, indexType, profile.getId(), profile.getName(), profile);
            if (result != null) {
                result.addProperty("extras", "@" + profile.getNickname());
                result.addProperty("resultPicture", call.link(profile.getAvatar()));
                int followers = 0;
                for (Set<Long> followed : call.data.follows.values()) {
                    followers += followed.contains(profile.getId()) ? 1 : 0;
                }
                result.addProperty("followers", followers);
                result.add("talents", Reply.GSON.toJsonTree(call.data.talents.getOrDefault(profile.getId(), new ArrayList<>())));
                result.addProperty("studioPackage", call.data.studioPackages.get(profile.getId()));
                // the cover is the profile's latest picture
                for (ServerData.Media item : ProfileEndpoints.mediaOf(call.data, profile.getId())) {
                    if (item.type == MediaType.PHOTO) {
                        result.addProperty("coverPicture", call.link(item.picUrl));
                        break;
                    }
                }
                index.add(result);
            }
        }
        for (ServerData.Product product : call.data.products.values()) {
            JsonObject result = result(call, PRODUCT, product.id, product.data.getName(),
                    call.data.profiles.get(product.sellerId));
            if (result != null && product.data.getPrice() != null) {
                result.addProperty("formattedPrice", product.data.getPrice().toPlainString());
            }
            add(index, result);
        }
        for (ServerData.Event event : call.data.events.values()) {
            JsonObject result = result(call, EVENT, event.id, event.name, call.data.profiles.get(event.organizerId));
            if (result != null) {
                result.add("start", Reply.GSON.toJsonTree(event.start));
                result.addProperty("lat", event.lat);
                result.addProperty("lng", event.lng);
            }
            add(index, result);
        }
        for (ServerData.Position position : call.data.positions.values()) {
            Profile band = call.data.profiles.get(position.bandId);
            JsonObject result = result(call, OPPORTUNITY, position.id, position.talentName, band);
            if (result != null) {
                result.addProperty("extras", band.getName());
                JsonArray talents = new JsonArray();
                for (com.fleeber.api.domain.InstrumentJson instrument : call.data.instruments) {
                    if (instrument.getInstrumentName().equalsIgnoreCase(position.talentName)) {
                        talents.add(Reply.GSON.toJsonTree(instrument));
                    }
                }
                if (talents.size() == 0) {
                    JsonObject talent = new JsonObject();
                    talent.addProperty("instrumentName", position.talentName);
                    talents.add(talent);
                }
                result.add("talents", talents);
            }
            add(index, result);
        }
        return index;
    }

    private static void add(List<JsonObject> index, JsonObject result) {
        if (result != null) {
            index.add(result);
        }
    }

    /**
     * A result placed where the related profile's owner last was; null when that is unknown.
     */
    private static JsonObject result(Call call, int indexType, long id, String name, Profile related) {
        ServerData.Account owner = call.data.accounts.get(call.data.owners.get(related.getId()));
        if (owner == null || (owner.lat == 0 && owner.lng == 0)) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("resultId", id);
        result.addProperty("searchResultTypeId", indexType);
        result.addProperty("name", name);
        result.add("relatedProfile", Reply.GSON.toJsonTree(ProfileEndpoints.summary(call, related)));
        result.addProperty("lat", owner.lat);
        result.addProperty("lng", owner.lng);
        return result;
    }

    private static double distance(double[] from, JsonObject result) {
        return MarketEndpoints.distanceKm(from[0], from[1], result.get("lat").getAsDouble(), result.get("lng").getAsDouble());
    }
}
