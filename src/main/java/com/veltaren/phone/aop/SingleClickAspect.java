/*
 * Drops repeat calls of methods marked SingleClick. Around each such call it builds a text key
 * from the declaring class, the method name and the argument values. It skips the call when the
 * same key was let through less than the annotation's interval ago. One shared instance holds the
 * last key and time, so every annotated method is compared against the single call let through
 * last.
 */
package com.veltaren.phone.aop;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

import timber.log.Timber;

/**
 *    desc   : 防重复点击处理器
 */
@Aspect
public class SingleClickAspect {

    /**
     * Created once in the static block. If construction throws, the error is kept and aspectOf
     * raises NoAspectBoundException with it.
     */
    public static SingleClickAspect instance = null;

    /**
     * Holds whatever the static block caught while creating the instance; it is read only to be
     * passed on by aspectOf.
     */
    private static Throwable initError = null;

    /** 最近一次放行点击的时间 */
    private long mLastTime;

    /** 最近一次放行点击的标记（类名.方法名(参数)） */
    private String mLastTag;

    private static void createInstance() {
        instance = new SingleClickAspect();
    }

    /**
     * Returns the single instance. When creation failed in the static block there is none, so this
     * throws and carries the saved cause.
     */
    public static SingleClickAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("com.veltaren.phone.aop.SingleClickAspect",
                    initError);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    static {
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    /**
     * Matches the execution of any method, in any class, that carries the SingleClick annotation.
     */
    @Pointcut("execution(@com.veltaren.phone.aop.SingleClick * *(..))")
    public void method() {
    }

    /**
     * A click is dropped when it has the same method and arguments as the last accepted one and
     * comes within the annotation's interval. Otherwise it is remembered and runs.
     */
    @Around("method() && @annotation(singleClick)")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        CodeSignature codeSignature = (CodeSignature) joinPoint.getSignature();
        // 方法所在的类名.方法名(参数)
        StringBuilder builder = new StringBuilder(codeSignature.getDeclaringType().getName() + "." + codeSignature.getName());
        builder.append("(");
        Object[] parameterValues = joinPoint.getArgs();
        for (int i = 0; i < parameterValues.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Each argument goes through String.valueOf, so a null argument gives the text null,
            // and two arguments with the same text count as the same click.
            builder.append(parameterValues[i]);
        }
        builder.append(")");
        String tag = builder.toString();

        long currentTimeMillis = System.currentTimeMillis();
        // Example with the default 1000: a call let through at 5000 with key A.onClick(v) makes a
        // second A.onClick(v) at 5600 be dropped and one at 6200 run. A dropped call does not move
        // mLastTime, so the interval counts from the last call that ran. The first call runs
        // because mLastTag starts null.
        if (currentTimeMillis - mLastTime < singleClick.value() && tag.equals(mLastTag)) {
            Timber.tag("SingleClick");
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), tag);
            return;
        }
        mLastTime = currentTimeMillis;
        mLastTag = tag;
        // 执行原方法
        joinPoint.proceed();
    }

    /*
     * Accessors for the private fields, used where the advice body is inlined into the woven class.
     */

    public static long ajc$inlineAccessFieldGet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect) {
        return aspect.mLastTime;
    }

    public static void ajc$inlineAccessFieldSet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect, long value) {
        aspect.mLastTime = value;
    }

    public static String ajc$inlineAccessFieldGet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect) {
        return aspect.mLastTag;
    }

    public static void ajc$inlineAccessFieldSet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect, String value) {
        aspect.mLastTag = value;
    }
}
