/*
 * Shows upload or download progress over a cloud background. A StorageProgress, or raw flags with
 * a fraction from 0 to 1, is mapped onto a ProgressBar scaled to 1000. The view shows an upload or
 * download icon, fades in while a transfer runs, and fades out once it finishes or stops. Only one
 * ObjectAnimator drives the bar at a time, and every new request cancels the previous one.
 */
package com.allator.probuild.app.ui.widget;

import com.allator.probuild.R;

import app.storage.StorageProgress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class CloudProgressView extends FrameLayout {
    private ObjectAnimator animator;
    private ImageView downloadIcon;
    private ProgressBar progressBar;
    private ImageView uploadIcon;

    public CloudProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void animateProgress(final int progress) {
        cancelAnimation();
        final int currentProgress = progressBar.getProgress();
        // The bar never animates backwards: with the bar at 600 and a request for 400, it animates
        // to 600 and stays there.
        final int maxProgress = Math.max(currentProgress, progress);
        animator = ObjectAnimator.ofInt(progressBar, "progress", maxProgress);
        animator.setInterpolator(new DecelerateInterpolator());
        // Filling to 1000 takes 200 ms, while intermediate steps take 3000 ms, so the bar creeps
        // between updates.
        animator.setDuration(maxProgress == 1000 ? 200 : 3000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation also reaches onAnimationEnd, so the view fades out only
                // when the bar has really reached 1000.
                if (progressBar.getProgress() == 1000) {
                    cancelAnimation();
                    CloudProgressView.this.animate().alpha(0);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.ic_cloud_stub);
        // The view starts invisible, and applyState fades it in when a transfer is active.
        setAlpha(0);
        View.inflate(context, R.layout.view_cloud_progress, this);
        progressBar = findViewById(R.id.progress_bar);
        // A maximum of 1000 gives the fraction a resolution of 0.1 percent.
        progressBar.setMax(1000);
        downloadIcon = findViewById(R.id.download_icon);
        uploadIcon = findViewById(R.id.upload_icon);
    }

    public void applyState(boolean uploading, boolean downloading, double progress, boolean animate) {
        if ((uploading || downloading) && progress < 1) {
            // The fraction is truncated, not rounded: for example, 0.4237 becomes 423.
            int currentProgress = (int) (progress * 1000.0d);
            if (animate) {
                animateProgress(currentProgress);
                animate().alpha(1);
            } else if (currentProgress < 1000) {
                cancelAnimation();
                progressBar.setProgress(currentProgress);
                setAlpha(1);
            } else {
                cancelAnimation();
                setAlpha(0);
            }
            uploadIcon.setVisibility(uploading ? VISIBLE : GONE);
            // Upload takes priority: the download icon shows only when not uploading.
            downloadIcon.setVisibility(downloading && !uploading ? VISIBLE : GONE);
        } else if (getAlpha() != 0) {
            if (animate) {
                // The bar animates to full, and the end listener then fades the view out.
                animateProgress(1000);
            } else {
                cancelAnimation();
                setAlpha(0);
            }
            uploadIcon.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
        }
    }

    public void setTransferStatus(StorageProgress transferProgress, boolean animate) {
        boolean uploading = transferProgress != null && transferProgress.getState() == StorageProgress.TransferDirection.UPLOADING;
        boolean downloading = false;
        if (!uploading && transferProgress != null && transferProgress.getState() == StorageProgress.TransferDirection.DOWNLOADING) {
            downloading = true;
        }
        // A null progress gives false for both flags and 0, which lands in the hiding branch.
        applyState(uploading, downloading, transferProgress != null ? transferProgress.getProgress() : 0, animate);
    }
}
