/*
 * Shows a team's profile read-only, fed by a LiveData of TeamProfileViewData from a view model
 * shared across the team navigation graph. Each non-null emission is stored in profileViewData and
 * spread over the info, address, payroll and internationalization sections by the bind helpers,
 * while the logo is reloaded only when its image differs from the previous emission. Taps on the
 * logo and the edit button read that stored profile: they open an encrypted photo viewer, show a
 * snackbar, or go to the edit screen. Nothing in the profile can be tapped before the first
 * emission arrives, because the logo handler checks profileViewData first.
 */
package com.allator.probuild.app.team.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.allator.probuild.R
import com.allator.probuild.app.ImageLoader
import com.allator.probuild.app.core.AppComponent
import com.allator.probuild.app.core.glide.GlideOptions
import com.allator.probuild.app.core.storage.DatabasePath
import com.allator.probuild.app.databinding.TeamProfileInstanceBinding
import com.allator.probuild.app.navigation.setupToolbarNavComponent
import com.allator.probuild.app.team.model.TeamProfileInstanceViewModel
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import com.allator.probuild.barestorage.BareFileProvider
import shared.core.presentation.viewdata.common.fields.values.LogoViewData
import shared.core.presentation.viewdata.team.profile.sections.AddressViewData
import shared.core.presentation.viewdata.team.profile.sections.InfoViewData
import shared.core.presentation.viewdata.team.profile.sections.InternationalizationViewData
import shared.core.presentation.viewdata.team.profile.sections.PayrollViewData
import shared.core.presentation.viewdata.team.profile.sections.TeamProfileViewData
import javax.inject.Inject

class TeamProfileInstanceFragment : TeamBaseFragment() {

    /**
     * Last non-null profile received. It stays null until the first emission, and while it is null
     * a logo tap does nothing.
     */
    private var profileViewData: TeamProfileViewData? = null
    /**
     * Scoped to the team_graph back-stack entry, so every fragment in that graph that asks for
     * this view model gets the same instance and the same teamProfile data.
     */
    private val viewModel: TeamProfileInstanceViewModel by navGraphViewModels(R.id.team_graph) {
        defaultViewModelProviderFactory
    }
    /**
     * Must be injected before a logo loads or the viewer opens; both read
     * users.user.teamDataEncryptor, and reading this lateinit field before it is set throws.
     */
    @Inject
    lateinit var users : AppComponent
    private var binding: TeamProfileInstanceBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the first inflated binding, so a later onCreateView returns the same root view
        // instead of inflating a new one.
        binding = binding ?: TeamProfileInstanceBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is wired only if the included toolbar layout exists in the binding.
        binding?.toolbar?.toolbar?.also {
            val controller = findNavController()
            val appBarConfiguration = AppBarConfiguration.Builder()
                .setFallbackOnNavigateUpListener {
                    if (!controller.navigateUp()) {
                        requireActivity().finish()
                    }
                    true
                }.build()
            NavigationUI.setupWithNavController(
                it,
                controller,
                appBarConfiguration
            )
        }

        binding?.editButton?.setOnClickListener {
            navigateToEdit()
        }

        binding?.logoImage?.setOnClickListener {
            // If a logo URL exists, the viewer opens; if the profile is loaded without one, a
            // snackbar is shown instead. Before any profile has arrived, neither branch runs.
            if(profileViewData?.details?.media?.logo?.image?.url != null) {
                openLogoViewer(profileViewData?.details?.media?.logo?.image?.url!!)
            } else if(profileViewData != null) {
                showLogoOptions()
            }
        }

        viewModel.teamProfile.observe(viewLifecycleOwner) {
            // Null emissions are skipped, so the screen keeps showing the previous profile.
            it?.also {

                // The logo is only reloaded when its image changed
                if(profileViewData != null) {
                    // profileViewData still holds the previous emission here, because it is only
                    // replaced after all sections are bound.
                    if(profileViewData?.details?.media?.logo?.image != it.details.media.logo?.image) {
                        bindLogoViews(it.details.media.logo)
                    }
                } else {
                    bindLogoViews(it.details.media.logo)
                }

                bindInfoViews(it.details.info)
                bindAddressViews(it.details.address)
                bindPayrollViews(it.details.payroll)
                bindInternationalizationViews(it.details.internationalization)
                // Stored after binding so the logo check above compares old and new values; the
                // click handlers also read this value.
                profileViewData = it

                // Non-editable profiles show the content but hide the edit button.
                binding?.contentLayout?.visibility = View.VISIBLE
                binding?.editButton?.visibility = if(it.editable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Hidden on every non-null emission; the spinner is never turned back on here.
                binding?.progressLayout?.setProgressVisible(false)
            }
        }

    }

    private fun setTextOrNotSet(
        view: TextView,
        value: String?
    ) {
        // Null and empty values both fall back to the placeholder, e.g. an email of "" shows
        // R.string.value_not_set.
        view.text =
            if (value.isNullOrEmpty()) getString(R.string.value_not_set) else value
    }

    private fun createLogoSnackbar(): Snackbar? {
        // Returns null when the binding or coordinator layout is gone, and callers then show
        // nothing.
        return binding?.coordinatorLayout?.let {
            Snackbar.make(
                it,
                R.string.team_profile_logo_missing_message,
                Snackbar.LENGTH_SHORT
            )
        }
    }

    private fun showLogoOptions() {
        binding?.coordinatorLayout?.also {
            // Only an explicit true adds the Edit action; a profile that is false or null gets the
            // plain message.
            if (profileViewData?.editable == true) {
                createLogoSnackbar()
                    ?.setAction(R.string.menu_edit) {
                        navigateToEdit()
                    }
                    ?.show()
            } else {
                createLogoSnackbar()?.show()
            }
        }
    }

    private fun navigateToEdit() {
        // Builds the edit directions and hands them to setupToolbarNavComponent; this method
        // performs no other navigation itself.
        JobBoardDirections
            .toTeamProfileEdit()
            .apply {
                this@TeamProfileInstanceFragment.setupToolbarNavComponent(this)
            }
    }

    private fun openLogoViewer(url : String) {

        // The stored logo URL is turned into an internal file URI for the viewer.
        val uri = BareFileProvider.getInternalFileUri(url)
        // The viewer gets the team encryptor key and is writable only when the profile is
        // explicitly editable.
        startActivity(
            StoragePhotoPagerActivity
                .newIntent(
                requireContext(),
                uri,
                users.user.teamDataEncryptor.key,
                creatingDocument = false,
                drawNavigation = true,
                writable = profileViewData?.editable == true
            )
        )

    }

    /**
     * Each address line shows the placeholder when its field or value is missing.
     */
    private fun bindAddressViews(addressViewData: AddressViewData) {
        binding?.address1?.also { view ->
            setTextOrNotSet(
                view,
                addressViewData.address1?.value
            )
        }

        binding?.address2?.also { view ->
            setTextOrNotSet(
                view,
                addressViewData.address2?.value
            )
        }

        binding?.city?.also { view ->
            setTextOrNotSet(
                view,
                addressViewData.city?.value
            )
        }

        binding?.postalCode?.also { view ->
            setTextOrNotSet(
                view,
                addressViewData.postalCode?.value
            )
        }
    }

    /**
     * Shows the company name, email and phone, using the placeholder for missing values.
     */
    private fun bindInfoViews(infoViewData: InfoViewData) {
        binding?.name?.also { view ->
            setTextOrNotSet(
                view,
                infoViewData.companyName?.value
            )
        }

        binding?.email?.also { view ->
            setTextOrNotSet(
                view,
                infoViewData.email?.value
            )
        }

        binding?.phone?.also { view ->
            setTextOrNotSet(
                view,
                infoViewData.phone?.value
            )
        }

    }

    /**
     * Unlike the address and info sections, these fields take no placeholder; a missing currency,
     * locale or timezone leaves the view with empty text.
     */
    private fun bindInternationalizationViews(internationalizationViewData: InternationalizationViewData) {
        binding?.currency?.also { view ->
            view.text = internationalizationViewData.currency?.text
        }

        binding?.locale?.also { view ->
            view.text = internationalizationViewData.locale?.text
        }

        binding?.timeZone?.also { view ->
            view.text = internationalizationViewData.timezone?.text
        }
    }

    private fun bindLogoViews(logo: LogoViewData?) {
        // A non-null URL is loaded through ImageLoader from a DatabasePath, decrypted with the
        // team encryptor and cropped; a failed load shows the error drawable inside the image
        // view.
        if(logo?.image?.url != null) {
            binding?.logoImage?.also {
                ImageLoader
                    .with(requireContext())
                    .load(DatabasePath(logo.image.url!!))
                    .set(GlideOptions.team, users.user.teamDataEncryptor)
                    .set(GlideOptions.cropTransform, true)
                    .error(R.drawable.ic_baseline_error_outline_24)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(it)
                }
            binding?.logoError?.also {
                it.visibility = View.GONE
            }
        } else {
            // With no logo, the old bitmap is cleared so a removed logo does not linger, and the
            // separate error indicator is shown.
            binding?.logoImage?.setImageBitmap(null)
            binding?.logoError?.also {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each optional payroll field controls the label and the value view together by null-check.
     * For example, with payrollMonthlyEndDay null, the value text becomes empty and both views are
     * GONE; with it set, both are VISIBLE. The schedule and name rows are always left visible.
     */
    private fun bindPayrollViews(payrollViewData: PayrollViewData) {
        binding?.payrollSchedule?.also { view ->
            view.text = payrollViewData.labor?.text
        }

        binding?.payrollMonthlyEndDay?.also { view ->
            view.text = payrollViewData.payrollMonthlyEndDay?.text
        }

        binding?.payrollMonthlyEndDayLabel?.also {
            it.visibility = if (payrollViewData.payrollMonthlyEndDay != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }



        binding?.payrollMonthlyEndDay?.also {
            it.visibility = if (payrollViewData.payrollMonthlyEndDay != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        binding?.payrollTwiceAMonthEndDay1?.also { view ->
            view.text = payrollViewData.payrollTwiceAMonthEndDay1?.text
        }

        binding?.payrollTwiceAMonthEndDay1Label?.also {
            it.visibility = if (payrollViewData.payrollTwiceAMonthEndDay1 != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        binding?.payrollTwiceAMonthEndDay1?.also {
            it.visibility = if (payrollViewData.payrollTwiceAMonthEndDay1 != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        binding?.payrollTwiceAMonthEndDay2?.also { view ->
            view.text = payrollViewData.payrollTwiceAMonthEndDay2?.text
        }

        binding?.payrollTwiceAMonthEndDay2Label?.also {
            it.visibility = if (payrollViewData.payrollTwiceAMonthEndDay2 != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        binding?.payrollTwiceAMonthEndDay2?.also {
            it.visibility = if (payrollViewData.payrollTwiceAMonthEndDay2 != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        // The first-day row is filled from payrollWeeklyStartDay, and its label and value follow
        // that field's presence.
        binding?.payrollFirstDay?.also { view ->
            view.text = payrollViewData.payrollWeeklyStartDay?.text
        }

        binding?.payrollFirstDayLabel?.also {
            it.visibility = if (payrollViewData.payrollWeeklyStartDay != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }


        binding?.payrollFirstDay?.also {
            it.visibility = if (payrollViewData.payrollWeeklyStartDay != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }



        // Set without a placeholder, so a missing name leaves the view empty.
        binding?.payrollName?.also { view ->
            view.text = payrollViewData.name?.text
        }

    }

}
