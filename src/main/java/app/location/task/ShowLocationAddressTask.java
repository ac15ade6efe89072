package app.location.task;

import com.hjq.base.BaseActivity;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that forwards the intercepted call's stored arguments to LocationActivity.
 */
public class ShowLocationAddressTask extends AroundClosure {

    public ShowLocationAddressTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots hold activity, serial number string, an int unboxed by Conversions.intValue, and the JoinPoint join
        // point; reordering breaks the casts.
        LocationActivity.launchWithSerialNo((BaseActivity) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
