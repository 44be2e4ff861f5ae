package app.widget.group;

import app.widget.constraint.ChainHelper;
import app.widget.constraint.ConstraintWidget;
import app.widget.constraint.ConstraintWidgetContainer;
import app.widget.solver.LinearSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a set of widgets that are measured together along one orientation. A group can be merged
 * into another group, which it then records by id.
 */
public class WidgetGroup {
    ArrayList widgets = new ArrayList<>();
    int orientation;

    ArrayList solutions = null;

    boolean locked = false;

    /**
     * -1 means not linked. applyTo sets it to the id of the group that received the widgets.
     */
    private int linkedGroupId = -1;

    private String orientationName() {
        if (orientation == 0) {
            return "Horizontal";
        }

        if (orientation == 1) {
            return "Vertical";
        }

        if (orientation == 2) {
            return "Both";
        }

        return "Unknown";
    }

    /**
     * Each new group takes the next value of this class-wide counter, so ids start at 0 and grow
     * in creation order.
     */
    static int nextId = 0;
    int id = nextId++;

    public WidgetGroup(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Solve the set of widgets we hold as a chain, return its
     * width or height, depending on the orientation
     *
     * @param currentSystem current first lvl system used to solve this system
     * @param widgets       list of widgets to solve
     * @param orientation   the orientation to take into account
     * @return the width or height of the chain
     */
    private int solveChain(LinearSystem currentSystem, ArrayList widgets, int orientation) {
        // The list must not be empty, and the first widget's parent must be a
        // ConstraintWidgetContainer. computeSize returns early on an empty list for this reason.
        ConstraintWidget widget = (ConstraintWidget) widgets.get(0);
        ConstraintWidgetContainer container = (ConstraintWidgetContainer) widget.getParent();
        // first, we solve using the current system...

        currentSystem.reset();
        // The container's edges must be in the system because the size is read from them after
        // solving.
        container.addToSystem(currentSystem, false);

        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget w = (ConstraintWidget) widgets.get(i);
            w.addToSystem(currentSystem, false);
        }

        // now we re-apply the current chains
        if (orientation == 0 && container.horizontalChainCount > 0) {
            ChainHelper.applyChainConstraints(container, currentSystem, widgets, 0);
        }
        if (orientation == 1 && container.verticalChainCount > 0) {
            ChainHelper.applyChainConstraints(container, currentSystem, widgets, 1);
        }

        // A failed solve is only printed. Measures and size are still read from whatever values
        // the system holds.
        try {
            currentSystem.solve();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // now grab the solutions
        solutions = new ArrayList<WidgetMeasure>();
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget w = (ConstraintWidget) widgets.get(i);
            WidgetMeasure measure = new WidgetMeasure(w, currentSystem, orientation);
            solutions.add(measure);
        }
        int width = 0;
        // Orientation 0 gives right minus left of the container, e.g. left 10 and right 250 give
        // 240. Every other orientation uses bottom minus top.
        if (orientation == 0) {
            int from = currentSystem.getVariableValue(container.left);
            int to = currentSystem.getVariableValue(container.right);
            width = to - from;
            // let's reset the system
            currentSystem.reset();
        } else {
            int from = currentSystem.getVariableValue(container.top);
            int to = currentSystem.getVariableValue(container.bottom);
            width = to - from;
            // let's reset the system
            currentSystem.reset();
        }
        // The system has been reset already, so the caller gets it back empty. The measures have
        // copied the values as ints.
        return width;
    }

    /**
     * Add the given widget to our group
     *
     * @param widget the widget to add
     * @return true if it's a new widget
     */
    public boolean addWidget(ConstraintWidget widget) {
        // Duplicates are rejected by equals, and the group keeps its first position for them.
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }

    /**
     * Moves this group's widgets into the group it is linked to, and
     * removes this group from the given list when it holds no widgets.
     *
     * @param groups the list of groups
     */
    public void removeIfEmpty(ArrayList groups) {
        // Taken before merging. A non-empty group stays in the list even after its widgets are
        // copied into the linked group.
        int director = widgets.size();
        if (linkedGroupId != -1 && director > 0) {
            for (int i = 0; i < groups.size(); i++) {
                WidgetGroup group = (WidgetGroup) groups.get(i);
                if (linkedGroupId == group.id) {
                    applyTo(orientation, group);
                }
            }
        }
        if (director == 0) {
            groups.remove(this);
        }
    }

    public int getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * An empty group yields 0 without touching the system.
     */
    public int computeSize(LinearSystem currentSystem, int orientation) {
        int count = widgets.size();
        if (count == 0) {
            return 0;
        }
        return solveChain(currentSystem, widgets, orientation);
    }

    /**
     * Copies each widget into the target, skipping any it already holds. It stamps the widget's
     * group id for orientation 0 as horizontal and for any other value as vertical. The widgets
     * stay in this group as well.
     */
    public void applyTo(int orientation, WidgetGroup directory) {
        Iterator iterator = widgets.iterator();
        while (iterator.hasNext()) {
            ConstraintWidget widget = (ConstraintWidget) iterator.next();
            directory.addWidget(widget);

            if (orientation == 0) {
                widget.horizontalGroupId = directory.getId();
            } else {
                widget.verticalGroupId = directory.getId();
            }
        }
        linkedGroupId = directory.id;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        // Example output: "Horizontal [3] < a b >".
        String representation = orientationName() + " [" + id + "] <";
        Iterator iterator = widgets.iterator();
        while (iterator.hasNext()) {
            ConstraintWidget widget = (ConstraintWidget) iterator.next();
            representation += " " + widget.getDebugName();
        }
        representation += " >";
        return representation;
    }

    /**
     * A snapshot of one widget's solved edges and baseline. The weak reference keeps the measure
     * from holding the widget in memory.
     */
    class WidgetMeasure {
        WeakReference widgetRef;
        int left;
        int top;
        int right;
        int bottom;
        int baseline;
        int measureOrientation;


        public WidgetMeasure(ConstraintWidget widget, LinearSystem system, int group) {
            widgetRef = new WeakReference<ConstraintWidget>(widget);
            left = system.getVariableValue(widget.left);
            top = system.getVariableValue(widget.top);
            right = system.getVariableValue(widget.right);
            bottom = system.getVariableValue(widget.bottom);
            baseline = system.getVariableValue(widget.baseline);
            measureOrientation = group;
        }
    }
}
