package com.allator.probuild.app.polls;

import com.allator.probuild.app.data.polls.PollOption;

/**
 * One option of a poll as a row shows it: the option's key, the option, and whether the user has
 * selected it. Items sort by the option's orderWeight, then by key; two items are equal when their
 * keys are.
 */
public class PollOptionItem implements Comparable<PollOptionItem> {
    private final String key;
    private final PollOption option;
    private boolean selected;

    public PollOptionItem(String key, PollOption option) {
        this.key = key;
        this.option = option;
    }

    public String getKey() {
        return key;
    }

    public PollOption getOption() {
        return option;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(PollOptionItem other) {
        int byWeight = Long.compare(option.getOrderWeight(), other.option.getOrderWeight());
        return byWeight != 0 ? byWeight : key.compareTo(other.key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PollOptionItem && key.equals(((PollOptionItem) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
