/*
 * Declares four tabs, in this order: Projects, Timesheets, Chats, More.
 */
package app.database;

public enum MainTab {
    Projects,
    Timesheets,
    Chats,
    More
}
