package app.avatar.cache;

public class AvatarPlaceholder {

    private final String initials;
    private final String backgroundColor;
    private final String textColor;

    public AvatarPlaceholder(String initials, String backgroundColor) {
        this.initials = initials;
        this.backgroundColor = backgroundColor;
        // Always null with this constructor, so the initials generator always receives a null text
        // color.
        this.textColor = null;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getInitials() {
        return initials;
    }

    public String getTextColor() {
        return textColor;
    }

}
