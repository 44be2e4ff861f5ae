package help;

import com.allator.probuild.app.help.ui.HelpAndFeedbackFragment;

/** The component's injector of the help and feedback screen, as Hilt_HelpAndFeedbackFragment calls it. */
public interface HelpComponent {
  void injectHelpAndFeedbackFragment(HelpAndFeedbackFragment fragment);
}
