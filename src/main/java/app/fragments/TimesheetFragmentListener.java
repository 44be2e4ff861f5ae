/*
 * Declares one callback method that receives a TimesheetFragment instance.
 */
package app.fragments;

public interface TimesheetFragmentListener {

    void injectTimesheetFragment(TimesheetFragment fragment);

}
