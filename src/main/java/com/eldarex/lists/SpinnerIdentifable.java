/*
 * A spinner that carries one ShowMapActivity.CoordinateField value, stored with setColumn and read
 * with getColumn, so code holding the spinner can tell which field it stands for.
 */
package com.eldarex.lists;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.eldarex.ShowMapActivity;

public class SpinnerIdentifable extends AppCompatSpinner {

    /**
     * Stays null until setColumn is called, since the constructor does not set it.
     */
    private ShowMapActivity.CoordinateField column;

    public SpinnerIdentifable(Context context, AttributeSet attribSet) {

        super(context, attribSet);

    }

    public ShowMapActivity.CoordinateField getColumn() {
        return column;
    }

    public void setColumn(ShowMapActivity.CoordinateField column) {
        this.column = column;
    }
}
