/*
 * Wraps every method annotated with Logged: before it runs, it logs the name and arguments, and
 * after, the duration and any return value. The static block builds the single aspect instance
 * that aspectOf returns. aroundJoinPoint times the call between enterMethod and exitMethod, and
 * both log under a tag from getTag.
 */
package com.veltaren.phone.aop;

import android.text.TextUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.MethodSignature;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 *    desc   : 日志打印处理器
 */
@Aspect
public class LogAspect {

    /**
     * Created once in the static block. If construction throws, the error is kept and aspectOf
     * raises NoAspectBoundException with it.
     */
    public static LogAspect instance = null;

    /**
     * Stays null when construction succeeds.
     */
    private static Throwable initError = null;

    private static void createInstance() {
        instance = new LogAspect();
    }

    /**
     * This is how AspectJ-woven code fetches the aspect; when there is no instance, it throws with
     * the stored construction error as the cause.
     */
    public static LogAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("com.veltaren.phone.aop.LogAspect",
                    initError);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    static {
        // Catching Throwable stops a construction failure from failing class initialisation, and
        // the failure surfaces later from aspectOf.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    /**
     * Matches the execution of any method that carries Logged, whatever its return type, name,
     * parameters or class.
     */
    @Pointcut("execution(@com.veltaren.phone.aop.Logged * *(..))")
    public void method() {
    }

    /**
     * Logs the call with its arguments, runs it, then logs its result and how long it took. The
     * result is passed back unchanged.
     */
    @Around("method() && @annotation(logged)")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Logged logged) throws Throwable {
        CodeSignature codeSignature = (CodeSignature) joinPoint.getSignature();
        String tag = getTag(codeSignature, logged);
        enterMethod(tag, codeSignature, joinPoint.getArgs());

        long startNanos = System.nanoTime();
        // If the method throws, the exception passes through and no exit line is logged.
        Object result = joinPoint.proceed();
        long stopNanos = System.nanoTime();

        // toMillis truncates, so 1,999,999 ns of run time logs as 1ms.
        exitMethod(tag, codeSignature, result, TimeUnit.NANOSECONDS.toMillis(stopNanos - startNanos));
        return result;
    }

    /**
     * The annotation's value, or the declaring class's simple name when the value is blank.
     */
    private String getTag(CodeSignature codeSignature, Logged logged) {
        // Blank values count as empty after trim, so the value "  " falls back to the class name,
        // while " Net " is returned untrimmed.
        if (logged != null && !TextUtils.isEmpty(logged.value().trim())) {
            return logged.value();
        }
        return codeSignature.getDeclaringType().getSimpleName();
    }

    /**
     * 方法执行前：打印方法名和参数，如 ⇢ start(context=…, phone=…)
     */
    private void enterMethod(String tag, CodeSignature codeSignature, Object[] parameterValues) {
        String[] parameterNames = codeSignature.getParameterNames();
        StringBuilder builder = new StringBuilder("\u21E2 ");
        builder.append(codeSignature.getName()).append('(');
        for (int i = 0; i < parameterValues.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Names may be missing or fewer than the values, and in that case only the value is
            // written.
            if (parameterNames != null && i < parameterNames.length) {
                builder.append(parameterNames[i]).append('=');
            }
            // StringBuilder.append(Object) writes "null" for a null argument and otherwise calls
            // toString.
            builder.append(parameterValues[i]);
        }
        builder.append(')');
        // Timber.tag applies only to the next log call, so it is set again before each d() call.
        Timber.tag(tag);
        Timber.d(builder.toString());
    }

    /**
     * 方法执行后：打印耗时，有返回值时一并打印，如 ⇠ start [12ms] = …
     */
    private void exitMethod(String tag, CodeSignature codeSignature, Object result, long lengthMillis) {
        StringBuilder builder = new StringBuilder("\u21E0 ");
        builder.append(codeSignature.getName())
                .append(" [")
                .append(lengthMillis)
                .append("ms]");
        // Only methods with a non-void return append " = result", so a void call logs like "⇠ save
        // [3ms]".
        if (codeSignature instanceof MethodSignature
                && ((MethodSignature) codeSignature).getReturnType() != void.class) {
            builder.append(" = ").append(result);
        }
        Timber.tag(tag);
        Timber.d(builder.toString());
    }
}
