/*
 * Stand-in for the setup wizard library's GlifLayout (com.android.setupwizardlib), which no
 * registry serves. Only what the provisioning screens call: a layout that shows a header text, the
 * children given in XML below it, and a footer holding the next button (id suw_navbar_next).
 */
package com.android.setupwizardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.mdm.R;

public class GlifLayout extends LinearLayout {

    private final TextView headerView;
    private final ViewGroup container;

    public GlifLayout(Context context) {
        this(context, null);
    }

    public GlifLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.suw_glif_template, this, true);
        headerView = findViewById(R.id.suw_layout_title);
        container = findViewById(R.id.suw_layout_content);
    }

    /** Children declared in XML go into the content area between header and footer. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (container == null) {
            super.addView(child, index, params);
        } else {
            container.addView(child, index, params);
        }
    }

    public void setHeaderText(CharSequence title) {
        headerView.setText(title);
    }
}
