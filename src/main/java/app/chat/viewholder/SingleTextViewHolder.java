/*
 * A RecyclerView row showing one line of text, built from a layout chosen by the caller. That lets
 * different layouts share this holder.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;

public class SingleTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    private SingleTextViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.title);
    }

    /**
     * The given layout must contain a TextView with id title; otherwise findViewById returns null
     * and bindText throws a NullPointerException.
     */
    public static SingleTextViewHolder create(ViewGroup parent, int layoutResId) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SingleTextViewHolder(itemView);
    }

    public void bindText(String text) {
        textView.setText(text);
    }
}
