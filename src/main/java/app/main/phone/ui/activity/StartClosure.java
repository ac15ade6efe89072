/*
 * Part of AspectJ around advice on LoginActivity.start: the call's arguments are kept in the
 * closure, and run executes the method's original body with them.
 */
package app.main.phone.ui.activity;

import android.content.Context;

import com.veltaren.phone.ui.activity.LoginActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs LoginActivity.start's body with the arguments stored by the woven call.
 */
public class StartClosure extends AroundClosure {

    public StartClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // run ignores its own args parameter and always reads the array given to the constructor,
        // then returns null.
        Object[] state = this.state;
        // Slots follow start's argument order: context, phone, password, then the JoinPoint.
        LoginActivity.startLoginActivity((Context) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
