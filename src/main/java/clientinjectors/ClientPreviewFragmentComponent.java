package clientinjectors;

import com.allator.probuild.app.clients.ui.ClientPreviewFragment;

/**
 * What the component does for BaseClientPreviewFragment of ClientPreviewFragment: fills its injected fields once, on attach.
 */
public interface ClientPreviewFragmentComponent {
    void inject(ClientPreviewFragment instance);
}
