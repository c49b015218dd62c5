// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.store.StoreProductData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The marketplace: products the acting profile sells, with their media, and the ads shown near a
 * place.
 */
final class MarketEndpoints {

    private static final double EARTH_RADIUS_KM = 6371;

    private MarketEndpoints() {
    }

    /**
     * POST products/save: a form with the product JSON (a new one without id), a media file
     * (empty without one) and its extension; the product's media flags tell the file's kind. The
     * answer is the saved product with its id and latest media.
     */
    static Reply save(Call call) {
        ServerData.Account caller = call.caller();
        long seller = call.actingProfile(caller);
        Map<String, Call.Part> form = call.form();
        Call.Part part = Call.part(form, "product");
        StoreProductData data;
        try {
            data = Reply.GSON.fromJson(part.text(), StoreProductData.class);
        } catch (JsonParseException e) {
            throw new Reply.Refused(400, "Not a product: " + e.getMessage());
        }
        if (data == null || data.getName() == null || data.getName().trim().isEmpty()) {
            throw new Reply.Refused(400, "A product needs a name");
        }
        if (data.getPrice() != null && data.getPrice().compareTo(BigDecimal.ZERO) < 0) {
            throw new Reply.Refused(400, "A price can't be negative");
        }
        ServerData.Product product;
        if (data.getId() == null) {
            product = new ServerData.Product();
            product.id = call.data.newId();
            product.sellerId = seller;
            call.data.products.put(product.id, product);
        } else {
            product = owned(call, caller, data.getId());
        }
        List<Long> removed = data.getRemoveMedias();
        if (removed != null) {
            product.media.removeIf(item -> removed.contains(item.id));
        }
        data.setId(product.id);
        data.setRemoveMedias(null);
        data.setMedia(null);
        product.data = data;
        Call.Part file = form.get("file");
        if (file != null && file.bytes.length > 0) {
            MediaType type = MediaType.PHOTO;
            JsonElement media = part.object().get("media");
            if (media != null && media.isJsonObject()) {
                JsonObject flags = media.getAsJsonObject();
                type = "true".equals(Call.field(flags, "video")) ? MediaType.VIDEO
                        : "true".equals(Call.field(flags, "audio")) ? MediaType.AUDIO : MediaType.PHOTO;
            }
            addMedia(call, product, type, form);
        }
        return Reply.json(answer(call, product));
    }

    /**
     * POST products/{productId}/media: a form with the media type, the file and its extension,
     * added to one of the caller's products.
     */
    static Reply media(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Product product = owned(call, caller, call.id(call.path("productId"), "productId"));
        Map<String, Call.Part> form = call.form();
        MediaType type;
        try {
            type = MediaType.valueOf(Call.part(form, "mediaType").text().trim());
        } catch (IllegalArgumentException e) {
            throw new Reply.Refused(400, "No media type " + form.get("mediaType").text());
        }
        if (type == MediaType.LINK) {
            throw new Reply.Refused(400, "A product's media is a file");
        }
        Call.Part file = Call.part(form, "file");
        if (file.bytes.length == 0) {
            throw new Reply.Refused(400, "Empty file");
        }
        addMedia(call, product, type, form);
        return Reply.json(answer(call, product));
    }

    /**
     * GET products/{productId}/ready: true when the product exists and has a media.
     */
    static Reply ready(Call call) {
        call.caller();
        ServerData.Product product = call.data.products.get(call.id(call.path("productId"), "productId"));
        return Reply.json(product != null && !product.media.isEmpty());
    }

    /**
     * GET ads/map?lat&lng: the ads whose area holds the place and whose audience holds the
     * profileTypeId header (any type without it), nearest first.
     */
    static Reply mapAds(Call call) {
        double lat = call.number(call.required("lat"), "lat");
        double lng = call.number(call.required("lng"), "lng");
        String type = call.header("profileTypeId");
        Integer profileTypeId = type == null ? null : (int) call.number(type, "profileTypeId");
        List<ServerData.Ad> ads = new ArrayList<>();
        for (ServerData.Ad ad : call.data.ads.values()) {
            boolean audience = profileTypeId == null || ad.profileTypeIds.isEmpty()
                    || ad.profileTypeIds.contains(profileTypeId);
            if (audience && distanceKm(lat, lng, ad.lat, ad.lng) <= ad.radiusKm) {
                ads.add(ad);
            }
        }
        ads.sort((a, b) -> Double.compare(distanceKm(lat, lng, a.lat, a.lng), distanceKm(lat, lng, b.lat, b.lng)));
        List<JsonObject> answer = new ArrayList<>();
        for (ServerData.Ad ad : ads) {
            JsonObject item = new JsonObject();
            item.addProperty("image", call.link(ad.image));
            item.addProperty("link", ad.link);
            answer.add(item);
        }
        return Reply.json(answer);
    }

    private static ServerData.Product owned(Call call, ServerData.Account caller, long productId) {
        ServerData.Product product = call.data.products.get(productId);
        if (product == null) {
            throw new Reply.Refused(404, "No product " + productId);
        }
        if (!call.data.ownsProfile(caller, product.sellerId)) {
            throw new Reply.Refused(403, "Product " + productId + " is not yours");
        }
        return product;
    }

    private static void addMedia(Call call, ServerData.Product product, MediaType type, Map<String, Call.Part> form) {
        Call.Part extension = form.get("fileExtension");
        String path = call.data.storeFile(form.get("file").bytes,
                extension == null || extension.text().isEmpty() ? "jpg" : extension.text());
        ServerData.Media media = call.data.addMedia(product.sellerId, type);
        if (type == MediaType.PHOTO) {
            media.picUrl = path;
        } else {
            media.mediaUrl = path;
        }
        media.title = product.data.getName();
        product.media.add(media);
    }

    /**
     * The product as StoreProductData reads it, with its latest media.
     */
    private static JsonObject answer(Call call, ServerData.Product product) {
        JsonObject answer = Reply.GSON.toJsonTree(product.data).getAsJsonObject();
        if (!product.media.isEmpty()) {
            answer.add("media", ProfileEndpoints.media(call, product.media.get(product.media.size() - 1)));
        }
        return answer;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
