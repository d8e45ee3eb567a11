package almerix.lib.access.playframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import almerix.lib.access.playframework.AcceptedHttpMethod;
import almerix.lib.access.playframework.ActionDoLogin;
import almerix.lib.access.playframework.DataMethod;

import play.mvc.With;

/**
 * Handled by ActionDoLogin on a class or method. The rememberMeDuration default of 1209600 seconds
 * is 14 days.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@With(ActionDoLogin.class)
public @interface DoLogin {
    /**
     * Define the way to record the last url when redirecting user to the login page
     *
     * @return
     */
    DataMethod lastUrlRememberMethod() default DataMethod.COOKIE;

    /**
     * put this information in when you explicitly specify the value for the return url, and use this in doAction for auto return
     *
     * @return
     */
    String returnUrl() default "";

    /**
     * define whether when calling doAction, it automatically return to the last known url at getLoginPage. You may need this if you want
     * to define doAction to something like /api instead
     *
     * @return
     */
    boolean autoReturn() default true;

    /**
     * Define whether when doLogin, you want to store the sessionId into cookie. If it is a stateless am, it is harmless to have it as true
     *
     * @return
     */
    boolean storeCookie() default true;

    /**
     * Define whether you wish to allows the system to remember user
     *
     * @return
     */
    boolean allowRememberMe() default true;

    /**
     * In case the session does not timeout, the duration configuration to remember the user defined in second
     *
     * @return
     */
    long rememberMeDuration() default 1209600;

    // By default both accepted HTTP methods reach the login action.
    AcceptedHttpMethod httpMethod() default AcceptedHttpMethod.BOTH;

    // Credentials come from the form by default, while DoLogout and RequireLogin default to
    // COOKIE.
    DataMethod credentialSource() default DataMethod.FORM;

    /**
     * Put this name in if you have more than one AM, so that you can specify which am you want to do the job by
     *
     * @return
     */
    String amName() default "";
}
