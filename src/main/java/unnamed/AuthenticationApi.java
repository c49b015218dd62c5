package unnamed;

import com.fleeber.api.domain.VersionCheck;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AuthenticationApi implements um0 {

    private vp0 client;
    private String baseUrl;
    private vm0 errorHandler;

    public AuthenticationApi () {
        client = new vp0();
        baseUrl = "https://backend.example/rest/authentication/";
        // The converter list is replaced, not extended: it is cleared, three are added in order,
        // then Strings.addConverters is applied.
        client.j().clear();
        client.j().add(new qo0());
        client.j().add(new ro0());
        client.j().add(new yo0());
        Strings.addConverters(client.j());
    }

    /**
     * With a handler set, each method passes zm0 errors to it and returns null; without one, it
     * rethrows them.
     */
    public void a (vm0 errorHandler) {
        this.errorHandler = errorHandler;
    }

    public Boolean b (String hash, String changePasswordForm){
        try {

            // Populate the Media Type header
            in0 requestHeaders = new in0();
            // Requests here use media-v1; login alone uses media-v4.
            requestHeaders.i(Collections.singletonList(qn0.p("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            hn0<String> requestEntity = new hn0<>(changePasswordForm, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("hash", hash);

            // {hash} in the template is filled from uriVariables by name.
            return (Boolean) client.f(baseUrl+"password/change/{hash}", kn0.POST, requestEntity, Boolean.class, uriVariables).a();
        } catch (zm0 exception) {
            if (this.errorHandler != null) {
                this.errorHandler.a(exception);
                return null;
            }
            throw exception;
        }
    }

    public VersionCheck c (double lat, double lng){
        try {

            // Assemble the HTTP request entity
            hn0<String> requestEntity = null;
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // Variables are matched by name, so the order of put calls does not matter.
            uriVariables.put("lng", lng);
            uriVariables.put("lat", lat);

            return (VersionCheck) client.f(baseUrl+"version?lat={lat}&lng={lng}", kn0.GET, requestEntity, VersionCheck.class, uriVariables).a();
        } catch (zm0 exception) {
            if (this.errorHandler != null) {
                this.errorHandler.a(exception);
                return null;
            }
            throw exception;
        }
    }

    public Boolean d (String hash, String email){
        try {

            // Populate the Media Type header
            in0 requestHeaders = new in0();
            requestHeaders.i(Collections.singletonList(qn0.p("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            hn0<String> requestEntity = new hn0<>(null, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("hash", hash);
            uriVariables.put("email", email);

            return (Boolean) client.f(baseUrl+"account/{hash}/{email}", kn0.GET, requestEntity, Boolean.class, uriVariables).a();
        } catch (zm0 exception) {
            if (this.errorHandler != null) {
                this.errorHandler.a(exception);
                return null;
            }
            throw exception;
        }
    }

    public String e (Long userId){
        try {

            // Populate the Media Type header
            in0 requestHeaders = new in0();
            requestHeaders.i(Collections.singletonList(qn0.p("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            hn0<String> requestEntity = new hn0<>(null, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("userId", userId);

            return (String) client.f(baseUrl+"password/forgot/{userId}", kn0.GET, requestEntity, String.class, uriVariables).a();
        } catch (zm0 exception) {
            if (this.errorHandler != null) {
                this.errorHandler.a(exception);
                return null;
            }
            throw exception;
        }
    }

    /**
     * Callers get this same client, with the converters set up in the constructor.
     */
    public vp0 f() {
        return client;
    }

    public LoginReturnData g (LoginType loginType, jp0<String, Object> formData){
        try {

            // Populate the Media Type header
            in0 requestHeaders = new in0();
            // Login uses media-v4, unlike the v1 of the other calls.
            requestHeaders.i(Collections.singletonList(qn0.p("application/vnd.fleeber.media-v4+json;charset=utf-8")));

            // Assemble the HTTP request entity
            hn0<jp0<String, Object>> requestEntity = new hn0<>(formData, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // loginType fills the {loginType} path segment.
            uriVariables.put("loginType", loginType);

            return (LoginReturnData) client.f(baseUrl+"login/{loginType}", kn0.POST, requestEntity, LoginReturnData.class, uriVariables).a();
        } catch (zm0 exception) {
            if (this.errorHandler != null) {
                this.errorHandler.a(exception);
                return null;
            }
            throw exception;
        }
    }
}
