package app.location.task;

import com.hjq.base.BaseActivity;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import k.b.c.b.e_2;

/**
 * Closure that forwards the intercepted call's stored arguments to LocationActivity.
 */
public class ShowLocationRangeTask extends k.b.c.b.a {

    public ShowLocationRangeTask(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a_4;
        // Five slots: activity, location, two ints unboxed by e_2.l in call order, then the c_2
        // join point as the last slot.
        LocationActivity.launchForResultWithType((BaseActivity) state[0], (LocationData) state[1], e_2.l(state[2]), e_2.l(state[3]), (k.b.b.c_2) state[4]);
        return null;
    }
}
