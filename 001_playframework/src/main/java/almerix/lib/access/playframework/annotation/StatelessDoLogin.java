package almerix.lib.access.playframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import almerix.lib.access.playframework.ActionStatelessDoLogin;
import almerix.lib.access.playframework.DefaultStatelessFailedLoginHandler;

import play.mvc.With;

/**
 * Handled by ActionStatelessDoLogin. It has no credential source or remember-me settings, unlike
 * DoLogin.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@With(ActionStatelessDoLogin.class)
public @interface StatelessDoLogin {
    /**
     * In case the failure reason is returned wrongly, this is for you to write a different handler for doLogin
     *
     * @return
     */
    Class<? extends StatelessFailedLoginHandler> failedLoginHandler() default DefaultStatelessFailedLoginHandler.class;

    // The default is empty, as in DoLogin and RequireLogin.
    String amName() default "";
}
