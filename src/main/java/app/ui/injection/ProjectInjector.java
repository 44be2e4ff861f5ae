package app.ui.injection;

import app.timesheet.periods.ListItem;

/**
 * Its inject method takes a ListItem from the timesheet periods package.
 */
public interface ProjectInjector {
    public void inject(ListItem periodPickerItem);
}
