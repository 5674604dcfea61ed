package com.bj.soft.hreader.market;

import android.app.Dialog;
import android.view.View;

/**
 * A {@link View.OnClickListener} that runs its delegate (if not {@code null}) and then
 * dismisses the {@link Dialog} if it is showing.
 */
final class DismissOnClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final View.OnClickListener listener;

    DismissOnClickListener(final View.OnClickListener listener, final Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {

        // The delegate runs before the dismiss, so it still sees the dialog showing; a null
        // delegate only dismisses.
        if (listener != null) {
            listener.onClick(view);
        }
        // Checking isShowing keeps a second click from dismissing a dialog that is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
