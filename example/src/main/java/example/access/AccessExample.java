/*
 * Assembles a Play application by hand rather than from a routes file. start(port, username,
 * password) makes sure the user exists, then serves an AuthUserRepo behind a SessionAccessManager;
 * start(port, amFactory) turns these components into an application and serves it with Akka HTTP
 * on 127.0.0.1. javaHandlerComponents registers the access library's action classes, and router
 * maps twelve fixed paths to AccessController methods through javaAction, whose JavaAction lets
 * Play compose each method's annotation actions around the call.
 */
package example.access;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.persistence.EntityManager;

import almerix.database.DatabaseManager;
import almerix.database.FeedUser;
import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.basic.SessionAccessManager;
import almerix.lib.access.playframework.ActionDoLogin;
import almerix.lib.access.playframework.ActionDoLogout;
import almerix.lib.access.playframework.ActionRequireLogin;
import almerix.lib.access.playframework.ActionStatelessDoLogin;
import almerix.lib.access.playframework.Play28AccessSubComponent;
import almerix.lib.access.playframework.PlayAccessRequestBuilder;
import almerix.service.delivery.AuthUserRepo;

import play.Application;
import play.ApplicationLoader;
import play.BuiltInComponentsFromContext;
import play.Environment;
import play.Mode;
import play.api.mvc.Handler;
import play.core.j.JavaAction;
import play.core.j.JavaActionAnnotations;
import play.core.j.JavaHandlerComponents;
import play.core.j.MappedJavaHandlerComponents;
import play.core.routing.HandlerInvokerFactory$;
import play.core.server.AkkaHttpServer;
import play.core.server.ServerConfig$;
import play.data.FormFactoryComponents;
import play.mvc.EssentialFilter;
import play.mvc.Http;
import play.mvc.Result;
import play.routing.Router;
import play.server.Server;

import scala.Option;

/**
 * The access example: AccessController on Play's own server, users from the database through
 * AuthUserRepo under a SessionAccessManager, the session actions from a Dagger component.
 * Usage: AccessExample [port]; one user, demo/secret, is added when absent.
 */
public class AccessExample extends BuiltInComponentsFromContext implements FormFactoryComponents {
    /**
     * Shared by the Dagger component and the stateless login action.
     */
    private final AccessManagerFactory amFactory;

    public AccessExample(ApplicationLoader.Context context, AccessManagerFactory amFactory) {
        super(context);
        this.amFactory = amFactory;
    }

    public static void main(String[] args) {
        // Defaults to port 9000 and the demo user.
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000, "demo", "secret");
        System.out.println("Access example on http://127.0.0.1:" + server.httpPort());
    }

    /**
     * Serves the example with the users of the database, adding the given one when it is absent.
     */
    public static Server start(int port, String username, String password) {
        DatabaseManager db = new DatabaseManager();
        EntityManager em = db.getEM();
        // A later start finds the user and adds nothing, so restarts don't duplicate it.
        if (FeedUser.findByUserName(em, username) == null) {
            FeedUser user = new FeedUser();
            user.setUsername(username);
            user.setPassword(password);
            em.getTransaction().begin();
            em.persist(user);
            em.getTransaction().commit();
        }
        // This EntityManager serves only the check; the repo is given the DatabaseManager.
        em.close();
        AuthUserRepo repo = new AuthUserRepo();
        repo.setManager(db);
        // A SessionAccessManager keeps one login per session, so one user can be logged in from
        // two browsers at once.
        return start(port, new AccessManagerFactory(new SessionAccessManager(repo), Collections.emptyMap()));
    }

    /**
     * Serves the example on 127.0.0.1 at the given port (0: any free port).
     */
    public static Server start(int port, AccessManagerFactory amFactory) {
        Environment env = new Environment(new File("."), AccessExample.class.getClassLoader(), Mode.PROD);
        // application() assembles the app from these components, including the overridden router
        // and handler components.
        Application app = new AccessExample(ApplicationLoader.create(env), amFactory).application();
        // Scala's Option[Int] is Option<Object> to Java, hence the raw cast; the empty Option
        // means no HTTPS port.
        return new Server(AkkaHttpServer.fromApplication(app.asScala(), ServerConfig$.MODULE$.apply(
                AccessExample.class.getClassLoader(), new File("."), (Option) Option.apply(port), Option.empty(),
                "127.0.0.1", play.api.Mode.Prod$.MODULE$, System.getProperties())));
    }

    @Override
    public List<EssentialFilter> httpFilters() {
        // No filters, so requests reach the actions directly.
        return Collections.emptyList();
    }

    @Override
    public MappedJavaHandlerComponents javaHandlerComponents() {
        // A new component and subcomponent per call; router calls this once, so all routes share
        // them.
        Play28AccessSubComponent access = DaggerAccessComponent.builder().formFactory(formFactory())
                .amFactory(amFactory).build().access().build();
        // addAction tells Play how to get each annotation's action class; the stateless login
        // action is built directly from a PlayAccessRequestBuilder and the factory instead of the
        // subcomponent.
        return super.javaHandlerComponents()
                .addAction(ActionDoLogin.class, access::doLoginAction)
                .addAction(ActionDoLogout.class, access::doLogoutAction)
                .addAction(ActionRequireLogin.class, access::requireLoginAction)
                .addAction(ActionStatelessDoLogin.class,
                        () -> new ActionStatelessDoLogin(new PlayAccessRequestBuilder(formFactory()), amFactory));
    }

    @Override
    public Router router() {
        JavaHandlerComponents handlers = javaHandlerComponents();
        // One controller for every route; it has no fields.
        AccessController controller = new AccessController();
        Map<String, Handler> routes = new HashMap<>();
        for (String[] route : new String[][] {{"/login", "login"}, {"/login/json", "loginJson"},
                {"/login/header", "loginHeader"}, {"/stateless", "statelessLogin"}, {"/loginPage", "loginPage"},
                {"/secret", "secret"}, {"/secret/cookie", "secretCookie"}, {"/api", "api"}, {"/custom", "custom"},
                {"/open", "open"}, {"/logout", "logout"}, {"/logout/message", "logoutMessage"}}) {
            // Each path maps to the method of that name, looked up now, so a wrong name fails when
            // the router is built.
            routes.put(route[0], javaAction(handlers, controller, route[1]));
        }
        return new Router() {
            @Override
            public List<RouteDocumentation> documentation() {
                return Collections.emptyList();
            }

            @Override
            public Optional<Handler> route(Http.RequestHeader request) {
                // Only the exact path counts: the HTTP method is ignored, and an unknown path
                // gives empty, leaving the request unrouted.
                return Optional.ofNullable(routes.get(request.path()));
            }

            @Override
            public Router withPrefix(String prefix) {
                throw new UnsupportedOperationException("The example router has no prefix");
            }
        };
    }

    /**
     * The action Play runs for a controller method: Play reads the method's annotations and composes
     * their actions around the call.
     */
    private static JavaAction javaAction(JavaHandlerComponents handlers, Object controller, String methodName) {
        Method method;
        try {
            // Every routed method must take exactly one Http.Request.
            method = controller.getClass().getMethod(methodName, Http.Request.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        // Reads the class's and method's annotations in the order Play's action composition
        // settings give, so @DoLogin, @RequireLogin and the rest wrap the call.
        JavaActionAnnotations annotations = new JavaActionAnnotations(controller.getClass(), method,
                handlers.httpConfiguration().actionComposition());
        // The body parser the annotations name, converted to the Scala type JavaAction returns.
        play.api.mvc.BodyParser<Http.RequestBody> parser =
                HandlerInvokerFactory$.MODULE$.javaBodyParserToScala(handlers.getBodyParser(annotations.parser()));
        return new JavaAction(handlers) {
            @Override
            public JavaActionAnnotations annotations() {
                return annotations;
            }

            @Override
            public play.api.mvc.BodyParser<Http.RequestBody> parser() {
                return parser;
            }

            @Override
            @SuppressWarnings("unchecked")
            public CompletionStage<Result> invocation(Http.Request req) {
                try {
                    // Runs after the composed actions hand the request on.
                    Object result = method.invoke(controller, req);
                    // Synchronous methods give a Result, the others a CompletionStage; both leave
                    // as a stage.
                    return result instanceof Result ? CompletableFuture.completedFuture((Result) result)
                            : (CompletionStage<Result>) result;
                } catch (InvocationTargetException | IllegalAccessException e) {
                    // A controller exception arrives wrapped in InvocationTargetException and
                    // leaves wrapped once more.
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
