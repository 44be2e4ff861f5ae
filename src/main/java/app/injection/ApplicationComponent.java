/*
 * Supplies every object that the app's screens, services, workers and view models are injected
 * with, and acts at once as Dagger Hilt's singleton, activity, fragment, service and view
 * component and as the entry point for each of them. Each shared object lives in a field that its
 * synchronized accessor fills on the first call, and accessors call one another, so asking for one
 * object can build the whole chain it rests on. The inject methods pass these objects to each
 * target's field setters, often through instanceOf, which maps a requested class to its object and
 * throws when none is bound. The component builders ignore the activity, fragment, service or view
 * they receive and return this same component, while each retained component is new and has its
 * own lifecycle. View models are built by reflection in the inner ViewModelFactories, which take
 * every constructor argument from instanceOf or from the saved state handle.
 */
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

// the shell's singletons and injectors
import app.messages.MessageDatabase;
import app.messages.MessageStore;
import android.preference.PreferenceManager;
import com.allator.probuild.app.controller.services.DismissMessagesInjector;
import com.allator.probuild.app.controller.services.DismissMessagesService;
import injectors.DismissMessagesService_GeneratedInjector;
// the start
import com.allator.probuild.app.attribution.model.workers.AttributionUploadWorker;
// MainActivity, the activity chain, the More tab and the services
import app.fragments.MoreMenuFragment;
import app.fragments.SettingsFragmentFieldInjector;
import app.fragments.SettingsFragmentInjector;
import app.fragments.TimesheetFragment;
import app.fragments.TimesheetFragmentListener;
import app.ui.injection.ChatListInjector;
import app.ui.injection.MainActivityInjector;
import com.allator.probuild.app.controller.services.GoogleMessagingService;
import com.allator.probuild.app.controller.services.GoogleMessagingServiceInjector;
import com.allator.probuild.app.controller.services.OnlineService;
import com.allator.probuild.app.controller.services.OnlineServiceInjector;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.ContentFieldInjector;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.ui.UpdateCheckActivity;
import injectors.GoogleMessagingService_GeneratedInjector;
import injectors.OnlineService_GeneratedInjector;
// sign-in
import app.database.UserSessionManager;
import app.fragments.ImpersonationSettingsFieldInjector;
import app.fragments.ImpersonationSettingsFragment;
import app.fragments.ImpersonationSettingsInjector;
import app.ui.auth.BusinessListFragment;
import app.ui.auth.BusinessListInjection;
import app.ui.auth.BusinessListInjector;
import app.ui.auth.PhoneNumberFragment;
import app.ui.auth.PhoneNumberInjectable;
import app.ui.auth.PhoneNumberInjector;
import app.ui.auth.ProgressVerifyFragment;
import app.ui.auth.ProgressVerifyInjection;
import app.ui.auth.ProgressVerifyInjector;
import app.ui.injection.LinkActivityBinder;
import app.ui.injection.LinkActivityInjector;
import com.allator.probuild.app.ui.LinkActivity;
import com.allator.probuild.app.ui.NewUserActivity;
// the navigation host
import app.database.UserSessionManager;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.ui.ActivityInjector;
import com.allator.probuild.app.ui.ContentFieldInjector;
import navigationinjectors.NavigationComponent;
// the singletons of AppModule and ApiModule
import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.database.PendingWorkflowManager;
import app.database.SyncManager;
import app.devicestorage.FileStore;
import app.devicestorage.ImageEncoder;
import app.di.ApiModule;
import app.di.AppModule;
import app.di.DependencyProvider;
import app.documents.viewmodel.WebAssetHandler;
import app.workflows.WorkflowStore;
import coil.ImageLoader;
import com.allator.probuild.app.userstore.UserRepository;
import com.allator.probuild.barestorage.BareStorageManager;
import pathdb.PathsStore;
import com.allator.probuild.app.AppContext;
// the projects tab
import app.projects.ui.ProjectFragmentFieldInjector;
import app.projects.ui.ProjectFragmentInjector;
import app.projects.ui.ProjectListFragment;
// storage and the photo pager
import app.database.UserSessionManager;
import app.devicestorage.DeviceFileStore;
import app.devicestorage.FileStore;
import app.fragments.PhotoViewerFragment;
import app.fragments.StorageFragmentFieldInjector;
import app.fragments.StorageFragmentMembersInjector;
import app.ui.injection.StoragePhotoPagerBinder;
import app.ui.injection.StoragePhotoPagerInjector;
import coil.ImageLoader;
import com.allator.probuild.app.ui.ActivityInjector;
import com.allator.probuild.app.ui.ContentFieldInjector;
import com.allator.probuild.app.ui.StoragePhotoPagerActivity;
import com.allator.probuild.barestorage.BareStorageManager;
import com.allator.probuild.barestorage.StorageFileProvider;
import com.allator.probuild.barestorage.BareStorageFileMonitor;
import app.dialogs.ImageRequestDialogFieldSetter;
import app.dialogs.ImageRequestDialogInjector;
import app.dialogs.FileSaveDialog;
import app.dialogs.FragmentFieldSetter;
import app.dialogs.FragmentInjector;
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;

// the timesheet and chat tabs, the map and poll screens
import app.fragments.ChatListComponent;
import app.fragments.ChatListFragment;
import app.fragments.PayrollTimesheetComponent;
import app.fragments.PayrollTimesheetFieldInjector;
import app.fragments.PayrollTimesheetFragment;
import app.fragments.PollFragment;
import app.fragments.PollVoteFragmentFieldInjector;
import app.fragments.PollVoteFragmentMembersInjector;
import app.fragments.ProfileFragmentFieldInjector;
import app.fragments.ProfileFragmentInjector;
import app.fragments.ProjectListCallback;
import app.fragments.ProjectListInjector;
import app.fragments.TimesheetListFragment;
import app.fragments.UserTimesheetComponent;
import app.fragments.UserTimesheetFieldInjector;
import app.fragments.UserTimesheetFragment;
import app.dialog.TextInputDialogFieldInjector;
import app.dialog.TextInputDialogFragment;
import app.dialog.TextInputDialogInjector;
import app.dialog.TimesheetNotesDialogFragment;
import app.dialog.TimesheetNotesInjectable;
import app.ui.injection.PollActivityInjector;
import app.ui.injection.TimesheetListInjector;
import app.ui.injection.ViewInjector;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.DateRangePagerActivity;
import com.allator.probuild.app.ui.DateRangePagerInjector;
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.ui.PollActivity;
import com.allator.probuild.app.ui.TimesheetListActivity;
// the user profile sheet
import app.dialog.ProfileFragmentCallback;
import app.dialog.UserProfileFragment;
import app.dialog.UserProfileFragmentFieldInjector;
import app.fragments.DefaultsFragmentFieldInjector;
import app.fragments.DefaultsFragmentMembersInjector;
import app.fragments.TimesheetDetailFragment;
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
        DismissMessagesService_GeneratedInjector,
        // the start
        AttributionUploadWorker.Dependencies,
        // MainActivity, the activity chain, the More tab and the services
        app.ui.injection.ActivityInjector, ChatListInjector, MainActivityInjector,
        SettingsFragmentInjector, TimesheetFragmentListener,
        OnlineService_GeneratedInjector, GoogleMessagingService_GeneratedInjector,
        // sign-in
        app.ui.injection.NewUserActivityInjector, LinkActivityInjector, BusinessListInjector,
        ProgressVerifyInjector, PhoneNumberInjectable, ImpersonationSettingsInjector,
        // the navigation host
        NavigationComponent,
        // the projects tab
        ProjectFragmentInjector,
        // storage and the photo pager
        StoragePhotoPagerInjector, StorageFragmentMembersInjector, StorageFileProvider,
        ImageRequestDialogInjector, BareStorageFileMonitor.FileMonitorEntryPoint, FragmentInjector,
        // the timesheet and chat tabs, the map and poll screens
        ChatListComponent, PollVoteFragmentMembersInjector, TimesheetNotesInjectable, UserTimesheetComponent,
        ProjectListCallback, PayrollTimesheetComponent, ProfileFragmentInjector, TextInputDialogInjector,
        app.ui.injection.ChatActivityInjector, PollActivityInjector, app.ui.injection.MapActivityInjector,
        TimesheetListInjector, ViewInjector,
        com.allator.probuild.app.timesheets.services.TimesheetService.TimesheetDependencies,
        com.allator.probuild.app.common.model.workers.DatabaseWakeUpWorker.DatabaseEntryPoint,
        app.avatar.cache.AvatarStorage,
        // the user profile sheet, the timesheet detail
        ProfileFragmentCallback, DefaultsFragmentMembersInjector,
        // the new-chat screen
        app.ui.injection.NewChatActivityInjector, app.fragments.GroupChatFragmentListener,
        // the project preview over the map
        app.projects.ui.TimesheetFragmentInjector,
        // the crop screens and the access permissions
        app.ui.injection.AvatarCreateInjector, app.ui.injection.TeamLogoCreateInjector,
        app.fragments.PermissionFragmentMembersInjector, app.dialog.PermissionEditInjectable,
        // the conversation
        app.fragments.ChatFragmentListener,
        // signature capture and the email composer
        app.document.args.SignatureFragmentInjector, app.document.args.SignatureDiscardDialogInjector,
        app.fragments.EmailComposerCallback,
        // the log-out dialog of Settings, the app info screen and its activity
        app.preference.util.LogOutDialogInjector, app.fragments.SupportFragmentListener,
        // the help and feedback screen
        help.HelpComponent,
        // the item and contract editors
        app.fragments.ItemEditFragmentInjector, app.fragments.ContractEditFragmentMembersInjector,
        contracts.ContractListFragment_GeneratedInjector,
        clientinjectors.ClientEditDeleteDialogComponent, clientinjectors.ClientEditDiscardDialogComponent,
        // the document lists
        app.document.args.DocumentUserListFragmentInjector, app.document.args.DocumentAllListFragmentInjector,
        // the form editor
        app.document.args.DocumentEditFragmentInjector,
        // the clock-in screen
        app.timesheets.clockin.ClockInFragmentBinder,
        // the location picker
        location.LocationPickerListener,
        // project edit
        app.projects.ui.ProjectEditFragmentInjector,
        // the user list
        com.allator.probuild.app.users.ui.UserListFragmentInjector,
        // the team list (MainActivity's drawer)
        com.allator.probuild.app.team.ui.TeamListFragmentInjector,
        // post edit
        app.projects.ui.PostEditFragmentInjector,
        // the item list
        items.ItemsComponent,
        // the client list and the client editor
        clientinjectors.ClientListFragmentComponent, clientinjectors.ClientEditFragmentComponent,
        clientinjectors.ClientPreviewFragmentComponent,
        // the payment editor
        app.document.args.PaymentEditFragmentInjector,
        // the post's detail with its comments
        app.projects.ui.PostPreviewFragmentInjector,
        // a project's members (view and edit)
        app.projects.ui.ProjectMemberListPreviewFragmentInjector, app.projects.ui.ProjectMemberListEditFragmentInjector,
        // the payment list
        app.document.args.PaymentListFragmentInjector,
        // the phone-number change form
        com.allator.probuild.app.users.ui.PhoneNumberChangeAddFragmentInjector,
        // a project's timesheets by user
        app.projects.ui.ProjectTimesheetUserListFragmentInjector, app.projects.ui.ProjectTimesheetUserFragmentInjector,
        // Settings, the paywall screen and subscription info
        app.preference.util.SettingsGeneralFragmentInjector, app.fragments.FragmentInjector,
        app.fragments.PreferenceFragmentComponent, app.ui.injection.SubscriptionInfoInjector,
        app.ui.injection.SubscriptionPaywallInjector,
        // Settings' onboarding walkthrough
        onboardinginjectors.OnboardingWalkthroughDialogInjector,
        // refer a business
        com.allator.probuild.app.referral.ui.ReferralSendFragmentInjector,
        // the business profile
        com.allator.probuild.app.team.ui.TeamProfilePreviewFragmentInjector,
        com.allator.probuild.app.team.ui.TeamProfileEditFragmentInjector,
        // the invite that follows an added user
        com.allator.probuild.app.users.ui.UserInviteFragmentInjector,
        // adding a user, and the paywall that a gated add opens
        com.allator.probuild.app.users.ui.UserAddFragmentInjector,
        com.allator.probuild.app.subscriptions.ui.PaywallDialogInjector,
        // the document preview
        app.document.args.DocumentPreviewFragmentInjector,
        // removing users over the plan's limit
        com.allator.probuild.app.users.ui.PaywallUserListFragmentInjector,
        // the user profile editor
        com.allator.probuild.app.users.ui.UserProfileEditFragmentInjector,
        // a user's profile preview
        com.allator.probuild.app.users.ui.UserProfilePreviewFragmentInjector {

    // The process's Application. Every provider that needs a context gets it, and instanceOf
    // returns it for any requested type that it is an instance of.
    private final Application application;

    // Builds nothing up front: every shared object is created on its accessor's first call, so a
    // construction failure shows up at the first use rather than here.
    ApplicationComponent(Application application) {
        this.application = application;
    }

    /**
     * Fills the application's injected fields.
     */
    void injectApplication(BaseApplication instance) {
        // AppContext's AppInitializer is the sync engine of AppModule
        if (instance instanceof AppContext) {
            ((AppContext) instance).setAppInitializer(appInitializer2());
        }
    }

    /**
     * Returns the instance bound to the given type, for constructor arguments of view models.
     */
    Object instanceOf(Class<?> type) {
        // Checked first, so a view model parameter typed Application, Context or any other
        // supertype of the application class receives the application itself. The remaining checks
        // run in order and the first match wins.
        if (type.isInstance(application)) {
            return application;
        }
        // Only the exact class matches. A parameter typed MessageDatabase is not
        // MessageStore.class, so it falls through every check and ends in the exception below.
        if (type == MessageStore.class) {
            return messageStore();
        }
        if (type == AppSettings.class) {
            return appSettings();
        }
        // Covers the module singletons. A null result only means the type is none of them, and the
        // lookup goes on to the two storage types.
        Object single = singletonOf(type);
        if (single != null) {
            return single;
        }
        // Like the checks above, this compares classes by identity. A parameter typed
        // DeviceFileStore therefore does not match the FileStore check that follows and finds no
        // binding.
        if (type == BareStorageManager.class) {
            return bareStorage();
        }
        if (type == FileStore.class) {
            return fileStore();
        }
        // Reached for any parameter type that has no binding. From ViewModelFactories.create this
        // surfaces as soon as the view model is requested, with the missing class's name in the
        // message.
        throw new IllegalStateException("No binding for " + type.getName());
    }

    //<editor-fold desc="singletons and injectors of the shell">
    private MessageStore messageStore;
    // Null until appSettings() first runs; from then on every caller shares this one instance.
    private AppSettings appSettings;

    /** As AppModule.provideAppSettings makes it. */
    synchronized AppSettings appSettings() {
        // The null check sits inside the lock, so two threads calling at once still create a
        // single AppSettings. Later calls only return the field.
        if (appSettings == null) {
            // Every AppSettings property reads and writes these default preferences of the
            // application, so settings written through this instance are seen by every holder of
            // it.
            appSettings = new AppSettings(application, PreferenceManager.getDefaultSharedPreferences(application));
        }
        return appSettings;
    }

    /** As AppModule.provideCacheStorage makes it. */
    synchronized MessageStore messageStore() {
        // Built on the first request for MessageStore. The dismiss service and the messaging
        // service receive this same object.
        if (messageStore == null) {
            messageStore = new MessageDatabase(application);
        }
        return messageStore;
    }

    @Override
    public void injectDismissMessagesService(DismissMessagesService service) {
        // Passes the shared message store to the dismiss service, so it works on the same store
        // that injectGoogleMessagingService hands to the messaging service.
        DismissMessagesInjector.injectNotificationDismisser(service, messageStore());
    }

    // the start
    @Override
    public AppSettings getDataStore() {
        // The attribution worker's dependency is the AppSettings singleton, so the upload flag it
        // sets is seen by every other holder of the settings.
        return appSettings();
    }

    // sign-in (the session manager comes from instanceOf, bound with the start's cycle)
    @Override
    public void injectNewUserActivity(NewUserActivity activity) {
        // Resolved once here and passed to both setters that take a session, so the activity's two
        // session fields hold the same object. The lookup ends in userSessionManager().
        UserSessionManager session = (UserSessionManager) instanceOf(UserSessionManager.class);
        // Fills the version and session fields that the activity inherits before its own session
        // field on the next lines.
        com.allator.probuild.app.ui.ActivityInjector.injectVersionInfo(activity, appSettings());
        com.allator.probuild.app.ui.ActivityInjector.injectSessionManager(activity, session);
        com.allator.probuild.app.ui.NewUserActivityInjector.injectUserSession(activity, session);
    }

    @Override
    public void injectLinkActivity(LinkActivity activity) {
        // The same resolution as for the new-user activity. LinkActivityBinder then receives the
        // same session object.
        UserSessionManager session = (UserSessionManager) instanceOf(UserSessionManager.class);
        com.allator.probuild.app.ui.ActivityInjector.injectVersionInfo(activity, appSettings());
        com.allator.probuild.app.ui.ActivityInjector.injectSessionManager(activity, session);
        // Hands the session to the link activity's own field through its binder, after the
        // inherited fields are filled.
        LinkActivityBinder.bind(activity, session);
    }

    @Override
    public void injectInto(BusinessListFragment fragment) {
        // The setter named injectInjectedHolder receives the AppSettings singleton, and
        // injectNavigationHolder on the next line receives the session manager.
        BusinessListInjection.injectInjectedHolder(fragment, appSettings());
        BusinessListInjection.injectNavigationHolder(fragment, (UserSessionManager) instanceOf(UserSessionManager.class));
    }

    @Override
    public void injectInto(ProgressVerifyFragment fragment) {
        // Only the settings are injected; the verify fragment gets no session manager here.
        ProgressVerifyInjection.injectAppSettings(fragment, appSettings());
    }

    @Override
    public void injectInto(PhoneNumberFragment fragment) {
        // The phone-number fragment gets only the AppSettings singleton.
        PhoneNumberInjector.injectSettings(fragment, appSettings());
    }

    @Override
    public void injectImpersonationSettingsFragment(ImpersonationSettingsFragment fragment) {
        // The impersonation settings fragment gets AppSettings, the object whose isServerLocal and
        // impersonation values it can change.
        ImpersonationSettingsFieldInjector.injectUserSettings(fragment, appSettings());
    }
    //</editor-fold>

    //<editor-fold desc="the singletons of AppModule and ApiModule">
    private final AppModule appModule = new AppModule();
    // Both modules are created with the component and only their provide methods are used. Every
    // result is cached in the fields below, so each provide method runs at most once per
    // component.
    private final ApiModule apiModule = new ApiModule();
    // Each of these fields stays null until its accessor's first call. All accessors are
    // synchronized on this component, so the fields are read and written only while holding that
    // lock.
    private PathsStore pathsStore;
    private SyncManager syncManager;
    private UserRepository userRepository;
    private UserSessionManager userSessionManager;
    private ImageLoader imageLoader;
    private NotificationChannels notificationChannels;
    private WorkflowStore workflowStore;
    private PendingWorkflowManager pendingWorkflowManager;
    private ConnectionManager connectionManager;
    private ImageEncoder imageEncoder;
    private AppInitializer2 appInitializer2;
    private DependencyProvider dependencyProvider;
    private WebAssetHandler webAssetHandler;

    /**
     * The singleton bound to the given type, or null when it is none of these. BareStorageManager
     * and FileStore come from bareStorage() and fileStore().
     */
    private Object singletonOf(Class<?> type) {
        // Compares classes by identity: a requested subclass or supertype of a singleton matches
        // no line here, except AppInitializer two lines below.
        if (type == PathsStore.class) return pathsStore();
        if (type == SyncManager.class) return syncManager();
        if (type == UserRepository.class) return userRepository();
        if (type == UserSessionManager.class) return userSessionManager();
        if (type == ImageLoader.class) return imageLoader();
        if (type == NotificationChannels.class) return notificationChannels();
        if (type == WorkflowStore.class) return workflowStore();
        if (type == PendingWorkflowManager.class) return pendingWorkflowManager();
        if (type == ConnectionManager.class) return connectionManager();
        if (type == ImageEncoder.class) return imageEncoder();
        // Both the concrete class and the AppInitializer interface map to the one sync engine, so
        // a constructor that asks for either gets the same object.
        if (type == AppInitializer2.class || type == AppInitializer.class) return appInitializer2();
        if (type == DependencyProvider.class) return dependencyProvider();
        if (type == WebAssetHandler.class) return webAssetHandler();
        // Null tells instanceOf to go on with BareStorageManager and FileStore and, when those do
        // not match either, to throw.
        return null;
    }

    synchronized PathsStore pathsStore() {
        // The path store depends only on the application, so it is the first object built whenever
        // the sync manager is first requested.
        if (pathsStore == null) {
            pathsStore = appModule.providePathStorage(application);
        }
        return pathsStore;
    }

    synchronized SyncManager syncManager() {
        if (syncManager == null) {
            // Calling pathsStore() here re-enters the same monitor. Java locks are reentrant, so
            // the nested synchronized call does not block this thread.
            syncManager = appModule.providePaths(pathsStore());
        }
        return syncManager;
    }

    synchronized UserRepository userRepository() {
        // Built from the application alone, so its creation never cascades into other accessors.
        if (userRepository == null) {
            userRepository = appModule.provideUserStorage(application);
        }
        return userRepository;
    }

    public synchronized UserSessionManager userSessionManager() {
        if (userSessionManager == null) {
            // A first call can build five objects before this one. For example, with nothing built
            // yet, it creates AppSettings, then BareStorageManager, then UserRepository, and then
            // the sync manager, which in turn first builds the path store.
            userSessionManager = appModule.provideUsers(appSettings(), bareStorage(), userRepository(), syncManager());
        }
        return userSessionManager;
    }

    synchronized ImageLoader imageLoader() {
        // Needs the file store, and a first call to fileStore() builds the session manager, so the
        // first image-loader request may build most of the object graph.
        if (imageLoader == null) {
            imageLoader = appModule.provideImageLoader(application, fileStore());
        }
        return imageLoader;
    }

    public synchronized NotificationChannels notificationChannels() {
        if (notificationChannels == null) {
            // Requires the session manager. This is one reason the notification channels are built
            // after the users in the sync engine's chain.
            notificationChannels = appModule.provideNotifications(application, userSessionManager());
        }
        return notificationChannels;
    }

    synchronized WorkflowStore workflowStore() {
        if (workflowStore == null) {
            // The workflow store needs only the application; the pending-workflow manager below
            // builds on it.
            workflowStore = appModule.provideWorkflowStorage(application);
        }
        return workflowStore;
    }

    synchronized PendingWorkflowManager pendingWorkflowManager() {
        if (pendingWorkflowManager == null) {
            // Needs the session manager, bare storage and workflow store, so on a first call these
            // three are built first, from left to right.
            pendingWorkflowManager = appModule.provideWorkflows(userSessionManager(), bareStorage(), workflowStore());
        }
        return pendingWorkflowManager;
    }

    public synchronized ConnectionManager connectionManager() {
        if (connectionManager == null) {
            // Built from the application alone, no matter when it is first asked for.
            connectionManager = appModule.provideDatabaseConnection(application);
        }
        return connectionManager;
    }

    synchronized ImageEncoder imageEncoder() {
        if (imageEncoder == null) {
            // Takes no arguments at all; the encoder depends on nothing from this component.
            imageEncoder = appModule.provideDefaultHandler();
        }
        return imageEncoder;
    }

    synchronized AppInitializer2 appInitializer2() {
        if (appInitializer2 == null) {
            // Java evaluates these arguments left to right, so a first call builds the session
            // manager, then the pending workflows, bare storage, the connection manager and the
            // notification channels. They are passed in the order that AppInitializer2 initializes
            // them.
            appInitializer2 = appModule.provideSyncEngine(userSessionManager(), pendingWorkflowManager(), bareStorage(),
                    connectionManager(), notificationChannels());
        }
        return appInitializer2;
    }

    /** The API gateway, made once from one instance of each API that ApiModule provides. */
    synchronized DependencyProvider dependencyProvider() {
        if (dependencyProvider == null) {
            // Fetched once and passed to the four APIs that need the session manager, so they all
            // share it.
            UserSessionManager users = userSessionManager();
            // Each provide method runs once and only while the field is null, so the gateway holds
            // a single instance of each of the eighteen APIs. Later calls return this same
            // gateway.
            dependencyProvider = apiModule.provideApiGateway(
                    apiModule.provideAesCryptoApi(),
                    apiModule.provideRsaCryptoApi(users),
                    apiModule.provideDataApi(),
                    apiModule.provideFirestoreApi(),
                    apiModule.provideFileApi(fileStore(), bareStorage()),
                    apiModule.providePlatformLocaleApi(application),
                    apiModule.providePlatformTimeZoneApi(),
                    apiModule.provideAnalyticsApi(application),
                    apiModule.provideKeyValueStorageApi(application, users),
                    apiModule.provideFirebaseAuthApi(),
                    apiModule.provideAesSecretStorageApi(users),
                    apiModule.provideRemoteConfigApi(),
                    apiModule.providePlatformMetadataApi(application),
                    apiModule.providePhoneNumbersApi(application),
                    apiModule.provideEnvironmentApi(appSettings()),
                    apiModule.provideLegacyAuthApi(users, appSettings()),
                    apiModule.provideConnectivityApi(application),
                    apiModule.provideAppCheckApi());
        }
        return dependencyProvider;
    }

    synchronized WebAssetHandler webAssetHandler() {
        if (webAssetHandler == null) {
            // The web asset handler needs the application, bare storage and session manager; the
            // document preview is its one consumer here.
            webAssetHandler = apiModule.provideRemoteSyncService(application, bareStorage(), userSessionManager());
        }
        return webAssetHandler;
    }
    //</editor-fold>

    //<editor-fold desc="the navigation host">
    /** Fills NavigationActivity's fields and those it inherits from AuthActivity and UpdateCheckActivity. */
    @Override
    public void inject(NavigationActivity activity) {
        // Fetched once so that both injectors get the same session object.
        UserSessionManager users = userSessionManager();
        // ContentFieldInjector fills the fields declared by AuthActivity, and the two
        // ActivityInjector calls below fill those of UpdateCheckActivity. Together they cover
        // every inherited field that NavigationActivity has.
        ContentFieldInjector.injectVersionInfo(activity, appSettings());
        ContentFieldInjector.injectSessionManager(activity, users);
        ActivityInjector.injectVersionInfo(activity, appSettings());
        ActivityInjector.injectSessionManager(activity, users);
    }
    //</editor-fold>

    //<editor-fold desc="the projects tab">
    @Override
    public void injectProjectFragment(ProjectListFragment projectListFragment) {
        // The setter named injectNavigation receives the session manager, injectAppServices the
        // image loader, and injectSession the notification channels.
        ProjectFragmentFieldInjector.injectNavigation(projectListFragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        ProjectFragmentFieldInjector.injectAppServices(projectListFragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
        ProjectFragmentFieldInjector.injectSession(projectListFragment,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
    }
    //</editor-fold>

    //<editor-fold desc="the document lists">
    @Override
    public void injectDocumentAllListFragment(com.allator.probuild.app.documents.ui.DocumentAllListFragment fragment) {
        // The document lists get only the image loader.
        app.document.args.DocumentAllListFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }

    @Override
    public void injectDocumentUserListFragment(com.allator.probuild.app.documents.ui.DocumentUserListFragment fragment) {
        // The same single field as the all-documents list, filled through that list's own
        // injector.
        app.document.args.DocumentUserListFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }
    //</editor-fold>

    //<editor-fold desc="the form editor">
    @Override
    public void injectDocumentEditFragment(com.allator.probuild.app.documents.ui.DocumentEditFragment fragment) {
        // The form editor gets only the session manager, through the setter named
        // injectNavigation.
        app.document.args.DocumentEditFragmentFieldInjector.injectNavigation(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }
    //</editor-fold>

    //<editor-fold desc="the project preview over the map">
    @Override
    public void injectProjectPreviewFragment(app.projects.ui.ProjectPreviewFragment fragment) {
        // The project preview over the map is filled through TimesheetFragmentFieldInjector with
        // the same three objects, in the same order, as the projects tab.
        app.projects.ui.TimesheetFragmentFieldInjector.injectNavigation(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        app.projects.ui.TimesheetFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
        app.projects.ui.TimesheetFragmentFieldInjector.injectSession(fragment,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
    }
    //</editor-fold>

    //<editor-fold desc="storage singletons, the photo pager and viewer">
    private BareStorageManager bareStorage;
    // Filled by fileStore() on the first call. Its type is the FileStore interface, but it holds a
    // DeviceFileStore.
    private FileStore fileStore;

    /** As AppModule.provideBareStorage makes it. */
    synchronized BareStorageManager bareStorage() {
        if (bareStorage == null) {
            // Built from the application alone, so any accessor may build it first, and both the
            // session manager and the file store share this instance.
            bareStorage = new BareStorageManager(application);
        }
        return bareStorage;
    }

    /** As AppModule.provideFileStore makes it. */
    synchronized FileStore fileStore() {
        if (fileStore == null) {
            // On a first call this builds AppSettings and, through instanceOf, the session
            // manager, whose own chain already builds bare storage. The bareStorage() call that
            // follows then only returns the existing instance.
            fileStore = new DeviceFileStore(application, appSettings(),
                    (UserSessionManager) instanceOf(UserSessionManager.class), bareStorage());
        }
        return fileStore;
    }

    /** BareStorageFileMonitor's entry point. */
    @Override
    public BareStorageManager getStorageManager() {
        // Returns the same bare storage singleton as every other accessor.
        return bareStorage();
    }

    /** BareFileProvider's entry point. */
    @Override
    public BareStorageManager getFileStore() {
        // Despite its name, this entry point returns the BareStorageManager singleton, the same
        // object as getStorageManager.
        return bareStorage();
    }

    @Override
    public UserSessionManager getUserRepository() {
        // Returns the session manager singleton, whatever the method's name suggests.
        return (UserSessionManager) instanceOf(UserSessionManager.class);
    }

    /** Fills StoragePhotoPagerActivity's fields and those it inherits from AuthActivity and UpdateCheckActivity. */
    @Override
    public void injectStoragePhotoPagerActivity(StoragePhotoPagerActivity activity) {
        // Resolved once and shared by the inherited session fields and the pager's own binder.
        UserSessionManager users = (UserSessionManager) instanceOf(UserSessionManager.class);
        ContentFieldInjector.injectVersionInfo(activity, appSettings());
        ContentFieldInjector.injectSessionManager(activity, users);
        ActivityInjector.injectVersionInfo(activity, appSettings());
        ActivityInjector.injectSessionManager(activity, users);
        // Binds the pager's own field last, after the fields it inherits from AuthActivity and
        // UpdateCheckActivity are filled.
        StoragePhotoPagerBinder.bind(activity, users);
    }

    @Override
    public void injectMembers(PhotoViewerFragment fragment) {
        // The photo viewer gets bare storage, the image loader through the setter named
        // setPollCache, and the session manager through setAppComponent.
        StorageFragmentFieldInjector.setStorage(fragment, bareStorage());
        StorageFragmentFieldInjector.setPollCache(fragment, (ImageLoader) instanceOf(ImageLoader.class));
        StorageFragmentFieldInjector.setAppComponent(fragment, (UserSessionManager) instanceOf(UserSessionManager.class));
    }

    @Override
    public void injectImageRequestDialog(ImageRequestDialog dialog) {
        // The image request dialog's single field receives the file store.
        ImageRequestDialogFieldSetter.setField(dialog, fileStore());
    }

    @Override
    public void inject(FileSaveDialog dialog) {
        // FileSaveDialog's single field receives the same file store as the image request dialog.
        FragmentFieldSetter.setField(dialog, fileStore());
    }
    //</editor-fold>

    //<editor-fold desc="MainActivity, the activity chain, the More tab and the services">
    /**
     * UpdateCheckActivity's fields; every activity of the chain fills them first, as each level's
     * inject overrides its parent's without calling it.
     */
    private void injectUpdateCheckFields(UpdateCheckActivity activity) {
        // Both fields of UpdateCheckActivity. Every activity handled below reaches these two
        // calls, directly or through a helper.
        com.allator.probuild.app.ui.ActivityInjector.injectVersionInfo(activity, appSettings());
        com.allator.probuild.app.ui.ActivityInjector.injectSessionManager(activity,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    /** AuthActivity's fields, after UpdateCheckActivity's. */
    private void injectAuthFields(AuthActivity activity) {
        // Fills the parent level's fields first, and then the two fields that AuthActivity
        // declares itself.
        injectUpdateCheckFields(activity);
        ContentFieldInjector.injectVersionInfo(activity, appSettings());
        ContentFieldInjector.injectSessionManager(activity,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void injectUpdateCheckActivity(UpdateCheckActivity updateCheckActivity) {
        // Uses only the update-check helper, because this activity has none of AuthActivity's
        // fields.
        injectUpdateCheckFields(updateCheckActivity);
    }

    @Override
    public void injectAuthActivity(AuthActivity authActivity) {
        // Goes through the auth helper, which also fills the update-check fields.
        injectAuthFields(authActivity);
    }

    /** MainActivity has no injected fields of its own. */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        // Fills only the inherited fields, since MainActivity declares no injected fields of its
        // own.
        injectAuthFields(mainActivity);
    }

    @Override
    public void injectSettingsFragment(MoreMenuFragment fragment) {
        // The More tab's single dependency is the session manager.
        SettingsFragmentFieldInjector.injectDependencies(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void injectTimesheetFragment(TimesheetFragment fragment) {
        // The timesheet tab is filled by one call that receives the session manager.
        app.fragments.TimesheetFragmentInjector.inject(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void injectOnlineService(OnlineService service) {
        // The online service gets only the session manager.
        OnlineServiceInjector.injectSessionManager(service,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void injectGoogleMessagingService(GoogleMessagingService service) {
        // The messaging service receives six objects: bare storage, the session manager, the
        // connection manager, the notification channels, the sync manager through
        // injectChatRepository, and the message store. All but the last are resolved through
        // instanceOf.
        GoogleMessagingServiceInjector.injectLocalStorage(service,
                (com.allator.probuild.barestorage.BareStorageManager) instanceOf(com.allator.probuild.barestorage.BareStorageManager.class));
        GoogleMessagingServiceInjector.injectSessionManager(service,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        GoogleMessagingServiceInjector.injectConnectionManager(service,
                (app.database.ConnectionManager) instanceOf(app.database.ConnectionManager.class));
        GoogleMessagingServiceInjector.injectNotificationStore(service,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
        GoogleMessagingServiceInjector.injectChatRepository(service,
                (app.database.SyncManager) instanceOf(app.database.SyncManager.class));
        // The message store does not go through singletonOf, so it is fetched directly. It is the
        // same store the dismiss service uses.
        GoogleMessagingServiceInjector.injectMessageStore(service, messageStore());
    }
    //</editor-fold>

    //<editor-fold desc="the timesheet and chat tabs, the map and poll screens">
    private UserSessionManager cyTimeUsers() {
        // Each call goes through instanceOf's checks but always returns the same session manager
        // singleton.
        return (UserSessionManager) instanceOf(UserSessionManager.class);
    }

    /** The fields of UpdateCheckActivity and AuthActivity, which every activity below has. */
    private void cyTimeAuthFields(com.allator.probuild.app.ui.AuthActivity activity) {
        // These four calls fill what injectAuthFields fills, without calling it. The activities
        // handled below use this helper.
        com.allator.probuild.app.ui.ActivityInjector.injectVersionInfo(activity, appSettings());
        com.allator.probuild.app.ui.ActivityInjector.injectSessionManager(activity, cyTimeUsers());
        com.allator.probuild.app.ui.ContentFieldInjector.injectVersionInfo(activity, appSettings());
        com.allator.probuild.app.ui.ContentFieldInjector.injectSessionManager(activity, cyTimeUsers());
    }

    @Override
    public void inject(ChatListFragment fragment) {
        // The chat list gets five objects: the notification channels, the settings, the session
        // manager, bare storage and the sync manager.
        app.fragments.ServiceFieldInjector.setNotificationChannels(fragment,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
        app.fragments.ServiceFieldInjector.setAppSettings(fragment, appSettings());
        app.fragments.ServiceFieldInjector.setSessionManager(fragment, cyTimeUsers());
        app.fragments.ServiceFieldInjector.setBareStorage(fragment, (BareStorageManager) instanceOf(BareStorageManager.class));
        app.fragments.ServiceFieldInjector.setSyncManager(fragment,
                (app.database.SyncManager) instanceOf(app.database.SyncManager.class));
    }

    @Override
    public void injectMembers(PollFragment fragment) {
        // The poll fragment's single field is the session manager.
        PollVoteFragmentFieldInjector.setSessionManager(fragment, cyTimeUsers());
    }

    /** The notes dialog has no injected fields. */
    @Override
    public void inject(TimesheetNotesDialogFragment fragment) {
    }

    @Override
    public void inject(UserTimesheetFragment fragment) {
        // The setter named injectRepository receives the session manager.
        UserTimesheetFieldInjector.injectRepository(fragment, cyTimeUsers());
    }

    @Override
    public void injectProjectListFragment(app.fragments.ProjectListFragment fragment) {
        // This list fragment's data source is the session manager. It is a different class from
        // the projects-tab ProjectListFragment handled earlier.
        ProjectListInjector.injectDataSource(fragment, cyTimeUsers());
    }

    @Override
    public void inject(PayrollTimesheetFragment fragment) {
        // The payroll timesheet gets the settings through injectApplication, bare storage, the
        // session manager and the pending-workflow manager.
        PayrollTimesheetFieldInjector.injectApplication(fragment, appSettings());
        PayrollTimesheetFieldInjector.injectStorage(fragment, (BareStorageManager) instanceOf(BareStorageManager.class));
        PayrollTimesheetFieldInjector.injectUserSession(fragment, cyTimeUsers());
        PayrollTimesheetFieldInjector.injectWorkflowService(fragment,
                (app.database.PendingWorkflowManager) instanceOf(app.database.PendingWorkflowManager.class));
    }

    @Override
    public void injectTimesheetListFragment(TimesheetListFragment fragment) {
        // The timesheet list is filled through the profile fragment's field injector: settings,
        // bare storage, and the session manager through injectDependencies.
        ProfileFragmentFieldInjector.injectAccountSession(fragment, appSettings());
        ProfileFragmentFieldInjector.injectStorage(fragment, (BareStorageManager) instanceOf(BareStorageManager.class));
        ProfileFragmentFieldInjector.injectDependencies(fragment, cyTimeUsers());
    }

    @Override
    public void inject(TextInputDialogFragment fragment) {
        // The text input dialog's single field is the session manager.
        TextInputDialogFieldInjector.injectRepository(fragment, cyTimeUsers());
    }

    @Override
    public void injectChatActivity(ChatActivity activity) {
        // Fills the inherited fields first, then the chat activity's three fields: the sync
        // manager, the session manager and the notification channels.
        cyTimeAuthFields(activity);
        com.allator.probuild.app.ui.ChatActivityInjector.injectChatController(activity,
                (app.database.SyncManager) instanceOf(app.database.SyncManager.class));
        com.allator.probuild.app.ui.ChatActivityInjector.injectSession(activity, cyTimeUsers());
        com.allator.probuild.app.ui.ChatActivityInjector.injectChatTracker(activity,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
    }

    @Override
    public void injectPollActivity(PollActivity activity) {
        // The inherited fields come first, then the session manager and the notification channels
        // through the setter named injectPollTracker.
        cyTimeAuthFields(activity);
        com.allator.probuild.app.ui.PollActivityInjector.injectSessionManager(activity, cyTimeUsers());
        com.allator.probuild.app.ui.PollActivityInjector.injectPollTracker(activity,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
    }

    @Override
    public void injectMapActivity(MapActivity activity) {
        // After the inherited fields, the map activity gets the settings through
        // injectProjectRepository, the session manager and bare storage.
        cyTimeAuthFields(activity);
        com.allator.probuild.app.ui.MapActivityInjector.injectProjectRepository(activity, appSettings());
        com.allator.probuild.app.ui.MapActivityInjector.injectUserSession(activity, cyTimeUsers());
        com.allator.probuild.app.ui.MapActivityInjector.injectLocalStorage(activity,
                (BareStorageManager) instanceOf(BareStorageManager.class));
    }

    @Override
    public void injectTimesheetListActivity(TimesheetListActivity activity) {
        // Handled entirely by the date-range pager's inject method, which this activity can be
        // passed to because it is a DateRangePagerActivity. It therefore gets the inherited fields
        // and the pager's repository.
        injectDateRangePagerActivity(activity);
    }

    /** AvatarLoader's entry point (AvatarStorage, over its StorageProvider). */
    @Override
    public BareStorageManager getStorage() {
        // The avatar storage entry point returns the bare storage singleton.
        return (BareStorageManager) instanceOf(BareStorageManager.class);
    }

    /** DatabaseWakeUpWorker's entry point (its val database). */
    @Override
    public app.database.ConnectionManager getDatabase() {
        // The database wake-up worker gets the same connection manager that the sync engine
        // initializes.
        return connectionManager();
    }

    @Override
    public void injectDateRangePagerActivity(DateRangePagerActivity activity) {
        // Inherited fields first, then the pager's own repository, which is the session manager.
        cyTimeAuthFields(activity);
        DateRangePagerInjector.injectRepository(activity, cyTimeUsers());
    }
    //</editor-fold>

    //<editor-fold desc="Component builders">
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call returns a new builder that keeps nothing it is given, and each build creates a
        // new retained component.
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                // The holder is ignored, because no binding here depends on saved state at the
                // retained level.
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
        // The activity passed in is dropped, and build returns this component. Every activity
        // therefore shares one component, and nothing here is scoped per activity.
        return new ActivityComponentBuilder() {
            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                return this;
            }

            @Override
            public ActivityComponent build() {
                // Returns the outer instance itself, so activity-level injection calls reach the
                // inject methods above.
                return ApplicationComponent.this;
            }
        };
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Like the activity builder, this ignores the fragment it is given and returns this
        // component.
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
        // Every service is injected by this same component; the service it is given is not kept.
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
        // Views are injected by this component too, whatever view is passed to the builder.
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
        // Views inside fragments are likewise injected by this shared component.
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
        // This map answers containsKey with true for any class that extends ViewModel: for
        // example, containsKey on a ViewModel subclass is true and containsKey(String.class) is
        // false. Its entrySet is empty, so size() is 0 and iterating it finds nothing; only
        // containsKey gives an answer.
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
        // A new builder is made on each call. It keeps the saved state handle it is given and
        // wraps it in a new ViewModelFactories when built.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet, new ViewModelComponentBuilder() {
            // Stays null until savedStateHandle is called, in which case a view model that asks
            // for a SavedStateHandle receives null.
            private SavedStateHandle handle;

            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                this.handle = handle;
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                // The lifecycle is not kept, so nothing built here is tied to it.
                return this;
            }

            @Override
            public ViewModelComponent build() {
                // A new factory holding the current handle is made on each build, so a view model
                // only sees the handle of its own creation.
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
        /**
         * The handle supplied to every SavedStateHandle parameter of view models made through this
         * factory.
         */
        private final SavedStateHandle handle;

        ViewModelFactories(SavedStateHandle handle) {
            this.handle = handle;
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            // Behaves as a map that holds every key: get returns a provider for any class, though
            // entrySet stays empty.
            return new AbstractMap<Class<?>, Provider<ViewModel>>() {
                @Override
                public Provider<ViewModel> get(Object key) {
                    // Each provider builds a new instance every time it is called; nothing here
                    // caches view models.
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
            // Empty, so no view model class is set up for assisted creation.
            return Collections.emptyMap();
        }

        private ViewModel create(Class<?> modelClass) {
            // Picks the public constructor with the most parameters. For example, constructors (),
            // (SavedStateHandle) and (SavedStateHandle, UserSessionManager) give the two-parameter
            // one. On a tie the first one returned by getConstructors wins, and that array comes
            // in no particular order.
            Constructor<?> chosen = null;
            for (Constructor<?> constructor : modelClass.getConstructors()) {
                if (chosen == null || constructor.getParameterCount() > chosen.getParameterCount()) {
                    chosen = constructor;
                }
            }
            // Reached when the class declares only non-public constructors, since getConstructors
            // returns public ones alone.
            if (chosen == null) {
                throw new IllegalStateException("No public constructor in " + modelClass.getName());
            }
            Class<?>[] types = chosen.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A SavedStateHandle parameter gets this factory's handle, and every other type
                // goes through instanceOf. An unbound type throws IllegalStateException before any
                // constructor runs.
                args[i] = types[i] == SavedStateHandle.class ? handle : instanceOf(types[i]);
            }
            try {
                // A constructor that throws, or one that cannot be accessed, surfaces as a
                // ReflectiveOperationException and is rethrown below with the class name.
                return (ViewModel) chosen.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + modelClass.getName(), e);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="the user profile sheet, the timesheet detail">
    @Override
    public void inject(UserProfileFragment fragment) {
        // The profile sheet gets the application, the settings, the session manager through
        // injectComponent, and bare storage.
        UserProfileFragmentFieldInjector.injectApplication(fragment, application);
        UserProfileFragmentFieldInjector.injectDataStore(fragment, appSettings());
        UserProfileFragmentFieldInjector.injectComponent(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        UserProfileFragmentFieldInjector.injectStorage(fragment, bareStorage());
    }

    @Override
    public void injectMembers(TimesheetDetailFragment instance) {
        // The timesheet detail's single field, set through setAppComponent, is the session
        // manager.
        DefaultsFragmentFieldInjector.setAppComponent(instance,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }
    //</editor-fold>

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        // The shared immutable empty set, so no Boolean value is supplied for this flag.
        return Collections.emptySet();
    }

    /**
     * Kept per activity across configuration changes; its lifecycle is cleared with the
     * activity's retained view model.
     */
    private final class RetainedComponent implements GeneratedComponent, ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        /**
         * Each retained component owns its own lifecycle, created with it and never shared.
         */
        private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Delegates to the outer builder, so an activity component taken from a retained
            // component is still this shared component.
            return ApplicationComponent.this.activityComponentBuilder();
        }

        @Override
        public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // Returns the same lifecycle object on every call for this retained component.
            return lifecycle;
        }
    }

    // the new-chat screen
    @Override
    public void injectNewChatActivity(com.allator.probuild.app.ui.NewChatActivity activity) {
        // The new-chat activity has only the inherited fields, which the auth helper fills.
        injectAuthFields(activity);
    }

    @Override
    public void injectContactPickerFragment(app.fragments.ContactPickerFragment fragment) {
        // The contact picker's single field is the session manager, set through the group chat
        // injector.
        app.fragments.GroupChatFragmentInjector.inject(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    // the crop screens and the access permissions
    @Override
    public void injectAvatarCreateActivity(com.allator.probuild.app.ui.AvatarCreateActivity activity) {
        // The crop activity's inherited fields come first, then its own file store field through
        // its binder.
        injectAuthFields(activity);
        app.ui.injection.AvatarCreateBinder.bind(activity, fileStore());
    }

    @Override
    public void injectTeamLogoCreateActivity(com.allator.probuild.app.ui.TeamLogoCreateActivity activity) {
        // Filled in the same way as the avatar crop screen: inherited fields, then the file store.
        injectAuthFields(activity);
        app.ui.injection.TeamLogoCreateBinder.bind(activity, fileStore());
    }

    @Override
    public void injectMembers(app.fragments.PermissionListFragment fragment) {
        // The permission list's single field is the session manager.
        app.fragments.PermissionFragmentFieldInjector.setAppComponent(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void inject(app.dialog.PermissionEditFragment fragment) {
        // The permission editor gets the settings and the session manager.
        app.dialog.PermissionEditInjector.injectSettings(fragment, appSettings());
        app.dialog.PermissionEditInjector.injectUsers(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    // the conversation (ChatActivity's ChatFragment)
    @Override
    public void injectChatFragment(app.fragments.ChatFragment fragment) {
        // The conversation gets the application, the settings, the session manager and bare
        // storage.
        app.fragments.FragmentFieldInjector.injectApplication(fragment, application);
        app.fragments.FragmentFieldInjector.injectRepository(fragment, appSettings());
        app.fragments.FragmentFieldInjector.injectSessionRepository(fragment, cyTimeUsers());
        app.fragments.FragmentFieldInjector.injectStorageRepository(fragment, (BareStorageManager) instanceOf(BareStorageManager.class));
    }

    // signature capture and the email composer
    @Override
    public void injectSignatureFragment(com.allator.probuild.app.documents.ui.SignatureFragment fragment) {
    }

    @Override
    public void injectSignatureDiscardDialog(com.allator.probuild.app.documents.ui.SignatureDiscardDialog dialog) {
    }

    @Override
    public void injectEmailComposerFragment(com.allator.probuild.app.ui.fragments.EmailComposerFragment fragment) {
        // The email composer's setter named injectPresenter receives the settings.
        app.fragments.EmailComposerInjector.injectPresenter(fragment, appSettings());
    }

    // the log-out dialog of Settings
    @Override
    public void inject(com.allator.probuild.app.settings.ui.LogOutDialog fragment) {
        // The log-out dialog's single dependency is the session manager.
        app.preference.util.LogOutDialogMembersInjector.injectDialogDependency(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
    }

    @Override
    public void injectSupportFragment(app.fragments.SupportFragment fragment) {
        // The support screen gets only the settings.
        app.fragments.SupportFragmentInjector.inject(fragment, appSettings());
    }

    // the help and feedback screen
    @Override
    public void injectHelpAndFeedbackFragment(com.allator.probuild.app.help.ui.HelpAndFeedbackFragment fragment) {
        // Assigns the fragment's fields directly rather than through a setter class, so these
        // fields must be visible from this package.
        fragment.users = (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class);
        fragment.appSettings = appSettings();
    }

    // the item and contract editors
    @Override
    public void injectItemEditFragment(app.fragments.ItemEditFragment fragment) {
        // Calls userSessionManager() directly; it returns the same object that instanceOf would.
        app.fragments.ItemEditFragmentFieldInjector.injectDependencies(fragment, userSessionManager());
    }

    @Override
    public void injectMembers(app.fragments.ContractEditFragment fragment) {
        // The contract editor's single field is the session manager.
        app.fragments.ContractEditFragmentFieldInjector.setAppComponent(fragment, userSessionManager());
    }

    /** The contract list has no injected fields; its view model comes from the factory. */
    @Override
    public void injectContractListFragment(com.allator.probuild.app.contracts.ui.ContractListFragment fragment) {
    }

    /** The client editor's confirmations have no injected fields. */
    @Override
    public void inject(com.allator.probuild.app.clients.ui.ClientEditDeleteDialog dialog) {
    }

    @Override
    public void inject(com.allator.probuild.app.clients.ui.ClientEditDiscardDialog dialog) {
    }

    // the clock-in screen
    @Override
    public void injectClockInFragment(com.allator.probuild.app.timesheets.ui.ClockInFragment fragment) {
        // These fields are set directly. Asking for DependencyProvider may, on its first call,
        // build the gateway along with all eighteen of its APIs.
        fragment.users = (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class);
        fragment.dependencyProvider = (app.di.DependencyProvider) instanceOf(app.di.DependencyProvider.class);
    }

    // the location picker has no injected fields
    @Override
    public void injectLocationPickerFragment(com.allator.probuild.app.location.ui.LocationPickerFragment fragment) {
    }

    // project edit
    @Override
    public void injectProjectEditFragment(com.allator.probuild.app.projects.ui.ProjectEditFragment f) {
        // Project edit gets the session manager, the image loader, and the file store through the
        // setter named injectAnalytics.
        app.projects.ui.ProjectEditFragmentFieldInjector.injectNavigation(f,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        app.projects.ui.ProjectEditFragmentFieldInjector.injectAppServices(f,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
        app.projects.ui.ProjectEditFragmentFieldInjector.injectAnalytics(f,
                (app.devicestorage.FileStore) instanceOf(app.devicestorage.FileStore.class));
    }

    // the user list
    @Override
    public void injectUserListFragment(com.allator.probuild.app.users.ui.UserListFragment fragment) {
        // The fragment's field named injector receives the session manager.
        fragment.injector = (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class);
    }

    // the team list (MainActivity's drawer)
    @Override
    public void injectTeamListFragment(com.allator.probuild.app.team.ui.TeamListFragment fragment) {
        // The drawer's team list gets only the session manager.
        fragment.users = (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class);
    }

    // post edit
    @Override
    public void injectPostEditFragment(com.allator.probuild.app.projects.ui.PostEditFragment f) {
        // Post edit gets only the image loader.
        app.projects.ui.PostEditFragmentFieldInjector.injectAppServices(f,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }

    // the item list has no injected fields; its view model comes from the factory.
    @Override
    public void injectItemListFragment(com.allator.probuild.app.items.ui.ItemListFragment fragment) {
    }

    // the client list and the client editor have no injected fields; their view models come from the factory.
    @Override
    public void inject(com.allator.probuild.app.clients.ui.ClientListFragment fragment) {
    }

    @Override
    public void inject(com.allator.probuild.app.clients.ui.ClientEditFragment fragment) {
    }

    @Override
    public void inject(com.allator.probuild.app.clients.ui.ClientPreviewFragment fragment) {
        // The client preview gets only the image loader, set directly on its field.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }
    //<editor-fold desc="the payment editor">
    @Override
    public void injectPaymentEditFragment(com.allator.probuild.app.documents.ui.PaymentEditFragment fragment) {
        // The payment editor gets only the image loader.
        app.document.args.PaymentEditFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }
    //</editor-fold>

    // the post's detail with its comments
    @Override
    public void injectPostPreviewFragment(com.allator.probuild.app.projects.ui.PostPreviewFragment fragment) {
        // The post detail gets the same three objects, in the same order, as the projects tab.
        app.projects.ui.PostPreviewFragmentFieldInjector.injectNavigation(fragment,
                (app.database.UserSessionManager) instanceOf(app.database.UserSessionManager.class));
        app.projects.ui.PostPreviewFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
        app.projects.ui.PostPreviewFragmentFieldInjector.injectSession(fragment,
                (app.chat.data.NotificationChannels) instanceOf(app.chat.data.NotificationChannels.class));
    }

    // a project's members (view and edit)
    @Override
    public void injectProjectMemberListPreviewFragment(com.allator.probuild.app.projects.ui.ProjectMemberListPreviewFragment fragment) {
        // Both member lists, view and edit, get only the image loader.
        app.projects.ui.ProjectMemberListPreviewFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }

    @Override
    public void injectProjectMemberListEditFragment(com.allator.probuild.app.projects.ui.ProjectMemberListEditFragment fragment) {
        app.projects.ui.ProjectMemberListEditFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }
    //<editor-fold desc="the payment list">
    @Override
    public void injectPaymentListFragment(com.allator.probuild.app.documents.ui.PaymentListFragment fragment) {
        // The payment list gets only the image loader.
        app.document.args.PaymentListFragmentFieldInjector.injectAppServices(fragment,
                (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
    }
    //</editor-fold>
    //<editor-fold desc="the document preview">
    @Override
    public void injectDocumentPreviewFragment(com.allator.probuild.app.documents.ui.DocumentPreviewFragment fragment) {
        // The document preview gets the image loader, the notification channels, the session
        // manager, and the web asset handler through the setter named injectEventBus. The last
        // three are fetched from their accessors directly.
        app.document.args.DocumentPreviewFragmentFieldInjector.injectAppServices(fragment, (coil.ImageLoader) instanceOf(coil.ImageLoader.class));
        app.document.args.DocumentPreviewFragmentFieldInjector.injectSession(fragment, notificationChannels());
        app.document.args.DocumentPreviewFragmentFieldInjector.injectNavigation(fragment, userSessionManager());
        app.document.args.DocumentPreviewFragmentFieldInjector.injectEventBus(fragment, webAssetHandler());
    }
    //</editor-fold>
    // the phone-number change form
    @Override
    public void injectPhoneNumberChangeAddFragment(com.allator.probuild.app.users.ui.PhoneNumberChangeAddFragment fragment) {
        // The phone-number change form gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // a project's timesheets by user and one user's timesheets on it have no injected fields; their view models come from the factory.
    @Override
    public void injectProjectTimesheetUserListFragment(com.allator.probuild.app.projects.ui.ProjectTimesheetUserListFragment fragment) {
    }

    @Override
    public void injectProjectTimesheetUserFragment(com.allator.probuild.app.projects.ui.ProjectTimesheetUserFragment fragment) {
    }
    //<editor-fold desc="Settings, the paywall screen and subscription info">
    @Override
    public void inject(com.allator.probuild.app.settings.ui.SettingsGeneralFragment fragment) {
        // General settings get the session manager, the file store, bare storage and the settings.
        app.preference.util.SettingsGeneralFragmentMembersInjector.injectUsers(fragment, userSessionManager());
        app.preference.util.SettingsGeneralFragmentMembersInjector.injectFileStore(fragment, fileStore());
        app.preference.util.SettingsGeneralFragmentMembersInjector.injectFragmentBareStorage(fragment, bareStorage());
        app.preference.util.SettingsGeneralFragmentMembersInjector.injectAppSettings(fragment, appSettings());
    }

    @Override
    public void injectFragment(app.fragments.SubscriptionFragment fragment) {
        // The subscription screen's single dependency is the session manager.
        app.fragments.ScreenFragmentFieldInjector.injectDependencies(fragment, userSessionManager());
    }

    /** The subscription preferences have no injected fields. */
    @Override
    public void injectSubscriptionPreferencesFragment(app.fragments.SubscriptionPreferencesFragment fragment) {
    }

    /** The two subscription activities have only the fields that they inherit from AuthActivity and UpdateCheckActivity. */
    @Override
    public void injectSubscriptionInfoActivity(com.allator.probuild.app.ui.SubscriptionInfoActivity activity) {
        // Uses the helper below, which fills the same inherited fields as the other activities.
        injectAuthActivityFields(activity);
    }

    @Override
    public void injectSubscriptionPaywallActivity(com.allator.probuild.app.ui.SubscriptionPaywallActivity activity) {
        injectAuthActivityFields(activity);
    }

    // Fetches the session manager once and passes it to both inherited session fields, along with
    // the settings for both version fields.
    private void injectAuthActivityFields(com.allator.probuild.app.ui.AuthActivity activity) {
        UserSessionManager users = userSessionManager();
        ContentFieldInjector.injectVersionInfo(activity, appSettings());
        ContentFieldInjector.injectSessionManager(activity, users);
        ActivityInjector.injectVersionInfo(activity, appSettings());
        ActivityInjector.injectSessionManager(activity, users);
    }

    @Override
    public void injectReferralSendFragment(com.allator.probuild.app.referral.ui.ReferralSendFragment fragment) {
        // The referral screen gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // Settings' onboarding walkthrough: the dialog has no injected fields
    @Override
    public void injectOnBoardingWalkthroughDialog(com.allator.probuild.app.onboarding.ui.OnBoardingWalkthroughDialog dialog) {
    }
    //</editor-fold>
    // the business profile's screens
    @Override
    public void injectTeamProfilePreviewFragment(com.allator.probuild.app.team.ui.TeamProfilePreviewFragment fragment) {
        // Both business profile screens, preview and edit, get only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    @Override
    public void injectTeamProfileEditFragment(com.allator.probuild.app.team.ui.TeamProfileEditFragment fragment) {
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // the invite that follows an added user
    @Override
    public void injectUserInviteFragment(com.allator.probuild.app.users.ui.UserInviteFragment fragment) {
        // The invite screen gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // adding a user, and the paywall that a gated add opens
    @Override
    public void injectUserAddFragment(com.allator.probuild.app.users.ui.UserAddFragment fragment) {
        // The add-user screen gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    @Override
    public void injectPaywallDialog(com.allator.probuild.app.subscriptions.ui.PaywallDialog dialog) {
        // The paywall dialog gets only the session manager, assigned directly to its field.
        dialog.users = (UserSessionManager) instanceOf(UserSessionManager.class);
    }

    // removing users over the plan's limit
    @Override
    public void injectPaywallUserListFragment(com.allator.probuild.app.users.ui.PaywallUserListFragment fragment) {
        // The over-limit user list gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // the user profile editor
    @Override
    public void injectUserProfileEditFragment(com.allator.probuild.app.users.ui.UserProfileEditFragment fragment) {
        // The profile editor gets only the image loader.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }

    // a user's profile preview
    @Override
    public void injectUserProfilePreviewFragment(com.allator.probuild.app.users.ui.UserProfilePreviewFragment fragment) {
        // The profile preview gets only the image loader, like the editor.
        fragment.imageLoader = (coil.ImageLoader) instanceOf(coil.ImageLoader.class);
    }
}
