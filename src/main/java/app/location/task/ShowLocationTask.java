package app.location.task;

import com.hjq.base.BaseActivity;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import k.b.c.b.e_2;

/**
 * Closure that forwards the intercepted call's stored arguments to LocationActivity.
 */
public class ShowLocationTask extends k.b.c.b.a {

    public ShowLocationTask(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a_4;
        // Slots follow the intercepted call's argument order: activity, location data, an int
        // unboxed by e_2.l, then the c_2 join point.
        LocationActivity.launchForResult((BaseActivity) state[0], (LocationData) state[1], e_2.l(state[2]), (k.b.b.c_2) state[3]);
        return null;
    }
}
