// Stand-in for the support library's AppCompatActivity under its shrunk name (the support library
// can't be had here): a(Toolbar) makes the toolbar the framework's action bar, h() hands it on.
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a h() {
        return new a(getActionBar());
    }
}
