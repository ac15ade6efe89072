package app.location.task;

import com.hjq.base.BaseActivity;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import k.b.c.b.e_2;

/**
 * Closure that forwards the intercepted call's stored arguments to LocationActivity.
 */
public class ShowLocationAddressTask extends k.b.c.b.a {

    public ShowLocationAddressTask(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a_4;
        // Slots hold activity, serial number string, an int unboxed by e_2.l, and the c_2 join
        // point; reordering breaks the casts.
        LocationActivity.launchWithSerialNo((BaseActivity) state[0], (String) state[1], e_2.l(state[2]), (k.b.b.c_2) state[3]);
        return null;
    }
}
