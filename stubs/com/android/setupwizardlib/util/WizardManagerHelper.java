/*
 * Stand-in for the setup wizard library's WizardManagerHelper (com.android.setupwizardlib), which
 * no registry serves. Only getNextIntent: the intent that hands a step's result back to the
 * wizard manager, carrying on the wizard's own extras from the intent that started the step.
 */
package com.android.setupwizardlib.util;

import android.content.Intent;

public class WizardManagerHelper {

    static final String ACTION_NEXT = "com.android.wizard.NEXT";
    static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }
}
