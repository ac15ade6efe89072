package app.location.task;

import com.hjq.base.BaseActivity;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that forwards the intercepted call's stored arguments to LocationActivity.
 */
public class ShowLocationTask extends AroundClosure {

    public ShowLocationTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots follow the intercepted call's argument order: activity, location data, an int
        // unboxed by Conversions.intValue, then the JoinPoint join point.
        LocationActivity.launchForResult((BaseActivity) state[0], (LocationData) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
