/*
 * Lets AspectJ around advice on LoginActivity.startFromLogOff go on into the method's original
 * body, using the arguments saved when the closure was built.
 */
package app.main.phone.ui.activity;

import android.content.Context;

import com.veltaren.phone.ui.activity.LoginActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that runs LoginActivity.startFromLogOff's body with the arguments stored by the woven call.
 */
public class StartFromLogOffClosure extends AroundClosure {

    public StartFromLogOffClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the constructor's array rather than run's args, so the three slots must be filled
        // in this order. run always returns null.
        Object[] state = this.state;
        // Slots: context, the boxed showLogoffDialog flag unboxed by Conversions.booleanValue, then
        // the JoinPoint.
        LoginActivity.startLoginActivityFromLogOff((Context) state[0], Conversions.booleanValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
