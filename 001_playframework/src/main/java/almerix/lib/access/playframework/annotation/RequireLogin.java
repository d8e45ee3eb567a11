package almerix.lib.access.playframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import almerix.lib.access.playframework.ActionRequireLogin;
import almerix.lib.access.playframework.DataMethod;

import play.mvc.With;

/**
 * Target level: [TYPE, METHOD]
 * Default Behavior:
 * 1. First look for a DataRetrieveMethod to determine where to store the access request
 * 2. set action name to "ActionRequireLogin"
 * 3. if no such AM name, then go for the singleton get method and use it
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@With(ActionRequireLogin.class)
public @interface RequireLogin {
    /**
     * Define the login page in the case of redirection
     * @return
     */
    String loginPage() default "";

    /**
     * The managed people to access the system depend on the AM, since different AM defines differently what a person is allowed to do. So handle it here.
     *
     * @return
     */
    String unauthorizationMessage() default "Access denied!!!";
    /**
     * When user is lost auth, whether you want to remember his last URL of accessing the resource
     *
     * @return
     */
    boolean rememberLastUrl() default true;

    // With FORM, the return URL is appended to loginPage as a query parameter; with COOKIE it is
    // put in the session.
    DataMethod rememberMethod() default DataMethod.FORM;

    // Renewal is on by default, with the period set by renewDurationConfig.
    boolean autoRenew() default true;

    // Credentials are taken from the session unless stated otherwise.
    DataMethod credentialSource() default DataMethod.COOKIE;

    /**
     * Put this name in if you have more than one AM, so that you can specify which am you want to do the job by
     *
     * @return
     */
    String amName() default "";

    // The default of 259200 seconds is 3 days.
    long renewDurationConfig() default 259200;

    /**
     * For every action with RequireLogin, we may implement [handleUnauthorizedAccess], which returns a CompletionStage
     * with the result for the unauthorized request, given the RequireLogin configuration
     *
     * @return
     */
    Class<? extends UnauthorizedAccessHandler> unauthAccessHandler() default DefaultUnauthorizedAccessHandler.class;

}
