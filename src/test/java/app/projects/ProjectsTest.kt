/*
 * Drives the app's project screens and view models under Robolectric, against the backend and
 * database that LocalServices runs locally. Every test starts LocalServices, signs up a new
 * business under a phone number of its own, and seeds data by writing database paths directly. It
 * then acts through a presenter, router or dispatcher, or through a composed screen, and checks
 * the result in a view model's state or by reading the database back. LocalServices.until polls a
 * condition, and a following let reads again the value that was waited for. Shared helpers build
 * view models with fragment arguments, reach component members by reflection, and find and click
 * Compose semantics nodes by their text.
 */
package app.projects

import androidx.core.os.bundleOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.databinding.RecyclerScreenBinding
import com.allator.probuild.app.location.ui.LocationPickerFragment
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.actions.EditPresenter
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.di.DependencyProvider
import app.lifecycle.ObserverRegistry
import app.posts.ProjectMemberListEditor
import app.posts.PostPreviewPresenter
import app.files.LiveFileStorage
import app.document3.DocumentRepository
import app.observable.ObserverSet
import app.projects.viewmodel.ProjectListViewModel
import app.projects.viewmodel.ProjectViewModel
import app.projects.viewmodel.ProjectDetailViewModel
import app.projects.viewmodel.UserScopedViewModel
import app.actions.PreviewActionDispatcher
import app.team2.UserTeamComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.projects.viewmodel.ProjectListViewModel.ProjectListEvent
import app.ui2.toKeys
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.NewUserActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import app.databinding.MainDrawerBinding
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.projects.ui.ProjectEditFragment
import org.junit.Test
import app.projects.viewmodel.FileShareViewModel
import com.allator.probuild.app.projects.model.PostOpenMode
import android.graphics.Bitmap
import android.net.Uri
import com.allator.probuild.app.projects.model.PostEditViewModel
import com.allator.probuild.app.projects.ui.PostEditFragment
import com.allator.probuild.app.projects.ui.PostPreviewFragment
import com.allator.probuild.app.projects.ui.ProjectMemberListEditFragment
import com.allator.probuild.app.projects.ui.ProjectMemberListPreviewFragment
import app.projects.viewmodel.ProjectViewModel2
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The projects jobs through their view models, as a new business's owner (signed in against the stand-ins). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ProjectsTest {

    /** A new business, signed in through NewUserActivity against the backend stand-in; its MainActivity. */
    private fun newBusiness(phoneNumber: String): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, LocalServices.newBusiness(phoneNumber, "Norma's Kitchens", "Norma", "Jennings")).setup().get()

    /** A view model as the app's factory makes it for a fragment with these arguments. */
    private fun <T : ViewModel> viewModel(main: MainActivity, type: Class<T>, vararg args: Pair<String, Any?>): T {
        // Copies the activity's default extras so the factory keeps what it needs, then puts the
        // pairs in the default-args bundle where a fragment's arguments would be; for example
        // "projectKey" to null gives a bundle with a null projectKey.
        val extras = MutableCreationExtras(main.defaultViewModelCreationExtras)
        extras[DEFAULT_ARGS_KEY] = bundleOf(*args)
        // The view model is scoped to the activity's store, so a second request for the same type
        // in the same activity returns the existing instance, whatever arguments it is given.
        return ViewModelProvider.create(main.viewModelStore, main.defaultViewModelProviderFactory, extras)[type.kotlin]
    }

    @Test
    fun emptyNameShowsTheRequiredErrorThenANamedProjectIsSaved() {
        val app = RuntimeEnvironment.getApplication()
        // start comes before newBusiness, because the sign-up runs against the services it starts.
        LocalServices.start(app)
        val main = newBusiness("2025550171")
        // The edit view model as a fragment of the messages graph gets it: projectKey null is a new project.
        val model = viewModel(main, ProjectListViewModel::class.java, "projectKey" to null)
        // observeForever keeps the LiveData active without a lifecycle owner, so its state is
        // computed and can be read.
        model.state.observeForever {}
        // The presenter is cast to EditPresenter for setName and publish.
        val presenter = model.dependencies.presenter as EditPresenter
        LocalServices.until { model.state.value != null }
        assertEquals("New project", model.state.value!!.title)

        val events = mutableListOf<ProjectListEvent>()
        // Each poll drains one event, if any, into a local queue without suspending, because
        // tryReceive never waits; the oldest event is then removed and returned, so several events
        // arriving together are still taken in order.
        fun nextEvent(): ProjectListEvent = LocalServices.until {
            model.events.tryReceive().getOrNull()?.let { events.add(it) }; events.isNotEmpty()
        }.let { events.removeAt(0) }

        // An unnamed publish yields the snackbar event, and the field error follows it in the
        // state, so the test waits for each one separately.
        presenter.publish()
        assertEquals(ProjectListEvent.SnackBarErrorEvent("The project could not be saved"), nextEvent())
        LocalServices.until { model.state.value!!.name.error != null }
        assertEquals("A project name is required", model.state.value!!.name.error)

        presenter.setName("Kitchen remodel")
        presenter.publish()
        // A successful save is reported as navigation to the member list, with the new project's
        // key.
        val created = nextEvent() as ProjectListEvent.NavigateToMemberListEvent
        // The team key comes from the signed-in user, so the path read below is the team that
        // newBusiness created.
        val teamKey = ((app as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().getCurrentUser().toKeys().teamKey
        var name: Any? = null
        // A lasting listener is used because the first snapshot can come before the write lands;
        // name stays null until a value arrives.
        FirebaseDatabase.getInstance().getReference("teams/$teamKey/projects/${created.projectKey}/name")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { name = snapshot.value }
                override fun onCancelled(error: DatabaseError) {}
            })
        LocalServices.until { name != null }
        assertEquals("Kitchen remodel", name)
    }

    @Test
    fun aMemberAddedShowsInTheMembersList() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = newBusiness("2025550172")
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val owner = component.userSessionManager().getCurrentUser().toKeys()
        // A worker of the team, as the team's user list reads it.
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/usersPublic/worker1/roles/worker").setValue(true)
        // p1 lists only the owner as a member, so worker1 is a team user who is not yet on the
        // project.
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/projects/p1")
            .setValue(mapOf("name" to "Porch", "users" to mapOf(owner.userKey to mapOf("addedBy" to owner.userKey))))

        // The project preview's members button (NavigationActivity's project graph): the member list, then its editor.
        val nav = Robolectric.buildActivity(NavigationActivity::class.java,
            NavigationActivity.createProjectMembersIntent(main, "p1")).setup().get()
        // The primary navigation fragment of nav_host is the screen currently shown.
        val host = nav.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // Waits until the shown screen has the given type, then casts it; it is used twice as the
        // graph moves from the preview to the editor.
        fun <T> screen(type: Class<T>): T = LocalServices.until { type.isInstance(host.childFragmentManager.primaryNavigationFragment) }
            .let { type.cast(host.childFragmentManager.primaryNavigationFragment)!! }
        // ViewModelProvider on the fragment returns the instance that screen owns, so the test
        // sees the state the screen shows.
        val members = ViewModelProvider(screen(ProjectMemberListPreviewFragment::class.java))[ProjectViewModel::class.java]
        members.uiState.observeForever {}
        // Flattens the sections into member keys in display order; the result stays empty until
        // the state loads.
        fun memberKeys() = members.uiState.value?.sections.orEmpty().flatMap { it.users }.map { it.userKey }
        LocalServices.until { memberKeys().isNotEmpty() }
        assertEquals(listOf(owner.userKey), memberKeys())

        // The list's edit button (action_ProjectMemberList_preview_to_edit); the worker ticked and saved as the editor's screen does it.
        host.navController.navigate(R.id.action_ProjectMemberList_preview_to_edit, bundleOf("projectKey" to "p1", "isNewProject" to false))
        val editor = ViewModelProvider(screen(ProjectMemberListEditFragment::class.java))[ProjectViewModel2::class.java]
        editor.state.observeForever {}
        // Waits until worker1 is listed as a choice in the editor before ticking it.
        LocalServices.until { editor.state.value?.sections.orEmpty().flatMap { it.users }.any { it.userKey == "worker1" } }
        // The worker is ticked first and the save reported second; the preview's model, still
        // observed, then picks up the change without being reopened.
        editor.dependencies.router.saveUserKey("worker1")
        editor.dependencies.router.reportSaveResult()
        LocalServices.until { "worker1" in memberKeys() }
    }

    /** Two projects of the signed-in owner written as the app writes them; the owner's keys. */
    private fun twoProjects(): app.user.AppUser {
        val owner = ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().getCurrentUser().toKeys()
        val projects = FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/projects")
        val members = mapOf(owner.userKey to mapOf("addedBy" to owner.userKey))
        // Both projects are in progress and have the owner as their only member, so both show
        // among active projects.
        projects.child("p1").setValue(mapOf("name" to "Porch", "status" to "inProgress", "lastModifiedAt" to "2026-12-01T10:00:00.000Z", "users" to members))
        projects.child("p2").setValue(mapOf("name" to "Deck", "status" to "inProgress", "lastModifiedAt" to "2026-12-02T10:00:00.000Z", "users" to members))
        // Returns the owner's keys for callers that write more data under the same team.
        return owner
    }

    @Test
    fun archivingHidesAProjectUntilTheFilterShowsArchivedOnes() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550173")
        twoProjects()
        // The Projects tab's view model and its action dispatcher.
        val list = viewModel(main, UserScopedViewModel::class.java)
        list.state.observeForever {}
        // The cast exposes handleAction, refreshState and setState.
        val actions = list.dependencies.viewData as PreviewActionDispatcher
        // A set, because the order of the listed projects is not checked; the result is null until
        // the state loads.
        fun names() = list.state.value?.items?.map { it.projectName }?.toSet()
        LocalServices.until { names() == setOf("Porch", "Deck") }

        // Archiving opens a confirmation dialog in the state; the test refreshes instead of
        // answering it, and after that p2 no longer shows among active projects.
        actions.handleAction("ARCHIVE", "p2")
        LocalServices.until { list.state.value!!.archiveConfirmationDialog != null }
        actions.refreshState()
        LocalServices.until { names() == setOf("Porch") }
        // setState switches the filter by name; under ARCHIVED only archived projects show.
        actions.setState("ARCHIVED")
        LocalServices.until { names() == setOf("Deck") }
        // No refresh follows the unarchive, so the archived view empties on its own.
        actions.handleAction("UNARCHIVE", "p2")
        LocalServices.until { names() == emptySet<String>() }
        actions.setState("ACTIVE")
        LocalServices.until { names() == setOf("Porch", "Deck") }
    }

    @Test
    fun thePreviewShowsTheProjectHeader() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550174")
        twoProjects()
        // The preview's view model as MapActivity's ProjectPreviewFragment gets it.
        val preview = viewModel(main, ProjectDetailViewModel::class.java, "EXTRA_PROJECT_KEY" to "p1")
        preview.uiState.observeForever {}
        LocalServices.until { preview.uiState.value != null }
        assertEquals("Porch", preview.uiState.value!!.header.projectName)
    }

    /** A member that the application component keeps to itself, such as its dependencyProvider. */
    private fun componentMember(name: String): Any {
        // getDeclaredMethod finds the member by name with no parameters, and invoke calls it on
        // the component; the test uses this for "dependencyProvider" and "fileStore".
        val component = (RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent
        return ApplicationComponent::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(component)
    }

    /** Comment c1 of post1 in p1 on [lifecycle], as CommentsController makes it. */
    private fun commentC1(lifecycle: ObserverRegistry, services: UserTeamComponent, owner: app.user.AppUser) =
        app.posts.FileDetailPresenter(lifecycle, services.accountService, services.clientStore, services.teamStore,
            services.fileSyncRepository, services.eventHub, services.documentRegistry, services.listSync, owner, "p1", "post1", "c1")

    /** The project preview's edit action: the messages graph's editor on project p1; returns what the nav host shows. */
    private fun projectEditor(main: MainActivity): () -> androidx.fragment.app.Fragment? {
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createProjectEditIntent(main, "p1")).setup().visible()
        // Returns a lookup rather than the fragment, so each call sees whatever screen the host
        // shows at that moment, including one that replaced an earlier one.
        return { (nav.get().supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment }
    }

    /**
     * Finds the first Compose root by a depth-first walk of the view tree: the view itself if it
     * is one, otherwise its children in order; null when there is none.
     */
    private fun compose(view: View?): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { compose(group.getChildAt(it)) } }

    /**
     * Null when no Compose root is found, so callers can keep polling until the screen has one.
     */
    private fun root(view: View?) = compose(view)?.semanticsOwner?.rootSemanticsNode

    /**
     * Depth-first search that checks this node before its children and returns the first node
     * whose text matches case-insensitively, so "Save" also matches "SAVE".
     */
    private fun SemanticsNode.find(text: String): SemanticsNode? = if (config.getOrNull(SemanticsProperties.Text)?.any { it.text.equals(text, ignoreCase = true) } == true) this
        else children.firstNotNullOfOrNull { it.find(text) }

    /**
     * The matched text node need not carry the click action itself, so this climbs through its
     * parents to the nearest node that does and runs it; first throws if no ancestor has one.
     */
    private fun SemanticsNode.click() = generateSequence(this) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

    /** A post of the signed-in owner in project p1, written as the app writes it, and its preview presenter. */
    private fun postPreview(): PostPreviewPresenter {
        // Reuses the two seeded projects and adds post1 to p1, written with a receivedServerSide
        // time.
        val owner = twoProjects()
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/posts/p1/post1").setValue(mapOf(
            "message" to "Tiles arrived", "createdBy" to owner.userKey, "userKey" to owner.userKey,
            "createdAt" to "2026-12-03T10:00:00.000Z", "receivedServerSide" to "2026-12-03T10:00:01.000Z"))
        // With the screen services that its factory (ProjectPreviewPresenterFactory) hands it.
        val dependencies = componentMember("dependencyProvider") as DependencyProvider
        // The lifecycle stays enabled, so the presenter keeps hearing changes for the whole test.
        val lifecycle = ObserverRegistry(enabled = true)
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        val files = LiveFileStorage(services.fileSyncRepository, services.documentRegistry, owner.teamKey)
        val preview = PostPreviewPresenter(lifecycle, dependencies.syncStore, services.accountService, services.clientStore,
            services.connectivityMonitor, services.reactiveKeyValueStore, services.fileSyncRepository, services.teamStore, services.eventHub,
            services.documentRegistry, services.listSync, files,
            DocumentRepository(services.clientStore, services.eventHub, files, services.reactiveKeyValueStore, services.accountService),
            services.teamSettings, services.syncCoordinator, services.documentCache, ObserverSet(), owner, "p1", "post1")
        // Waits for the presenter's first result, so callers can read result.value at once.
        LocalServices.until { preview.hasResult() }
        return preview
    }

    @Test
    fun aCommentAddedShowsInThePostsComments() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550175")
        val owner = twoProjects()
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/posts/p1/post1").setValue(mapOf(
            "message" to "Tiles arrived", "createdBy" to owner.userKey, "createdAt" to "2026-12-03T10:00:00.000Z"))
        // The post's detail (the post graph's PostPreviewFragment) as the feed's post and a comment notification open it.
        val nav = Robolectric.buildActivity(NavigationActivity::class.java,
            NavigationActivity.createPostDetailIntent(main, "p1", "post1", PostOpenMode.VIEW_COMMENTS)).setup().get()
        val host = nav.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val screen = LocalServices.until { host.childFragmentManager.primaryNavigationFragment is PostPreviewFragment }
            .let { host.childFragmentManager.primaryNavigationFragment as PostPreviewFragment }
        // This is the instance owned by the detail screen, not one made for the test.
        val detail = ViewModelProvider(screen)[FileShareViewModel::class.java]
        detail.state.observeForever {}
        LocalServices.until { detail.state.value?.listItemViewData?.message == "Tiles arrived" }

        // As the screen does it: the draft typed, then sent.
        detail.dependencies.presenter.onCommentChanged("Grout is white")
        detail.dependencies.presenter.submit()
        LocalServices.until { detail.state.value!!.listItemViewData.comments.any { it.message == "Grout is white" } }
        // The draft text is reset to empty once the comment has shown.
        assertEquals("", detail.state.value!!.addComment.text)
    }

    @Test
    fun aDeletedPostShowsAsDeleted() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        newBusiness("2025550176")
        val preview = postPreview()
        assertEquals(false, preview.result.value!!.postListItem.isDeleted)
        // As the screen deletes it (ItemActionsPresenter.deletePost).
        var deleted: Boolean? = null
        // deletePost runs in a coroutine on the main dispatcher, and deleted stays null until it
        // returns.
        CoroutineScope(Dispatchers.Main).launch { deleted = preview.deletePost() }
        LocalServices.until { deleted != null }
        assertEquals(true, deleted)
        // Deleting marks the post: its result stays and turns isDeleted.
        LocalServices.until { preview.result.value!!.postListItem.isDeleted }
    }

    @Test
    fun theFloatingButtonOpensTheEditorWhoseProjectShowsInTheList() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550177")
        // The Projects tab and its floating button (MainActivity signals the tab, which opens the messages graph).
        val binding = MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Page 0 is selected so the Projects tab's fragment is created with its view before the
        // button is pressed.
        binding.viewPager.currentItem = 0
        LocalServices.until { main.supportFragmentManager.fragments.any { it is app.projects.ui.ProjectListFragment && it.view != null } }
        binding.fab.performClick()
        // The shadow only records the started intent and launches nothing, so the test builds
        // NavigationActivity from that intent itself.
        val intent = LocalServices.until { shadowOf(main).peekNextStartedActivity() != null }
            .let { shadowOf(main).nextStartedActivity }
        assertEquals(NavigationActivity::class.java.name, intent.component!!.className)
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        val host = nav.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val editor = LocalServices.until { host.childFragmentManager.primaryNavigationFragment is ProjectEditFragment }
            .let { host.childFragmentManager.primaryNavigationFragment as ProjectEditFragment }
        assertEquals(R.id.messages_graph, host.navController.graph.id)

        // The editor's own view model, as its screen drives it.
        val model = ViewModelProvider(editor)[ProjectListViewModel::class.java]
        val presenter = model.dependencies.presenter as EditPresenter
        LocalServices.until { model.state.value != null }
        // As in the first test, the unnamed publish shows the name error before the named publish.
        presenter.publish()
        LocalServices.until { model.state.value!!.name.error != null }
        assertEquals("A project name is required", model.state.value!!.name.error)
        presenter.setName("Garage")
        presenter.publish()

        // The main activity's list model reads the project saved from the separate
        // NavigationActivity.
        val list = viewModel(main, UserScopedViewModel::class.java)
        list.state.observeForever {}
        LocalServices.until { list.state.value?.items?.any { it.projectName == "Garage" } == true }
    }

    @Test
    fun theEditorsAddressOpensTheLocationPickerWhosePlaceIsStoredOnTheProject() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550178")
        // A null project key opens the editor on a new project.
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createProjectEditIntent(main, null)).setup().visible()
        fun host() = nav.get().supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        LocalServices.until { (host().childFragmentManager.primaryNavigationFragment as? ProjectEditFragment)
            ?.let { ViewModelProvider(it)[ProjectListViewModel::class.java].state.value } != null }
        // The screen composed anew on its loaded state (Robolectric runs no frames, so a screen shown before may not recompose).
        nav.recreate().visible()
        // After the recreate the editor is a new fragment instance, so it is looked up again
        // rather than reused.
        val editor = LocalServices.until { host().childFragmentManager.primaryNavigationFragment?.view != null }.let { host().childFragmentManager.primaryNavigationFragment!! }
        val model = ViewModelProvider(editor)[ProjectListViewModel::class.java]
        (model.dependencies.presenter as EditPresenter).setName("Carport")
        // The address's button, as the screen shows it, opens the picker; an address typed there comes back to the editor.
        fun SemanticsNode.find(): SemanticsNode? = if (config.getOrNull(SemanticsProperties.Text)?.any { it.text.equals("Add location", ignoreCase = true) } == true) this
            else children.firstNotNullOfOrNull { it.find() }
        // The editor's view is a ComposeView whose first child is its Compose root, and that
        // root's semantics tree is searched for the label.
        val button = LocalServices.until { ((editor.view as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode.find() != null }
            .let { ((editor.view as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode.find()!! }
        // Clicks the nearest ancestor that has a click action, in the same way as the click
        // helper.
        generateSequence(button) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        // The picker is a view-based screen, so its widgets are reached through
        // RecyclerScreenBinding.
        val picker = LocalServices.until { (host().childFragmentManager.primaryNavigationFragment as? LocationPickerFragment)?.view != null }
            .let { RecyclerScreenBinding.bind(host().childFragmentManager.primaryNavigationFragment!!.requireView()) }
        picker.searchInput.setText("40 Elm Street, Springfield")
        // Pressing the footer passes the typed text back, and the wait checks that it reached the
        // editor's state as the address.
        picker.footerLayout.performClick()
        LocalServices.until { model.state.value?.location?.address?.text == "40 Elm Street, Springfield" }
        (model.dependencies.presenter as EditPresenter).publish()

        val teamKey = ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().getCurrentUser().toKeys().teamKey
        // The new project's key is not known, so every project of the team is scanned for both the
        // name and the address.
        LocalServices.until { LocalServices.read("teams/$teamKey/projects").children.any {
            it.child("name").value == "Carport" && it.value.toString().contains("40 Elm Street, Springfield") } }
    }

    @Test
    fun aStatusTappedInTheEditorsListIsSaved() {
        // The list opens from a recomposition, which runs only once an earlier test's stale frame flags are gone.
        LocalServices.clearPendingFrame()
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025551304")
        val owner = ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().getCurrentUser().toKeys()
        // The status starts as lead, so inProgress can only come from the tap.
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/projects/p1").setValue(mapOf("name" to "Porch",
            "status" to "lead", "users" to mapOf(owner.userKey to mapOf("addedBy" to owner.userKey))))
        val editor = projectEditor(main)
        // Polls until the editor's Compose tree shows a Status label, then looks it up again for
        // use.
        val label = LocalServices.until { root(editor()?.view)?.find("Status") != null }.let { root(editor()!!.view)!!.find("Status")!! }
        // A tap on the status field: the finger pressed, then lifted a moment later.
        val field = generateSequence(label) { it.parent }.first { SemanticsProperties.EditableText in it.config }.boundsInRoot.center
        // Each event is sent to the fragment's view at the centre of the field's bounds in the
        // Compose root, with its down time and event time both zero.
        fun touch(action: Int) = editor()!!.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.x, field.y, 0))
        touch(MotionEvent.ACTION_DOWN)
        // One pass of the wait runs between press and release, which gives the tap its moment
        // between the two.
        LocalServices.until { true }
        touch(MotionEvent.ACTION_UP)
        // The list stays open after the finger lifts; its "In progress" tapped, then the editor's Save.
        fun list() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { root(it) }
        // getLatestDialog is read again on each poll, and only a dialog that is showing counts.
        LocalServices.until { list()?.find("In progress") != null }
        list()!!.find("In progress")!!.click()
        root(editor()!!.view)!!.find("Save")!!.click()
        // The stored value is inProgress, while the list row shows "In progress".
        LocalServices.until { LocalServices.read("teams/${owner.teamKey}/projects/p1/status").value == "inProgress" }
    }

    @Test
    fun aPostWithTextAndAPhotoShowsInThePreviewsFeed() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = newBusiness("2025551301")
        twoProjects()
        // The project preview's "write" action opens NavigationActivity on the job graph: the post editor, a new post of p1.
        val intent = NavigationActivity.createPostEditIntent(main, "p1", null, "WRITE", null)
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        val host = nav.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val screen = LocalServices.until { host.childFragmentManager.primaryNavigationFragment is PostEditFragment }
            .let { host.childFragmentManager.primaryNavigationFragment as PostEditFragment }
        val editor = ViewModelProvider(screen)[PostEditViewModel::class.java]
        LocalServices.until { editor.effects.value != null }
        // An empty post is not saved: the message field asks for a message or an attachment.
        assertEquals(false, editor.effects.value!!.isSaveButtonEnabled)
        assertEquals("Write a message or add an attachment", editor.effects.value!!.message.error)
        // A photo picked from the gallery, stored on the device and uploaded through storage.
        val photo = File(app.cacheDir, "tiles.png")
        // A 4 by 3 pixel bitmap written as PNG into the cache directory gives the URI a real file
        // behind it.
        photo.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The file URI is passed as a gallery pick would pass its URIs.
        editor.launchContentUriLoad(listOf(Uri.fromFile(photo)))
        LocalServices.until { editor.effects.value!!.attachments.photos?.size == 1 }
        editor.postEditor.router.updateMessage("Tiles arrived")
        LocalServices.until { editor.effects.value!!.isSaveButtonEnabled && editor.effects.value!!.message.error == null }
        // After updateConfirmState the post shows in the preview's feed, as checked below.
        editor.postEditor.router.updateConfirmState()

        val preview = viewModel(main, ProjectDetailViewModel::class.java, "EXTRA_PROJECT_KEY" to "p1")
        preview.uiState.observeForever {}
        LocalServices.until { preview.uiState.value?.posts?.any { it.message == "Tiles arrived" } == true }
        assertEquals(1, preview.uiState.value!!.posts.single().attachments.photos?.size)
        // Received by the server, with its photo uploaded: the post shows no upload or offline banner.
        LocalServices.until { preview.uiState.value!!.posts.single().uploadStatus == null }
    }

    @Test
    fun anEditedPostShowsItsNewMessageInTheFeed() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025551302")
        val owner = twoProjects()
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/posts/p1/post1").setValue(mapOf(
            "message" to "Tiles arrived", "createdBy" to owner.userKey, "createdAt" to "2026-12-03T10:00:00.000Z"))
        // The editor as the feed's edit action opens it (job graph, the post's key).
        val editor = viewModel(main, PostEditViewModel::class.java, "projectKey" to "p1", "postKey" to "post1",
            "actionKeyOnFirstLoad" to null, "documentKeyToAdd" to null)
        editor.effects.observeForever {}
        // Waits until the editor has loaded post1's message, so the change below applies to the
        // loaded post.
        LocalServices.until { editor.effects.value?.message?.text == "Tiles arrived" }
        editor.postEditor.router.updateMessage("Grout is white")
        editor.postEditor.router.updateConfirmState()

        val preview = viewModel(main, ProjectDetailViewModel::class.java, "EXTRA_PROJECT_KEY" to "p1")
        preview.uiState.observeForever {}
        // Comparing the whole list also checks that p1 still has exactly one post, so the edit
        // added no second one.
        LocalServices.until { preview.uiState.value?.posts?.map { it.message } == listOf("Grout is white") }
    }

    @Test
    fun aPostShownToAWorkerOutsideTheProjectIsNotMarkedRead() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025551305")
        val owner = twoProjects()
        // A worker, and p1's only member is someone else: no access to p1.
        val team = FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}")
        // The owner is given only the worker role.
        team.child("usersPublic/${owner.userKey}/roles").setValue(mapOf("worker" to true))
        // setValue replaces p1's users, so the owner is no longer a member.
        team.child("projects/p1/users").setValue(mapOf("other1" to mapOf("addedBy" to "other1")))
        team.child("posts/p1/post1").setValue(mapOf("message" to "Tiles arrived", "createdBy" to owner.userKey, "createdAt" to "2026-12-03T10:00:00.000Z"))
        val preview = viewModel(main, ProjectDetailViewModel::class.java, "EXTRA_PROJECT_KEY" to "p1")
        preview.uiState.observeForever {}
        LocalServices.until { preview.uiState.value?.posts?.isNotEmpty() == true }
        // As the screen does with the newest post it shows (ProjectPreviewScreen).
        (preview.store.viewData as app.actions.PostActionsController).markPostRead("post1")
        // There is no state to wait for, so the loop runs for 30 passes to give pending writes a
        // chance to land before their absence is checked.
        var steps = 0
        LocalServices.until { ++steps == 30 }
        // userStates stays absent, so marking the post read wrote nothing for a user outside the
        // project.
        assertEquals(null, LocalServices.read("teams/${owner.teamKey}/projects/p1/userStates").value)
    }

    @Test
    fun aCommentsObserverHearsItsResult() {
        val application = RuntimeEnvironment.getApplication()
        LocalServices.start(application)
        newBusiness("2025551307")
        val owner = twoProjects()
        // One comment of post1 as CommentsController makes it, and a caller that observes it.
        val lifecycle = ObserverRegistry(enabled = true)
        val services = UserTeamComponent(owner, componentMember("dependencyProvider") as DependencyProvider, lifecycle, null)
        val comment = commentC1(lifecycle, services, owner)
        var heard = false
        // The observer is registered before c1 exists, so what it hears is c1's arrival.
        comment.observe(object : app.observe.Observer { override fun onChanged() { heard = true } })
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/comments/p1/post1/c1").setValue(mapOf(
            "message" to "Grout is white", "createdBy" to owner.userKey, "userKey" to owner.userKey,
            "createdAt" to "2026-12-03T10:00:00.000Z", "type" to "message"))
        LocalServices.until { comment.result.value != null }
        assertEquals(true, heard)
    }

    @Test
    fun aPhotoCommentWhoseModelEndedNoLongerHearsItsFile() {
        val application = RuntimeEnvironment.getApplication()
        LocalServices.start(application)
        newBusiness("2025551309")
        val owner = twoProjects()
        // One set of screen services is shared by both comment models below.
        val services = UserTeamComponent(owner, componentMember("dependencyProvider") as DependencyProvider, ObserverRegistry(enabled = true), null)
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/comments/p1/post1/c1").setValue(mapOf(
            "createdBy" to owner.userKey, "userKey" to owner.userKey, "createdAt" to "2026-12-03T10:00:00.000Z", "type" to "photo"))
        // Two models of the photo comment, each on its own lifecycle as SearchableLiveList's ModelHolder makes them.
        val (ended, shown) = List(2) { ObserverRegistry(enabled = true).let { it to commentC1(it, services, owner) } }
        // Waits until each model has a file summary for c1 before either one is ended.
        LocalServices.until { ended.second.result.value?.fileSummary != null && shown.second.result.value?.fileSummary != null }
        // The ended model's result just before it ends; it must still equal this after the upload.
        val before = ended.second.result.value
        // The first model ends as ModelHolder ends it; then the photo is uploaded.
        ended.first.setEnabled(false)
        // The lifecycle is disabled before its observers are cleared.
        ended.first.clearObservers()
        // The application's file store, reached by reflection, saves content on the device and
        // returns its path.
        val store = componentMember("fileStore") as app.devicestorage.FileStore
        var done = false
        // The save and the upload run on the IO dispatcher, and done is set only after the upload
        // call returns.
        CoroutineScope(Dispatchers.IO).launch {
            // 300 bytes of content named c1.jpg; a null result from saveContent throws here.
            val saved = store.saveContent(app.devicestorage.ImageSource.ByteArrayContent("c1.jpg", app.devicestorage.ExportFileType.JPEG, ByteArray(300)))!!
            // The upload targets c1's file reference, the comment both models watch.
            services.fileSyncRepository.uploadFile(app.files.FileReference.Comment(owner.teamKey, "p1", "post1", "c1"), saved.devicePath, "c1.jpg", "image/jpeg")
            done = true
        }
        // The shown model's result changes only once the upload reaches the models, and only then
        // is the ended model compared.
        LocalServices.until { done && shown.second.result.value != before }
        assertEquals(before, ended.second.result.value)
    }

    @Test
    fun theEditorsDeleteLinkAsksToDeleteTheProject() {
        // Clears frame flags left by an earlier test so the editor's screen can recompose.
        LocalServices.clearPendingFrame()
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025551308")
        twoProjects()
        val editor = projectEditor(main)
        val link = LocalServices.until { root(editor()?.view)?.find("Delete") != null }.let { root(editor()!!.view)!!.find("Delete")!! }
        link.click()
        val model = ViewModelProvider(editor()!!)[ProjectListViewModel::class.java]
        // Waits for either dialog, so an archive dialog shown instead fails the checks below
        // rather than timing out.
        LocalServices.until { model.state.value!!.deleteProjectDialog != null || model.state.value!!.archiveProjectDialog != null }
        assertEquals("Delete project?", model.state.value!!.deleteProjectDialog?.title)
        assertEquals(null, model.state.value!!.archiveProjectDialog)
    }
}
