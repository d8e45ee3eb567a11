/*
 * Takes the FormFactory and AccessManagerFactory as bound instances and hands out the builder of
 * Play28AccessSubComponent, whose bindings can use both.
 */
package example.access;

import almerix.lib.access.AccessManagerFactory;
import almerix.lib.access.playframework.Play28AccessSubComponent;

import dagger.BindsInstance;
import dagger.Component;
import dagger.Module;

import play.data.FormFactory;

/**
 * The example's Dagger component: it gives Play28AccessSubComponent the form factory and the access managers.
 */
@Component(modules = AccessComponent.AccessModule.class)
public interface AccessComponent {
    Play28AccessSubComponent.Builder access();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder formFactory(FormFactory formFactory);

        @BindsInstance
        Builder amFactory(AccessManagerFactory amFactory);

        AccessComponent build();
    }

    /**
     * Exists to declare the subcomponent, which lets access() return its builder.
     */
    @Module(subcomponents = Play28AccessSubComponent.class)
    class AccessModule {
    }
}
