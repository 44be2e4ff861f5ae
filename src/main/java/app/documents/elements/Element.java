/*
 * Base form element bound to a DocumentSession and an ElementDefinition. It builds its conditions
 * and reports state changes through the session's children registry. An element becomes loaded
 * only after start: it then creates one ConditionExpression per definition condition, with itself
 * as the callback, and pushes a loaded change to the registry. Visibility combines the visible
 * condition with the visibility of the element's group, which a listener on the group key tracks.
 * Equality and hashing use the session plus the element key, and ordering defers to the
 * definition's own comparison.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.documents.sync.DocumentSession;

import app.form.changes.ElementChange;

import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Element implements Comparable, ConditionExpression.ValueCallback {
    private static final Logger LOG = LoggerFactory.getLogger(Element.class);
    private final DocumentSession session;
    private ElementDefinition definition;
    private boolean started;
    private boolean loaded;
    private boolean groupVisible;
    private boolean forcedRequired;

    /**
     * Watches the group element. groupVisible mirrors the group's isVisible, and any flip, or
     * removal of the group, pushes a condition change for this element's key to the registry.
     */
    private final ConditionListener listener = new ConditionListener() {
        @Override
        public void onElementRemoved(Element element) {
            // Only a visible group turning hidden needs an update; removing an already hidden
            // group changes nothing.
            if (groupVisible) {
                groupVisible = false;
                getSession().getChildrenRegistry().updateValue(getElementKey(), ElementChange.ofCondition(getElementKey()));
            }
        }

        @Override
        public void onElementChanged(Element element, Object value) {
            // check visibility
            if (element instanceof ValidElement) {
                final ValidElement validElement = (ValidElement) element;
                if (groupVisible != validElement.isVisible()) {
                    groupVisible = validElement.isVisible();
                    getSession().getChildrenRegistry().updateValue(getElementKey(), ElementChange.ofCondition(getElementKey()));
                }
            }
        }
    };
    /**
     * Maps a condition name, such as visible or required, to its ConditionExpression. An entry is
     * replaced only when its expression text changes.
     */
    private final Map conditionExpressions = new HashMap();

    public Element(DocumentSession session, ElementDefinition definition) {
        this.session = session;
        this.definition = definition;
        // Without a group key the element counts as group-visible from the start. With one, it
        // stays hidden until the group reports itself visible.
        this.groupVisible = definition.getDefinition().getGroupKey() == null;

        if (definition.getDefinition().getGroupKey() != null)
            session.getChildrenRegistry().addListener(definition.getDefinition().getGroupKey(), listener);
    }

    private void loadIfReady() {
        // Runs once per load: start sets started, and reset clears loaded, so the next start loads
        // again.
        if (!loaded && started) {
            loaded = true;
            // Conditions are subscribed before onLoaded and before the loaded change is published,
            // so anyone reacting to that change finds the expressions already in place.
            subscribeConditions();
            onLoaded();
            String key = getElementKey();
            getSession().getChildrenRegistry().updateValue(key, ElementChange.ofLoaded(key));
            LOG.debug("Element loaded in " + getSession().getDocumentKey() + " for " + key);
        }
    }

    protected void onLoaded() {

    }

    private void subscribeConditions() {
        // Does nothing before the first load, so updateDefinition on an unloaded element only
        // stores the definition, and the conditions are built at load time.
        if (loaded) {
            for (String key : definition.getDefinition().getConditions().keySet()) {
                final String exp = (String) definition.getDefinition().getConditions().get(key);
                ConditionExpression expression = (ConditionExpression) conditionExpressions.get(key);
                if (expression != null) {
                    // already have expression
                    if (TextUtils.equals(expression.getExpression(), exp)) {
                        continue;
                    } else {
                        // otherwise reset and assign new
                        expression.unsubscribe();
                    }
                }

                conditionExpressions.put(key, new ConditionExpression(getSession(), this, key, exp));
            }
        }
    }

    @Override
    public void onValueChanged(String key, String value) {
        getSession().getChildrenRegistry().updateValue(getElementKey(), ElementChange.ofCondition(getElementKey()));
        LOG.debug("Condition changed in " + getSession().getDocumentKey() + " for " + definition.getElementKey() + " " + key + " == " + value);
    }


    @Override
    public int compareTo(Object o) {
        // Passing a non-Element throws ClassCastException from the cast.
        return compareByDefinition((Element) o);
    }

    // must be overridden by subclass
    public abstract boolean computeActive();

    public void detach() {
        // unsubscribe
        if (getDefinition().getGroupKey() != null)
            session.getChildrenRegistry().removeListener(getDefinition().getGroupKey(), listener);
        // Undoes the subscriptions made in the constructor and at load: the group listener and
        // every condition's variable listeners.
        for (ConditionExpression expression : (Collection<ConditionExpression>) conditionExpressions.values()) {
            expression.unsubscribe();
        }

    }

    /**
     * Clears only loaded. started and the subscriptions stay, so the next start reloads without
     * registering the group listener again.
     */
    public final void reset() {
        loaded = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Element)) {
            return false;
        } else {
            Element other = (Element) obj;
            return !this.session.equals(other.session) ? false : this.definition.getElementKey().equals(other.definition.getElementKey());
        }
    }

    public final DocumentSession getSession() {
        return this.session;
    }

    public final String getSessionKey() {
        return this.session.getDocumentKey();
    }

    public final String getElementKey() {
        return this.definition.getElementKey();
    }

    public final Definition getDefinition() {
        return this.definition.getDefinition();
    }

    public void setForcedRequired(boolean requiredForced) {
        this.forcedRequired = requiredForced;
    }

    public boolean isForcedRequired() {
        return forcedRequired;
    }


    public final boolean isStarted() {
        return this.started;
    }


    public final boolean isActive() {
        return computeActive();
    }


    public final void updateDefinition(ElementDefinition definition) {
        this.definition = definition;
        subscribeConditions();
    }

    public boolean isRequiredSatisfied() {
        // False until loaded, and false when the definition has no required condition. Otherwise
        // it follows the required expression's last result, which is false before its first
        // evaluation.
        return loaded && definition.getDefinition().getConditions().containsKey("required") && ((ConditionExpression)conditionExpressions.get("required")).isTrue();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public boolean isFlagged() {
        // True when required was forced through setForcedRequired or the required condition
        // evaluates true.
        return isForcedRequired() || isRequiredSatisfied();
    }

    public final boolean isVisible() {
        // All three must hold: loaded, group visible, and either no visible condition or one whose
        // last result is true. For example, an element in a visible group whose visible expression
        // returned 'false' is hidden.
        return loaded && groupVisible && (!this.definition.getDefinition().getConditions().containsKey("visible") || ((ConditionExpression) conditionExpressions.get("visible")).isTrue());
    }


    public int compareByDefinition(Element other) {
        return definition.getDefinition().compareTo(other.definition.getDefinition());
    }

    public final void start() {
        // started is never cleared, so a repeated call loads again only after reset.
        this.started = true;
        loadIfReady();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps hash codes consistent for elements in
        // hashed collections.
        int result = this.session.hashCode();
        result = 31 * result + this.definition.getElementKey().hashCode();
        return result;
    }


}
