/*
 * Finds methods by walking a class and its superclasses, and calls them through MethodInvoker.
 * MethodInvoker holds a target, a method name and parallel lists of parameter types and arguments.
 * Each time invoke runs, it resolves the method from the collected types, then calls it on the
 * target or, when isStatic is set, with no receiver.
 */
package com.mibetix.base.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类，封装了方法查找与调用
 */
public final class Reflect {
  public static Method findMethod(Class<?> targetClass, String name, Class<?>... paramTypes)
      throws NoSuchMethodException {
    // getDeclaredMethod also sees private and protected methods, but only those declared on that
    // exact class. The loop therefore climbs getSuperclass until it reaches null, and interfaces
    // are never searched. A null targetClass skips the loop and throws.
    Class<?> searchType = targetClass;
    while (searchType != null) {
      try {
        return searchType.getDeclaredMethod(name, paramTypes);
      } catch (NoSuchMethodException e) {
        searchType = searchType.getSuperclass();
      }
    }
    // method does not exist
    throw new NoSuchMethodException();
  }

  /**
   * 反射调用特定方法
   */
  public static final class MethodInvoker {
    private final Object target;
    private final String methodName;
    Class<?> targetClass;
    /**
     * Same-package callers fill paramTypes and args in matching order: the types pick the
     * overload, and the arguments must fit it.
     */
    List<Class<?>> paramTypes;
    List<Object> args;
    boolean isStatic;
    private boolean accessible;

    public MethodInvoker(Object target, String name) {
      this.target = target;
      this.methodName = name;

      paramTypes = new ArrayList<>();
      args = new ArrayList<>();
      // A null target leaves targetClass null, so invoke throws NoSuchMethodException unless
      // targetClass is set directly.
      targetClass = target != null ? target.getClass() : null;
    }

    public final Object invoke()
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      Class<?>[] classTypes = new Class<?>[paramTypes.size()];
      paramTypes.toArray(classTypes);

      Method method = findMethod(targetClass, methodName, classTypes);

      if (accessible) {
        method.setAccessible(true);
      }
      Object[] objArgs = args.toArray();
      if (isStatic) {
        return method.invoke(null, objArgs);
      } else {
        return method.invoke(target, objArgs);
      }
    }
  }
}
