/*
 * Runs a walkthrough dialog that shows the adapter's pages in a ViewPager2 and shows or hides its
 * navigation buttons depending on the page. Each page change goes through the page callback, which
 * slides buttons in or out and reports the position to the view model. Button clicks move the
 * pager by one page or finish onboarding. onCreateDialog creates binding and adapter, so the
 * listener and navigation helpers do nothing while binding is still null.
 */
package com.allator.probuild.app.onboarding.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.databinding.ViewPagerScreenBinding
import ui.iconpicker.IconPickerAdapter
import onboarding2.OnboardingViewModel

class OnBoardingWalkthroughDialog : OnboardingBaseFragment() {

    private val viewModel by viewModels<OnboardingViewModel>()

    private var binding: ViewPagerScreenBinding? = null

    private var adapter: IconPickerAdapter? = null

    // Slides and fades the navigation buttons in or out depending on the selected page.
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The offset is half the root width: a 1080 px wide root gives 540. Before layout the
            // width is 0, so hidden buttons fade out without moving.
            val screenWidth = (binding?.root?.width ?: 0) / 2.0f
            val isFirstPage = position == 0
            // With 4 items, only position 3 is the last page. A null adapter makes the target -1,
            // so no page counts as last.
            val isLastPage = position == (adapter?.itemCount ?: 0) - 1

            binding?.imgMenuClose?.apply {
                applyHorizontalSlide(this, isShow = !isFirstPage, offset = -screenWidth)
            }

            binding?.closeMenuButton?.apply {
                applyHorizontalSlide(
                    this,
                    isShow = !isFirstPage && !isLastPage,
                    offset = screenWidth
                )
            }

            binding?.menuOptionSkip?.apply {
                applyHorizontalSlide(this, isShow = !isFirstPage, offset = screenWidth)
            }

            // These two buttons are shown only on the first page, the opposite of the three
            // buttons above.
            binding?.menuOptionPrevious?.apply {
                applyVerticalSlide(this, isShow = isFirstPage, offset = screenWidth)
            }

            binding?.menuOptionNext?.apply {
                applyVerticalSlide(this, isShow = isFirstPage, offset = screenWidth)
            }

            binding?.handleMenuRequest?.apply {
                applyVerticalSlide(this, isShow = isLastPage, offset = screenWidth)
            }

            viewModel.onPageViewed(position)
        }

        private fun applyHorizontalSlide(
            view: View,
            isShow: Boolean,
            offset: Float
        ) {
            // animate() returns the same animator for a given view, so the translation and the
            // alpha change run together as one animation.
            view.animate().translationX(if (isShow) 0.0f else offset)
            view.animate().alpha(if (isShow) 1.0f else 0.0f)
        }

        private fun applyVerticalSlide(
            view: View,
            isShow: Boolean,
            offset: Float
        ) {
            view.animate().translationY(if (isShow) 0.0f else offset)
            view.animate().alpha(if (isShow) 1.0f else 0.0f)
        }
    }

    private fun finishOnboarding() {
        viewModel.completeOnboarding()
        // The view model records completion before the dialog closes, so this path never closes
        // the dialog without that call.
        this@OnBoardingWalkthroughDialog.dismiss()
    }

    private fun goToNextPage() {
        binding?.introViewPager?.let {
            it.currentItem = it.currentItem + 1
        }
    }

    private fun goToPreviousPage() {
        binding?.introViewPager?.let {
            it.currentItem = it.currentItem - 1
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps cannot close the dialog. Within this class, it is
        // dismissed only through finishOnboarding.
        isCancelable = false

        // The adapter's callback advances the pager, so a page itself can move the walkthrough to
        // the next page.
        adapter = IconPickerAdapter { goToNextPage() }
        binding = ViewPagerScreenBinding.inflate(layoutInflater, null, false)

        binding?.introViewPager?.let {
            it.offscreenPageLimit = 1
            it.adapter = adapter
            it.registerOnPageChangeCallback(pageChangeListener)
        }

        // These buttons start transparent to match the first page, where the callback hides them.
        // menuOptionPrevious and menuOptionNext keep their layout alpha.
        binding?.imgMenuClose?.alpha = 0.0f
        binding?.closeMenuButton?.alpha = 0.0f
        binding?.menuOptionSkip?.alpha = 0.0f
        binding?.handleMenuRequest?.alpha = 0.0f

        binding?.imgMenuClose?.setOnClickListener { goToPreviousPage() }
        binding?.closeMenuButton?.setOnClickListener { goToNextPage() }
        binding?.menuOptionSkip?.setOnClickListener { finishOnboarding() }

        binding?.menuOptionPrevious?.setOnClickListener { goToNextPage() }
        binding?.menuOptionNext?.setOnClickListener { finishOnboarding() }
        binding?.handleMenuRequest?.setOnClickListener { finishOnboarding() }

        return AlertDialog.Builder(requireContext())
            .setView(binding?.root)
            .create()
    }
}
