/*
 * Abstract ImageButton base whose subclasses supply the image bitmap, an initialize step taking an
 * id and a default color, and an update hook; the constructors pass straight through to
 * ImageButton's, so the button can be made in code or inflated from XML.
 */
package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ralnevan.annotations.proguard.PublicAPI;

@PublicAPI
public abstract class BalanceButton extends ImageButton {
    public abstract Bitmap getImage();

    public abstract void initialize(int id, int defaultColor);

    public abstract void update();

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BalanceButton(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

}
