package almerix.lib.access.playframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import almerix.lib.access.playframework.AcceptedHttpMethod;
import almerix.lib.access.playframework.ActionDoLogout;
import almerix.lib.access.playframework.DataMethod;

import play.mvc.With;

/**
 * Specify the class to be LogoutAction, after removing the session, an INFO access response will be passed to
 * doLogout
 * 1. The class where this annotation belongs must has inherited this, and implemented doLogout(AccessResponse r), failedLogout(AccessResponse r)
 *  failedLogout will be triggered by DoLogout only when it fails
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@With(ActionDoLogout.class)
public @interface DoLogout {
    // By default both accepted HTTP methods reach the logout action.
    AcceptedHttpMethod httpMethod() default AcceptedHttpMethod.BOTH;
    String failMessage() default "Logout failed!";
    // This is the target used by autoAnswer when no custom response is written; it defaults to the
    // site root.
    String returnUrl() default "/";
    String successMessage() default "Logout successfully!";
    /**
     * If auto answer is true, it automatically put a status response in. So if you want to implement your own response (such as a redirection),
     * set this to false, and implement doLogout(AccessResponse r), so that you can respond on your own after that
     * @return
     */
    boolean autoAnswer() default true;
    // With COOKIE, PlayAccessRequestBuilder reads the "_u", "_at" and "_sid" session entries.
    DataMethod credentialSource() default DataMethod.COOKIE;
}
