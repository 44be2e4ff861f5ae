/*
 * Immutable value object holding six boolean scroll flags for a list: whether it sits at the top
 * or the bottom, and, for each of up and down, a direction flag and an in-progress flag. The
 * constructor sets every flag once, the getters read them back, and equals, hashCode and toString
 * all cover the same six fields. Two instances with equal flags are therefore interchangeable in
 * comparisons and hash-based collections.
 */
package app.lazylist.state;

public final class LazyListScrollingState {

    /**
     * All six flags are final and independent. Nothing here stops both the top and the bottom
     * flag, or both directions, from being true together.
     */
    private final boolean isAtTop;

    private final boolean isAtBottom;

    private final boolean isScrollingUpDirection;

    private final boolean isScrollingUpInProgress;

    private final boolean isScrollingDownDirection;

    private final boolean isScrollingDownInProgress;

    /**
     * Argument order matches field order. Swapping two adjacent booleans compiles silently, so
     * callers must keep this order.
     */
    public LazyListScrollingState(
            boolean isAtTop,
            boolean isAtBottom,
            boolean isScrollingUpDirection,
            boolean isScrollingUpInProgress,
            boolean isScrollingDownDirection,
            boolean isScrollingDownInProgress
    ) {        this.isAtTop = isAtTop;
        this.isAtBottom = isAtBottom;
        this.isScrollingUpDirection = isScrollingUpDirection;
        this.isScrollingUpInProgress = isScrollingUpInProgress;
        this.isScrollingDownDirection = isScrollingDownDirection;
        this.isScrollingDownInProgress = isScrollingDownInProgress;
    }

    /**
     * @return true if the list is at the bottom.
     */
    public final boolean isAtBottom() {
        return isAtBottom;
    }

    /**
     * @return true if the list is at the top.
     */
    public final boolean isAtTop() {
        return isAtTop;
    }

    /* * @return true if the list is scrolling down. */
    public final boolean isScrollingDownDirection() {
        return isScrollingDownDirection;
    }

    /* * @return true if a downward scroll is in progress. */
    public final boolean isScrollingDownInProgress() {
        return isScrollingDownInProgress;
    }

    /* * @return true if an upward scroll is in progress. */
    public final boolean isScrollingUpInProgress() {
        return isScrollingUpInProgress;
    }

    /**
     * Field-by-field comparison that returns false at the first differing flag. Any flag added
     * later must be added here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(o instanceof LazyListScrollingState)) {
            return false;
        }
        LazyListScrollingState other = (LazyListScrollingState) o;
        if (isAtTop != other.isAtTop) {
            return false;
        }
        if (isAtBottom != other.isAtBottom) {
            return false;
        }
        if (isScrollingUpDirection != other.isScrollingUpDirection) {
            return false;
        }
        if (isScrollingUpInProgress != other.isScrollingUpInProgress) {
            return false;
        }
        if (isScrollingDownDirection != other.isScrollingDownDirection) {
            return false;
        }
        if (isScrollingDownInProgress != other.isScrollingDownInProgress) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. Boolean.hashCode gives 1231 for true and 1237 for false, so
        // the fields are folded in a fixed order: with only isAtTop true, the first value is 1231,
        // and each following false field turns result into 31 * result + 1237.
        int result = Boolean.hashCode(isAtTop);
        result = 31 * result + Boolean.hashCode(isAtBottom);
        result = 31 * result + Boolean.hashCode(isScrollingUpDirection);
        result = 31 * result + Boolean.hashCode(isScrollingUpInProgress);
        result = 31 * result + Boolean.hashCode(isScrollingDownDirection);
        result = 31 * result + Boolean.hashCode(isScrollingDownInProgress);
        return result;
    }


    /**
     * Lists every field by name, which helps when logging state changes.
     */
    @Override
    public String toString() {
        return "LazyListScrollingState(" +
                "isAtTop=" + isAtTop +
                ", isAtBottom=" + isAtBottom +
                ", isScrollingUpDirection=" + isScrollingUpDirection +
                ", isScrollingUpInProgress=" + isScrollingUpInProgress +
                ", isScrollingDownDirection=" + isScrollingDownDirection +
                ", isScrollingDownInProgress=" + isScrollingDownInProgress +
                ")";
    }

}
