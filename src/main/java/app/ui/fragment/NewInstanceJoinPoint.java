/*
 * Around closure that, when LogAspect's advice proceeds, builds the fragment by passing its stored
 * url and join point to newFragment.
 */
package app.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewInstanceJoinPoint extends AroundClosure {
    public NewInstanceJoinPoint(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Reads state, not args: index 0 must be the url and index 1 the JoinPoint, as newInstance
        // fills them.
        return BrowserFragment.newFragment((String) this.state[0], (JoinPoint) this.state[1]);
    }
}
