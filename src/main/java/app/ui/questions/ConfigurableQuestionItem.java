/*
 * A single-row list entry for an AnswerElement. Its view type comes from the configuration type in
 * the element's definition. Binding is passed to a DefinitionViewHolder unless the payload holds
 * only forced answer changes.
 */
package app.ui.questions;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.data.documents.definitions.Configuration;

import java.util.List;

import app.documents.elements.AnswerElement;
import app.form.changes.ChangeEvent;
import app.form.changes.ElementChange;
import app.ui.injection.BundleInjector;

import x6.DefinitionViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurableQuestionItem extends SectionItem {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurableQuestionItem.class);

    ConfigurableQuestionItem(
            String elementKey,
            AnswerElement element,
            BundleInjector renderContext
    ) {
        super(elementKey, element, renderContext);
    }

    /**
     * True only if every event is an answer change and every one is forced. An empty list or any
     * other change type gives false. Each answer-change event is cast to ElementChange, so such
     * events must be ElementChange instances.
     */
    private boolean onlyAnswerChanges(List<Object> events) {
        if (onlyHasChangeType(events, ChangeEvent.ChangeType.ELEMENT_ANSWER_CHANGE)) {
            for (Object event : events) {
                if (!((ElementChange) event).isForced()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getSize() {
        // One adapter position per answer element.
        return 1;
    }

    @Override
    public long getItemId(int offset) {
        // The id comes from the element key's hash, so it does not depend on the item's position.
        return ((AnswerElement) getElement()).getElementKey().hashCode();
    }

    @Override
    public int getItemViewType(int offset) {
        // The configuration or its type may be null. Either case, or a type string that is not
        // listed, falls through to the default view type returned at the end.
        Configuration configuration = ((AnswerElement) getElement())
                .getDefinition()
                .getConfiguration();
        if (configuration != null) {
            String type = configuration.getType();
            if (type != null) {
                switch (type) {
                    case "text":
                        return 2001;
                    case "photo":
                        return 2002;
                    case "sketch":
                        return 2011;
                    case "signature":
                        return 2004;
                    case "date":
                        return 2005;
                    case "datetime":
                        return 2007;
                    case "time":
                        return 2006;
                    case "client":
                        return 2012;
                    case "contract":
                        return 2013;
                    case "switch":
                        return 2009;
                    case "dropdown":
                        return 2008;
                    // These two configuration types share one view type.
                    case "calculation":
                    case "summary":
                        return 2010;
                }
            }
        }
        return 2000;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int offset, List<Object> events) {
        DefinitionViewHolder definition = (DefinitionViewHolder) holder;
        // Skipped when only forced answer changes arrive, so the holder keeps its current state.
        // An empty event list, meaning a full bind, always rebinds.
        if (!onlyAnswerChanges(events)) {
            // Times the bind so its duration can be logged at debug level.
            long now = System.currentTimeMillis();
            definition.bind((AnswerElement) getElement(), getRenderContext(), events);
            logger.debug("Bind element question " + ((AnswerElement) getElement()).getElementKey() + " in " + (System.currentTimeMillis() - now) + "ms");
        }
    }

}
