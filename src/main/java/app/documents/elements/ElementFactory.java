/*
 * Chooses the concrete Element subclass for a definition from its element type, and for questions
 * also from the configuration type.
 */
package app.documents.elements;

import android.text.TextUtils;

import app.documents.sync.DocumentSession;

import com.allator.probuild.app.model.documents.elements.ElementDefinition;

public abstract class ElementFactory {
    public static Element create(DocumentSession session, ElementDefinition definition) {
        final String elementType = definition.getDefinition().getElementType();

        // A switch on a String throws NullPointerException when the element type is null. Any type
        // not listed falls to StaticRepeatElement.
        switch (elementType) {
            case "group":
                return new ValidElement(session, definition);
            case "question":
                // summary type?
                if (TextUtils.equals(definition.getDefinition().getConfiguration().getType(), "summary")) {
                    return new SumElement(session, definition);
                }
                // client type?
                else if (TextUtils.equals(definition.getDefinition().getConfiguration().getType(), "client")) {
                    return new ClientProjectElement(session, definition);
                }
                // contract type?
                else if (TextUtils.equals(definition.getDefinition().getConfiguration().getType(), "contract"))
                    return new ContractElement(session, definition);

                return new AnswerElement(session, definition);
            // Both repeat types share RepeatElement.
            case "repeat":
            case "photoRepeat":
                return new RepeatElement(session, definition);
            default:
                return new StaticRepeatElement(session, definition);
        }
    }
}
