/*
 * Dagger subcomponent that constructs the three listed actions through their injected
 * constructors; its builder needs no inputs.
 */
package almerix.lib.access.playframework;

import dagger.Subcomponent;

@Subcomponent
public interface Play28AccessSubComponent {
    @Subcomponent.Builder
    interface Builder {
        Play28AccessSubComponent build();
    }

    ActionDoLogin doLoginAction();
    ActionDoLogout doLogoutAction();
    ActionRequireLogin requireLoginAction();
}
