package app.ui.injection;

import app.timesheet.periods.ListItem;

/**
 * Its onItemSelected method takes a ListItem from the timesheet periods package.
 */
public interface ProjectInjector {
    public void onItemSelected(ListItem periodPickerItem);
}
