package app.welvanex

import com.allator.probuild.R
import com.allator.probuild.app.ui.NewUserActivity
import com.allator.probuild.app.ui.TeamLogoCreateActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.di.DependencyProvider
import app.teamprofile.viewdata.Navigator
import app.ui.viewmodel2.DocumentViewModel
import app.ui.viewmodel2.ReportViewModel
import androidx.compose.ui.semantics.SemanticsActions
import com.allator.probuild.app.team.ui.TeamProfileEditFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.team2.UserTeamComponent
import app.ui2.toKeys
import app.user.AppUser
import com.allator.probuild.LocalServices
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.team.ui.TeamProfilePreviewFragment
import com.allator.probuild.app.ui.MainActivity
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The business profile of a new business's owner (signed up against the stand-ins). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class BusinessProfileTest {

    /** The profile's model with the screen services that the profile's screen (CompanyProfileScope) hands it. */
    private fun profile(owner: AppUser, dependencies: DependencyProvider): WelvaNexViewModel {
        val lifecycle = ObserverRegistry(enabled = true)
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        return WelvaNexViewModel(lifecycle, services.accountService, services.syncCoordinator, services.clientStore,
            services.teamStore, services.listSync, services.eventHub, services.teamSettings, services.documentRegistry,
            owner, false)
    }

    /** The main screen that the last sign-up handed over to. */
    private lateinit var main: ActivityController<MainActivity>

    /** A new business of this phone, signed up through the sign-in screens; its owner and the app's services. */
    private fun newBusiness(phone: String): Pair<AppUser, DependencyProvider> {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.clearPendingFrame()
        LocalServices.start(app)
        main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness(phone, "Norma's Kitchens", "Norma", "Jennings")).setup()
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        return component.userSessionManager().getCurrentUser().toKeys() to dependencies
    }

    @Test
    fun theBusinessNameEditedIsSavedAndShownAgain() {
        val (owner, dependencies) = newBusiness("2025550903")
        val profile = profile(owner, dependencies)
        LocalServices.until { profile.result.value != null }
        assertEquals("Norma's Kitchens", profile.result.value!!.name)
        assertEquals(true, profile.result.value!!.isEditable)

        profile.setName("Norma's Kitchens & Baths")
        LocalServices.until { profile.result.value!!.isModified }
        var saved: Boolean? = null
        CoroutineScope(Dispatchers.Main).launch { saved = profile.saveSettings() }
        LocalServices.until { saved != null }
        assertEquals(true, saved)
        assertEquals("Norma's Kitchens & Baths", profile.result.value!!.name)

        // A profile opened afresh reads the name back from the database stand-in.
        val reopened = profile(owner, dependencies)
        LocalServices.until { reopened.result.value != null }
        assertEquals("Norma's Kitchens & Baths", reopened.result.value!!.name)
    }

    @Test
    fun theBusinessIsDeletedOnlyAfterBothConfirmations() {
        val (owner, dependencies) = newBusiness("2025550904")
        val profile = profile(owner, dependencies)
        LocalServices.until { profile.result.value != null }
        profile.confirmDelete()
        assertEquals(WelvaNexViewModel.DeleteState.CONFIRMING, profile.result.value!!.deleteState)
        profile.doubleConfirm()
        assertEquals(WelvaNexViewModel.DeleteState.DOUBLE_CONFIRMING, profile.result.value!!.deleteState)
        assertEquals(false, LocalServices.read("teams/${owner.teamKey}/info/deletedAt").exists())

        CoroutineScope(Dispatchers.Main).launch { profile.performDelete() }
        LocalServices.until { profile.result.value!!.deleteState == WelvaNexViewModel.DeleteState.DELETED }
        // The business is marked deleted, and its owner with it.
        assertEquals(true, LocalServices.read("teams/${owner.teamKey}/info/deletedAt").exists())
        assertEquals(true, LocalServices.read("teams/${owner.teamKey}/usersPublic/${owner.userKey}/deletedAt").exists())
        // The main screen, in front, is denied the deleted business and signs out; it pauses as it leaves.
        LocalServices.until { main.get().isFinishing }
        main.pause()
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

    private fun preview(activity: NavigationActivity): TeamProfilePreviewFragment? =
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<TeamProfilePreviewFragment>().firstOrNull()

    /** The texts that the business profile's preview shows in this activity. */
    private fun previewTexts(activity: NavigationActivity): List<String> {
        val view = preview(activity)?.view as ComposeView? ?: return emptyList()
        return (view.getChildAt(0) as ViewRootForTest?)?.semanticsOwner?.rootSemanticsNode?.texts() ?: emptyList()
    }

    /** The view data that the preview's view model (ReportViewModel) hands its screen. */
    private fun previewState(activity: NavigationActivity): Navigator? = preview(activity)?.let { fragment ->
        ViewModelProvider(fragment)[ReportViewModel::class.java].stateLiveData.value
    }

    @Test
    fun moreBusinessProfileShowsTheBusinessName() {
        newBusiness("2025550905")
        // More → Business profile opens the calendar graph, whose start is the profile's preview.
        val controller = Robolectric.buildActivity(NavigationActivity::class.java,
            NavigationActivity.createBusinessProfileIntent(RuntimeEnvironment.getApplication())).setup().visible()
        LocalServices.until { previewState(controller.get())?.sections?.info?.name?.text == "Norma's Kitchens" }
        // No delete has failed, so no delete-error dialog.
        assertEquals(null, previewState(controller.get())!!.deleteErrorDialog)
        // The owner may edit: the preview's bar offers it.
        LocalServices.until { "EDIT" in previewTexts(controller.get()) }
        // Turned (the view model keeps the loaded profile), the screen shows the name in its sections.
        controller.recreate()
        LocalServices.until { "Norma's Kitchens" in previewTexts(controller.get()) }
        assertEquals(true, "BUSINESS INFORMATION" in previewTexts(controller.get()))
        // Its own title and name label.
        assertEquals(true, "Business profile" in previewTexts(controller.get()) && "Business name" in previewTexts(controller.get()))
    }

    private fun SemanticsNode.find(text: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) this
        else children.firstNotNullOfOrNull { it.find(text) }

    private fun editor(activity: NavigationActivity): TeamProfileEditFragment? =
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<TeamProfileEditFragment>().firstOrNull()?.takeIf { it.view != null }

    /** Clicks the button of this text in the fragment's compose screen. */
    private fun click(fragment: androidx.fragment.app.Fragment, text: String) {
        val root = ((fragment.view as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode
        root.find(text)!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun theNameEditedOnTheEditorShowsOnTheProfile() {
        val (owner, dependencies) = newBusiness("2025550906")
        val activity = Robolectric.buildActivity(NavigationActivity::class.java,
            NavigationActivity.createBusinessProfileIntent(RuntimeEnvironment.getApplication())).setup().visible().get()
        LocalServices.until { "EDIT" in previewTexts(activity) && previewState(activity) != null }
        click(preview(activity)!!, "EDIT")
        LocalServices.until { editor(activity) != null }
        val edit = ViewModelProvider(editor(activity)!!)[DocumentViewModel::class.java]
        LocalServices.until { edit.state.value?.sections?.info?.name?.text == "Norma's Kitchens" }

        // The name field hands its text to the presenter; the bar's save button then saves.
        edit.getPresenter().setName("Norma's Kitchens & Baths")
        LocalServices.until { edit.state.value?.isSaveVisible == true }
        click(editor(activity)!!, "SAVE")
        LocalServices.until { editor(activity) == null &&
            previewState(activity)?.sections?.info?.name?.text == "Norma's Kitchens & Baths" }

        // A profile opened afresh reads the name back from the database stand-in.
        val reopened = profile(owner, dependencies)
        LocalServices.until { reopened.result.value != null }
        assertEquals("Norma's Kitchens & Baths", reopened.result.value!!.name)
    }

    /** The business profile's editor, opened from the preview's EDIT over the main screen. */
    private fun openEditor(): NavigationActivity {
        main.pause().stop()
        val activity = Robolectric.buildActivity(NavigationActivity::class.java,
            NavigationActivity.createBusinessProfileIntent(RuntimeEnvironment.getApplication())).setup().visible().get()
        LocalServices.until { "EDIT" in previewTexts(activity) && previewState(activity) != null }
        click(preview(activity)!!, "EDIT")
        LocalServices.until { editor(activity)?.let { ViewModelProvider(it)[DocumentViewModel::class.java].state.value } != null }
        return activity
    }

    @Test
    fun aBusinessDeletedOnTheEditorIsLeft() {
        val (owner, _) = newBusiness("2025550921")
        val activity = openEditor()
        // Delete business and both confirmations, as the editor's dialogs call them.
        ViewModelProvider(editor(activity)!!)[DocumentViewModel::class.java].getPresenter().run {
            confirmDelete(); resetSaveState(); submitWithResult()
        }
        // The session leaves the deleted business for the sign-in.
        LocalServices.until { activity.isFinishing }
        val users = ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        assertEquals(null, users.currentUser)
        assertEquals(NewUserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, LocalServices.read("teams/${owner.teamKey}/usersPublic/${owner.userKey}/deletedAt").exists())
    }

    @Test
    fun aPickedLogoIsCroppedStoredAndShown() {
        val (owner, dependencies) = newBusiness("2025550922")
        val activity = openEditor()
        click(editor(activity)!!, "UPLOAD LOGO")
        LocalServices.pickAndCrop(activity, editor(activity)!!.parentFragmentManager, TeamLogoCreateActivity::class.java, R.id.crop)
        val edit = ViewModelProvider(editor(activity)!!)[DocumentViewModel::class.java]
        LocalServices.until { edit.state.value?.sections?.logo?.file != null }

        // Saved, the logo is uploaded to the storage stand-in, and a profile opened afresh has it.
        click(editor(activity)!!, "SAVE")
        LocalServices.until { editor(activity) == null }
        val stored = FirebaseStorage.getInstance().getReference("teams/${owner.teamKey}/teamResources/logo")
        LocalServices.until { stored.metadata.isSuccessful }
        val reopened = profile(owner, dependencies)
        LocalServices.until { reopened.result.value?.logoFileSummary?.isOnDevice == true }
    }

    @Test
    fun aSignatureEditedOnTheEditorIsStoredWhereTheEmailDraftReadsIt() {
        val (owner, _) = newBusiness("2025550908")
        val activity = openEditor()
        val edit = ViewModelProvider(editor(activity)!!)[DocumentViewModel::class.java]

        // The e-mail signature row opens the picker (the estimate's and the invoice's); the estimate's opens in the editor.
        edit.getPresenter().openEmailSignaturePicker()
        LocalServices.until { edit.state.value?.signaturePicker?.items?.size == 2 }
        edit.getPresenter().editEmailSignature(edit.state.value!!.signaturePicker!!.items.first().emailSignatureType)
        LocalServices.until { edit.state.value?.signatureEditor != null && edit.state.value?.signaturePicker == null }
        edit.getPresenter().setEmailSignatureSubject("Estimate {documentNumber} from Norma")
        edit.getPresenter().closeEmailSignatureEditor()
        LocalServices.until { edit.state.value?.signatureEditor == null && edit.state.value?.isSaveVisible == true }
        click(editor(activity)!!, "SAVE")
        LocalServices.until { editor(activity) == null }
        assertEquals("Estimate {documentNumber} from Norma",
            LocalServices.read("teams/${owner.teamKey}/emailSignatures/estimate/subject").value)
    }
}
