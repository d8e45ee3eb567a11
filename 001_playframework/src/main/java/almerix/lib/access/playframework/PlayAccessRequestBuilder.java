/*
 * Builds a TokenAccessRequest from a Play HTTP request, reading the credentials from a bound form,
 * request headers, the Play session or a JSON body, depending on the data method (FORM unless
 * changed). setRequest must be called before build, because build reads the req field and then
 * replaces it with copies that carry the form and the access request as typed attributes. build
 * returns null for an unknown manager type or missing credentials. For a SessionAccessManager, a
 * random UUID fills in a session id when none was supplied.
 */
package almerix.lib.access.playframework;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import almerix.lib.access.AccessManager;
import almerix.lib.access.AccessRequestBuilder;
import almerix.lib.access.basic.BasicAccessManager;
import almerix.lib.access.basic.SessionAccessManager;

import play.Logger;
import play.data.Form;
import play.data.FormFactory;
import play.i18n.Lang;
import play.libs.typedmap.TypedEntry;
import play.libs.typedmap.TypedKey;
import play.libs.typedmap.TypedMap;
import play.mvc.Http;

public class PlayAccessRequestBuilder implements AccessRequestBuilder{

    private static Logger.ALogger logger = Logger.of(PlayAccessRequestBuilder.class);
    /**
     * Selects which source build reads. The constructor sets FORM, and setDataMethod changes it
     * for later builds.
     */
    protected DataMethod dataMethod;
    /**
     * After build this holds the copy with the added attributes, not the request given to
     * setRequest.
     */
    protected Http.Request req;
    private FormFactory formFactory;

    @Inject
    public PlayAccessRequestBuilder(FormFactory formFactory) {
        setDataMethod(DataMethod.FORM);
        this.formFactory = formFactory;
    }

    @Override
    public TokenAccessRequest build(AccessManager am) {
        // Any other manager type gives null before the request is read.
        if(!(am instanceof BasicAccessManager)){
            logger.error("Can't recognize am's type");
            return null;
        }
        TokenAccessRequest request = new TokenAccessRequest();
        Http.Session sess = req.session();

        switch (dataMethod) {

            case FORM:
                Form<? extends TokenAccessRequest> form;
                // The form is typed on the runtime class of the new request, so binding fills
                // TokenAccessRequest fields.
                form = formFactory.form(request.getClass());
                logger.info("class name {}", request.getClass());
                form = form.bindFromRequest(req);
                // The query-string retry only runs when binding failed with no raw data at all. A
                // partly filled form that has errors is rejected here without a retry.
                if (form.hasErrors() && form.rawData().isEmpty()) {
                    // Nothing was bound from the request, so try binding from the query string instead
                    Map<String, String> data = new HashMap<>();
                    fillDataWith(data, req.queryString());
                    logger.info("built form from query string {}", data.keySet());
                    // The same flattened data feeds both the typed attribute map and the form
                    // values, under the default language.
                    form = formFactory.form(request.getClass()).bind(Lang.defaultLang(), buildTypedMap(data), data);
                }
                // A form with no errors but no value is rejected as well.
                if (form.hasErrors() || form.value().isEmpty()) {
                    logger.info("Access request is not correct! Form error: "
                            + form.errorsAsJson().toString());
                    return null;
                } else {
                    request = form.get();
                    logger.info("received form {}", request);
                }
                // Http.Request is immutable and addAttr returns a new request, so without this
                // reassignment the form attribute would be lost before the access request is
                // stored and setPlayHttpRequest.
                req = req.addAttr(AccessRequestAttrs.ACCESS_FORM, form);
                break;

            case HEADER:
                // Username and token headers are both required. X-SessionId is optional and is
                // only copied when present.
                if (!req.hasHeader("X-Username")) {
                    logger.error("Missing username header");
                    return null;
                } else if (!req.hasHeader("X-AccessToken")) {
                    logger.error("Missing access token header");
                    return null;
                } else {
                    if (req.header("X-SessionId").isPresent()) {
                        request.setSessionID(req.header("X-SessionId").get());
                    }
                    // The hasHeader checks above ensure both Optionals are present.
                    request.setUsername(req.getHeaders().get("X-Username").get());
                    request.setAccessToken(req.getHeaders().get("X-AccessToken").get());
                }
                break;

            case COOKIE:
                // The keys come from ContextFieldName. The token is read from the session under
                // COOKIE_ACCESS_TOKEN.
                Optional<String> cookie_username = sess.getOptional(ContextFieldName.COOKIE_USERNAME);
                Optional<String> cookie_password = sess.getOptional(ContextFieldName.COOKIE_ACCESS_TOKEN);
                Optional<String> cookie_sessId = sess.getOptional(ContextFieldName.COOKIE_SESSION_ID);

                if (cookie_username.isPresent() && cookie_password.isPresent()) {
                    request.setUsername(cookie_username.get());
                    request.setAccessToken(cookie_password.get());
                    if(cookie_sessId.isPresent()) {
                        request.setSessionID(cookie_sessId.get());
                    }
                } else {
                    logger.error("Missing information in cookie COOKIE_USERNAME={} COOKIE_ACCESS_TOKEN={} session={}",
                            ContextFieldName.COOKIE_USERNAME, ContextFieldName.COOKIE_ACCESS_TOKEN, sess);
                    return null;
                }
                break;

            case JSON:
                Http.RequestBody body = req.body();
                // node is null when the body holds no JSON, which the check below turns into a
                // null result.
                JsonNode node = body.asJson();
                // A JSON body is required, with a username together with either accessToken or password.
                if (node == null || !node.has("username") || !(node.has("password") || node.has("accessToken"))) {
                    logger.error("Missing information from JSON request: {}", node);
                    return null;
                }
                request.setUsername(node.get("username").asText());
                // accessToken wins when both are sent:
                // {"username":"u","password":"p","accessToken":"t"} stores t as the token.
                if(node.has("accessToken")) {
                    request.setAccessToken(node.get("accessToken").asText());
                } else if(node.has("password")) {
                    request.setAccessToken(node.get("password").asText());
                }
                if (node.has("sessionId")) {
                    request.setSessionID(node.get("sessionId").asText());
                }
                break;
        }

        // if AM is a session am, generate session id
        if (am instanceof SessionAccessManager) {
            // Only a null or empty id is replaced, so an id that came from a header, cookie or
            // body is kept.
            if(request.getSessionID() == null || request.getSessionID().isEmpty()) {
                request.setSessionID(getSessionID());
            }
        }

        req = req.addAttr(AccessRequestAttrs.ACCESS_REQUEST, request);
        System.out.println("Store access request with session id: "+ request.getSessionID());

        request.setPlayHttpRequest(req);
        return request;
    }

    /**
     * Flattens multi-valued query parameters into form keys: "ids[]"=["a","b"] becomes ids[0]=a
     * and ids[1]=b, while "name"=["x","y"] keeps only x. A plain key with no values is skipped.
     */
    private void fillDataWith(Map<String, String> data, Map<String, String[]> urlFormEncoded) {
        urlFormEncoded.forEach((key, values) -> {
            if (key.endsWith("[]")) {
                String k = key.substring(0, key.length() - 2);
                for (int i = 0; i < values.length; i++) {
                    data.put(k + "[" + i + "]", values[i]);
                }
            } else if (values.length > 0) {
                data.put(key, values[0]);
            }
        });
    }

    /**
     * A subclass may override this to change how missing session ids are made.
     */
    protected String getSessionID() {
        return UUID.randomUUID().toString();
    }

    public void setDataMethod(DataMethod dataMethod) {
        this.dataMethod = dataMethod;
    }

    public void setRequest(Http.Request req) {
        this.req = req;
    }

    /**
     * Each entry gets a new TypedKey named after its field, holding that field's string value.
     * Empty data returns the shared empty map.
     */
    private TypedMap buildTypedMap(Map<String, String> data) {
        if (data.isEmpty()) {
            return TypedMap.empty();
        }
        TypedEntry[] entries = new TypedEntry[data.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            logger.info("creating typedKey {}", entry.getKey());
            entries[i++] = new TypedEntry<>(TypedKey.create(entry.getKey()), entry.getValue());
        }
        return TypedMap.create(entries);
    }
}
