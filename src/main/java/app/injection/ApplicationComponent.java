package app.injection;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.lang.reflect.Constructor;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

// P16: the shell's singletons and injectors
import app.messages.MessageDatabase;
import app.messages.MessageStore;
import android.preference.PreferenceManager;
import com.allator.probuild.app.controller.services.DismissMessagesInjector;
import com.allator.probuild.app.controller.services.DismissMessagesService;
import injectors.DismissMessagesService_GeneratedInjector;
// core2: the start
import com.allator.probuild.app.attribution.model.workers.AttributionUploadWorker;

/**
 * The one application component, written by hand in place of the one Hilt would generate. It
 * is also handed out as the activity, fragment, view and service component: every binding the
 * code injects is app-wide, so there is nothing narrower to hold. Each inject method calls the
 * hand-written field setters of its target (the injector interfaces of the bases are added to
 * the implements list as their parts come in).
 */
public final class ApplicationComponent implements GeneratedComponent, SingletonComponent,
        ActivityComponent, FragmentComponent, ServiceComponent, ViewComponent, ViewWithFragmentComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint,
        DefaultViewModelFactories.FragmentEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        // P16
        DismissMessagesService_GeneratedInjector,
        // core2: the start
        AttributionUploadWorker.Dependencies {

    private final Application application;

    ApplicationComponent(Application application) {
        this.application = application;
    }

    /**
     * Fills the application's injected fields. None of their types is built yet.
     */
    void injectApplication(BaseApplication instance) {
    }

    /**
     * Returns the instance bound to the given type, for constructor arguments of view models.
     */
    Object instanceOf(Class<?> type) {
        if (type.isInstance(application)) {
            return application;
        }
        // P16
        if (type == MessageStore.class) {
            return messageStore();
        }
        if (type == AppSettings.class) {
            return appSettings();
        }
        throw new IllegalStateException("No binding for " + type.getName());
    }

    //<editor-fold desc="P16: singletons and injectors of the shell">
    private MessageStore messageStore;
    private AppSettings appSettings;

    /** As AppModule.provideAppSettings makes it. */
    synchronized AppSettings appSettings() {
        if (appSettings == null) {
            appSettings = new AppSettings(application, PreferenceManager.getDefaultSharedPreferences(application));
        }
        return appSettings;
    }

    /** As AppModule.provideCacheStorage makes it. */
    synchronized MessageStore messageStore() {
        if (messageStore == null) {
            messageStore = new MessageDatabase(application);
        }
        return messageStore;
    }

    @Override
    public void injectDismissMessagesService(DismissMessagesService service) {
        DismissMessagesInjector.injectNotificationDismisser(service, messageStore());
    }

    // core2: the start
    @Override
    public AppSettings getDataStore() {
        return appSettings();
    }
    //</editor-fold>

    //<editor-fold desc="Component builders">
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                return this;
            }

            @Override
            public ActivityRetainedComponent build() {
                return new RetainedComponent();
            }
        };
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilder() {
            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                return this;
            }

            @Override
            public ActivityComponent build() {
                return ApplicationComponent.this;
            }
        };
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder() {
            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                return this;
            }

            @Override
            public FragmentComponent build() {
                return ApplicationComponent.this;
            }
        };
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponentBuilder() {
            @Override
            public ServiceComponentBuilder service(Service service) {
                return this;
            }

            @Override
            public ServiceComponent build() {
                return ApplicationComponent.this;
            }
        };
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
        return new ViewComponentBuilder() {
            @Override
            public ViewComponentBuilder view(View view) {
                return this;
            }

            @Override
            public ViewComponent build() {
                return ApplicationComponent.this;
            }
        };
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewWithFragmentComponentBuilder() {
            @Override
            public ViewWithFragmentComponentBuilder view(View view) {
                return this;
            }

            @Override
            public ViewWithFragmentComponent build() {
                return ApplicationComponent.this;
            }
        };
    }
    //</editor-fold>

    //<editor-fold desc="View models">
    /**
     * Every view model class counts as injected, so the factory the bases hand out builds each
     * one through ViewModelFactories below.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        Map<Class<?>, Boolean> keySet = new AbstractMap<Class<?>, Boolean>() {
            @Override
            public boolean containsKey(Object key) {
                return key instanceof Class && ViewModel.class.isAssignableFrom((Class<?>) key);
            }

            @Override
            public Set<Entry<Class<?>, Boolean>> entrySet() {
                return Collections.emptySet();
            }
        };
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet, new ViewModelComponentBuilder() {
            private SavedStateHandle handle;

            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                this.handle = handle;
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                return this;
            }

            @Override
            public ViewModelComponent build() {
                return new ViewModelFactories(handle);
            }
        });
    }

    /**
     * Builds a view model through its public constructor with the most parameters, each taken
     * from this component, or the saved state handle.
     */
    private final class ViewModelFactories implements GeneratedComponent, ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        private final SavedStateHandle handle;

        ViewModelFactories(SavedStateHandle handle) {
            this.handle = handle;
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            return new AbstractMap<Class<?>, Provider<ViewModel>>() {
                @Override
                public Provider<ViewModel> get(Object key) {
                    return () -> create((Class<?>) key);
                }

                @Override
                public Set<Entry<Class<?>, Provider<ViewModel>>> entrySet() {
                    return Collections.emptySet();
                }
            };
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            return Collections.emptyMap();
        }

        private ViewModel create(Class<?> modelClass) {
            Constructor<?> chosen = null;
            for (Constructor<?> constructor : modelClass.getConstructors()) {
                if (chosen == null || constructor.getParameterCount() > chosen.getParameterCount()) {
                    chosen = constructor;
                }
            }
            if (chosen == null) {
                throw new IllegalStateException("No public constructor in " + modelClass.getName());
            }
            Class<?>[] types = chosen.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == SavedStateHandle.class ? handle : instanceOf(types[i]);
            }
            try {
                return (ViewModel) chosen.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + modelClass.getName(), e);
            }
        }
    }
    //</editor-fold>

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }

    /**
     * Kept per activity across configuration changes; its lifecycle is cleared with the
     * activity's retained view model.
     */
    private final class RetainedComponent implements GeneratedComponent, ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return ApplicationComponent.this.activityComponentBuilder();
        }

        @Override
        public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycle;
        }
    }
}
