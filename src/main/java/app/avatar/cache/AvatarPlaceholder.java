package app.avatar.cache;

public class AvatarPlaceholder {

    private final String initials;
    private final String backgroundColor;
    private final String textColor;

    /**
     * Every caller passes the user's key and name: the initials come from the name, the background
     * from the key (one of a few colors, the same for a user each time), the text is white.
     */
    public AvatarPlaceholder(String userKey, String name) {
        StringBuilder letters = new StringBuilder();
        for (String word : (name != null ? name.trim() : "").split("\\s+")) {
            if (!word.isEmpty() && letters.length() < 2) letters.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
        }
        this.initials = letters.length() > 0 ? letters.toString() : "?";
        String[] colors = {"#1E88E5", "#43A047", "#E53935", "#8E24AA", "#FB8C00", "#00897B"};
        this.backgroundColor = colors[Math.floorMod(userKey != null ? userKey.hashCode() : 0, colors.length)];
        this.textColor = "#FFFFFF";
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
