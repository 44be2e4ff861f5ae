/*
 * A plain text message row: it keeps the layout's message_body view and sets its text through
 * setText, with avatar, time and status binds inherited from the base.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allator.probuild.R;

public class TextViewHolder extends BaseMessageViewHolder {
    private final TextView textView;

    public static TextViewHolder create(Context context, ViewGroup parent,
                                        int layoutId) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(context).inflate(
                        layoutId,
                        parent,
                        false);
        return new TextViewHolder(view);
    }

    private TextViewHolder(View view) {
        super(view);

        this.textView = view.findViewById(R.id.message_body);
    }

    /**
     * Replaces the whole body on each call, so a recycled row shows only the new message.
     */
    public void setText(String text) {
        this.textView.setText(text);
    }
}
