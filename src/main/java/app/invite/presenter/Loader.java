/*
 * Abstract loader that is started with chat view data and stopped through cancel.
 */
package app.invite.presenter;

import app.user.viewdata.EnsuredChatViewData;

public abstract class Loader {
    public abstract void load(EnsuredChatViewData ensuredChatViewData);

    public abstract void cancel();
}
