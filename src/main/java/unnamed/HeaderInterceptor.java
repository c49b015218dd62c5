/*
 * Adds identifying headers to every request passing through a Spring RestTemplate interceptor
 * chain. intercept reads the user id, profile id, API token and app version from the settings
 * field. It builds a User-Agent that includes the user id only when that id is set and non-zero.
 * It then copies the other values, the default locale and a fixed platform tag into headers,
 * attaches the colon-separated SHA1 hex of the app's first signing certificate from digestHex, and
 * hands the wrapped request to the next step of the chain.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;

public class HeaderInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Used to look up the app's own package signatures; this class reads it but never assigns it.
     */
    Context context;
    /**
     * Source of the user id, profile id, API token and app version, each read with get() on every
     * request.
     */
    ActivityPresenter settings;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

        HttpRequestWrapper httpRequest = new HttpRequestWrapper(request);
        // Example: user id 42, app version 3.1 and SDK level 33 give "lumo v3.1 Android 33 id42".
        if ((settings.userId().get() != null) && (settings.userId().get() != 0)) {
            httpRequest.getHeaders().put("User-Agent", Collections.singletonList(Strings.newBuilder("lumo v")
                    .append(settings.appVersion().get().toString())
                    .append(" Android ")
                    .append(Build.VERSION.SDK_INT)
                    .append(" id")
                    .append(settings.userId().get().toString())
                    .toString()));
        } else {
            // With no user id, or an id of 0, the same example gives "lumo v3.1 Android 33".
            httpRequest.getHeaders().put("User-Agent", Collections.singletonList(Strings.newBuilder("lumo v")
                    .append(settings.appVersion().get().toString())
                    .append(" Android ")
                    .append(Build.VERSION.SDK_INT)
                    .toString()));
        }

        // put replaces any earlier value of the header, so each of these names carries exactly one
        // value.
        httpRequest.getHeaders().put("UserID", Collections.singletonList(settings.userId().get().toString()));
        httpRequest.getHeaders().put("profileId", Collections.singletonList(settings.profileId().get().toString()));
        httpRequest.getHeaders().put("ApiToken", Collections.singletonList(settings.apiToken().get()));
        httpRequest.getHeaders().put("appVersion", Collections.singletonList(settings.appVersion().get().toString()));
        httpRequest.getHeaders().put("Accept-Language", Collections.singletonList(Locale.getDefault().toString()));
        httpRequest.getHeaders().put("platform", Collections.singletonList("lumo_android"));
        try {
            // SHA1 fingerprint of the app's first signing certificate
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // The header is added only when the package reports at least one signature.
            if (signatures.length > 0) {
                String encodedSignature = digestHex(signatures[0].toByteArray(), "SHA1");
                httpRequest.getHeaders().put("mayIMakeMusic", Collections.singletonList(encodedSignature));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // On failure the stack trace is printed and the request still goes out, without the
            // signature header.
            e.printStackTrace();
        }

        return execution.execute(httpRequest, body);
    }

    /**
     * Digests the value with the given algorithm and returns it as
     * two-digit lowercase hex bytes separated by colons.
     */
    public static String digestHex(byte[] value, String type) throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance(type);
        byte[] digest;

        digester.update(value);

        digest = digester.digest();

        String digestHex = "";
        // A colon precedes every byte except the first, so SHA1's 20 bytes become 59 characters.
        for (int i = 0; i < digest.length; i++) {
            if (i != 0) {
                digestHex = Strings.concat(digestHex, ":");
            }

            // Masking with 0xFF maps a negative byte into 0..255, so byte -1 gives "ff" rather
            // than "ffffffff".
            String hexCode = Integer.toHexString(digest[i] & 0xFF);
            // Values below 16 come back as one digit and get a leading zero; for example, 10 gives
            // "a", which becomes "0a".
            if (hexCode.length() == 1) {
                digestHex = Strings.concat(digestHex, "0");
            }

            digestHex = Strings.concat(digestHex, hexCode);
        }


        return digestHex;
    }
}
