/*
 * App-level dialog fragment base that adds nothing to EventDialogFragment.
 */
package com.renvetia.nativox.customs;

import com.renvetia.nativox.analytics.EventDialogFragment;

public class NVDialogFragment extends EventDialogFragment {
    public NVDialogFragment() {

    }
}
