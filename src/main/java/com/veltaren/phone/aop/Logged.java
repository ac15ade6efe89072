package com.veltaren.phone.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    desc   : 日志注解，LogAspect 会打印方法的进入、退出和耗时
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Logged {

    /**
     * 日志标签，为空时使用类名
     */
    String value() default "";
}
