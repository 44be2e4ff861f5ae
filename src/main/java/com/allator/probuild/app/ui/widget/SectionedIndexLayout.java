/*
 * Hosts a RecyclerView child and draws a column of section letters beside its items, a fast-scroll
 * thumb on a track at the right edge, and a letter bubble shown while the thumb is dragged.
 * Letters come from the adapter when it implements SectionTitleProvider, resolved per position
 * through a small LRU cache that is cleared on re-layout and on full data changes. Scroll,
 * layout-change and adapter callbacks keep the thumb offset and letter labels in step with the
 * list, while touch handling maps a finger on the track to an adapter position and scrolls there.
 * The drag state lives in a LiveData flag; changing it swaps the thumb colour, toggles an
 * enclosing SwipeRefreshLayout and notifies any FastScrollListeners in its list. The RecyclerView
 * is located on the first measure or layout pass and the adapter is re-checked on every layout, so
 * the listeners attached to the list only start firing after that.
 */
package com.allator.probuild.app.ui.widget;

import com.allator.probuild.R;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SectionedIndexLayout extends ViewGroup {

    /**
     * Implemented by the RecyclerView adapter; only the first character of each title is used, and
     * a null or empty title gives no letter.
     */
    public interface SectionTitleProvider {
        String titleAt(int position);
    }

    /**
     * Memoizes the letter for each adapter position, holding at most 15 entries with
     * least-recently-used eviction; a miss calls the resolver and stores whatever it returns,
     * including '\0'.
     */
    private static class SectionLetterCache {

        private interface LetterResolver {
            char resolveLetter(int position);
        }

        private final LetterResolver resolver;
        private final LruCache<Integer, Character> cache;

        SectionLetterCache(LetterResolver resolver) {
            cache = new LruCache<>(15);
            this.resolver = resolver;
        }

        private char sectionLetterAt(int position) {
            Character letter = cache.get(position);
            if (letter == null) {
                letter = resolver.resolveLetter(position);
                cache.put(position, letter);
            }
            return letter;
        }

        private void clearCache() {
            cache.evictAll();
        }
    }

    /**
     * Upper-cases the first title character in the first configured locale, so "apple" gives 'A';
     * any position outside 0..count-1, including RecyclerView.NO_POSITION (-1), or a null or empty
     * title gives '\0'.
     */
    private final SectionLetterCache sectionIndexCache = new SectionLetterCache(new SectionLetterCache.LetterResolver() {
        @Override
        public char resolveLetter(int pos) {
            Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
            if (pos < 0 || pos >= getAdapterItemCount()) {
                return '\0';
            }

            String title = sectionAdapter.titleAt(pos);
            if (title != null && !title.isEmpty()) {
                return title.substring(0, 1).toUpperCase(locale).charAt(0);
            }

            return '\0';
        }
    });

    /**
     * Set by syncAdapter only when the adapter implements the interface; while null,
     * getAdapterItemCount is 0, so isScrollable is false and no drag can start.
     */
    private SectionTitleProvider sectionAdapter;
    private RecyclerView recyclerView;

    /**
     * Adapter position last scrolled to during a drag; reset to -1 when a drag begins, so the
     * first handleDrag always scrolls.
     */
    private int currentSection;

    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Positions can map to other items after a re-layout, so cached letters are dropped before the
     * labels are rebuilt; clearing after updateIndexViews would place stale letters.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            syncThumbToScroll();
            sectionIndexCache.clearCache();
            updateIndexViews();
        }
    };
    /**
     * Any scroll motion slides the thumb out via hideThumb; reaching idle queues the runnable that
     * slides it back.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleAutoHide();
            } else {
                hideThumb();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            syncThumbToScroll();
            updateIndexViews();
        }
    };
    /**
     * Only onChanged is overridden; the item-range notifications keep the base class's empty
     * defaults.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            syncThumbToScroll();
            sectionIndexCache.clearCache();
            updateIndexViews();
        }
    };

    /**
     * Left padding of the RecyclerView before ensureRecyclerView widened it; index labels are laid
     * out from this x offset.
     */
    private int recyclerPaddingLeft;

    // The actual fast scroll handle view
    private View thumbView;
    private View trackView;
    private TextView bubbleView;

    /**
     * True after hideThumb slid the thumb and track left; it gates scheduling of autoHideRunnable
     * and widens the touch hit strip in onInterceptTouchEvent.
     */
    private boolean thumbHidden;
    private int bubbleMargin;

    /**
     * Slides thumb and track back to translation 0 once the list is idle and no drag is active;
     * otherwise it re-posts itself every 1500 ms until both hold.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                    !fastScrollEnabled.getValue()) {
                thumbHidden = false;
                thumbView.animate().setInterpolator(decelerateInterpolator).setDuration(150)
                        .translationX(0);
                trackView.animate().setInterpolator(decelerateInterpolator).setDuration(150)
                        .translationX(0);
            } else {
                postDelayed(this, 1500);
            }
        }
    };

    /**
     * Colour resources swapped onto the thumb background by setFastScrollEnabled.
     */
    private int thumbIdleResId;
    private int thumbActiveResId;

    // Whether the user is currently dragging the fast scroll thumb
    private final MutableLiveData<Boolean> fastScrollEnabled = new MutableLiveData<>(false);
    /**
     * Grow-only pool of letter labels; each update fills them in order and sets the rest GONE.
     */
    private final List<TextView> indexViews = new ArrayList<>();
    private int indexViewWidth;
    private int indexViewMinHeight;
    private int indexTextAppearance;
    private int indexTextColor;

    /**
     * Pixel sizes computed from dp values in init.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int thumbHalfHeight;

    private int trackPadding;

    private final List<FastScrollListener> fastScrollListeners = new ArrayList<>();

    public LiveData<Boolean> getFastScrollEnabled() {
        return fastScrollEnabled;
    }


    public SectionedIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With a LinearLayoutManager the list jumps so the item's top aligns with the list top; other
     * managers smooth-scroll. Positions outside 0..count-1 are ignored.
     */
    private void scrollToSection(int section) {
        if (section >= 0 && section < getAdapterItemCount()) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(section, 0);
            } else {
                recyclerView.smoothScrollToPosition(section);
            }
        }
    }

    /**
     * Cancelling first stops a running fade-out from overriding the new alpha.
     */
    private void showBubble(float targetY) {
        bubbleView.animate().cancel();
        bubbleView.animate().alpha(1f);
        updateBubblePosition(targetY);
    }

    /**
     * Does nothing when the whole list already fits, so the thumb stays put.
     */
    private void hideThumb() {
        if (isScrollable()) {
            thumbHidden = true;
            thumbView.animate().setInterpolator(accelerateInterpolator).setDuration(150)
                    .translationX(-thumbWidth);
            trackView.animate().setInterpolator(accelerateInterpolator).setDuration(150)
                    .translationX(-thumbWidth);
        }
    }

    /**
     * Skipped while dragging, because the thumb then follows the finger instead of the scroll
     * offset.
     */
    private void syncThumbToScroll() {
        if (!fastScrollEnabled.getValue()) {
            int top = computeThumbTop();
            thumbView.setTranslationY(top);
        }
    }

    // Update all index TextViews (for letter display)
    private void updateIndexViews() {

        long time = SystemClock.elapsedRealtime();

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            // The +1 makes the loop below walk one position past the last visible item;
            // findViewByPosition returns null for it when it is not laid out, and it is then
            // skipped.
            int lastVisible = layoutManager.findLastVisibleItemPosition() + 1;

            // Ensures one label per position the loop can visit, so indexViewsIterator.next() has
            // a view for each label placed.
            ensureIndexViewCount(lastVisible - firstVisible);

            // Show a letter at the first visible item of each section; while the section
            // continues below, the letter stays pinned to the top
            Iterator<TextView> indexViewsIterator = indexViews.iterator();

            char currentSectionLetter = sectionIndexCache.sectionLetterAt(firstVisible);
            char previousSectionLetter = 0;

            char nextSectionLetter;
            int pos = firstVisible;
            while (pos <= lastVisible) {

                // Peeking at the next position decides whether this label is pinned below.
                nextSectionLetter = sectionIndexCache.sectionLetterAt(pos + 1);
                // A label is placed only where the letter differs from the previous item's, i.e.
                // at the start of each section; the first visible item compares against 0.
                if (currentSectionLetter != previousSectionLetter) {
                    View firstVisibleView = layoutManager.findViewByPosition(pos);
                    if (firstVisibleView != null) {
                        TextView textView = indexViewsIterator.next();
                        int y = firstVisibleView.getTop();
                        // Pinning example: a 'B' item whose top is at -20 with another 'B' item
                        // below gets its label at 0, staying at the top; if the next item starts
                        // 'C', the label stays at -20 and scrolls off with its item.
                        if (currentSectionLetter == nextSectionLetter) {
                            y = Math.max(0, y);
                        }
                        textView.setTranslationY(y);
                        textView.setText(String.valueOf(currentSectionLetter));
                        textView.setVisibility(VISIBLE);
                    }
                }

                previousSectionLetter = currentSectionLetter;
                currentSectionLetter = nextSectionLetter;
                pos++;
            }

            // Hide unused index views
            while (indexViewsIterator.hasNext()) {
                indexViewsIterator.next().setVisibility(GONE);
            }
        }

        Log.d(getClass().getSimpleName(), "updateIndexViews took " + (SystemClock.elapsedRealtime() - time) + "ms");

    }

    /**
     * Scrolls only when the touch maps to a different position than the last one, then moves the
     * thumb under the finger and shows that position's letter in the bubble.
     */
    private void handleDrag(MotionEvent ev) {

        int defaultSection = sectionForTouch(ev);
        if (defaultSection != currentSection) {
            currentSection = defaultSection;
            scrollToSection(defaultSection);
        }

        updateThumbPosition(ev.getY());
        if (currentSection >= 0 && currentSection < getAdapterItemCount()) {
            bubbleView.setText(String.valueOf(sectionIndexCache.sectionLetterAt(currentSection)));
        }
    }

    /**
     * The cast holds because syncAdapter only assigns adapters that also implement
     * SectionTitleProvider.
     */
    private int getAdapterItemCount() {
        return sectionAdapter != null ? ((RecyclerView.Adapter) sectionAdapter).getItemCount() : 0;
    }

    /**
     * Returns the thumb's Y offset along the track from the scroll position, or 0 while dragging,
     * with a non-linear layout manager, or when the first visible view is not found.
     */
    private int computeThumbTop() {

        if (fastScrollEnabled.getValue()) {
            return 0;
        }

        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int count = getAdapterItemCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int position = firstVisible;
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(position);
        if (firstView == null) {
            return 0;
        }

        // Fractional items scrolled over the item count; e.g. position 10 with its view top at -30
        // of height 60 gives 10.5 / 100 items = 0.105, and with a track of 1000 and thumb of 64
        // the offset is (int)(936 * 0.105) = 98.
        float avgVisiblePositions = ((position + (float) -firstView.getTop() / firstView.getHeight()))
                / getAdapterItemCount();
        int totalFastScrollBar = trackView.getHeight() - thumbView.getHeight();
        int offsetFirst = (int) (totalFastScrollBar * avgVisiblePositions);
        // When the last item is visible, the remaining track is filled in proportion to how much
        // of it shows: offset 900, 36 left, last view 15 px of 60 below the content bottom gives
        // (1 - 0.25) * 36 = 27, so 927; fully shown gives 936, the track end.
        if (lastVisible == count - 1) {
            int totalOffsetToFill = totalFastScrollBar - offsetFirst;
            View lastView = layoutManager.findViewByPosition(lastVisible);
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastViewBottom = lastView.getBottom();
            int lastPartialItemHidden = lastViewBottom - recyclerBottom;
            int lastItemFragment = (int) ((1 - ((float) lastPartialItemHidden / lastView.getHeight())) * totalOffsetToFill);
            Log.d(getClass().getSimpleName(), "updateFastScrollBar: last item add " + lastItemFragment);
            offsetFirst += lastItemFragment;
        }

        return offsetFirst;
    }

    // Maps the Y position of the touch along the track to an adapter position.
    private int sectionForTouch(MotionEvent event) {

        // Example with track height 1000, thumb 64 and 200 items: touchY 532 stays within [32,
        // 968], minus 32 is 500, 500 / 936 ≈ 0.534, giving position 106; touchY 10 clamps to 32
        // and gives 0; touchY 1000 clamps to 968 and gives 200, which scrollToSection ignores.
        int min = thumbHalfHeight;
        int max = trackView.getHeight() - thumbHalfHeight;

        float touchY = event.getY();

        touchY = Math.max(touchY, min);
        touchY = (int) Math.min(touchY, max);

        touchY -= thumbHalfHeight;

        int full = trackView.getHeight() - thumbHeight;
        float part = touchY;

        float progress = part / full;
        return (int) (progress * getAdapterItemCount());
    }

    /**
     * False without a RecyclerView, with a non-linear layout manager, with zero items, or when the
     * first and last items are both completely visible.
     */
    private boolean isScrollable() {

        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int itemCount = getAdapterItemCount();
        boolean isFullyScrolled = layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager.findLastCompletelyVisibleItemPosition() == itemCount - 1;

        return itemCount != 0 && !isFullyScrolled;
    }

    // Creates index views until there are more than minCount of them
    private void ensureIndexViewCount(int minCount) {
        int currentCount = indexViews.size();

        // Each new label is measured and laid out once at the top of the index column; later
        // updates move it only through translationY.
        for (int i = currentCount; i <= minCount; i++) {
            TextView textView = new AppCompatTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextAppearance(getContext(), indexTextAppearance);
            textView.setTextColor(indexTextColor);
            textView.setMinHeight(indexViewMinHeight);
            indexViews.add(textView);
            addView(textView);
            textView.measure(
                    MeasureSpec.makeMeasureSpec(indexViewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            textView.layout(
                    getPaddingLeft() + recyclerPaddingLeft,
                    getPaddingTop(),
                    getPaddingLeft() + recyclerPaddingLeft + textView.getMeasuredWidth(),
                    getPaddingTop() + textView.getMeasuredHeight()
            );

            Log.d(getClass().getSimpleName(), "ensureIndexViewCount: currentCount == " + i);
        }
    }

    /**
     * Runs on every layout; when the RecyclerView's adapter differs from the current one, the
     * observer is moved to the new adapter and cached letters are dropped. A null RecyclerView
     * adapter leaves the current state untouched.
     */
    private void syncAdapter() {
        RecyclerView.Adapter mAdapter = (RecyclerView.Adapter) sectionAdapter;
        if (recyclerView != null && recyclerView.getAdapter() != null &&
                (mAdapter == null || !mAdapter.equals(recyclerView.getAdapter()))) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(adapterObserver);
                sectionAdapter = null;
                sectionIndexCache.clearCache();
            }
            if (recyclerView.getAdapter() instanceof SectionTitleProvider) {
                sectionAdapter = (SectionTitleProvider) recyclerView.getAdapter();
                recyclerView.getAdapter().registerAdapterDataObserver(adapterObserver);
            }
        }
    }

    /**
     * Binds the first RecyclerView child once and attaches the layout and scroll listeners; throws
     * if the layout has no RecyclerView child.
     */
    private void ensureRecyclerView() {
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    recyclerView.addOnLayoutChangeListener(layoutChangeListener);
                    recyclerView.addOnScrollListener(scrollListener);

                    recyclerPaddingLeft = recyclerView.getPaddingLeft();
                    // Widens the list's left padding by the index column width so items start to
                    // the right of the letter labels.
                    recyclerView.setPadding(
                            recyclerView.getPaddingLeft() + indexViewWidth,
                            recyclerView.getPaddingTop(),
                            recyclerView.getPaddingRight(),
                            recyclerView.getPaddingBottom());
                    break;
                }
            }
        }
        if (recyclerView == null) {
            throw new IllegalStateException("You must include a RecyclerView as a child of this layout!");
        }
    }

    /**
     * Acts only on a real change, so repeated calls with the same value neither re-notify
     * listeners nor restart animations.
     */
    private void setFastScrollEnabled(boolean enabled) {

        if (fastScrollEnabled.getValue() != enabled) {
            fastScrollEnabled.setValue(enabled);
            // An enclosing SwipeRefreshLayout is disabled during the drag so a downward drag on
            // the thumb does not trigger a refresh.
            setSwipeRefreshEnabled(!enabled);
            // Stops ancestors from intercepting the rest of the gesture while dragging.
            requestDisallowInterceptTouchEvent(enabled);
            thumbView.setBackgroundResource(enabled ? thumbActiveResId : thumbIdleResId);
            if (enabled) {
                hideThumb();
            } else {
                scheduleAutoHide();
            }

            notifyFastScrollChanged();
        }
    }

    private void setSwipeRefreshEnabled(boolean enabled) {
        SwipeRefreshLayout swipeRefresh = findSwipeRefreshParent();
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled);
        }
    }

    /**
     * Walks up the whole parent chain, returning the nearest SwipeRefreshLayout or null.
     */
    private SwipeRefreshLayout findSwipeRefreshParent() {

        ViewParent current = getParent();
        while (current != null) {
            if (current instanceof SwipeRefreshLayout) {
                return (SwipeRefreshLayout) current;
            }
            current = current.getParent();
        }
        return null;
    }

    private void hideBubble() {
        bubbleView.animate().cancel();
        bubbleView.animate().alpha(0);
    }

    /**
     * Removing any pending run first keeps at most one copy queued; nothing is queued unless the
     * thumb was slid out.
     */
    private void scheduleAutoHide() {
        if (thumbHidden) {
            removeCallbacks(autoHideRunnable);
            postDelayed(autoHideRunnable, 1500);
        }
    }

    /**
     * Converts the dp sizes to pixels and adds the track, thumb and bubble as children in that
     * order, so the bubble draws above the thumb and the thumb above the track; the bubble starts
     * fully transparent.
     */
    private void init(Context context) {
        indexViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources()
                .getDisplayMetrics());

        thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                .getDisplayMetrics());

        thumbHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources()
                .getDisplayMetrics());
        thumbHalfHeight = thumbHeight / 2;

        trackPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                .getDisplayMetrics());

        thumbIdleResId = R.color.index_thumb_idle;
        thumbActiveResId = R.color.accent;

        trackView = new View(context);
        trackView.setBackgroundResource(R.color.index_track);
        trackView.setPadding(0, trackPadding, 0, trackPadding);
        addView(trackView);

        thumbView = new View(context);
        thumbView.setBackgroundResource(thumbIdleResId);
        addView(thumbView);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        bubbleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        bubbleView = new AppCompatTextView(context);
        bubbleView.setPadding(padding, padding, padding, padding);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        bubbleView.setTextColor(ContextCompat.getColor(context, R.color.neutral_text));
        bubbleView.setBackgroundResource(R.drawable.index_bubble);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setAlpha(0);
        addView(bubbleView);

        TypedValue typedValue = new TypedValue();
        // Minimum label height is read from a theme attribute, so the theme must define
        // index_view_min_height.
        context.getTheme().resolveAttribute(R.attr.index_view_min_height, typedValue, true);
        indexViewMinHeight = (int) typedValue.getDimension(context.getResources().getDisplayMetrics());

        indexTextAppearance = R.style.IndexTextAppearance;
        indexTextColor = ContextCompat.getColor(context, R.color.accent);
    }

    /**
     * Puts the bubble's bottom at the finger, clamped inside the padded track: with track 1000,
     * bubble 120, no view padding and trackPadding 16, targetY 500 gives 380, and targetY 50 gives
     * -70 clamped to 16.
     */
    private void updateBubblePosition(float targetY) {
        int top = getPaddingTop() + trackPadding;

        int visibleTrackLength = trackView.getHeight() - bubbleView.getHeight();
        int bottom = visibleTrackLength - getPaddingBottom() - trackPadding;

        int targetVisibleTop = (int) (targetY - bubbleView.getHeight());

        int minY = targetVisibleTop;
        minY = Math.max(minY, top);
        minY = Math.min(minY, bottom);

        bubbleView.setTranslationY(minY);
    }

    /**
     * Centres the thumb on the finger, clamped so it stays inside the track: touchY 500 with half
     * height 32 gives 468, and touchY 0 gives the top padding.
     */
    private void updateThumbPosition(float touchY) {
        int top = getPaddingTop();
        int bottom = trackView.getHeight() - thumbHeight - getPaddingBottom();

        int minY = (int) (touchY - thumbHalfHeight);
        minY = Math.max(minY, top);
        minY = Math.min(minY, bottom);

        thumbView.setTranslationY(minY);
    }

    /**
     * Re-queues the slide-back that onDetachedFromWindow removed, if the thumb was left slid out.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (thumbHidden) {
            postDelayed(autoHideRunnable, 1500);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (thumbHidden) {
            removeCallbacks(autoHideRunnable);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Claims a down event only in the strip along the right edge, one thumb width wide or four
     * when the thumb is slid out; once dragging, every further up, move or cancel is claimed so
     * children never see them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int thumbHitArea = getWidth() - (thumbHidden ? (thumbWidth * 4) : thumbWidth);
                return isScrollable() && ev.getX() > thumbHitArea;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                return fastScrollEnabled.getValue();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (fastScrollEnabled.getValue()) {
                    setFastScrollEnabled(false);
                    hideBubble();
                    return true;
                }
                // fall through

            case MotionEvent.ACTION_DOWN:
                // Bring the FastScrollView into active mode and establish initial position.
                if (isScrollable()) {
                    setFastScrollEnabled(true);
                    // handleDrag compares against this value, so -1 forces a scroll to the first
                    // touched position.
                    currentSection = -1;
                    handleDrag(ev);
                    showBubble(ev.getY());
                    return true;
                }
                // fall through

            case MotionEvent.ACTION_MOVE:
                // Keep following the finger while fast scrolling.
                if (fastScrollEnabled.getValue()) {

                    handleDrag(ev);
                    updateBubblePosition(ev.getY());
                    return true;
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureRecyclerView();
        syncAdapter();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int thumbLeft = width - getPaddingRight();
        int thumbTop = getPaddingTop();
        int thumbRight = thumbLeft + thumbWidth;
        int thumbBottom = thumbTop + thumbHeight;

        int visibleTrackBottom = height - getPaddingTop() - getPaddingBottom();

        thumbView.layout(thumbLeft, thumbTop, thumbRight, thumbBottom);
        trackView.layout(thumbLeft, thumbTop, thumbRight, thumbTop + visibleTrackBottom);

        int bubbleLeft = width - getPaddingRight() - thumbWidth - bubbleView.getMeasuredWidth() - bubbleMargin;
        int bubbleTop = getPaddingTop();
        int bubbleRight = bubbleLeft + bubbleView.getMeasuredWidth();
        int bubbleBottom = bubbleTop + bubbleView.getMeasuredHeight();

        bubbleView.layout(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);

        int recyclerLeft = getPaddingLeft();
        int recyclerTop = getPaddingTop();

        int recyclerAvailableWidth = width - getPaddingLeft() - getPaddingRight() - thumbWidth;
        int recyclerAvailableHeight = height - getPaddingTop() - getPaddingBottom();

        recyclerView.layout(recyclerLeft, recyclerTop, recyclerLeft + recyclerAvailableWidth, recyclerTop + recyclerAvailableHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureRecyclerView();

        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        trackView.measure(
                MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY)
        );

        thumbView.measure(
                MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(thumbHeight, MeasureSpec.EXACTLY)
        );

        bubbleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured twice: first unconstrained to get its natural height, then forced to a square
        // of that height.
        bubbleView.measure(MeasureSpec.makeMeasureSpec(bubbleView.getMeasuredHeight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bubbleView.getMeasuredHeight(), MeasureSpec.EXACTLY));

        recyclerView.measure(
                MeasureSpec.makeMeasureSpec(availableWidth - thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY)
        );

    }

    /**
     * Each listener gets the current drag flag; the null check skips the call if the LiveData
     * holds no value.
     */
    public void notifyFastScrollChanged() {
        for (FastScrollListener listener : fastScrollListeners) {
            if (fastScrollEnabled.getValue() != null) {
                listener.onFastScrollChanged(fastScrollEnabled.getValue());
            }
        }
    }

    public interface FastScrollListener {
        void onFastScrollChanged(boolean fastScrolling);
    }
}
