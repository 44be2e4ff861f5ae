/*
 * create inflates the row and keeps its label view; bind writes the label from the element
 * definition's configuration into it.
 */
package holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.definitions.Configuration;

import app.documents.elements.ValidElement;

/**
 * The row of a form element that takes no answer (view type 1001): it shows the element's label.
 */
public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private final TextView labelView;

    /**
     * The row is inflated with attachToRoot false because the RecyclerView adds it to the parent
     * itself.
     */
    public static QuestionViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_element_question, parent, false);
        return new QuestionViewHolder(view);
    }

    private QuestionViewHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.question_label);
    }

    public void bind(ValidElement element) {
        // A missing configuration still sets the text, to null, so a reused row shows no label
        // left over from an earlier element.
        Configuration configuration = element.getDefinition().getConfiguration();
        labelView.setText(configuration != null ? configuration.getLabel() : null);
    }
}
