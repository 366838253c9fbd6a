// Stand-in for the support library's ActionBar under its shrunk name: hands on to the framework's.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows the home item. */
    public void a(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    /** Shows the home item as an up arrow. */
    public void c(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
