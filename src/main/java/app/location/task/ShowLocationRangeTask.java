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
public class ShowLocationRangeTask extends AroundClosure {

    public ShowLocationRangeTask(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Five slots: activity, location, two ints unboxed by Conversions.intValue in call order, then the JoinPoint
        // join point as the last slot.
        LocationActivity.launchForResultWithType((BaseActivity) state[0], (LocationData) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
