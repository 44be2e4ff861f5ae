/*
 * Immutable value implementation of the presenter options that holds one selecting flag and
 * compares instances by that flag alone.
 */
package app.invite.presenter;

public final class UserListOptionsData extends PresenterOptions {
    /**
     * The flag is fixed at construction and is the only state, so equality, hashing and the text
     * form all derive from it.
     */
    private final boolean selecting;

    public UserListOptionsData(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean isSelecting() {
        return this.selecting;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UserListOptionsData)) {
            return false;
        } else {
            UserListOptionsData that = (UserListOptionsData)other;
            return this.selecting == that.selecting;
        }
    }

    public int hashCode() {
        // Equal instances always share the flag, so hashing the flag with Boolean.hashCode stays
        // consistent with equals.
        return Boolean.hashCode(this.selecting);
    }

    public String toString() {
        return "UserListPresenterOptionsData(isSelecting=" + this.selecting + ")";
    }
}
